/*
 * Tests ABA routing-number handling end to end, against a real H2 database and a local directory
 * process that setUpClass creates once, along with an ENTERPRISE licence. Most tests first seed
 * the database through updateAllData. They then drive the program's windows with the
 * GuiTestSupport helpers and check the result by querying the database, the stored user settings,
 * a validation report or a dialog's widgets. The directory URL is kept in a static field that
 * every test shares, and closeAll after each test closes the windows that test opened.
 */
package com.pelterix.guiproj.delegate.aba;

import static com.pelterix.guiproj.ui.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.validation.ACHDocumentValidationService;
import com.pelterix.guiproj.ui.MyTree;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.dialog.standard.FileHeaderDialog;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.db.DatabaseClient;
import com.pelterix.guiproj.util.db.DatabaseClientFactory;
import com.pelterix.guiproj.util.license.LicenseType;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ABA routing numbers: the update from the FedACH directory stand-in through the ABA dialog, the
 * start-up probe, and validation against the database (ENTERPRISE licence state set here).
 */
public class AbaTest {

	/**
	 * Set once in setUpClass. The wrong-URL test derives its bad address from this value by
	 * swapping one path segment.
	 */
	private static String directoryUrl;

	@BeforeClass
	public static void setUpClass() throws Exception {
		// Deletes any earlier database folder and rebuilds it from the schema script, so each run
		// of the class starts from the same empty tables.
		AbaTestSupport.createDatabase();
		// Starts the directory server on a free port and blocks until it reports that it is
		// listening.
		directoryUrl = AbaTestSupport.startDirectoryStandIn();
		// The licence is set once for the whole class; AbaWithoutDatabaseTest sets it again
		// itself.
		licence(LicenseType.ENTERPRISE);
	}

	@After
	public void tearDown() {
		// Closes the windows and dialogs a test opened, so the next test's waitForWindow cannot
		// match a leftover one.
		closeAll();
	}

	private static DatabaseClient database() throws Exception {
		// Fetches a client on every call instead of caching one, so each check sees the database
		// as it is after the GUI's update.
		return DatabaseClientFactory.getInstance().get();
	}

	@Test
	public void atStartTheProbeFindsTheDatabase() {
		// The EULA setting is stored before startProgram, because this test starts the program
		// itself rather than calling openMainWindow.
		UserSettings.put(UserSettings.EULA, UserSettings.EULA_ACCEPTED);
		startProgram();
		waitForWindow(MyTree.class, frame -> true);
		// The static flag is read only after the main window exists; by then the database created
		// in setUpClass is present, so the probe must have switched validation on.
		assertTrue(ABALookup.abaValidationActive);
	}

	@Test
	public void theAbaDialogFillsTheDatabaseFromTheDirectory() throws Exception {
		// Seeds a single number that the directory does not hold. If it is gone after the update,
		// the update replaced the table's contents rather than adding to them.
		database().updateAllData(Arrays.asList("999999999"));
		MyTree window = openMainWindow();

		String message = AbaTestSupport.submitAbaDialog(window, directoryUrl, AbaTestSupport.BANK_ID, AbaTestSupport.DOWNLOAD_CODE);

		assertEquals("ABA numbers successfully updated.", message);
		// abaFound needs a full nine-digit number, whereas abaFoundLike is given eight digits
		// ("02100002") and so tests the prefix-style lookup.
		assertTrue(database().abaFound("061000052"));
		assertTrue(database().abaFoundLike("02100002"));
		assertFalse(database().abaFound("999999999"));
		// A successful update also stores the URL it used under ABA_URL.
		assertEquals(directoryUrl, UserSettings.get(UserSettings.ABA_URL, ""));
	}

