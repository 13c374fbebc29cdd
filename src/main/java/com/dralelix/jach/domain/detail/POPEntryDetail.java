package com.dralelix.jach.domain.detail;

/**
 * POP entry.
 */
public class POPEntryDetail extends NonIATEntryDetailChildIdNumber {
}
