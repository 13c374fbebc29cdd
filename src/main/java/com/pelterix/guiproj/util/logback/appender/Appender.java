/*
 * Logback appender feeding the main window's log pane. start builds a PatternLayout from the
 * configured pattern; append formats each event and picks its colour on the logging thread, then
 * adds the text at the end of the pane's document on the Swing event thread.
 */
package com.pelterix.guiproj.util.logback.appender;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.pelterix.guiproj.AchGui;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Logback appender that writes each log line into the main window's "Log Messages" tab, coloured
 * by level. Declared in logback.xml; lines logged before the window exists are not shown there.
 */
public class Appender extends AppenderBase<ILoggingEvent> {

	/**
	 * Shared colour attributes; append maps ERROR and above to the first, WARN and INFO to their
	 * own, and every other level, DEBUG and TRACE alike, to grey.
	 */
	public static final AttributeSet ERROR_ATT = colour(Color.RED);
	public static final AttributeSet WARN_ATT = colour(new Color(200, 120, 0));
	public static final AttributeSet INFO_ATT = colour(Color.BLACK);
	public static final AttributeSet DEBUG_ATT = colour(Color.GRAY);

	private PatternLayout layout;
	private String pattern = "%d{HH:mm:ss.SSS} %-5level %logger{0} - %msg%n";

	/**
	 * Set from the appender's configuration before start; a change after start has no effect,
	 * since the layout takes the pattern only there.
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public void start() {
		// The layout is started before super.start marks the appender started, since append calls
		// it without any check.
		layout = new PatternLayout();
		layout.setContext(getContext());
		layout.setPattern(pattern);
		layout.start();
		super.start();
	}

	@Override
	protected void append(ILoggingEvent event) {
		if (AchGui.achTreeFrame == null || AchGui.achTreeFrame.getMessagesArea() == null) {
			return;
		}
		String line = layout.doLayout(event);
		AttributeSet attributes = event.getLevel().isGreaterOrEqual(Level.ERROR) ? ERROR_ATT
				: event.getLevel() == Level.WARN ? WARN_ATT : event.getLevel() == Level.INFO ? INFO_ATT : DEBUG_ATT;
		// Document changes run on the event thread, where the pane is looked up again; a failed
		// insert goes to logback's status, not to a logger, which would call back into this
		// appender.
		SwingUtilities.invokeLater(() -> {
			JTextPane messagesArea = AchGui.achTreeFrame.getMessagesArea();
			try {
				messagesArea.getDocument().insertString(messagesArea.getDocument().getLength(), line, attributes);
			} catch (BadLocationException e) {
				addError("Log line not shown", e);
			}
		});
	}

	private static AttributeSet colour(Color colour) {
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setForeground(attributes, colour);
		return attributes;
	}
}
