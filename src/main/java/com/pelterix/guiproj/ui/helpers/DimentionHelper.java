/*
 * Derives window, tree, message-pane, divider and dialog sizes from the default Toolkit's screen
 * size and stores them in public static fields, which hold 0 until initDim runs.
 */
package com.pelterix.guiproj.ui.helpers;

import java.awt.Dimension;
import java.awt.Toolkit;

public class DimentionHelper {

	public static int WINDOW_WIDTH;
	public static int WINDOW_HEIGHT;
	public static int PREF_WINDOW_WIDTH;
	public static int PREF_WINDOW_HEIGHT;
	public static int TREE_WIDTH;
	public static int TREE_HEIGHT;
	public static int MESSAGE_HEIGHT;
	public static int ERROR_MESSAGE_HEIGHT;
	public static int DIVIDER_POS;
	public static int DIVIDER_MAIN_WINDOW;
	public static int DIALIOG_WIDTH;
	public static int DIALOG_HEIGHT;

	/**
	 * Example for a 1920x1080 screen: the preferred window is 1536x864, the message height 270,
	 * the tree 307x594, the dividers 324 and 526, and the dialog 500x604. Each cast truncates the
	 * fraction.
	 */
	public static void initDim() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		DimentionHelper.WINDOW_WIDTH = screenSize.width;
		DimentionHelper.WINDOW_HEIGHT = screenSize.height;

		DimentionHelper.PREF_WINDOW_WIDTH = (int) (DimentionHelper.WINDOW_WIDTH * 0.80);
		DimentionHelper.PREF_WINDOW_HEIGHT = (int) (DimentionHelper.WINDOW_HEIGHT * 0.80);
		DimentionHelper.MESSAGE_HEIGHT = (int) (DimentionHelper.WINDOW_HEIGHT * 0.25);
        DimentionHelper.ERROR_MESSAGE_HEIGHT = 40;
		DimentionHelper.TREE_WIDTH = (int) (DimentionHelper.PREF_WINDOW_WIDTH * 0.2);
		DimentionHelper.TREE_HEIGHT = DimentionHelper.PREF_WINDOW_HEIGHT - DimentionHelper.MESSAGE_HEIGHT;
		DimentionHelper.DIVIDER_POS = (int) ((DimentionHelper.WINDOW_HEIGHT -MESSAGE_HEIGHT) * 0.40);
		DimentionHelper.DIVIDER_MAIN_WINDOW = (int) ((DimentionHelper.WINDOW_HEIGHT - MESSAGE_HEIGHT) * 0.65);
        DimentionHelper.DIALIOG_WIDTH = 500;
        DimentionHelper.DIALOG_HEIGHT = (int) (DimentionHelper.PREF_WINDOW_HEIGHT * 0.7);

	}

}
