package com.pelterix.guiproj.ui.dialog.generators;

import com.pelterix.guiproj.ui.dialog.generators.model.GeneratorDialogTreeNodeBase;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows each transaction (a leaf) with a box that is ticked while the node is selected for the
 * generated file: "[x] Trans#5" or "[ ] Trans#5". File and batch nodes show their name only.
 */
public class GeneratorsTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		Object node = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
		if (leaf && node instanceof GeneratorDialogTreeNodeBase) {
			setText((((GeneratorDialogTreeNodeBase) node).isTransactionChecked() ? "[x] " : "[ ] ") + node);
		}
		setIcon(null);
		return this;
	}
}
