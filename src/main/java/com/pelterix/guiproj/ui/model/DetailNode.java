/*
 * Tree-node type that passes its label to BaseNode and carries an ACH batch plus a batch detail,
 * with Lombok generating accessors and an equality that also consults BaseNode's.
 */
package com.pelterix.guiproj.ui.model;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.pelterix.guiproj.ui.dialog.reversal.model.BaseNode;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class DetailNode extends BaseNode {
    private ACHBatch batch;
    private ACHBatchDetail batchDetail;
    
    public DetailNode(final ACHBatch batch, final ACHBatchDetail batchDetail, final String nodeLabel) {
        super(nodeLabel);
        this.batch = batch;
        this.batchDetail = batchDetail;
    }
}
