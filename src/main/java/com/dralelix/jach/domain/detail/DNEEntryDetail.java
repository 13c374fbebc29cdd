package com.dralelix.jach.domain.detail;

/**
 * DNE entry.
 */
public class DNEEntryDetail extends NonIATEntryDetailChildIdNumber {
}
