/*
 * A generator dialog tree node for a single transaction, holding a batch and a batch detail
 * alongside the name passed to the base node. Lombok generates getters, setters and equality that
 * includes the base node's fields.
 */
package com.pelterix.guiproj.ui.dialog.generators.model;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class GeneratorDialogTreeNodeTransaction extends GeneratorDialogTreeNodeBase {

    private ACHBatch batch;
    private ACHBatchDetail batchDetail;

    public GeneratorDialogTreeNodeTransaction(String name, ACHBatch batch, ACHBatchDetail batchDetail) {
        super(name);
        this.batch = batch;
        this.batchDetail = batchDetail;
    }

}
