package com.dralelix.jach.domain.detail;

import com.dralelix.jach.domain.NonIATEntryDetailChild;

import lombok.Getter;
import lombok.Setter;

/**
 * A person's entry with an identification number (39-54) and a two-character code (76-78), which
 * most SEC codes call discretionary data.
 */
@Getter
@Setter
public abstract class NonIATEntryDetailChildIdNumber extends NonIATEntryDetailChild {

	private String identificationNumber;
	private String discretionaryData;

	@Override
	protected String detailFields() {
		return alpha(identificationNumber, 15) + alpha(getIndividualName(), 22) + alpha(discretionaryData, 2);
	}

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		identificationNumber = line.text(39, 54);
		discretionaryData = line.text(76, 78);
	}
}
