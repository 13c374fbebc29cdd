/*
 * Holds a Batch Control's counts, hash, totals and identifiers. readFields fills them from a line,
 * and writeFields rebuilds columns 1 to 94 in the same order. Numeric fields left null are written
 * as zeros and text fields as blanks.
 */
package com.dralelix.jach.domain;

import java.math.BigDecimal;
import java.math.BigInteger;

import lombok.Getter;
import lombok.Setter;

/**
 * Batch Control record "8". The message authentication code and the reserved field are kept as
 * read.
 */
@Getter
@Setter
public class BatchControl extends ACHRecord {

	private String serviceClassCode;
	private Integer entryAddendaCount;
	private BigInteger entryHash;
	private BigDecimal totalDebits;
	private BigDecimal totalCredits;
	private String companyIdentification;
	private String messageAuthenticationCode;
	private String reserved;
	private String originatingDfiIdentification;
	private Integer batchNumber;

	public BatchControl() {
		super("8");
	}

	@Override
	protected void writeFields(StringBuilder line) {
		// The widths 3+6+10+12+12+10+19+6+8+7 add up to 93, which with the type code makes 94.
		line.append(numeric(serviceClassCode, 3))
			.append(numeric(entryAddendaCount, 6))
			.append(numeric(entryHash, 10))
			.append(cents(totalDebits, 12))
			.append(cents(totalCredits, 12))
			.append(alpha(companyIdentification, 10))
			.append(alpha(messageAuthenticationCode, 19))
			.append(alpha(reserved, 6))
			.append(alpha(originatingDfiIdentification, 8))
			.append(numeric(batchNumber, 7));
	}

	@Override
	public void readFields(Fields line) {
		// The service class code is kept as text, so non-digits are not flagged on read. On write
		// it is right-justified and zero-filled.
		serviceClassCode = line.text(1, 4);
		entryAddendaCount = line.integer(4, 10, "Entry/Addenda Count");
		entryHash = line.bigInteger(10, 20, "Entry Hash");
		// Amounts are read in cents, so "000000012345" becomes 123.45.
		totalDebits = line.amount(20, 32, "Total Debit Entry Dollar Amount");
		totalCredits = line.amount(32, 44, "Total Credit Entry Dollar Amount");
		companyIdentification = line.text(44, 54);
		messageAuthenticationCode = line.text(54, 73);
		reserved = line.text(73, 79);
		originatingDfiIdentification = line.text(79, 87);
		batchNumber = line.integer(87, 94, "Batch Number");
	}
}
