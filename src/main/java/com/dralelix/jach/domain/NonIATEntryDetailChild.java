package com.dralelix.jach.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry paid to a person: the individual name in columns 54 to 76.
 */
@Getter
@Setter
public abstract class NonIATEntryDetailChild extends NonIATEntryDetail {

	private String individualName;

	@Override
	public void readFields(Fields line) {
		super.readFields(line);
		individualName = line.text(54, 76);
	}
}
