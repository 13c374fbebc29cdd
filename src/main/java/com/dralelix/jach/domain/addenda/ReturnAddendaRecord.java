/*
 * Holds the fields of a type 99 addenda. Trace numbers are parsed as numbers and the other fields
 * are kept as text.
 */
package com.dralelix.jach.domain.addenda;

import java.math.BigInteger;

import com.dralelix.jach.domain.AddendaRecord;

import lombok.Getter;
import lombok.Setter;

/**
 * Return addenda (type 99): return reason code, original entry trace number, date of death,
 * original RDFI, addenda information and trace number.
 */
@Getter
@Setter
public class ReturnAddendaRecord extends AddendaRecord {

	private String returnReasonCode;
	/**
	 * BigInteger drops leading zeros on read; numeric() restores them on write by zero-filling to
	 * 15.
	 */
	private BigInteger originalEntryTraceNumber;
	private String dateOfDeath;
	private String originalReceivingDFIID;
	private String addendaInformation;
	private BigInteger traceNumber;

	public ReturnAddendaRecord() {
		super("99");
	}

	@Override
	protected String addendaFields() {
		// The widths 3+15+6+8+44+15 fill columns 3 to 94.
		return alpha(returnReasonCode, 3) + numeric(originalEntryTraceNumber, 15) + alpha(dateOfDeath, 6)
				+ alpha(originalReceivingDFIID, 8) + alpha(addendaInformation, 44) + numeric(traceNumber, 15);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		returnReasonCode = line.text(3, 6);
		// Non-digits here mark the line broken, which makes the whole document invalid.
		originalEntryTraceNumber = line.bigInteger(6, 21, "Original Entry Trace Number");
		dateOfDeath = line.text(21, 27);
		originalReceivingDFIID = line.text(27, 35);
		addendaInformation = line.text(35, 79);
		traceNumber = line.bigInteger(79, 94, "Trace Number");
	}
}
