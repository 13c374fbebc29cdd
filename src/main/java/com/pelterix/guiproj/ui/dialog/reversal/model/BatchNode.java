/*
 * Pairs a display label, kept by BaseNode, with one batch, which the setter can replace after
 * construction.
 */
package com.pelterix.guiproj.ui.dialog.reversal.model;

import com.dralelix.jach.document.ACHBatch;

public class BatchNode extends BaseNode {

  private ACHBatch achBatch;

  public BatchNode(String nodeLabel, ACHBatch achBatch) {
    super(nodeLabel);
    this.achBatch = achBatch;
  }

  public ACHBatch getAchBatch() {
    return achBatch;
  }

  public void setAchBatch(ACHBatch achBatch) {
    this.achBatch = achBatch;
  }
}
