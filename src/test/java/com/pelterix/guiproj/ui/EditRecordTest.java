/*
 * Tests record editing on a temporary copy of the sample ACH file opened in the main window.
 * Dialogs are reached by double-clicking tree nodes or rows of the raw-lines table, and through
 * the tree's right-click menu. A test types into fields found by their label, presses a button and
 * checks the parsed record in the window's document, the fixed-width columns of its raw line, and,
 * for actions that save, the file on disk. The tree is looked up again on every use because some
 * actions replace it.
 */
package com.pelterix.guiproj.ui;

import static com.pelterix.guiproj.ui.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.CORAddendaRecord;
import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.dralelix.jach.domain.detail.CTXEntryDetail;
import com.pelterix.guiproj.ui.tables.ErrorLinesTable;
import com.pelterix.guiproj.ui.tables.LinesTable;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.license.LicenseType;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Editing records: the standard dialogs from the tree, the tree's context menu and the raw-line
 * dialogs, as MyTree joins them.
 */
public class EditRecordTest {

	/**
	 * A fresh folder for each test; actions that save write back into the copy held in file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MyTree window;
	/**
	 * Kept so that tests whose actions save can read the written lines back from disk.
	 */
	private File file;

	@After
	public void tearDown() {
		closeAll();
	}

	/**
	 * The licence type is passed in, since the Balance and Bulk Append menu actions are tested
	 * only under ENTERPRISE. Both flags are cleared before the window opens.
	 */
	private void open(LicenseType type, Consumer<List<String>> edits) throws Exception {
		licence(type);
		UserSettings.put(UserSettings.RELAX_FILE_HEADER_IMMEDIATE_ORIGIN_VALIDATION_FLAG, false);
		UserSettings.put(UserSettings.LAST_TRANSACTION_IS_OFFSET_FLAG, false);
		window = openMainWindow();
		file = sampleCopy(folder.getRoot(), "edit.ach", edits);
		onEdt(() -> window.openACH(file.getPath()));
		settle();
	}

	private ACHDocument document() {
		return window.getAchDocument();
	}

	private JTree tree() {
		// Looked up on every call, because actions such as Bulk Append replace the tree component.
		return onEdt(() -> find(window, JTree.class, t -> true).get(0));
	}

	/** The tree node reached by child indexes from the root. */
	private DefaultMutableTreeNode node(int... path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree().getModel().getRoot();
		for (int index : path) {
			node = (DefaultMutableTreeNode) node.getChildAt(index);
		}
		return node;
	}

