/*
 * Holds the fields of a type 98 addenda, read from fixed columns and written back with the unused
 * columns blank.
 */
package com.dralelix.jach.domain.addenda;

import com.dralelix.jach.domain.AddendaRecord;

import lombok.Getter;
import lombok.Setter;

/**
 * Notification of change addenda (type 98): change code, original entry trace number, original
 * RDFI, corrected data and trace number.
 */
@Getter
@Setter
public abstract class BaseCORAddendaRecord extends AddendaRecord {

	private String changeCode;
	private String originalEntryTraceNumber;
	private String originalRDFIID;
	private String correctedData;
	private String traceNumber;

	protected BaseCORAddendaRecord() {
		super("98");
	}

	@Override
	protected String addendaFields() {
		// The widths 3+15+6+8+29+15+15 fill columns 3 to 94. Columns 21 to 27 and 64 to 79 are
		// always written blank, whatever was read there.
		return alpha(changeCode, 3) + numeric(originalEntryTraceNumber, 15) + alpha(null, 6) + alpha(originalRDFIID, 8)
				+ alpha(correctedData, 29) + alpha(null, 15) + numeric(traceNumber, 15);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		changeCode = line.text(3, 6);
		// Read as text, so non-digits are not flagged here. On write the value is zero-filled to
		// 15.
		originalEntryTraceNumber = line.text(6, 21);
		originalRDFIID = line.text(27, 35);
		correctedData = line.text(35, 64);
		traceNumber = line.text(79, 94);
	}
}
