package com.dralelix.jach.domain.detail;

import com.dralelix.jach.domain.NonIATEntryDetailChildCompany;

/**
 * IAT entry. Its fields are kept in the members that the program's entry facade sets for it: the
 * number of addenda records (12-16) as the DFI account number, the foreign receiver's account
 * number (39-74) as the identification number, the OFAC screening indicator (76) as the receiving
 * company name and the secondary OFAC screening indicator (77) as the discretionary data. Columns
 * 16-29 and 74-76 are reserved blanks.
 */
public class IATEntryDetail extends NonIATEntryDetailChildCompany {

	@Override
	protected String accountFields() {
		return alpha(getDfiAccountNumber(), 4) + alpha(null, 13);
	}

	@Override
	protected String detailFields() {
		return alpha(getIdentificationNumber(), 35) + alpha(null, 2) + alpha(getReceivingCompanyName(), 1)
				+ alpha(getDiscretionaryData(), 1);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		setDfiAccountNumber(line.text(12, 16));
		setIdentificationNumber(line.text(39, 74));
		setReceivingCompanyName(line.text(76, 77));
		setDiscretionaryData(line.text(77, 78));
	}
}