	private void clickNode(DefaultMutableTreeNode node, int button, int clickCount) {
		JTree tree = tree();
		TreePath path = new TreePath(node.getPath());
		Rectangle bounds = onEdt(() -> {
			// The path is selected and scrolled into view before its bounds are read, so the
			// synthetic click lands on a visible row.
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
			return tree.getPathBounds(path);
		});
		// The event is built by hand at 5 and 3 pixels inside the row's bounds. A right click also
		// carries BUTTON3_DOWN_MASK, so code that tests the modifiers sees the right button.
		later(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0, bounds.x + 5, bounds.y + 3, clickCount,
				false, button)));
	}

	private void doubleClick(DefaultMutableTreeNode node) {
		clickNode(node, MouseEvent.BUTTON1, 2);
	}

	private void contextAction(DefaultMutableTreeNode node, String item) {
		clickNode(node, MouseEvent.BUTTON3, 1);
		// The popup's item is found by its text after the right click has shown the menu, and is
		// then clicked through later.
		javax.swing.JMenuItem menuItem = menuItem(item);
		later(menuItem::doClick);
	}

	private void doubleClickRawLine(int lineNumber) {
		LinesTable table = onEdt(() -> find(window, LinesTable.class, t -> true).get(0));
		// lineNumber is one-based, while table rows are zero-based; column 2 holds the raw record
		// text.
		Rectangle cell = onEdt(() -> table.getCellRect(lineNumber - 1, 2, true));
		later(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				cell.x + 5, cell.y + 3, 2, false, MouseEvent.BUTTON1)));
	}

	private static JDialog dialog(String title) {
		return waitForWindow(JDialog.class, d -> title.equals(d.getTitle()));
	}

	private static void type(JDialog dialog, String label, String text) {
		onEdt(() -> {
			fieldAfterLabel(dialog, label, JTextField.class).setText(text);
			return null;
		});
	}

	private static void press(JDialog dialog, String buttonText) {
		// The click runs synchronously on the EDT and settle then waits for its effects; tests
		// that expect a message box queue the click with later instead.
		onEdt(() -> {
			button(dialog, buttonText).doClick();
			return null;
		});
		settle();
	}

	private int errorRows() {
		// This does not settle by itself; callers count on press or open having settled already.
		return onEdt(() -> find(window, ErrorLinesTable.class, t -> true).get(0).getRowCount());
	}

	@Test
	public void theFileHeaderDialogWritesTheRecordItsLineAndRevalidates() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		doubleClick(node());
		JDialog dialog = dialog("File Header");
		type(dialog, "Immediate Destination Name", "NEW BANK");
		press(dialog, "OK");

		assertEquals("NEW BANK", document().getFileHeader().getImmediateDestinationName());
		// Characters 41 to 63 of the header line hold the destination name, padded with spaces to
		// 23 characters.
		assertEquals("NEW BANK               ", document().getLines().get(0).substring(40, 63));
		assertTrue(document().isModified());
		assertEquals(0, errorRows());
	}

	@Test
	public void theBatchHeaderDialogWritesTheRecordAndItsLine() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		doubleClick(node(1));
		JDialog dialog = dialog("Batch Header");
		type(dialog, "Company Name", "NEW COMPANY");
		press(dialog, "OK");

		assertEquals("NEW COMPANY", ((GeneralBatchHeader) document().getBatches().get(1).getBatchHeader()).getCompanyName());
		// The second batch header is file index 6; characters 5 to 20 hold the company name,
		// padded to 16 characters.
		assertEquals("NEW COMPANY     ", document().getLines().get(6).substring(4, 20));
	}

	@Test
	public void theTransactionDialogWritesTheEntryAndValidationReportsTheNewTotals() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		doubleClick(node(0, 0));
		JDialog dialog = dialog("Transanction Details");
		type(dialog, "Amount (M)", "12.34");
		press(dialog, "OK");

		assertEquals(0, new BigDecimal("12.34").compareTo(document().getBatches().get(0).getDetails().get(0).getDetailRecord().getAmount()));
		// Characters 30 to 39 hold the amount in cents, so 12.34 is written as 0000001234.
		assertEquals("0000001234", document().getLines().get(2).substring(29, 39));
		// The new amount no longer matches the batch and file control totals, so validation now
		// reports rows.
		assertTrue(errorRows() > 0);
	}

	@Test
	public void aCtxEntryOpensTheCtxDialog() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		doubleClick(node(2, 0));
		JDialog dialog = dialog("Transanction Details");
		type(dialog, "Receiving Company Name (R)", "NEW SUPPLIER");
		press(dialog, "OK");

		CTXEntryDetail entry = (CTXEntryDetail) document().getBatches().get(2).getDetails().get(0).getDetailRecord();
		assertEquals("NEW SUPPLIER", entry.getReceivingCompanyName());
		// The CTX entry sits at file index 11; characters 59 to 74 hold the receiving company
		// name, padded to 16 characters.
		assertEquals("NEW SUPPLIER    ", document().getLines().get(11).substring(58, 74));
	}

	@Test
	public void theAddendaDialogsWriteGeneralAndCorAddenda() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		doubleClick(node(0, 0, 0));
		JDialog general = dialog("CCD Addenda");
		type(general, "Payment Related Info", "NEW NOTE");
		press(general, "OK");
		doubleClick(node(4, 0, 0));
		JDialog cor = dialog("COR Addenda");
		type(cor, "Corrected Data", "987654321");
		press(cor, "OK");

		assertEquals("NEW NOTE", ((GeneralAddendaRecord) document().getBatches().get(0).getDetails().get(0).getAddendaRecords().get(0))
				.getPaymentRelatedInformation());
		// An addenda line starts with record type 7 and type code 05, followed by the payment
		// information.
		assertTrue(document().getLines().get(3).startsWith("705NEW NOTE   "));
		assertEquals("987654321", ((CORAddendaRecord) document().getBatches().get(4).getDetails().get(0).getAddendaRecords().get(0))
				.getCorrectedData().trim());
		// The COR addenda sits at file index 21, and its corrected data starts at character 36.
		assertEquals("987654321", document().getLines().get(21).substring(35, 44));
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		open(LicenseType.STANDARD, lines -> { });
		// The first batch header's line is saved so the check after Cancel can compare it
		// character for character.
		String line = document().getLines().get(1);

		doubleClick(node(0));
		JDialog dialog = dialog("Batch Header");
		type(dialog, "Company Name", "NEW COMPANY");
		press(dialog, "Cancel");

		assertEquals("ACME CORP", ((GeneralBatchHeader) document().getBatches().get(0).getBatchHeader()).getCompanyName().trim());
		assertEquals(line, document().getLines().get(1));
		assertFalse(document().isModified());
	}

	@Test
	public void aSevenDigitRdfiLeavesOkDisabled() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		doubleClick(node(0, 0));
		JDialog dialog = dialog("Transanction Details");
		type(dialog, "RDFI (M)", "0110000");

		// Seven digits keep OK disabled; eight digits enable it.
		assertFalse(button(dialog, "OK").isEnabled());
		type(dialog, "RDFI (M)", "01100001");
		assertTrue(button(dialog, "OK").isEnabled());
	}

	@Test
	public void theControlDialogsOpenFromTheContextMenu() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		contextAction(node(), "File Control");
		JDialog fileControl = dialog("File Control");
		type(fileControl, "Batch Count", "7");
		press(fileControl, "OK");
		contextAction(node(1), "Batch Control");
		JDialog batchControl = dialog("Batch Control");
		type(batchControl, "Company Identification", "9876543210");
		press(batchControl, "OK");

		assertEquals(Integer.valueOf(7), document().getFileControl().getBatchCount());
		// The file control is the file's last record (index 27); characters 2 to 7 hold the batch
		// count.
		assertEquals("000007", document().getLines().get(27).substring(1, 7));
		assertEquals("9876543210", document().getBatches().get(1).getBatchControl().getCompanyIdentification());
		// Characters 45 to 54 of the batch control line hold the company identification.
		assertEquals("9876543210", document().getLines().get(9).substring(44, 54));
	}

	@Test
	public void theFileControlDialogSubmitsOverABlankStoredCount() throws Exception {
		// Blanks the six batch-count characters after the leading 9 of the file control line.
		open(LicenseType.STANDARD, lines -> lines.set(27, "9      " + lines.get(27).substring(7)));
		// Opening the file with the blank count raises a message box, which is answered before the
		// dialog is used.
		answerOptionPane(0);

		contextAction(node(), "File Control");
		JDialog fileControl = dialog("File Control");
		type(fileControl, "Batch Count", "6");
		// OK is queued with later and then settled, instead of going through press.
		later(() -> button(fileControl, "OK").doClick());
		settle();

		assertEquals(Integer.valueOf(6), document().getFileControl().getBatchCount());
		assertEquals("000006", document().getLines().get(27).substring(1, 7));
	}

	@Test
	public void aControlDialogThatFailsToSubmitLeavesItsRecordAsItWas() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		contextAction(node(), "File Control");
		JDialog fileControl = dialog("File Control");
		type(fileControl, "Batch Count", "7");
		// A blank count or a hash with a letter makes the dialog answer "Failed to submit"; Cancel
		// then closes it.
		type(fileControl, "Trans/Addenda Count", "");
		later(() -> button(fileControl, "OK").doClick());
		assertEquals("Failed to submit", answerOptionPane(0));
		press(fileControl, "Cancel");
		contextAction(node(1), "Batch Control");
		JDialog batchControl = dialog("Batch Control");
		onEdt(() -> {
			fieldAfterLabel(batchControl, "Service Class Code", javax.swing.JComboBox.class).setSelectedItem("225");
			return null;
		});
		type(batchControl, "Hash Entry", "12A");
		later(() -> button(batchControl, "OK").doClick());
		assertEquals("Failed to submit", answerOptionPane(0));
		press(batchControl, "Cancel");

		// Neither failed dialog changed its record: the batch count stays 6 and the service class
		// stays 200, despite the 225 chosen.
		assertEquals(Integer.valueOf(6), document().getFileControl().getBatchCount());
		assertEquals("200", document().getBatches().get(1).getBatchControl().getServiceClassCode());
	}

	@Test
	public void balanceBatchAddsAnOffsetEntryAndSavesTheFile() throws Exception {
		// The CCD batch without its offset entry: credits 250.00, no debits.
		open(LicenseType.ENTERPRISE, lines -> lines.remove(8));

		contextAction(node(1), "BALANCE Batch");
		settle();

		ACHBatch batch = document().getBatches().get(1);
		assertEquals(2, batch.getDetails().size());
		assertEquals(Integer.valueOf(27), batch.getDetails().get(1).getDetailRecord().getTransactionCode());
		assertEquals(0, new BigDecimal("250.00").compareTo(batch.getDetails().get(1).getDetailRecord().getAmount()));
		// Balancing also saves, so the file on disk now holds ten entry lines, the added offset
		// among them.
		assertEquals(10, Files.readAllLines(file.toPath()).stream().filter(l -> l.startsWith("6")).count());
		// The offset's trace number (characters 80 to 94) continues the batch's sequence at
		// 0000003.
		assertEquals("061000050000003", Files.readAllLines(file.toPath()).get(8).substring(79));
	}

	@Test
	public void bulkAppendAddendaGivesEachEntryWithoutOneAnAddendaAndKeepsTheExpandedRows() throws Exception {
		open(LicenseType.ENTERPRISE, lines -> { });
		JTree before = tree();
		// Row 2 is expanded first, so the expansion-state string captured below has something to
		// preserve.
		onEdt(() -> {
			before.expandRow(2);
			return null;
		});
		String expanded = onEdt(() -> com.pelterix.guiproj.ui.helpers.TreeState.getExpansionState(before));

		contextAction(node(1), "Bulk Append ADDENDA");
		settle();

		ACHBatch batch = document().getBatches().get(1);
		assertEquals(1, batch.getDetails().get(0).getAddendaRecords().size());
		assertEquals(1, batch.getDetails().get(1).getAddendaRecords().size());
		assertEquals(Short.valueOf((short) 1), batch.getDetails().get(0).getDetailRecord().getAddendaRecordIndicator());
		// Bulk Append saves the file; it now holds six addenda lines in all.
		assertEquals(6, Files.readAllLines(file.toPath()).stream().filter(l -> l.startsWith("7")).count());
		JTree after = tree();
		// The tree was rebuilt as a new component, yet its expansion state matches the string
		// saved before the action.
		assertTrue(after != before);
		assertEquals(expanded, onEdt(() -> com.pelterix.guiproj.ui.helpers.TreeState.getExpansionState(after)));
	}

	@Test
	public void removeAppendAndDeleteChangeTheEntriesAndSaveTheFile() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		// Removing the second batch's first entry leaves only its OFFSET entry.
		contextAction(node(1, 0), "Remove");
		settle();
		assertEquals(1, document().getBatches().get(1).getDetails().size());
		assertEquals("OFFSET", ((com.dralelix.jach.domain.NonIATEntryDetailChildCompany) document().getBatches().get(1).getDetails()
				.get(0).getDetailRecord()).getIdentificationNumber().trim());

		contextAction(node(3, 0), "Append Addenda");
		settle();
		GeneralAddendaRecord appended = (GeneralAddendaRecord) document().getBatches().get(3).getDetails().get(0).getAddendaRecords().get(0);
		assertEquals("Example addenda", appended.getPaymentRelatedInformation().trim());
		// The appended addenda carries the default text "Example addenda" and sequence number 1.
		assertEquals(Integer.valueOf(1), appended.getAddendaSequenceNumber());

		contextAction(node(0, 0, 0), "Delete");
		settle();
		assertTrue(document().getBatches().get(0).getDetails().get(0).getAddendaRecords().isEmpty());

		List<String> saved = Files.readAllLines(file.toPath());
		// Every menu action saved the file: nine entry lines remain, the appended addenda is
		// present and the deleted PAYROLL NOTE addenda is gone.
		assertEquals(9, saved.stream().filter(l -> l.startsWith("6")).count());
		assertTrue(saved.stream().anyMatch(l -> l.startsWith("705Example addenda")));
		assertFalse(saved.stream().anyMatch(l -> l.startsWith("705PAYROLL NOTE")));
	}

	@Test
	public void theRawLineDialogsEditTheLineAndItsRecord() throws Exception {
		open(LicenseType.STANDARD, lines -> { });

		// Raw-line dialogs number their field labels, so the labels here carry a field-number
		// prefix such as "11-".
		doubleClickRawLine(1);
		JDialog fileHeader = dialog("File Header");
		type(fileHeader, "11-Immediate Destination Name", "RAW BANK");
		press(fileHeader, "OK");
		doubleClickRawLine(2);
		JDialog batchHeader = dialog("Batch Header");
		type(batchHeader, "3-Company Name", "RAW COMPANY");
		type(batchHeader, "9-Effective Entry Date", "270105");
		press(batchHeader, "OK");
		doubleClickRawLine(3);
		JDialog entry = dialog("Transaction Details");
		type(entry, "7-Identification # (O)", "RAWID");
		press(entry, "OK");
		doubleClickRawLine(12);
		JDialog ctx = dialog("CTX Transaction Details");
		type(ctx, "9-Receiving Company Name (R)", "RAW SUPPLIER");
		press(ctx, "OK");
		doubleClickRawLine(6);
		JDialog batchControl = dialog("Batch Control");
		type(batchControl, "7-Company Identification", "1111111111");
		press(batchControl, "OK");
		doubleClickRawLine(28);
		JDialog fileControl = dialog("File Control");
		type(fileControl, "2-Batch Count", "7");
		press(fileControl, "OK");

		assertEquals("RAW BANK", document().getFileHeader().getImmediateDestinationName().trim());
		assertTrue(document().getLines().get(0).substring(40, 63).startsWith("RAW BANK"));
		assertEquals("RAW COMPANY", ((GeneralBatchHeader) document().getBatches().get(0).getBatchHeader()).getCompanyName().trim());
		// The effective date is compared by formatting it back as yyMMdd.
		assertEquals("270105", new java.text.SimpleDateFormat("yyMMdd").format(document().getBatches().get(0).getBatchHeader().getEffectiveEntryDate()));
		assertEquals("RAWID", ((com.dralelix.jach.domain.detail.PPDEntryDetail) document().getBatches().get(0).getDetails().get(0)
				.getDetailRecord()).getIdentificationNumber().trim());
		// Characters 40 to 54 of the entry line hold the identification number.
		assertTrue(document().getLines().get(2).substring(39, 54).startsWith("RAWID"));
		assertEquals("RAW SUPPLIER", ((CTXEntryDetail) document().getBatches().get(2).getDetails().get(0).getDetailRecord())
				.getReceivingCompanyName().trim());
		assertEquals("1111111111", document().getBatches().get(0).getBatchControl().getCompanyIdentification().trim());
		assertEquals("1111111111", document().getLines().get(5).substring(44, 54));
		assertEquals(Integer.valueOf(7), document().getFileControl().getBatchCount());
		// The file control's total debits read 1820.49 after the six raw edits.
		assertEquals(0, new BigDecimal("1820.49").compareTo(document().getFileControl().getTotalDebits()));
		assertTrue(document().isModified());
	}

	@Test
	public void theIatRawLineDialogChangesTheEntryAndSaveWritesTheLineItShowed() throws Exception {
		// The whole sample is replaced with the IAT file's lines before the copy is written.
		List<String> iat = Files.readAllLines(new File(EditRecordTest.class.getResource("/iat.ach").toURI()).toPath());
		open(LicenseType.STANDARD, lines -> {
			lines.clear();
			lines.addAll(iat);
		});

		doubleClickRawLine(3);
		JDialog dialog = dialog("IAT Transaction Details");
		// The amount is typed as ten raw digits in cents, as it sits in the line.
		type(dialog, "7-Amount (M)", "0000200000");
		type(dialog, "8-Foreign Receiver's Account # (M)", "98765432173249310042");
		press(dialog, "OK");
		String shown = String.valueOf(onEdt(() -> find(window, LinesTable.class, t -> true).get(0).getValueAt(2, 2)));
		later(() -> click(toolbarIcon(window, SAVE), 1));
		answerOptionPane(0);
		settle();

		assertEquals(shown, Files.readAllLines(file.toPath()).get(2));
	}
}
