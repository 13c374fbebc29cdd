/*
 * Pairs a display label with a batch and a batch detail, so code holding the node reaches the
 * detail and its batch together.
 */
package com.pelterix.guiproj.ui.dialog.reversal.model;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;

public class DetailNode  extends BaseNode {

  private ACHBatch batch;
  private ACHBatchDetail batchDetail;

  /**
   * Unlike the other node constructors here, this one takes the label last, after the batch and
   * detail.
   */
  public DetailNode(ACHBatch batch, ACHBatchDetail batchDetail, String nodeLabel) {
    super(nodeLabel);
    this.batch = batch;
    this.batchDetail = batchDetail;
  }

  public ACHBatch getBatch() {
    return batch;
  }

  public void setBatch(ACHBatch batch) {
    this.batch = batch;
  }

  public ACHBatchDetail getBatchDetail() {
    return batchDetail;
  }

  public void setBatchDetail(ACHBatchDetail batchDetail) {
    this.batchDetail = batchDetail;
  }
}
