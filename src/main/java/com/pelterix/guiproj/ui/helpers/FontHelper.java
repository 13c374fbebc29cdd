package com.pelterix.guiproj.ui.helpers;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * The application font: the look and feel's label font at the size asked for.
 */
public class FontHelper {

	public static Font getCustomFont(float size) {
		Font base = UIManager.getFont("Label.font");
		return (base != null ? base : new Font(Font.SANS_SERIF, Font.PLAIN, 12)).deriveFont(size);
	}
}
