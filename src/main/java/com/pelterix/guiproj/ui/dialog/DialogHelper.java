/*
 * Static helpers for dialog UI: a clickable help icon placed in a FormLayout panel, modal help,
 * error and success message boxes, and the error-colour check used by BaseDialog. Each message box
 * wraps its text as HTML so newlines become line breaks. It also uses a 14-point custom font and
 * is parented to AchGui.achTreeFrame.
 */
package com.pelterix.guiproj.ui.dialog;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.FontHelper;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class DialogHelper {

	/**
	 * Help icon image, loaded on the first initHelpBtn call that has help text and reused by every
	 * later help label.
	 */
	private static Icon icon = null;

	public static void initHelpBtn(final JPanel formPanel, final int col, final int row, String help) {
		// No help text means no icon is added, and that grid cell stays empty.
		if (help == null || help.trim().isEmpty()) {
			return;
		}

		if (icon == null) {
			icon = new ImageIcon(DialogHelper.class.getClassLoader().getResource("images/Categories-system-help-icon_small.png"));
		}

		final JLabel lb = new JLabel(icon);
		lb.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lb.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (help != null && !help.trim().isEmpty()) {
					showHelp(help);
				}
			}
		});
		final CellConstraints cc = new CellConstraints();
		formPanel.add(lb, cc.xy(col, row));
	}

	public static void showHelp(String help) {
		final JLabel label = new JLabel(formatForJLabel(help));
		label.setFont(FontHelper.getCustomFont(14f));
		JOptionPane.showMessageDialog(AchGui.achTreeFrame, label, "Help", JOptionPane.PLAIN_MESSAGE);
	}

	public static void errorMessage(final String message) {
		final JLabel label = new JLabel(formatForJLabel(message));
		label.setFont(FontHelper.getCustomFont(14f));
		JOptionPane.showMessageDialog(AchGui.achTreeFrame, label, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static void successMessage(final String message) {
		final JLabel label = new JLabel(formatForJLabel(message));
		label.setFont(FontHelper.getCustomFont(14f));
		JOptionPane.showMessageDialog(AchGui.achTreeFrame, label, "Success", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * JLabel renders text starting with <html> as HTML, so "a\nb" becomes "<html>a<br/>b</html>"
	 * and shows on two lines.
	 */
	private static String formatForJLabel(final String orig) {
		final StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(StringUtils.replace(orig, "\n", "<br/>"));
		sb.append("</html>");
		return sb.toString();
	}

	public static boolean componentHasErrors(final JComponent component) {
		// This is a reference comparison: it is true only when the foreground is the same Color
		// instance as COLOR_ERROR_FOREGROUND, so fields must be marked with that constant itself.
		if (ColorHelper.COLOR_ERROR_FOREGROUND == component.getForeground()) {
			return true;
		}
		return false;
	}
}
