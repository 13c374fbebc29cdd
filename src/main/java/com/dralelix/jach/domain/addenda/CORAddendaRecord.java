package com.dralelix.jach.domain.addenda;

/**
 * COR addenda, type 98.
 */
public class CORAddendaRecord extends BaseCORAddendaRecord {
}
