package com.dralelix.jach.domain.detail;

/**
 * POS entry: columns 76 to 78 hold the card transaction type code.
 */
public class POSEntryDetail extends NonIATEntryDetailChildIdNumber {

	public void setCardTransactionTypeCode(String cardTransactionTypeCode) {
		setDiscretionaryData(cardTransactionTypeCode);
	}

	public String getCardTransactionTypeCode() {
		return getDiscretionaryData();
	}
}
