/*
 * Pairs a display label, kept by BaseNode, with a whole document, which the setter can replace;
 * toString shows only the label.
 */
package com.pelterix.guiproj.ui.dialog.reversal.model;

import com.dralelix.jach.document.ACHDocument;

public class FileNode  extends BaseNode {

  private ACHDocument achDocument;

  public FileNode(String nodeLabel, ACHDocument achDocument) {
    super(nodeLabel);

    this.achDocument = achDocument;
  }

  public ACHDocument getAchDocument() {
    return achDocument;
  }

  public void setAchDocument(ACHDocument achDocument) {
    this.achDocument = achDocument;
  }
}
