/*
 * Opens edited copies of the sample ACH file in a main window built by openMainWindow and drives
 * it through its own handlers, either toolbar clicks or direct openACH calls, then checks the
 * tree, the raw-lines table, the errors table, the status text, the saved file and the audit log.
 * Actions that open a modal dialog run through later, so the test thread stays free to answer the
 * dialog with chooseFile or answerOptionPane. settle then lets the queued event-thread work finish
 * before anything is read. Each test sets its licence type first, since licence also sets the
 * feature flags the window works under.
 */
package com.pelterix.guiproj.ui;

import static com.pelterix.guiproj.ui.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.ui.tables.ErrorLinesTable;
import com.pelterix.guiproj.ui.tables.LinesTable;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;
import com.pelterix.guiproj.util.logback.AuditService;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

/**
 * The main window's jobs on a file, started from MyTree's own handlers.
 */
public class MainWindowFileJobsTest {

	/**
	 * Each test writes its edited copies of sample.ach here, so the resource file itself is only
	 * read.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Disposes every window and clears AchGui.achTreeFrame, so a window left open by a failed
	 * assertion cannot answer the next test's lookups.
	 */
	@After
	public void tearDown() {
		closeAll();
	}

	/**
	 * The lookup helpers take the first match found depth-first, which assumes the window holds
	 * one tree and one table of each kind.
	 */
	private static JTree tree(MyTree window) {
		return onEdt(() -> find(window, JTree.class, t -> true).get(0));
	}

	private static LinesTable rawLines(MyTree window) {
		return onEdt(() -> find(window, LinesTable.class, t -> true).get(0));
	}

	private static ErrorLinesTable errors(MyTree window) {
		return onEdt(() -> find(window, ErrorLinesTable.class, t -> true).get(0));
	}

	/**
	 * subList(6, 27) clears indices 6 through 26, which is 21 of the sample's 30 lines, leaving 9;
	 * the file then opens with one batch, as the lite test's tree shows.
	 */
	private static File oneBatch(File folder) throws Exception {
		return sampleCopy(folder, "one-batch.ach", lines -> lines.subList(6, 27).clear());
	}

	@Test
	public void theFileIconOpensAFileIntoTheTreeRawLinesErrorsAndStatusBar() throws Exception {
		licence(LicenseType.STANDARD);
		MyTree window = openMainWindow();
		// Changing one digit in the third line puts that batch's control totals out of line with
		// its details; another test's copied error text shows the result as credits 1000.00
		// against 1000.01.
		File file = sampleCopy(folder.getRoot(), "errors.ach",
				lines -> lines.set(2, lines.get(2).replace("0000100000EMP001", "0000100001EMP001")));

		// The click must run later, because the file chooser it opens is modal and would block the
		// test thread before chooseFile could answer it.
		later(() -> click(toolbarIcon(window, FILE), 1));
		chooseFile(file);

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree(window).getModel().getRoot();
		// The sample holds six batches, and the status bar further down counts 10 transactions
		// across them.
		assertEquals(6, root.getChildCount());
		assertEquals("Batch#1", root.getChildAt(0).toString());
		assertEquals(2, root.getChildAt(0).getChildCount());
		// All 30 lines appear, from the file header at row 0 to the padding at row 29, even though
		// one batch has an error.
		assertEquals(30, rawLines(window).getRowCount());
		assertEquals("File Header", rawLines(window).getValueAt(0, 1));
		assertEquals("Padding", rawLines(window).getValueAt(29, 1));
		// Column 0 holds the 1-based line number, as the errors-tab test shows, so "6" is the
		// sixth line of the file.
		assertEquals(3, errors(window).getRowCount());
		assertEquals("6", errors(window).getValueAt(0, 0));
		assertTrue(onEdt(() -> !find(window, javax.swing.JLabel.class,
				label -> String.valueOf(label.getText()).contains("Batches: 6 || Transactions: 10")).isEmpty()));
	}

	@Test
	public void aFileWithMajorErrorsShowsItsMessageAndRawLinesOnly() throws Exception {
		licence(LicenseType.STANDARD);
		MyTree window = openMainWindow();
		// Removing index 5 leaves 29 lines, and the file then loads with major errors: no tree is
		// built, and only the message and the raw lines are shown.
		File file = sampleCopy(folder.getRoot(), "broken.ach", lines -> lines.remove(5));

		// This file opens no modal dialog, so openACH can run inside onEdt without blocking the
		// test.
		onEdt(() -> window.openACH(file.getPath()));
		settle();

		assertTrue(onEdt(() -> find(window, JTree.class, t -> true).isEmpty()));
		assertTrue(onEdt(() -> !find(window, JTextArea.class, area -> area.getText().startsWith("ACH file has major errors.")).isEmpty()));
		assertEquals(29, rawLines(window).getRowCount());
		assertEquals(0, errors(window).getRowCount());
	}

