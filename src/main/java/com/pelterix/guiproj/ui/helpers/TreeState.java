package com.pelterix.guiproj.ui.helpers;

import javax.swing.JTree;

/**
 * Saves which rows of a tree are expanded, as comma-separated row indexes, and expands the same
 * rows again. Rows are expanded in ascending order, so each index points at the same row it did.
 */
public class TreeState {

	public static String getExpansionState(JTree tree) {
		StringBuilder state = new StringBuilder();
		for (int row = 0; tree != null && row < tree.getRowCount(); row++) {
			if (tree.isExpanded(row)) {
				state.append(row).append(',');
			}
		}
		return state.toString();
	}

	public static void setExpansionState(JTree tree, String state) {
		if (tree == null || state == null) {
			return;
		}
		for (String row : state.split(",")) {
			if (!row.isEmpty()) {
				tree.expandRow(Integer.parseInt(row));
			}
		}
	}
}
