/*
 * Tree node that pairs a name, handed to the ReversalTreeBaseNode constructor, with one
 * ACHDocument that the setter can replace later.
 */
package com.pelterix.guiproj.ui.dialog.reversalnew.model;

import com.dralelix.jach.document.ACHDocument;

import lombok.EqualsAndHashCode;

/**
 * Equality includes the base node's equals and the document, so replacing the document changes
 * equals and hashCode.
 */
@EqualsAndHashCode(callSuper = true)
public class ReversalTreeFileNode extends ReversalTreeBaseNode{

	private ACHDocument achDocument;

	public ReversalTreeFileNode(String name, ACHDocument achDocument) {
		super(name);
		this.achDocument = achDocument;
	}

	public ACHDocument getAchDocument() {
		return achDocument;
	}

	public void setAchDocument(ACHDocument achDocument) {
		this.achDocument = achDocument;
	}
	
	

}
