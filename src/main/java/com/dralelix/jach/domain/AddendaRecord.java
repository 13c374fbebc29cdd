package com.dralelix.jach.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * Addenda record "7": the addenda type code (columns 1 to 3) and a layout of its kind after it.
 */
@Getter
@Setter
public abstract class AddendaRecord extends ACHRecord {

	private String addendaTypeCode;

	protected AddendaRecord(String addendaTypeCode) {
		super("7");
		this.addendaTypeCode = addendaTypeCode;
	}

	/** Columns 3 to 94. */
	protected abstract String addendaFields();

	@Override
	protected void writeFields(StringBuilder line) {
		line.append(numeric(addendaTypeCode, 2)).append(addendaFields());
	}

	@Override
	public void readFields(Fields line) {
		addendaTypeCode = line.text(1, 3);
	}
}
