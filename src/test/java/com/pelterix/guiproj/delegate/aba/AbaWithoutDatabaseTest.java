package com.pelterix.guiproj.delegate.aba;

import static com.pelterix.guiproj.ui.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelterix.guiproj.ui.MyTree;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.license.LicenseType;

import org.junit.After;
import org.junit.Test;

/**
 * Without the database file the program still starts, with ABA validation switched off, and an
 * ABA update says that the database cannot be reached.
 */
public class AbaWithoutDatabaseTest {

	@After
	public void tearDown() {
		closeAll();
	}

	@Test
	public void withoutTheDatabaseFileTheProgramStartsWithAbaValidationOffAndRefusesAnUpdate() throws Exception {
		AbaTestSupport.deleteDatabase();
		licence(LicenseType.ENTERPRISE);
		UserSettings.put(UserSettings.EULA, UserSettings.EULA_ACCEPTED);

		startProgram();

		MyTree window = waitForWindow(MyTree.class, frame -> true);
		assertFalse(ABALookup.abaValidationActive);

		assertEquals("Unable to access the ABA numbers database", AbaTestSupport.submitAbaDialog(window,
				AbaTestSupport.startDirectoryStandIn(), AbaTestSupport.BANK_ID, AbaTestSupport.DOWNLOAD_CODE));
	}
}
