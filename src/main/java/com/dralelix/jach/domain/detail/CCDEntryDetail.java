package com.dralelix.jach.domain.detail;

import com.dralelix.jach.domain.NonIATEntryDetailChildCompany;

/**
 * CCD entry.
 */
public class CCDEntryDetail extends NonIATEntryDetailChildCompany implements CorporateDetailRecord {
}
