/*
 * Pairs a display label, kept by BaseNode, with an addenda record and an optional batch detail.
 * Setters can replace either value after construction.
 */
package com.pelterix.guiproj.ui.dialog.reversal.model;

import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.domain.AddendaRecord;

public class AddendaNode extends BaseNode {
  private AddendaRecord addendaRecord;
  /**
   * The constructor leaves this null, and only setTrans fills it.
   */
  private ACHBatchDetail trans;

  public AddendaNode(String nodeLabel, AddendaRecord addendaRecord) {
    super(nodeLabel);

    this.addendaRecord  = addendaRecord;
  }

  public AddendaRecord getAddendaRecord() {
    return addendaRecord;
  }

  public ACHBatchDetail getTrans() {
    return trans;
  }

  public void setAddendaRecord(AddendaRecord addendaRecord) {
    this.addendaRecord = addendaRecord;
  }

  public void setTrans(ACHBatchDetail trans) {
    this.trans = trans;
  }
}
