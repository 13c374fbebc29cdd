/*
 * Carries one entry picked for correction: its batch, a required code string and an optional
 * comment; Lombok rejects null for the first three fields.
 */
package com.pelterix.guiproj.delegate.generators;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor
public class SelectedTransactionToCorrect {

    @NonNull
    private ACHBatch batch;

    @NonNull
    private ACHBatchDetail batchDetail;

    @NonNull
    private String reversalCode;

    private Optional<String> comment;
}
