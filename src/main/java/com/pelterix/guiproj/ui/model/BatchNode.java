/*
 * Tree node that wraps one ACH batch under a label kept by BaseNode, with Lombok getters, setters
 * and equality.
 */
package com.pelterix.guiproj.ui.model;

import com.dralelix.jach.document.ACHBatch;
import com.pelterix.guiproj.ui.dialog.reversal.model.BaseNode;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class BatchNode extends BaseNode {
    private ACHBatch achBatch;
    
    public BatchNode(final String nodeLabel, final ACHBatch achBatch) {
        super(nodeLabel);
        // A null batch is kept as given.
        this.achBatch = achBatch;
    }
}
