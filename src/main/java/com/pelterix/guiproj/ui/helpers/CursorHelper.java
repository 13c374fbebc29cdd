/*
 * Switches the main tree frame between a wait cursor and the default cursor by way of its glass
 * pane. The work is queued on the Swing event thread, so callers on any thread may use these
 * methods, and they do nothing while AchGui.achTreeFrame is null.
 */
package com.pelterix.guiproj.ui.helpers;

import com.pelterix.guiproj.AchGui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingUtilities;

public class CursorHelper {
	
	public static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	
	public static void setCursorNormal() {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				if (AchGui.achTreeFrame!=null) {
					Component glassPane = AchGui.achTreeFrame.getRootPane().getGlassPane();
					glassPane.setCursor(Cursor.getDefaultCursor());
					// The cursor only shows across the whole frame while the glass pane is
					// visible, so hiding it returns control of the cursor to the components
					// underneath.
					glassPane.setVisible(false);
				}
			}
		});
	}
	
	public static void setCursorWait() {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				if (AchGui.achTreeFrame!=null) {
					Component glassPane = AchGui.achTreeFrame.getRootPane().getGlassPane();
					glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					glassPane.setVisible(true);
				}
			}
		});
	}
}
