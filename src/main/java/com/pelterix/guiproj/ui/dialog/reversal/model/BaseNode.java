/*
 * Holds one mutable label that getName, setName and toString all share, so a node displayed by its
 * string form shows that label.
 */
package com.pelterix.guiproj.ui.dialog.reversal.model;

public class BaseNode {
  private String nodeLabel;

  public BaseNode(String nodeLabel) {
    this.nodeLabel = nodeLabel;
  }

  public String getName() {
    return nodeLabel;
  }

  public void setName(String nodeLabel) {
    this.nodeLabel = nodeLabel;
  }

  @Override
  public String toString() {
    return nodeLabel;
  }

}