	@Test
	public void liteRefusesAFileOfMoreThanThreeBatchesAndKeepsThePreviousOne() throws Exception {
		licence(LicenseType.LITE);
		MyTree window = openMainWindow();
		// A one-batch file is loaded first, so the refused file has a document to leave in place.
		onEdt(() -> window.openACH(oneBatch(folder.getRoot()).getPath()));
		settle();
		ACHDocument previous = window.getAchDocument();

		File six = sampleCopy(folder.getRoot(), "six.ach", lines -> { });
		later(() -> window.openACH(six.getPath()));
		// The unedited sample has six batches, over the lite limit of three; answering 0 dismisses
		// the message box.
		assertEquals("LITE batch limit of 3 has been exceeded.", answerOptionPane(0));
		settle();

		// assertSame proves the document object itself was kept, not rebuilt from the first file.
		assertSame(previous, window.getAchDocument());
		assertEquals(1, ((DefaultMutableTreeNode) tree(window).getModel().getRoot()).getChildCount());
	}

	@Test
	public void clickingABatchShowsItsDetailsItsLineAndItsChart() throws Exception {
		licence(LicenseType.ENTERPRISE);
		MyTree window = openMainWindow();
		onEdt(() -> window.openACH(sampleCopy(folder.getRoot(), "a.ach", lines -> { }).getPath()));
		settle();
		JTree tree = tree(window);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

		onEdt(() -> {
			// Child index 1 is the second batch, and setting its path fires the tree's selection
			// handling as a user click would.
			tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(1)).getPath()));
			return null;
		});
		settle();

		JTextArea details = onEdt(() -> find(window, JTextArea.class, area -> area.getText().contains("ACME CORP")).get(0));
		assertTrue(details.getText().contains("CCD"));
		// Splitting at the batch control heading checks that the batch number sits in the header
		// part of the details text.
		assertTrue(details.getText().split(">>> BATCH CONTROL")[0].contains("Batch Number: 2" + System.lineSeparator()));
		// Raw row 6 is the zero-based row of the line that the batch selection selects.
		assertEquals(6, rawLines(window).getSelectedRow());
		JTabbedPane tabs = onEdt(() -> find(window, JTabbedPane.class, t -> true).get(0));
		// Tab 2 is Insights, and the chart is looked for inside that tab's own component.
		assertEquals("Insights", tabs.getTitleAt(2));
		assertFalse(onEdt(() -> find((java.awt.Container) tabs.getComponentAt(2), ChartPanel.class, c -> true).isEmpty()));
	}

	@Test
	public void rawLineErrorsErrorsTabSelectionCopyAllAndLogMessages() throws Exception {
		licence(LicenseType.ENTERPRISE);
		MyTree window = openMainWindow();
		File file = sampleCopy(folder.getRoot(), "unknown.ach", lines -> {
			lines.set(2, lines.get(2).replace("0000100000EMP001", "0000100001EMP001"));
			// A record of type 3, padded to 94 characters, is inserted as the sixth line and
			// pushes every later line down by one.
			lines.add(5, "3" + " ".repeat(93));
		});
		onEdt(() -> window.openACH(file.getPath()));
		settle();
		LinesTable rawLines = rawLines(window);
		ErrorLinesTable errors = errors(window);

		onEdt(() -> {
			// The click lands at x=5 inside row 5, column 2, which is the inserted line, and the
			// error pane then shows that line's error.
			rawLines.dispatchEvent(new java.awt.event.MouseEvent(rawLines, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5,
					rawLines.getCellRect(5, 2, true).y + 2, 1, false));
			return null;
		});
		JTextPane errorPane = onEdt(() -> find(window, JTextPane.class, pane -> pane.getText().contains("Unknown record type")).get(0));
		assertTrue(errorPane.getText().startsWith("Unknown record type: '3'"));

		onEdt(() -> {
			// Selecting error row 0 and clicking it moves the raw-lines selection to that line;
			// column 0 is 1-based, hence the +1 in the check.
			errors.setRowSelectionInterval(0, 0);
			errors.dispatchEvent(new java.awt.event.MouseEvent(errors, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5,
					errors.getCellRect(0, 1, true).y + 2, 1, false));
			return null;
		});
		assertEquals(errors.getValueAt(0, 0), String.valueOf(rawLines.getSelectedRow() + 1));

		// The first item of the errors table's pop-up menu puts the rows on the system clipboard
		// as comma-separated text, line number first.
		onEdt(() -> {
			((javax.swing.JMenuItem) errors.getComponentPopupMenu().getComponent(0)).doClick();
			return null;
		});
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied, copied.startsWith("7,\"BatchControl -- Total credits 1000.00 not matching actual credits 1000.01 in this batch\""));

		// Any text pane other than the error pane is taken as the log message view.
		JTextPane logMessages = onEdt(() -> find(window, JTextPane.class, pane -> pane != errorPane).get(0));
		LoggerFactory.getLogger(MyTree.class).warn("a program log line");
		settle();
		// settle runs before this check, so that any event-thread update of the log view has
		// already taken place.
		assertTrue(logMessages.getText().contains("MyTree - a program log line"));
	}

	@Test
	public void saveWritesTheObjectsPaddedToABlockAndAuditsIt() throws Exception {
		licence(LicenseType.STANDARD);
		// Audit logging is turned on, and a ListAppender catches the AuditService logger's INFO
		// events, so the save can be checked in the log.
		LicenseService.getInstance().setAuditLoggingEnabled(Optional.of(true));
		ListAppender<ILoggingEvent> audit = new ListAppender<ILoggingEvent>();
		audit.start();
		Logger auditLogger = (Logger) LoggerFactory.getLogger(AuditService.class);
		auditLogger.setLevel(Level.INFO);
		auditLogger.addAppender(audit);
		MyTree window = openMainWindow();
		// Clearing indices 28 and 29 drops the last two lines and leaves 28, so the save has to
		// pad back to 30.
		File file = sampleCopy(folder.getRoot(), "save.ach", lines -> lines.subList(28, 30).clear());
		onEdt(() -> window.openACH(file.getPath()));
		settle();
		// The amount is changed on the object model, not in the file, and the document is marked
		// modified so the save writes the objects.
		window.getAchDocument().getBatches().get(0).getDetails().get(0).getDetailRecord().setAmount(new BigDecimal("5.00"));
		window.getAchDocument().setModified(true);

		later(() -> click(toolbarIcon(window, SAVE), 1));
		assertEquals("Successfully saved.", answerOptionPane(0));
		settle();

		List<String> saved = Files.readAllLines(file.toPath());
		assertEquals(30, saved.size());
		// Characters 29 to 38 of the detail line hold the amount in cents as ten digits, so 5.00
		// becomes 0000000500.
		assertEquals("0000000500", saved.get(2).substring(29, 39));
		// Padding lines of 94 nines fill the file up to 30 lines.
		assertEquals("9".repeat(94), saved.get(29));
		// No .tmp file may remain next to the saved file.
		assertFalse(new File(file.getPath() + ".tmp").exists());
		assertFalse(window.getAchDocument().isModified());
		assertEquals(30, rawLines(window).getRowCount());
		assertTrue(audit.list.stream().anyMatch(event -> event.getFormattedMessage().contains("File saved: " + file.getPath())));
	}

	@Test
	public void importMergesTheBatchesOfASecondFileAndReloads() throws Exception {
		licence(LicenseType.ENTERPRISE);
		// With import validation off, the import goes ahead without the error check that the next
		// test meets.
		UserSettings.put(UserSettings.IMPORT_VALIDATION_FLAG, false);
		MyTree window = openMainWindow();
		File file = sampleCopy(folder.getRoot(), "main.ach", lines -> { });
		onEdt(() -> window.openACH(file.getPath()));
		settle();

		later(() -> click(toolbarIcon(window, IMPORT), 1));
		chooseFile(oneBatch(folder.getRoot()));
		assertTrue(answerOptionPane(0).startsWith("Imported Succefully"));
		settle();

		// Six batches plus the imported one give 7 in the document, in the tree and in the file on
		// disk, where each batch is counted by its line beginning with 5.
		assertEquals(7, window.getAchDocument().getBatchCount());
		assertEquals(7, ((DefaultMutableTreeNode) tree(window).getModel().getRoot()).getChildCount());
		assertEquals(7, Files.readAllLines(file.toPath()).stream().filter(line -> line.startsWith("5")).count());
	}

	@Test
	public void importIsRefusedWhileTheOpenFileHasErrorsAndImportValidationIsOn() throws Exception {
		licence(LicenseType.ENTERPRISE);
		UserSettings.put(UserSettings.IMPORT_VALIDATION_FLAG, true);
		MyTree window = openMainWindow();
		File file = sampleCopy(folder.getRoot(), "errors.ach",
				lines -> lines.set(2, lines.get(2).replace("0000100000EMP001", "0000100001EMP001")));
		onEdt(() -> window.openACH(file.getPath()));
		settle();
		// The file's lines are kept here, to prove that the refused import writes nothing.
		List<String> before = Files.readAllLines(file.toPath());

		later(() -> click(toolbarIcon(window, IMPORT), 1));
		chooseFile(oneBatch(folder.getRoot()));

		// The refusal comes only after the file has been chosen.
		assertEquals("Resolve errors in currnently open file before importing.", answerOptionPane(0));
		assertEquals(6, window.getAchDocument().getBatchCount());
		assertEquals(before, Files.readAllLines(file.toPath()));
	}

	@Test
	public void closingWithUnsavedChangesAsksAndNoKeepsTheWindowUntilTheChangesAreSaved() throws Exception {
		licence(LicenseType.STANDARD);
		MyTree window = openMainWindow();
		onEdt(() -> window.openACH(sampleCopy(folder.getRoot(), "a.ach", lines -> { }).getPath()));
		settle();
		// Marking the document modified is what makes closing ask first.
		window.getAchDocument().setModified(true);

		later(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		// NO_OPTION refuses the exit, so the window stays showing.
		assertEquals("Are you sure you want to exit?", answerOptionPane(javax.swing.JOptionPane.NO_OPTION));
		settle();

		assertTrue(window.isShowing());

		// With nothing unsaved, closing asks nothing and the window is disposed, which is why no
		// answer is given.
		window.getAchDocument().setModified(false);
		later(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		settle();
		assertFalse(window.isDisplayable());
	}
}
