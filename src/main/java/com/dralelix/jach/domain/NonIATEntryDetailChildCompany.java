/*
 * Fills the entry's detail columns with company identification, name and discretionary data.
 */
package com.dralelix.jach.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry paid to a company: identification number (39-54), receiving company name (54-76) and
 * discretionary data (76-78).
 */
@Getter
@Setter
public abstract class NonIATEntryDetailChildCompany extends NonIATEntryDetail {

	private String identificationNumber;
	private String receivingCompanyName;
	private String discretionaryData;

	@Override
	protected String detailFields() {
		// The widths 15+22+2 fill columns 39 to 78.
		return alpha(identificationNumber, 15) + alpha(receivingCompanyName, 22) + alpha(discretionaryData, 2);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		identificationNumber = line.text(39, 54);
		receivingCompanyName = line.text(54, 76);
		discretionaryData = line.text(76, 78);
	}
}
