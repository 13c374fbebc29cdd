package com.pelterix.guiproj.ui.dialog.reversalnew.model;

import com.pelterix.guiproj.ui.dialog.generators.model.GeneratorDialogTreeNodeBase;

/**
 * Node of the reversal and correction trees: a generator tree node whose ticked state is called
 * "reversal checked".
 */
public class ReversalTreeBaseNode extends GeneratorDialogTreeNodeBase {

	public ReversalTreeBaseNode(String name) {
		super(name);
	}

	public boolean isReversalChecked() {
		return isTransactionChecked();
	}

	public void setReversalChecked(boolean reversalChecked) {
		setTransactionChecked(reversalChecked);
	}
}
