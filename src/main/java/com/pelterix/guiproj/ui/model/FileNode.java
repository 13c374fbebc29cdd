/*
 * Tree node that holds a whole ACH document under a label kept by BaseNode; two FileNodes are
 * equal only when BaseNode's equals and their documents are equal.
 */
package com.pelterix.guiproj.ui.model;

import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.ui.dialog.reversal.model.BaseNode;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class FileNode extends BaseNode {
    private ACHDocument achDocument;
    
    public FileNode(String nodeLabel, ACHDocument achDocument) {
        super(nodeLabel);
        this.achDocument = achDocument;
    }
    
}
