package com.pelterix.guiproj.ui.helpers;

import com.formdev.flatlaf.FlatClientProperties;

import javax.swing.text.JTextComponent;

/**
 * Shows a hint in a text field while it is empty. The hint is painted by the look and feel and
 * never becomes part of the field's text.
 */
public class GhostText {

	public GhostText(JTextComponent field, String hint) {
		field.putClientProperty(FlatClientProperties.PLACEHOLDER_TEXT, hint);
	}
}
