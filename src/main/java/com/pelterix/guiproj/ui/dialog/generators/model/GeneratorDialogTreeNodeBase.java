package com.pelterix.guiproj.ui.dialog.generators.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Node of the generator dialogs' trees: its label, whether the user ticked it, the chosen reason
 * code (index in the drop-down and the line shown) and the comment ("New value"). Equality stays
 * identity: nodes change while they sit in the selected list.
 */
@Getter
@Setter
public class GeneratorDialogTreeNodeBase {

	private String name;
	private boolean transactionChecked;
	private int reversalCodeIndex;
	private String reversalReasonString;
	private String comment;

	public GeneratorDialogTreeNodeBase(String name) {
		this.name = name;
	}

	/**
	 * The reason code cut from the chosen reason line, which begins with the 3-character code
	 * (for example "R01" from "R01 Insufficient Funds"); null while no reason is chosen.
	 */
	public String getReversalCode() {
		return reversalReasonString == null ? null : reversalReasonString.substring(0, Math.min(3, reversalReasonString.length()));
	}

	@Override
	public String toString() {
		return name;
	}
}
