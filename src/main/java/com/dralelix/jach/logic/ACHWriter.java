package com.dralelix.jach.logic;

import com.dralelix.jach.domain.ACHRecord;

/**
 * Turns one record into its 94-character line.
 */
public class ACHWriter {

	public String writeRecord(ACHRecord record) {
		return record.getRecord();
	}
}
