/*
 * Holds one entry picked for reversal or correction: its batch, its detail record, a required
 * reason code and an optional comment. Lombok's @NonNull makes the constructor reject null for the
 * first three.
 */
package com.pelterix.guiproj.delegate.reversal.model;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor
public class ReversalTransaction {
	
	@NonNull private ACHBatch batch;
	@NonNull private ACHBatchDetail batchDetail;
	@NonNull private String reversalCode;
	
	/** Provides a comment from the user regarding the reversal */
	private Optional<String> comment;

}
