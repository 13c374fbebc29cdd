/*
 * Tests each toolbar document tool on a temporary copy of the sample ACH file opened in the main
 * window. open applies line edits to that copy and switches off ABA validation and the offset
 * setting. A test then clicks a toolbar icon, fills in and submits the dialog, answers the option
 * pane that follows, and checks either the document held by the window or the file a generator
 * wrote. generatorWithTicked and generate drive the five generator dialogs, while readValid and
 * assertControlCoversEntries check what those dialogs wrote. One test calls ReversalGenerator
 * directly, with no window at all.
 */
package com.pelterix.guiproj.ui;

import static com.pelterix.guiproj.ui.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.CORAddendaRecord;
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.dralelix.jach.domain.detail.CCDEntryDetail;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.reversal.ReversalGenerator;
import com.pelterix.guiproj.delegate.reversal.model.ReversalTransaction;
import com.pelterix.guiproj.delegate.validation.ACHDocumentValidationService;
import com.pelterix.guiproj.ui.tables.ErrorLinesTable;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.license.LicenseType;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
 * The toolbar's document tools on an open, valid file: Re-Balance, Re-# Batches, CSV to ACH and
 * the five file generators.
 */
public class DocumentToolsTest {

	/**
	 * Each test gets a fresh folder, which is deleted afterwards; both the opened copy and every
	 * generated file live in it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Assigned by open; every toolbar click and document check goes through this window.
	 */
	private MyTree window;

	@After
	public void tearDown() {
		closeAll();
	}

	/**
	 * The edits act on the sample's lines as a zero-based list, so index 2 is the third record of
	 * the file. Both ABA flags and the offset flag are cleared before the window opens.
	 */
	private void open(Consumer<java.util.List<String>> edits) throws Exception {
		licence(LicenseType.ENTERPRISE);
		UserSettings.put(UserSettings.ABA_VALIDATION_FLAG, false);
		UserSettings.put(UserSettings.ABA_PARTIAL_VALIDATION_FLAG, false);
		UserSettings.put(UserSettings.LAST_TRANSACTION_IS_OFFSET_FLAG, false);
		window = openMainWindow();
		File file = sampleCopy(folder.getRoot(), "open.ach", edits);
		onEdt(() -> window.openACH(file.getPath()));
		settle();
	}

	private int errorRows() {
		// settle runs first so the count reflects validation that finished after the last action.
		settle();
		return onEdt(() -> find(window, ErrorLinesTable.class, t -> true).get(0).getRowCount());
	}

	/**
	 * Reads a written file back: its structure is valid. The generators take the trace number of a
	 * generated entry from its RDFI, so field validation may report the ODFI in it.
	 */
	private static ACHDocument readValid(File file) throws Exception {
		ACHDocument document = new AchFacade().read(file.getPath());
		// isValid checks the record structure. The field-validation rows are then allowed to hold
		// only the ODFI trace-number message, and the row list is the failure text, so any other
		// error is printed.
		assertTrue(document.isValid());
		new ACHDocumentValidationService().validate(document, false);
		assertTrue(document.getFieldValidationErrorRows().toString(), document.getFieldValidationErrorRows().stream()
				.allMatch(row -> row.get(1).equals("Transaction -- ODFI in trace number not matching Batch Header ODFI")));
		return document;
	}

