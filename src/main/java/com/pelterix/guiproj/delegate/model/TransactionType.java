package com.pelterix.guiproj.delegate.model;

/**
 * Transaction Type. Debit and Credit.
 */
public enum TransactionType { DEBIT, CREDIT };
