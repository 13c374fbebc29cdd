package com.pelterix.guiproj.ui.dialog;

import javax.swing.JTextField;

/**
 * Text field of the ACH forms. The latest validation message is shown as its tool tip; null or
 * blank clears it.
 */
public class NachaJTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public void setErrorMessage(String errorMessage) {
		setToolTipText(errorMessage == null || errorMessage.isBlank() ? null : errorMessage);
	}
}