	/** Opens a generator from its icon, ticks each transaction shown as Trans#line, optionally picks a reason and a new value for each. */
	private JDialog generatorWithTicked(int icon, Integer reasonIndex, String newValue, int... lines) {
		later(() -> click(toolbarIcon(window, icon), 1));
		// Generator dialogs are found by containing a JTree rather than by title, so one wait
		// serves every generator.
		JDialog dialog = waitForWindow(JDialog.class, d -> !find(d, JTree.class, t -> true).isEmpty());
		JTree tree = onEdt(() -> find(dialog, JTree.class, t -> true).get(0));
		for (int line : lines) {
			onEdt(() -> {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
				for (int b = 0; b < root.getChildCount(); b++) {
					for (int t = 0; t < root.getChildAt(b).getChildCount(); t++) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(b).getChildAt(t);
						if (node.toString().equals("Trans#" + line)) {
							tree.setSelectionPath(new TreePath(node.getPath()));
						}
					}
				}
				// Clicking the first checkbox ticks the entry that is currently selected; a second
				// click on the same line would untick it.
				find(dialog, JCheckBox.class, box -> true).get(0).doClick();
				if (reasonIndex != null) {
					find(dialog, JComboBox.class, box -> true).get(0).setSelectedIndex(reasonIndex);
				}
				if (newValue != null) {
					fieldAfterLabel(dialog, "New value", JTextField.class).setText(newValue);
				}
				return null;
			});
		}
		return dialog;
	}

	/** The batch control holds the count, hash and totals recomputed from the batch's entries. */
	private static void assertControlCoversEntries(ACHBatch batch) throws Exception {
		AchFacade facade = new AchFacade();
		com.pelterix.guiproj.delegate.model.Balances balances = facade.calculateBatchBalances(null, batch, false);
		// All four values are joined into one string on each side, so one failure shows count,
		// hash, debits and credits together.
		assertEquals(facade.calculateTransAndAddendaCount(batch) + " " + facade.calculateBatchHash(batch) + " " + balances.getDebits() + " "
				+ balances.getCredits(), batch.getBatchControl().getEntryAddendaCount() + " " + batch.getBatchControl().getEntryHash() + " "
				+ batch.getBatchControl().getTotalDebits() + " " + batch.getBatchControl().getTotalCredits());
	}

	private File generate(JDialog dialog, String name) {
		File target = new File(folder.getRoot(), name);
		// OK is queued so that chooseFile can answer the save dialog it opens with the target
		// file.
		later(() -> button(dialog, "OK").doClick());
		chooseFile(target);
		return target;
	}

	@Test
	public void reBalanceRecomputesTotalsCountsAndHashes() throws Exception {
		open(lines -> {
			// The first entry's amount field goes from 0000100000 to 0000100001 in cents, that is
			// from 1000.00 to 1000.01.
			lines.set(2, lines.get(2).replace("0000100000EMP001", "0000100001EMP001"));
			// The batch control's entry/addenda count becomes 000004 instead of 000003, and one
			// digit of the hash is changed too, so validation reports errors before Re-Balance
			// runs.
			lines.set(5, lines.get(5).replace("8200000003000320000", "8200000004000320001"));
		});
		assertTrue(errorRows() > 0);
		// Set only after the file is open, so Re-Balance treats the batch's last entry as the
		// offset and raises it to 1000.01 to match the credits.
		UserSettings.put(UserSettings.LAST_TRANSACTION_IS_OFFSET_FLAG, true);

		later(() -> click(toolbarIcon(window, REBALANCE), 1));
		assertTrue(answerOptionPane(0).startsWith("Successfully Balanced:"));

		ACHBatch batch = window.getAchDocument().getBatches().get(0);
		assertEquals(0, new BigDecimal("1000.01").compareTo(batch.getBatchControl().getTotalCredits()));
		assertEquals(0, new BigDecimal("1000.01").compareTo(batch.getBatchControl().getTotalDebits()));
		assertEquals(0, new BigDecimal("1000.01").compareTo(batch.getDetails().get(1).getDetailRecord().getAmount()));
		assertEquals(0, new BigDecimal("1770.50").compareTo(window.getAchDocument().getFileControl().getTotalCredits()));
		// The raw line shown in row 5, column 2 must now read count 000003, hash 0003200003 and
		// totals of 000000100001 (1000.01) on both sides.
		assertTrue(String.valueOf(onEdt(() -> find(window, com.pelterix.guiproj.ui.tables.LinesTable.class, t -> true).get(0).getValueAt(5, 2)))
				.startsWith("82000000030003200003000000100001000000100001"));
		assertTrue(window.getAchDocument().isModified());
		assertEquals(0, errorRows());
	}

	@Test
	public void reNumberRewritesBatchAndTraceNumbers() throws Exception {
		open(lines -> {
			// Characters 88 to 94 of the second batch header hold the batch number; here they are
			// set to 0000009.
			lines.set(6, lines.get(6).substring(0, 87) + "0000009");
			// Characters 80 to 94 of that batch's entry hold the trace number; here it is set to
			// 061000050000077. Re-# Batches must turn these into 0000002 and 061000050000001.
			lines.set(7, lines.get(7).substring(0, 79) + "061000050000077");
		});

		later(() -> click(toolbarIcon(window, RENUMBER), 1));
		JDialog dialog = waitForWindow(JDialog.class, d -> "Renumber".equals(d.getTitle()));
		later(() -> button(dialog, "OK").doClick());
		assertEquals("Renumbering successful", answerOptionPane(0));
		settle();

		ACHBatch batch = window.getAchDocument().getBatches().get(1);
		assertEquals(Integer.valueOf(2), batch.getBatchHeader().getBatchNumber());
		assertEquals("061000050000001", batch.getDetails().get(0).getDetailRecord().getTraceNumber());
		assertTrue(window.getAchDocument().getLines().get(6).endsWith("0000002"));
		assertTrue(window.getAchDocument().getLines().get(7).endsWith("061000050000001"));
	}

	@Test
	public void csvToAchWritesAndOpensAnAchFileAndRefusesABadAmount() throws Exception {
		open(lines -> { });
		File csv = new File(folder.getRoot(), "payments.csv");
		// The header row names the columns. The credit of 100.25 and the debit of -100.25 keep the
		// single batch balanced.
		Files.write(csv.toPath(), Arrays.asList("rdfi,account,amount,company", "011000015,12345,100.25,ONE LLC",
				"021000021,67890,-100.25,TWO LLC"));

		later(() -> click(toolbarIcon(window, CSV), 1));
		JDialog dialog = waitForWindow(JDialog.class, d -> "CSV to ACH".equals(d.getTitle()));
		// Fills the header and batch fields by label; Company Descriptive Date is deliberately
		// left empty.
		for (String[] value : new String[][] { { "Immediate Origin", "061000052" }, { "Immediate Origin Name", "ACME CORP" },
				{ "Immediate Destination", "011000015" }, { "Immediate Destination Name", "FED BANK" },
				{ "Company Entry Description", "VENDORS" }, { "Company Descriptive Date", "" },
				{ "Effective Entry Date", "261231" }, { "Company ID", "1234567890" }, { "Company Name", "ACME CORP" },
				{ "Originating DFI ID", "06100005" } }) {
			onEdt(() -> {
				fieldAfterLabel(dialog, value[0], JTextField.class).setText(value[1]);
				return null;
			});
		}
		onEdt(() -> {
			fieldAfterLabel(dialog, "CSV File", JTextField.class).setText(csv.getPath());
			return null;
		});
		later(() -> button(dialog, "OK").doClick());
		assertTrue(answerOptionPane(0).startsWith("Successfully created ACH file:"));
		settle();

		// The tool writes its output next to the CSV, named as the CSV path plus ".ach".
		File ach = new File(csv.getPath() + ".ach");
		ACHDocument created = readValid(ach);
		assertTrue(created.getFieldValidationErrorRows().isEmpty());
		assertEquals(1, created.getBatchCount());
		CCDEntryDetail first = (CCDEntryDetail) created.getBatches().get(0).getDetails().get(0).getDetailRecord();
		// The RDFI field keeps the first eight digits of 011000015. A positive CSV amount becomes
		// transaction code 27 and a negative one becomes 22.
		assertEquals("01100001", first.getReceivingDfiIdentification());
		assertEquals(Integer.valueOf(27), first.getTransactionCode());
		assertEquals(new BigDecimal("100.25"), first.getAmount());
		assertEquals("ONE LLC", first.getReceivingCompanyName().trim());
		assertEquals(Integer.valueOf(22), created.getBatches().get(0).getDetails().get(1).getDetailRecord().getTransactionCode());
		assertEquals(1, window.getAchDocument().getBatchCount());

		// "$5" is not a plain number; the tool shows a message box and leaves the dialog open with
		// the same field values.
		Files.write(csv.toPath(), Arrays.asList("rdfi,account,amount,company", "011000015,12345,$5,ONE LLC"));
		later(() -> click(toolbarIcon(window, CSV), 1));
		JDialog again = waitForWindow(JDialog.class, d -> "CSV to ACH".equals(d.getTitle()));
		later(() -> button(again, "OK").doClick());
		assertTrue(answerOptionPane(0).length() > 0);
		assertTrue(again.isShowing());
	}

	@Test
	public void returnWritesAReturnEntryWithTheChosenReason() throws Exception {
		open(lines -> { });

		File file = generate(generatorWithTicked(RETURN, 2, null, 3), "return.ach");

		ACHDocument returned = readValid(file);
		assertEquals(1, returned.getBatchCount());
		EntryDetail entry = returned.getBatches().get(0).getDetails().get(0).getDetailRecord();
		assertEquals(new BigDecimal("1000.00"), entry.getAmount());
		ReturnAddendaRecord addenda = (ReturnAddendaRecord) returned.getBatches().get(0).getDetails().get(0).getAddendaRecords().get(0);
		assertEquals("R03", addenda.getReturnReasonCode());
		// The return addenda refers back to the trace number of the entry that was returned.
		assertEquals(new BigInteger("061000050000001"), addenda.getOriginalEntryTraceNumber());
	}

	@Test
	public void nocWritesACorrectionWithTheCodeAndNewValue() throws Exception {
		open(lines -> { });

		File file = generate(generatorWithTicked(NOC, 1, "02100002", 3, 5), "noc.ach");

		ACHDocument noc = readValid(file);
		CORAddendaRecord addenda = (CORAddendaRecord) noc.getBatches().get(0).getDetails().get(0).getAddendaRecords().get(0);
		assertEquals("C02", addenda.getChangeCode());
		assertEquals("02100002", addenda.getCorrectedData().trim());
		assertEquals("01100001", addenda.getOriginalRDFIID());
		assertEquals("061000050000001", addenda.getOriginalEntryTraceNumber());
		assertControlCoversEntries(noc.getBatches().get(0));
		// A correction entry carries a zero amount; compareTo is used so that the scale of the
		// BigDecimal does not matter.
		assertEquals(0, BigDecimal.ZERO.compareTo(noc.getBatches().get(0).getDetails().get(0).getDetailRecord().getAmount()));
	}

	@Test
	public void theCorrectionFromTheReversalGeneratorKeepsTheOriginalTraceInItsAddenda() throws Exception {
		ACHDocument document = new AchFacade().read(sampleCopy(folder.getRoot(), "in.ach", lines -> { }).getPath());
		ACHBatch batch = document.getBatches().get(0);

		// The generator is called without the GUI, in CORRECTION mode with code C01 and
		// Optional.empty() as the last argument, for the first entry of the first batch.
		ACHDocument correction = new ReversalGenerator(new AchFacade(), ReversalGenerator.ReversalOrCorrection.CORRECTION)
				.generateReverseDocument(document, Set.of(new ReversalTransaction(batch, batch.getDetails().get(0), "C01", Optional.empty())));

		CORAddendaRecord addenda = (CORAddendaRecord) correction.getBatches().get(0).getDetails().get(0).getAddendaRecords().get(0);
		assertEquals("061000050000001", addenda.getOriginalEntryTraceNumber());
	}

	@Test
	public void reversalReinitiationAndReclaimWriteTheirEntries() throws Exception {
		open(lines -> lines.set(4, "627011000015" + lines.get(4).substring(12)));

		// Each generator gets its own dialog and output file; the lines ticked are 3 and 5, then
		// 25, then 8.
		ACHDocument reversal = readValid(generate(generatorWithTicked(REVERSAL, null, null, 3, 5), "reversal.ach"));
		ACHDocument reinitiation = readValid(generate(generatorWithTicked(REINITIATE, null, null, 25), "reinitiation.ach"));
		ACHDocument reclaim = readValid(generate(generatorWithTicked(RECLAIM, null, null, 8), "reclaim.ach"));

		EntryDetail reversed = reversal.getBatches().get(0).getDetails().get(0).getDetailRecord();
		assertEquals(Integer.valueOf(27), reversed.getTransactionCode());
		assertEquals(new BigDecimal("1000.00"), reversed.getAmount());
		assertEquals("REVERSAL", ((GeneralBatchHeader) reversal.getBatches().get(0).getBatchHeader()).getCompanyEntryDescription().trim());
		assertControlCoversEntries(reversal.getBatches().get(0));
		EntryDetail retried = reinitiation.getBatches().get(0).getDetails().get(0).getDetailRecord();
		assertEquals(Integer.valueOf(26), retried.getTransactionCode());
		assertEquals(new BigDecimal("50.00"), retried.getAmount());
		assertEquals("RETRY PYMT", ((GeneralBatchHeader) reinitiation.getBatches().get(0).getBatchHeader()).getCompanyEntryDescription().trim());
		EntryDetail reclaimed = reclaim.getBatches().get(0).getDetails().get(0).getDetailRecord();
		assertEquals(Integer.valueOf(27), reclaimed.getTransactionCode());
		assertEquals("RECLAIM", ((GeneralBatchHeader) reclaim.getBatches().get(0).getBatchHeader()).getCompanyEntryDescription().trim());
	}

	@Test
	public void generatorsRefuseNothingTickedAndAReversalOfAReturnEntry() throws Exception {
		open(lines -> { });

		// With nothing ticked, OK stays disabled and the dialog is simply disposed.
		later(() -> click(toolbarIcon(window, RETURN), 1));
		JDialog nothing = waitForWindow(JDialog.class, d -> !find(d, JTree.class, t -> true).isEmpty());
		assertFalse(button(nothing, "OK").isEnabled());
		onEdt(() -> {
			nothing.dispose();
			return null;
		});

		later(() -> click(toolbarIcon(window, REVERSAL), 1));
		JDialog reversal = waitForWindow(JDialog.class, d -> !find(d, JTree.class, t -> true).isEmpty());
		JTree tree = onEdt(() -> find(reversal, JTree.class, t -> true).get(0));
		onEdt(() -> {
			// Picks the first entry of the sixth batch directly through the tree model.
			DefaultMutableTreeNode returnEntry = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(5).getChildAt(0);
			tree.setSelectionPath(new TreePath(returnEntry.getPath()));
			// The checkbox click is queued because it raises a message box, which must be answered
			// from this thread.
			later(() -> find(reversal, JCheckBox.class, box -> true).get(0).doClick());
			return null;
		});
		assertEquals("Reversal not allowed for reversal transaction code.", answerOptionPane(0));
		// After the refusal the checkbox is unticked again, so OK stays disabled.
		assertFalse(find(reversal, JCheckBox.class, box -> true).get(0).isSelected());
		assertFalse(button(reversal, "OK").isEnabled());
	}
}
