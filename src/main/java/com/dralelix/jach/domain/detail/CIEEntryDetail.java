package com.dralelix.jach.domain.detail;

import com.dralelix.jach.domain.NonIATEntryDetailChildCompany;

/**
 * CIE entry.
 */
public class CIEEntryDetail extends NonIATEntryDetailChildCompany {
}
