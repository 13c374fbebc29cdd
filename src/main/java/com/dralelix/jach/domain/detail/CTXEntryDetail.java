/*
 * Maps a CTX entry to its detail columns: readFields lets the parent read its fields first, then
 * reads the CTX-only addenda count and receiving company name.
 */
package com.dralelix.jach.domain.detail;

import com.dralelix.jach.domain.NonIATEntryDetailChildCompany;

import lombok.Getter;
import lombok.Setter;

/**
 * CTX entry: number of addenda records (54-58), receiving company name (58-74) and two reserved
 * blanks (74-76).
 */
@Getter
@Setter
public class CTXEntryDetail extends NonIATEntryDetailChildCompany implements CorporateDetailRecord {

	private Short numberOfAddendaRecords;

	@Override
	protected String detailFields() {
		// Widths 15+4+16+2+2 total 39 characters, covering columns 39 up to 78.
		return alpha(getIdentificationNumber(), 15) + numeric(numberOfAddendaRecords, 4)
				+ alpha(getReceivingCompanyName(), 16) + "  " + alpha(getDiscretionaryData(), 2);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		numberOfAddendaRecords = line.shortNumber(54, 58, "Number of Addenda Records");
		setReceivingCompanyName(line.text(58, 74));
	}
}
