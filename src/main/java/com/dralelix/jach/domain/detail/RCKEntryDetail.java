package com.dralelix.jach.domain.detail;

/**
 * RCK entry.
 */
public class RCKEntryDetail extends NonIATEntryDetailChildIdNumber {
}
