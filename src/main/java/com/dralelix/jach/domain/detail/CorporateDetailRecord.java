package com.dralelix.jach.domain.detail;

/**
 * A corporate entry (CCD, CTX): identification number and discretionary data.
 */
public interface CorporateDetailRecord {

	String getIdentificationNumber();

	void setIdentificationNumber(String identificationNumber);

	String getDiscretionaryData();

	void setDiscretionaryData(String discretionaryData);
}
