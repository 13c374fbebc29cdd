/*
 * Account kinds that each transaction code table entry targets.
 */
package com.pelterix.guiproj.delegate.model;

public enum AccountType { CHECKING, SAVINGS, GL, LOAN };
