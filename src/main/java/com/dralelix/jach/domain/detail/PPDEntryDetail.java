package com.dralelix.jach.domain.detail;

/**
 * PPD entry.
 */
public class PPDEntryDetail extends NonIATEntryDetailChildIdNumber {
}
