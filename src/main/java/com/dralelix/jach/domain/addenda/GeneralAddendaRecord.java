package com.dralelix.jach.domain.addenda;

import com.dralelix.jach.domain.AddendaRecord;

import lombok.Getter;
import lombok.Setter;

/**
 * Addenda with payment related information (type 05, and any type without a class of its own).
 * A sequence number read blank, as in the reserved columns of IAT addenda 10 to 16, is written
 * back blank.
 */
@Getter
@Setter
public class GeneralAddendaRecord extends AddendaRecord {

	private String paymentRelatedInformation;
	private Integer addendaSequenceNumber;
	private Long entryDetailSequenceNumber;

	public GeneralAddendaRecord() {
		super("05");
	}

	@Override
	protected String addendaFields() {
		return alpha(paymentRelatedInformation, 80) + (addendaSequenceNumber == null ? alpha(null, 4) : numeric(addendaSequenceNumber, 4)) + numeric(entryDetailSequenceNumber, 7);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		paymentRelatedInformation = line.text(3, 83);
		addendaSequenceNumber = line.integer(83, 87, "Addenda Sequence Number");
		entryDetailSequenceNumber = line.longNumber(87, 94, "Entry Detail Sequence Number");
	}
}
