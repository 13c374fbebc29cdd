/*
 * Supplies the company columns of a batch header around the fields BatchHeader handles.
 */
package com.dralelix.jach.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * Batch header of every batch: company name, discretionary data, company ID and descriptive date.
 */
@Getter
@Setter
public class GeneralBatchHeader extends BatchHeader {

	private String companyName;
	private String companyDiscretionaryData;
	private String companyID;
	private String companyDescriptiveDate;

	@Override
	protected String companyFields() {
		// The widths 16+20+10 fill columns 4 to 50.
		return alpha(companyName, 16) + alpha(companyDiscretionaryData, 20) + alpha(companyID, 10);
	}

	@Override
	protected String descriptiveDateField() {
		return alpha(companyDescriptiveDate, 6);
	}

	@Override
	public void readFields(Fields line) {
		// The shared fields are read first, then the company columns.
		super.readFields(line);
		companyName = line.text(4, 20);
		companyDiscretionaryData = line.text(20, 40);
		companyID = line.text(40, 50);
		companyDescriptiveDate = line.text(63, 69);
	}
}
