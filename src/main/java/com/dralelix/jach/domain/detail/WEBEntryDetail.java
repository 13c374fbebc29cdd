package com.dralelix.jach.domain.detail;

/**
 * WEB entry: columns 76 to 78 hold the payment type code.
 */
public class WEBEntryDetail extends NonIATEntryDetailChildIdNumber {

	public String getPaymentTypeCode() {
		return getDiscretionaryData();
	}

	public void setPaymentTypeCode(String paymentTypeCode) {
		setDiscretionaryData(paymentTypeCode);
	}
}
