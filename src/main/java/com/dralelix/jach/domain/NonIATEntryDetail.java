package com.dralelix.jach.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry with the receiver's DFI account number in columns 12 to 29.
 */
@Getter
@Setter
public abstract class NonIATEntryDetail extends EntryDetail {

	private String dfiAccountNumber;

	@Override
	protected String accountFields() {
		return alpha(dfiAccountNumber, 17);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		dfiAccountNumber = line.text(12, 29);
	}
}
