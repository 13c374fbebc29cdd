package com.dralelix.jach.domain.detail;

/**
 * An entry of an SEC code that has no class of its own (TEL and others), read and written
 * with the generic layout.
 */
public class GeneralEntryDetail extends NonIATEntryDetailChildIdNumber {
}
