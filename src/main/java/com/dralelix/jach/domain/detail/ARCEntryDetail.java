package com.dralelix.jach.domain.detail;

/**
 * ARC entry.
 */
public class ARCEntryDetail extends NonIATEntryDetailChildIdNumber {
}
