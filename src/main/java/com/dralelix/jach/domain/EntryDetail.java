package com.dralelix.jach.domain;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Entry Detail record "6": the fields at the columns that every SEC layout shares. Columns 12 to
 * 29 and 39 to 78 differ by SEC code and belong to the subclasses.
 */
@Getter
@Setter
public abstract class EntryDetail extends ACHRecord {

	private Integer transactionCode;
	private String receivingDfiIdentification;
	private Short checkDigit;
	private BigDecimal amount;
	private Short addendaRecordIndicator;
	private String traceNumber;

	protected EntryDetail() {
		super("6");
	}

	/** Columns 12 to 29 (17 characters). */
	protected abstract String accountFields();

	/** Columns 39 to 78 (39 characters). */
	protected abstract String detailFields();

	@Override
	protected void writeFields(StringBuilder line) {
		line.append(numeric(transactionCode, 2))
			.append(alpha(receivingDfiIdentification, 8))
			.append(numeric(checkDigit, 1))
			.append(accountFields())
			.append(cents(amount, 10))
			.append(detailFields())
			.append(numeric(addendaRecordIndicator, 1))
			.append(numeric(traceNumber, 15));
	}

	@Override
	public void readFields(Fields line) {
		transactionCode = line.integer(1, 3, "Transaction Code");
		receivingDfiIdentification = line.text(3, 11);
		checkDigit = line.shortNumber(11, 12, "Check Digit");
		amount = line.amount(29, 39, "Amount");
		addendaRecordIndicator = line.shortNumber(78, 79, "Addenda Record Indicator");
		traceNumber = line.text(79, 94);
	}
}
