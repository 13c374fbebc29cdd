/*
 * Tree node holding a name, handed to ReversalTreeBaseNode, plus an ACHBatch and one
 * ACHBatchDetail. The two are stored separately, and nothing here checks that the detail belongs
 * to the batch.
 */
package com.pelterix.guiproj.ui.dialog.reversalnew.model;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;

import lombok.EqualsAndHashCode;

/**
 * Equality includes the base node's equals and both references, so either setter changes equals
 * and hashCode.
 */
@EqualsAndHashCode(callSuper = true)
public class ReversalTreeTransactionNode extends ReversalTreeBaseNode {

	private ACHBatch batch; 
	private ACHBatchDetail batchDetail;

	public ReversalTreeTransactionNode(String name, ACHBatch batch, ACHBatchDetail batchDetail ) {
		super(name);
		this.batch = batch;
		this.batchDetail = batchDetail;
	}

	public ACHBatch getBatch() {
		return batch;
	}

	public ACHBatchDetail getBatchDetail() {
		return batchDetail;
	}

	public void setBatch(ACHBatch batch) {
		this.batch = batch;
	}

	public void setBatchDetail(ACHBatchDetail batchDetail) {
		this.batchDetail = batchDetail;
	}
	
	
}
