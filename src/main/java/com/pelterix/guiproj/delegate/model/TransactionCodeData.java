package com.pelterix.guiproj.delegate.model;

import lombok.Data;

/**
 * Immutable row of the transaction code table; Lombok builds a constructor over the nine final
 * fields in declaration order, which the lookup table's positional arguments depend on.
 */
@Data
public class TransactionCodeData {
  /**
   * transactionCode
   */
  private final int code;

  /**
   * Debit or credit.
   */
  private final TransactionType transactionType;

  /**
   * Transaction code that reverses this one, 99 when there is none.
   */
  private final int reversalCode;

  /**
   * Transaction code used when this transaction is returned.
   */
  private final int returnCode;

  /**
   * Type of account the amount is intended for.
   */
  private final AccountType accountType;

  /**
   * Whether this code is a prenote.
   */
  private final boolean prenote;

  /**
   * Whether the transaction amount for this code is zero.
   */
  private final boolean zeroAmount;

  /**
   * Whether this code is itself a return code.
   */
  private final boolean returnCodeFlag;

  /**
   * Whether this transaction may be reversed.
   */
  private final boolean reversalAllowed;
}
