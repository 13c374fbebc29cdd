package com.dralelix.jach.domain.detail;

/**
 * BOC entry.
 */
public class BOCEntryDetail extends NonIATEntryDetailChildIdNumber {
}
