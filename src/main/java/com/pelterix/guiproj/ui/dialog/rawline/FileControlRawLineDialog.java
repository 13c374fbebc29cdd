/*
 * Shows a modal dialog for editing one fixed-width, 94-character File Control line of the loaded
 * ACH document. The constructor parses the raw line into segment strings and keeps a copy of each
 * editable value, then builds a table of the segments and a form of digit-only text fields filled
 * from them. On submit, the edited values are zero-padded back to their maximum widths, joined,
 * right-padded with spaces to 94 characters and written back to the raw-lines table. Any
 * FileControl record found at the same line number is updated, and each changed value is audited.
 * Parsing must succeed before the view is built, and the view must exist before values are copied
 * into it.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.FileControl;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.logback.AuditService;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.math.BigDecimal;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;

@Slf4j
public class FileControlRawLineDialog extends BaseDialog {

	/**
	 * Area name passed to AuditService with every change message that submit produces.
	 */
	private static final String FUNCTIONAL_AREA = "File Control RAW";
	/**
	 * Document line index, used both to fetch the ACHRecord and to replace the matching raw-lines
	 * table row.
	 */
	private int lineNumber;

	/**
	 * Segment strings parsed from the line; c1 is written back unedited, and c8 is only ever set
	 * to an empty string.
	 */
	private String c1;
	private String c2;
	/**
	 * The _original copies keep the parsed values so submit audits only the fields whose padded
	 * text differs from them.
	 */
	private String c2_original;
	private String c3;
	private String c3_original;
	private String c4;
	private String c4_original;
	private String c5;
	private String c5_original;
	private String c6;
	private String c6_original;
	private String c7;
	private String c7_original;
	private String c8;

	private JTextField c2_batch_count;
	private JTextField c3_block_count;
	private JTextField c4_entry_count;
	private JTextField c5_entry_hash;
	private JTextField c6_total_debit;
	private JTextField c7_total_credit;

	/**
	 * Width in columns given to each digit text field.
	 */
	private final int COLUMNS = 19;

	/**
	 * One help text per form row; entry i-1 is placed beside row 2*i in initView, so the second
	 * entry lands next to Batch Count on row 4.
	 */
	private final String[] helps = { "", "Number of batches in file", "", "", "", "", "", ""	};

	/**
	 * Nothing is built or shown when the line is blank or cannot be split.
	 */
	public FileControlRawLineDialog(String rawline, int lineNumber) {
		log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);
		this.lineNumber = lineNumber;

		if (parseRawLine(rawline)) {
			initView();
			showDialog();
		}
	}

	/**
	 * Parse the Raw String and initialize the fields.
	 * @param rawline the raw File Control line
	 * @return true if the line was parsed
	 */
	private boolean parseRawLine(String rawline) {
		// Every segment is reset first, so none is left null after a blank or failed parse.
		c8 = "";
		c7 = "";
		c6 = "";
		c5 = "";
		c4 = "";
		c3 = "";
		c2 = "";
		c1 = "";

		// A blank line returns false at once, which keeps the constructor from opening the dialog.
		if (StringUtils.isNotBlank(rawline)) {
			// Pad right to 94 chars
			rawline = StringUtils.rightPad(rawline, 94, ' ');

			try {
				// Fixed offsets 0-1, 1-7, 7-13, 13-21, 21-31, 31-43 and 43-55 give widths 1, 6, 6,
				// 8, 10, 12 and 12. Trailing whitespace is stripped from all but c2 and c6, so a
				// short line padded with spaces yields empty strings there instead of blanks.
				c1 = rawline.substring(0, 1);
				c2 = c2_original = rawline.substring(1, 7);
				c3 = c3_original = rawline.substring(7, 13).replaceAll("\\s+$", "");
				c4 = c4_original = rawline.substring(13, 21).replaceAll("\\s+$", "");
				c5 = c5_original = rawline.substring(21, 31).replaceAll("\\s+$", "");
				c6 = c6_original = rawline.substring(31, 43);
				c7 = c7_original = rawline.substring(43, 55).replaceAll("\\s+$", "");
				return true;
			} catch (StringIndexOutOfBoundsException se) {
				log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
				// The error message is queued on the Swing event thread, and false is returned
				// right away.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						DialogHelper.errorMessage("Parsing failed -- " + se.getMessage());
					}
				});
				return false;
			}
		} else {
			return false;
		}
	}

	public void initView() {
		dialog = new JDialog(AchGui.achTreeFrame, "File Control");
		dialog.setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		formPanel = new JPanel();

		// Label in column 2, field in column 4 and help button in column 6; the p rows at even
		// indices hold the form rows.
		FormLayout layout = new FormLayout("25dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 25dlu", // Columns
				"15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 15dlu, p, 15dlu"); // Rows

		formPanel.setLayout(layout);

		JPanel tablePanel = new JPanel(new BorderLayout());

		// A one-row table echoes the eight parsed segments under headers 1 to 8, so the user sees
		// how the raw line was split.
		DefaultTableModel tableModel = new DefaultTableModel();
		tableModel.addColumn("1");
		tableModel.addColumn("2");
		tableModel.addColumn("3");
		tableModel.addColumn("4");
		tableModel.addColumn("5");
		tableModel.addColumn("6");
		tableModel.addColumn("7");
		tableModel.addColumn("8");

		tableModel.setColumnIdentifiers(new Object[] { "1", "2", "3", "4", "5", "6", "7", "8" });
		JTable rawlineTable = new JTable(tableModel);
		rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
		rawlineTable.getTableHeader().setForeground(Color.WHITE);

		tableModel.addRow(new Object[] { c1, c2, c3, c4, c5, c6, c7, c8 });
		// The header is added by hand because the table is not in a scroll pane, which would
		// otherwise display it.
		tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
		tablePanel.add(rawlineTable, BorderLayout.SOUTH);
		mainPanel.add(tablePanel, BorderLayout.PAGE_START);

		JLabel label2 = CustomComponents.getCustomLabel("2-Batch Count");
		// Each digit field takes its min and max length from LengthChecker; the same max is used
		// on submit to zero-pad the text.
		this.c2_batch_count = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_BATCH_COUNT.min(),
				LengthChecker.FC_BATCH_COUNT.max(), Optional.ofNullable(null));
		// Editable fields occupy even rows 4 through 14, one for each segment 2 to 7.
		formRow(4, label2, c2_batch_count, 1, 1);

		JLabel label3 = CustomComponents.getCustomLabel("3-Block Count");
		this.c3_block_count = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_BLOCK_COUNT.min(),
				LengthChecker.FC_BLOCK_COUNT.max(), Optional.ofNullable(null));
		formRow(6, label3, c3_block_count, 1, 1);

		JLabel label4 = CustomComponents.getCustomLabel("4-Entry Count");
		this.c4_entry_count = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_ENTRY_COUNT.min(),
				LengthChecker.FC_ENTRY_COUNT.max(), Optional.ofNullable(null));
		formRow(8, label4, c4_entry_count, 1, 1);
		
		JLabel label5 = CustomComponents.getCustomLabel("5-Entry Hash");
		this.c5_entry_hash = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_ENTRY_HASH.min(),
				LengthChecker.FC_ENTRY_HASH.max(), Optional.ofNullable(null));
		formRow(10, label5, c5_entry_hash, 1, 1);

		JLabel label6 = CustomComponents.getCustomLabel("6-Total Debit");
		this.c6_total_debit = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_TOTAL_DEBIT.min(),
				LengthChecker.FC_TOTAL_DEBIT.max(), Optional.ofNullable(null));
		formRow(12, label6, c6_total_debit, 1, 1);

		JLabel label7 = CustomComponents.getCustomLabel("7-Total Credit");
		this.c7_total_credit = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_TOTAL_CREDIT.min(),
				LengthChecker.FC_TOTAL_CREDIT.max(), Optional.ofNullable(null));
		formRow(14, label7, c7_total_credit, 1, 1);

		// Register the input fields
		fields.add(c2_batch_count);
		fields.add(c3_block_count);
		fields.add(c4_entry_count);
		fields.add(c5_entry_hash);
		fields.add(c6_total_debit);
		fields.add(c7_total_credit);

		int sizeOfArray = helps.length;
		// Runs i from 1 to the number of help texts, putting a button at column 6, row 2*i.
		for (int i = 1; i <= sizeOfArray; i++) {
			DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
		}

		mainPanel.add(formPanel);

		// Must run after all six fields exist, because it writes into each of them and then
		// recomputes the dialog validity.
		initValues();

		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		// Packed and centred on the tree frame first; showDialog in the constructor then opens it
		// modally.
		dialog.setModal(true);
	}

	/**
	 * Set all the components in the panel with values.
	 */
	private void initValues() {
		c2_batch_count.setText(c2);
		c3_block_count.setText(c3);
		c4_entry_count.setText(c4);
		c5_entry_hash.setText(c5);
		c6_total_debit.setText(c6);
		c7_total_credit.setText(c7);
		// Validity is recomputed once the parsed text has been loaded.
		updateDialogValidityFlag();
	}

	/**
	 * This method is called from super / this class when the submit button is clicked.
	 */
	@Override
	protected void submit() {
		// Stays empty unless the document holds a FileControl at this line; in that case every
		// record setter below is skipped and only the raw line is rewritten.
		Optional<FileControl> fileControl = Optional.empty();
		Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
		if (achRecordOptional.isPresent()) {
			ACHRecord achRecord = achRecordOptional.get();
			if (achRecord instanceof FileControl) {
				fileControl = Optional.ofNullable((FileControl) achRecord);
			}
		}
		StringBuffer modifiedLineBuffer = new StringBuffer();

		// 1
		Assert.assertEquals(1, c1.length());
		modifiedLineBuffer.append(c1);

		// 2
		c2 = c2_batch_count.getText();
		// Zero-pads on the left to the maximum width, so with a maximum of 6 an entry of 12
		// becomes 000012. Longer text is not cut, so the assertion below would then throw an
		// AssertionError.
		c2 = StringUtils.leftPad(c2, LengthChecker.FC_BATCH_COUNT.max(), '0');
		Assert.assertEquals(LengthChecker.FC_BATCH_COUNT.max(), c2.length());
		modifiedLineBuffer.append(c2);
		if (fileControl.isPresent()) {
			fileControl.get().setBatchCount(Integer.valueOf(c2));
		}

		// The comparison uses padded text, so an entry of 12 against an original 000012 is not
		// audited as a change.
		if (!c2.equals(c2_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Batch Count modified from '" + c2_original + "' to '" + c2 + "'");
		}
		
		// 3
		c3 = c3_block_count.getText();
		// The original c3 had trailing spaces stripped, so a padded value matches it only when the
		// parsed digits filled the whole width.
		c3 = StringUtils.leftPad(c3, LengthChecker.FC_BLOCK_COUNT.max(), '0');
		Assert.assertEquals(LengthChecker.FC_BLOCK_COUNT.max(), c3.length());
		modifiedLineBuffer.append(c3);
		if (fileControl.isPresent()) {
			fileControl.get().setBlockCount(Integer.valueOf(c3));
		}

		if (!c3.equals(c3_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Block Count modified from '" + c3_original + "' to '" + c3 + "'");
		}

		// 4
		c4 = c4_entry_count.getText();
		c4 = StringUtils.leftPad(c4, LengthChecker.FC_ENTRY_COUNT.max(), '0');
		Assert.assertEquals(LengthChecker.FC_ENTRY_COUNT.max(), c4.length());
		modifiedLineBuffer.append(c4);
		if (fileControl.isPresent()) {
			fileControl.get().setEntryAddendaCount(Integer.valueOf(c4));
		}

		if (!c4.equals(c4_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Entry/Addenda Count modified from '" + c4_original + "' to '" + c4 + "'");
		}

		// 5
		c5 = c5_entry_hash.getText();
		c5 = StringUtils.leftPad(c5, LengthChecker.FC_ENTRY_HASH.max(), '0');
		Assert.assertEquals(LengthChecker.FC_ENTRY_HASH.max(), c5.length());
		modifiedLineBuffer.append(c5);
		if (fileControl.isPresent()) {
			// Parsed as Long, not Integer, for the wider hash field.
			fileControl.get().setEntryHashTotals(Long.valueOf(c5));
		}

		if (!c5.equals(c5_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Entry Hash modified from '" + c5_original + "' to '" + c5 + "'");
		}

		// 6
		c6 = c6_total_debit.getText();
		c6 = StringUtils.leftPad(c6, LengthChecker.FC_TOTAL_DEBIT.max(), '0');
		Assert.assertEquals(LengthChecker.FC_TOTAL_DEBIT.max(), c6.length());
		modifiedLineBuffer.append(c6);
		if (fileControl.isPresent()) {
			// The whole number is divided by 100 at scale 2, so 000000012345 becomes 123.45.
			fileControl.get().setTotalDebits(new BigDecimal(c6).divide(BigDecimal.valueOf(100)).setScale(2));
		}

		if (!c6.equals(c6_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Total Debit modified from '" + c6_original + "' to '" + c6 + "'");
		}

		// 7
		c7 = c7_total_credit.getText();
		c7 = StringUtils.leftPad(c7, LengthChecker.FC_TOTAL_CREDIT.max(), '0');
		Assert.assertEquals(LengthChecker.FC_TOTAL_CREDIT.max(), c7.length());
		modifiedLineBuffer.append(c7);
		if (fileControl.isPresent()) {
			fileControl.get().setBlockCount(Integer.valueOf(c3));
		}

		if (fileControl.isPresent()) {
			fileControl.get().setTotalCredits(new BigDecimal(c7).divide(BigDecimal.valueOf(100)).setScale(2));
		}

		if (!c7.equals(c7_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Total Credit modified from '" + c7_original + "' to '" + c7 + "'");
		}

		// 8
		String modifiedString = modifiedLineBuffer.toString();
		
		// Spaces fill the assembled segments out to the fixed 94-character record length that the
		// next line asserts.
		modifiedString = StringUtils.rightPad(modifiedString, 94, ' ');
		Assert.assertEquals(94, modifiedString.length());
		log.debug("=" + modifiedString + "=");

		// Update the GUI and close this dialog.
		AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);
		// Errors recorded for this line are cleared once its new text is in the table.
		AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);
		// Ends the submit flow by closing the dialog after the table and document are updated.
		this.submitAndClose();
	}
}
