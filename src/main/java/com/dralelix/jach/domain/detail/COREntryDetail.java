package com.dralelix.jach.domain.detail;

/**
 * COR entry.
 */
public class COREntryDetail extends NonIATEntryDetailChildIdNumber {
}
