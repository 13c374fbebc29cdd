package com.pelterix.guiproj.ui.dialog.reversalnew;

import com.pelterix.guiproj.ui.dialog.generators.GeneratorsTreeCellRenderer;

/**
 * Renderer of the reversal and correction trees: a transaction shows whether it is ticked for
 * reversal.
 */
public class ReversalTreeCellRenderer extends GeneratorsTreeCellRenderer {

	private static final long serialVersionUID = 1L;
}
