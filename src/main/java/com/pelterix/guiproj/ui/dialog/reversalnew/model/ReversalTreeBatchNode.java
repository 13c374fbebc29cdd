/*
 * Tree node that pairs a name, handed to the ReversalTreeBaseNode constructor, with one ACHBatch
 * that the setter can replace later.
 */
package com.pelterix.guiproj.ui.dialog.reversalnew.model;

import com.dralelix.jach.document.ACHBatch;

import lombok.EqualsAndHashCode;

/**
 * Equality includes the base node's equals and the batch, so replacing the batch changes equals
 * and hashCode.
 */
@EqualsAndHashCode(callSuper = true)
public class ReversalTreeBatchNode extends ReversalTreeBaseNode {

	private ACHBatch achBatch; 	

	public ReversalTreeBatchNode(String name, ACHBatch achBatch) {
		super(name);
		this.achBatch = achBatch;
	}

	public ACHBatch getAchBatch() {
		return achBatch;
	}

	public void setAchBatch(ACHBatch achBatch) {
		this.achBatch = achBatch;
	}

	
}
