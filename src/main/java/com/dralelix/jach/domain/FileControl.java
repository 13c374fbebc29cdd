/*
 * Holds the file totals, read from columns 1 to 55 and written back in the same order.
 */
package com.dralelix.jach.domain;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * File Control record "9". Totals are dollars at scale 2; the reserved tail is written as blanks.
 */
@Getter
@Setter
public class FileControl extends ACHRecord {

	private Integer batchCount;
	private Integer blockCount;
	private Integer entryAddendaCount;
	private Long entryHashTotals;
	private BigDecimal totalDebits;
	private BigDecimal totalCredits;

	public FileControl() {
		super("9");
	}

	@Override
	protected void writeFields(StringBuilder line) {
		// The widths 6+6+8+10+12+12 add up to 54, giving 55 characters with the type code.
		// getRecord pads the remaining 39 columns with blanks.
		line.append(numeric(batchCount, 6))
			.append(numeric(blockCount, 6))
			.append(numeric(entryAddendaCount, 8))
			.append(numeric(entryHashTotals, 10))
			.append(cents(totalDebits, 12))
			.append(cents(totalCredits, 12));
	}

	@Override
	public void readFields(Fields line) {
		batchCount = line.integer(1, 7, "Batch Count");
		blockCount = line.integer(7, 13, "Block Count");
		entryAddendaCount = line.integer(13, 21, "Entry/Addenda Count");
		// Long, because ten digits can exceed Integer's maximum of 2147483647.
		entryHashTotals = line.longNumber(21, 31, "Entry Hash");
		totalDebits = line.amount(31, 43, "Total Debit Entry Dollar Amount");
		totalCredits = line.amount(43, 55, "Total Credit Entry Dollar Amount");
	}
}
