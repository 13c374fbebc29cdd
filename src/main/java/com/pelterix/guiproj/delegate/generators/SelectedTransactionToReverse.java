/*
 * Pairs one entry picked for reversal with its batch; ReversalGenerator groups entries by that
 * batch, and Lombok rejects null for both.
 */
package com.pelterix.guiproj.delegate.generators;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class SelectedTransactionToReverse {
	
	@NonNull
	private ACHBatch batch;
	
	@NonNull
	private ACHBatchDetail batchDetail;
	
	

}