	@Test
	public void aBlankFieldAWrongCodeOrAWrongUrlLeaveTheDatabaseAsItWas() throws Exception {
		database().updateAllData(Arrays.asList("999999999"));
		MyTree window = openMainWindow();

		// A Bank ID of a single space counts as blank and gets the generic message, ahead of any
		// call to the directory.
		assertEquals("Provide valid values.", AbaTestSupport.submitAbaDialog(window, directoryUrl, " ", AbaTestSupport.DOWNLOAD_CODE));
		assertEquals("Provide valid Bank ID and Download Code",
				AbaTestSupport.submitAbaDialog(window, directoryUrl, AbaTestSupport.BANK_ID, "WRONG"));
		// Replacing "fedach" with "nothing" in the path keeps the server reachable but makes the
		// address wrong, which produces the URL message.
		assertEquals("Provide a valid URL",
				AbaTestSupport.submitAbaDialog(window, directoryUrl.replace("fedach", "nothing"), AbaTestSupport.BANK_ID, AbaTestSupport.DOWNLOAD_CODE));

		// After all three refusals the seeded number is still there and none of the directory's
		// numbers arrived.
		assertTrue(database().abaFound("999999999"));
		assertFalse(database().abaFound("061000052"));
	}

	@Test
	public void validationReportsRoutingNumbersMissingFromTheDatabase() throws Exception {
		// Loads five routing numbers, with both full and partial ABA validation switched on below.
		database().updateAllData(Arrays.asList("011000015", "021000021", "031000011", "061000052", "071000505"));
		UserSettings.put(UserSettings.ABA_VALIDATION_FLAG, true);
		UserSettings.put(UserSettings.ABA_PARTIAL_VALIDATION_FLAG, true);
		// The sample file is read straight through AchFacade, with no window involved.
		ACHDocument document = new AchFacade().read(new File(AbaTest.class.getResource("/sample.ach").toURI()).getPath());

		new ACHDocumentValidationService().validate(document, false);

		// 091000019 (the WEB entry's RDFI 09100001) is not in the database; every other number is.
		List<String> errors = document.getFieldValidationErrorRows().stream().map(row -> row.get(0) + " " + row.get(1))
				.collect(Collectors.toList());
		// Each error row is reduced to its first two columns joined by a space; exactly one row is
		// expected, reported against row 17.
		assertEquals(Arrays.asList("17 Transaction -- RDFI -- Partial ABA lookup failed"), errors);
	}

	@Test
	public void theFileHeaderDialogChecksTheDestinationAgainstTheDatabase() throws Exception {
		// Only 011000015 and 061000052 are in the database, so 999999999 typed below must fail the
		// lookup.
		database().updateAllData(Arrays.asList("011000015", "061000052"));
		UserSettings.put(UserSettings.ABA_VALIDATION_FLAG, true);
		// RELAX_FILE_HEADER_IMMEDIATE_ORIGIN_VALIDATION_FLAG is set to false here, and the
		// destination field is then checked against the database.
		UserSettings.put(UserSettings.RELAX_FILE_HEADER_IMMEDIATE_ORIGIN_VALIDATION_FLAG, false);
		openMainWindow();
		ACHDocument document = new AchFacade().read(new File(AbaTest.class.getResource("/sample.ach").toURI()).getPath());

		// showDialog is queued with later so this thread is free to wait for the File Header
		// window and work its fields.
		later(() -> new FileHeaderDialog(document.getFileHeader()).showDialog());
		JDialog dialog = waitForWindow(JDialog.class, d -> "File Header".equals(d.getTitle()));
		// The destination field is found on the EDT by the label next to it, and later text
		// changes are made there too.
		NachaJTextField destination = onEdt(() -> fieldAfterLabel(dialog, "Immediate Destination", NachaJTextField.class));

		onEdt(() -> {
			destination.setText("999999999");
			return null;
		});
		// assertSame compares the foreground with the exact ColorHelper constant object; a number
		// missing from the database also disables OK.
		assertSame(ColorHelper.COLOR_ERROR_FOREGROUND, destination.getForeground());
		assertFalse(button(dialog, "OK").isEnabled());

		onEdt(() -> {
			destination.setText("011000015");
			return null;
		});
		// Typing a number that the database holds clears the error colour and enables OK again.
		assertNotSame(ColorHelper.COLOR_ERROR_FOREGROUND, destination.getForeground());
		assertTrue(button(dialog, "OK").isEnabled());
	}
}
