/*
 * Shared colour constants for the UI: two brand colours, red and black or gray pairs for text and
 * borders in error and non-error states, light greys, and warm tones for highlighting error rows.
 */
package com.pelterix.guiproj.ui.helpers;

import java.awt.Color;

public interface ColorHelper {
	public static final Color CUSTOM_BLUE = new Color(92, 92, 245);
	public static final Color CUSTOM_GRAY = new Color(41, 44, 50);
		
	public static final Color COLOR_ERROR_FOREGROUND = Color.RED;
	public static final Color COLOR_ERROR_LINE_BORDER = Color.RED;
	
	public static final Color COLOR_NOERROR_FOREGROUND = Color.BLACK;
	public static final Color COLOR_NOERROR_LINE_BORDER = Color.GRAY;
	
	public static final Color COLOR_LIGHT_GREY = new Color(230, 230, 230);  // light grey
	public static final Color COLOR_LIGHTER_GREY = new Color(238, 238, 238);  // more light grey
	
	/**
	 * The odd and even backgrounds alternate across error rows, and the darker selected tone marks
	 * the chosen row.
	 */
	public static final Color COLOR_ERROR_LINE_BACKGROUND_ODD = new Color(255, 228, 179);
	public static final Color COLOR_ERROR_LINE_BACKGROUND_EVEN = new Color(250, 218, 170);
	public static final Color COLOR_ERROR_LINE_SELECTED = new Color(240, 200, 150);
}
