/*
 * Lists the three stages of bank account validation, from pending through in progress to
 * completed.
 */
package com.dralelix.jach.domain;

public enum BankAccountValidationStatus {
    Pending, InProgress, Completed
}
