/*
 * Pairs one entry picked for return with its batch and a required code; Lombok's constructor
 * rejects null for all three fields.
 */
package com.pelterix.guiproj.delegate.generators;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class SelectedTransactionToReturn {
	
	@NonNull
	private ACHBatch batch;
	
	@NonNull
	private ACHBatchDetail batchDetail;
	
	@NonNull
	private String reversalCode;

}
