/*
 * Runs AchGui.main on its own thread through startProgram, as a user start would, and checks what
 * the start shows for the licence and EULA state stored in UserSettings. A first start shows the
 * EULA window, a later one shows the About dialog, and the Settings dialog is reached from the
 * toolbar. Windows are found with waitForWindow and worked on through onEdt.
 */
package com.pelterix.guiproj.ui;

import static com.pelterix.guiproj.ui.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.VersionInfo;
import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/**
 * Starting the program without a licence: EULA, main window, About and Settings.
 */
public class StartupTest {

	@After
	public void tearDown() {
		closeAll();
		// The key pasted in the About test is removed, so no later start finds it stored.
		UserSettings.remove(UserSettings.EULA_LICENSE_BASE64_STRING);
	}

	@Test
	public void firstStartShowsTheEulaAndAcceptOpensTheUnlicensedMainWindow() {
		licence(LicenseType.INVALID);
		// With no stored EULA answer, the start shows the EULA window first.
		UserSettings.remove(UserSettings.EULA);

		startProgram();
		JFrame eula = waitForWindow(JFrame.class, frame -> "End-User License Agreement".equals(frame.getTitle()));
		onEdt(() -> {
			button(eula, "Accept").doClick();
			return null;
		});

		MyTree window = waitForWindow(MyTree.class, frame -> true);
		assertEquals(UserSettings.EULA_ACCEPTED, UserSettings.get(UserSettings.EULA, ""));
		assertTrue(window.getTitle().endsWith(" -- not valid license"));
		// All 14 clickable icons are present even without a valid licence, one for each toolbar
		// position from LOGO through SETTINGS.
		assertEquals(14, onEdt(() -> find(window, JLabel.class, label -> label.getIcon() != null && label.getMouseListeners().length > 0).size()).intValue());
		assertEquals("Raw Lines", onEdt(() -> find(window, JTable.class, table -> table.getColumnCount() > 2).get(0).getColumnName(2)));
		assertEquals("Errors", onEdt(() -> find(window, JTabbedPane.class, tabs -> true).get(0).getTitleAt(0)));
	}

	@Test
	public void aLaterStartShowsAboutWhichStoresAPastedKeyAndRefusesIt() {
		licence(LicenseType.INVALID);
		// A stored acceptance skips the EULA, and the start opens About over the main window
		// instead.
		UserSettings.put(UserSettings.EULA, UserSettings.EULA_ACCEPTED);

		startProgram();
		JDialog about = waitForWindow(JDialog.class, dialog -> "About".equals(dialog.getTitle()));
		assertTrue(about.getOwner() instanceof MyTree);
		assertFalse(onEdt(() -> find(about, JLabel.class, label -> VersionInfo.getVersion().equals(label.getText())).isEmpty()));

		onEdt(() -> {
			// The key is stored without its surrounding spaces and newline, as a check further
			// down shows, but verification fails, and the licence stays invalid and expired.
			find(about, JTextArea.class, area -> area.isEditable()).get(0).setText("  not-a-licence-key\n");
			button(about, "Verify").doClick();
			return null;
		});

		assertFalse(onEdt(() -> find(about, JLabel.class, label -> "Failed Verification".equals(label.getText())).isEmpty()));
		assertEquals("not-a-licence-key", UserSettings.get(UserSettings.EULA_LICENSE_BASE64_STRING, ""));
		assertEquals(LicenseType.INVALID, LicenseService.getInstance().getType());
		assertTrue(LicenseService.getInstance().isExpired());
	}

	@Test
	public void theGearIconOpensSettingsThatAreStored() {
		licence(LicenseType.ENTERPRISE);
		MyTree window = openMainWindow();
		assertTrue(window.getTitle().endsWith(" -- ENTERPRISE"));
		// Both flags start off, so each checkbox click turns one on and OK has to store them.
		UserSettings.put(UserSettings.IMPORT_VALIDATION_FLAG, false);
		UserSettings.put(UserSettings.LAST_TRANSACTION_IS_OFFSET_FLAG, false);

		later(() -> click(toolbarIcon(window, SETTINGS), 1));
		JDialog settings = waitForWindow(JDialog.class, dialog -> !find(dialog, JCheckBox.class, box -> true).isEmpty());
		onEdt(() -> {
			find(settings, JCheckBox.class, box -> box.getText().startsWith("Enable ACH import")).get(0).doClick();
			find(settings, JCheckBox.class, box -> box.getText().startsWith("Last transaction")).get(0).doClick();
			button(settings, "OK").doClick();
			return null;
		});
		settle();

		assertTrue(UserSettings.get(UserSettings.IMPORT_VALIDATION_FLAG, false));
		assertTrue(UserSettings.get(UserSettings.LAST_TRANSACTION_IS_OFFSET_FLAG, false));
		assertFalse(settings.isShowing());
	}
}
