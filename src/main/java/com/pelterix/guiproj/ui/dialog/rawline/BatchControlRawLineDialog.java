/*
 * Shows a modal editor for one 94-character batch control line of an ACH file and writes the
 * edited line back. The constructor slices the raw text into fixed-width fields c1 to c11, and
 * only when that succeeds does it build and show the form. A table row repeats the parsed values
 * above text fields for the fields that may change. On submit the field texts are padded back to
 * their widths and joined in record order. The matching BatchControl in the loaded document is
 * updated when one sits at the same line, changes to three identifying fields are audited, and the
 * tree frame's raw-line row is replaced and its error list cleared.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.BatchControl;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABALookup;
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
import java.math.BigInteger;
import java.util.Optional;

import javax.swing.JButton;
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

/**
 * Lombok generates the static log logger used throughout.
 */
@Slf4j
public class BatchControlRawLineDialog extends BaseDialog  {

	/**
	 * Area label passed with every audit entry that submit writes.
	 */
	private static final String FUNCTIONAL_AREA = "Batch Control RAW";

	/**
	 * Index of the line in the loaded document; submit uses it both to find the matching record
	 * object and to replace the raw-lines table row.
	 */
	private int lineNumber;

	//Table fields
	private String c1; 
	/**
	 * The *_original copies keep the parsed value so submit can audit a change; c1, c8 and c9 get
	 * no text field and are written back exactly as parsed.
	 */
	private String c2; private String c2_original;
	private String c3; 
	private String c4; 
	private String c5; 
	private String c6;
	private String c7; private String c7_original;
	private String c8; 
	private String c9;
	private String c10; private String c10_original;
	private String c11; 
	
	//Fields for Panel info
	private JTextField c2_service_class_code;
	private JTextField c3_transaction_count;
	private JTextField c4_entry_hash;
	private JTextField c5_total_debit;
	private JTextField c6_total_credit;
	private JTextField c7_company_identification;
	private JTextField c10_originating_dfi_id;
	private JTextField c11_batch_number;
	private JButton developmentBotton;

	// Table Columns
	private final int COLUMNS = 11;

	// Help labels
	private final String[] helps = new String[] { "",
			"Allow 200, 220 or 225",
			"",
			"", // entry hash
			"",
			"",
			"1 + Federal Origin ID",
			"First 8 digits of our ABA number",
			"Start with 00000001 and increment by 1 for each batch."
	};

	/**
	 * Parsing runs first; for a blank line, or one that fails to parse, it returns false and no
	 * dialog is built or shown.
	 */
	public BatchControlRawLineDialog(final String rawline, final int lineNumber)  {
		log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);
		this.lineNumber = lineNumber;
		if (parseRawLine(rawline)) {
			initView();
			showDialog();
		}
	}
	
	
	/**
	 * Returns true only for a non-blank line that slices without error; the editable fields are
	 * reset to empty first.
	 */
	private boolean parseRawLine(String rawline) {
		c11 = "";
		c10 = "";
		c7 = "";
		c6 = "";
		c5 = "";
		c4 = "";
		c3 = "";
		c2 = "";
		c1 = "";
		
		if (StringUtils.isNotBlank(rawline)) {
			// Padding to 94 keeps every fixed slice below in bounds for short lines, and
			// characters past position 94 are ignored; a 60-character line therefore yields blank
			// trailing fields rather than an exception.
			rawline = StringUtils.rightPad(rawline, 94, ' ');
			
			
            try {
                this.c1 = rawline.substring(0, 1);	
                this.c2 = this.c2_original = rawline.substring(1, 4);
                // Trailing whitespace is trimmed from count, hash, debit total and company ID so
                // the form shows only the entered text; c6, c10 and c11 keep their full slice
                // width.
                this.c3 = rawline.substring(4, 10).replaceAll("\\s+$", "");
                this.c4 = rawline.substring(10, 20).replaceAll("\\s+$", "");
                this.c5 = rawline.substring(20, 32).replaceAll("\\s+$", "");
                this.c6 = rawline.substring(32, 44);
                this.c7 = this.c7_original = rawline.substring(44, 54).replaceAll("\\s+$", "");
                this.c8 = rawline.substring(54, 73);
                this.c9 = rawline.substring(73, 79);
                // The DFI ID original keeps all 8 sliced characters, so submit can compare the
                // padded text with it directly.
                this.c10 = this.c10_original = rawline.substring(79, 87);
                this.c11 = rawline.substring(87, 94);	
            } catch (final StringIndexOutOfBoundsException se) { 
        	    // Log & report the parsing issue to the user and stop the parsing operation.
        		log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
        		// The error message is posted to the Swing event thread rather than shown inline,
        		// and parsing reports failure so the constructor skips the view.
        		SwingUtilities.invokeLater(new Runnable() {
        		  @Override
        		  public void run() {
        		    DialogHelper.errorMessage("Parsing failed -- " + se.getMessage());
        		  }
        		});
        		return false;
            }
			return true;
		}
		return false;
	}
	

	public void initView() {
		// The dialog is owned by the tree frame and is later centred on it.
		dialog = new JDialog(AchGui.achTreeFrame, "Batch Control");
		dialog.setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		formPanel = new JPanel();
		
		// Seven columns hold margin, label, gap, field, gap, a right-aligned column and the 28dlu
		// help-button column; content goes on even rows, odd rows are spacers, and spacer row 17
		// also holds the DFI error label.
		FormLayout layout = new FormLayout(
				"25dlu, left:pref, 10dlu, pref, 20dlu, right:pref, 28dlu",
				"15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 15dlu, p, 15dlu"
		);
		
		formPanel.setLayout(layout);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		
		// Create a couple of columns
		DefaultTableModel tableModel = new DefaultTableModel();
		tableModel.addColumn("1");
		tableModel.addColumn("2");
		tableModel.addColumn("3");
		tableModel.addColumn("4");
		tableModel.addColumn("5");
		tableModel.addColumn("6");
		tableModel.addColumn("7");
		tableModel.addColumn("10");
		tableModel.addColumn("11");
		
        // Headers are the record field numbers, with 8 and 9 not shown; this call sets the same
        // labels the addColumn calls gave.
        tableModel.setColumnIdentifiers(new Object[]{"1", "2", "3", "4", "5", "6", "7", "10", "11"});
        JTable rawlineTable = new JTable(tableModel);
        
        rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
        rawlineTable.getTableHeader().setForeground(Color.WHITE);
        
        // Add fields here
        tableModel.addRow(new Object[] {this.c1, 
        		this.c2, 
        		this.c3, 
        		this.c4, 
        		this.c5, 
        		this.c6, 
        		this.c7, 
        		this.c10, 
        		this.c11});
        
        // The JTable is not inside a scroll pane, so its header must be added to the panel
        // separately to be visible.
        tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(rawlineTable, BorderLayout.SOUTH);
		mainPanel.add(tablePanel, BorderLayout.PAGE_START);
		
		
		// Each field sits on an even form row, starting at 4 and stepping by 2: service class 4,
		// count 6, hash 8, debit 10, credit 12, company ID 14.
		int i=4;
		// 2-Service Class Code
		JLabel label2 = CustomComponents.getCustomLabel("2-Service Class Code");
		// The pattern limits service class to 200, 220 or 225.
		c2_service_class_code = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.B_SERVICE_CLASS_CODE.min(), LengthChecker.B_SERVICE_CLASS_CODE.max(), Optional.ofNullable("^(200|220|225)$"));
		formRow(i, label2, c2_service_class_code, 1, 1);
		i=i+2;
		
		// 3-Transaction Count
		JLabel label3 = CustomComponents.getCustomLabel("3-Transaction Count");
		c3_transaction_count = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.BC_TRANSACTION_COUNT.min(), LengthChecker.BC_TRANSACTION_COUNT.max(), Optional.ofNullable(null));
		formRow(i, label3, c3_transaction_count, 2, 1);
		i=i+2;
		
		// 4-Entry Hash
		JLabel label4 = CustomComponents.getCustomLabel("4-Entry Hash");
		c4_entry_hash = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.BC_ENTRY_HASH.min(), LengthChecker.BC_ENTRY_HASH.max(), Optional.ofNullable(null));
		formRow(i, label4, c4_entry_hash, 2, 1);
		i=i+2;
		
		// 5-Total Debit Entry
		JLabel label5 = CustomComponents.getCustomLabel("5-Total Debit");
		c5_total_debit = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.BC_TOTAL_DEBIT.min(), LengthChecker.BC_TOTAL_DEBIT.max(), Optional.ofNullable(null));
		formRow(i, label5, c5_total_debit, 2, 1);
		i=i+2;
		
		// 6-Total Credit Entry
		JLabel label6 = CustomComponents.getCustomLabel("6-Total Credit");
		c6_total_credit = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.BC_TOTAL_CREDIT.min(), LengthChecker.BC_TOTAL_CREDIT.max(), Optional.ofNullable(null));
		formRow(i, label6, c6_total_credit, 2, 1);
		i=i+2;
		
		// 7-Company Identification
		JLabel label7 = CustomComponents.getCustomLabel("7-Company Identification");
		c7_company_identification = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.BC_COMPANY_IDENTIFICATION.min(), LengthChecker.BC_COMPANY_IDENTIFICATION.max(), Optional.ofNullable(null));
		formRow(i, label7, c7_company_identification, 2, 1);
		i=i+2;
		
		// 10-Originating DFI ID
		i=i+2;
		// After the extra step i is 18: the DFI ID goes on row 16 (i - 2), its error label on
		// spacer row 17 (i - 1), and the batch number on row 18.
		JLabel c10_originating_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
		// Only show the error label when ABA validation is active
		if (ABALookup.abaValidationActive) {
			formErrorFieldRow(i - 1, c10_originating_dfi_id_error_label, 4, 1);
		}
		JLabel label10 = CustomComponents.getCustomLabel("10-Originating DFI ID");
		// This factory also receives the error label for its partial ABA match, and its pattern
		// admits only digits or an empty value.
		c10_originating_dfi_id = CustomComponents.getDigitTextFiledWithPartialABAMatch(this, c10_originating_dfi_id_error_label, COLUMNS, LengthChecker.BC_ORIGINATING_DFI_ID.min(), LengthChecker.BC_ORIGINATING_DFI_ID.max(), Optional.ofNullable("^0?[0-9]*$"));
		formRow(i - 2, label10, c10_originating_dfi_id, 2, 1);

		
		// 11-Batch Number
		JLabel label11 = CustomComponents.getCustomLabel("11-Batch Number");
		c11_batch_number = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.BC_BATCH_NUMBER.min(), LengthChecker.BC_BATCH_NUMBER.max(), Optional.ofNullable("^[0-9]*$"));
		formRow(i, label11, c11_batch_number, 2, 1);
		

		// Save the fields
		fields.add(c2_service_class_code);
		fields.add(c3_transaction_count);
		fields.add(c4_entry_hash);
		fields.add(c5_total_debit);
		fields.add(c6_total_credit);
		fields.add(c7_company_identification);
		fields.add(c10_originating_dfi_id);
		fields.add(c11_batch_number);

		initButtons();
		
		// Assign help buttons
		final int sizeOfArray = helps.length;
		// Nine help texts land in column 7 at row 2j: the empty first entry on row 2, "Allow 200,
		// 220 or 225" on row 4 beside service class, and so on to the batch-number hint on row 18.
		for (int j=1; j <= sizeOfArray; j++) {
			DialogHelper.initHelpBtn(formPanel,7, 2*j, helps[j-1]);
		}
		
		mainPanel.add(formPanel);
		// Values are loaded only after every text field exists.
		initValues();
		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		dialog.setModal(true);
	}

	private void initValues()
	{
		c2_service_class_code.setText(c2);
		c3_transaction_count.setText(c3);
		c4_entry_hash.setText(c4);
		c5_total_debit.setText(c5);
		c6_total_credit.setText(c6);
		c7_company_identification.setText(c7);
		c10_originating_dfi_id.setText(c10);
		c11_batch_number.setText(c11);

		// Refreshes the dialog's validity state from the values just placed in the fields.
		updateDialogValidityFlag();
	}

	@Override
	protected void submit()
	{
		// The record object at the same line is used only when it is a BatchControl; otherwise
		// only the raw text is rewritten.
		final Optional<BatchControl> batchControl;
		Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
		if (achRecordOptional.isPresent()) {
			ACHRecord achRecord = achRecordOptional.get();
			if (achRecord instanceof BatchControl) {
				batchControl = Optional.ofNullable((BatchControl)achRecord);
			}
			else
			{
				batchControl = Optional.empty();
			}
		}
		else
		{
			batchControl = Optional.empty();
		}

		// The line is rebuilt strictly in field order, and each Assert throws AssertionError if a
		// padded value's length differs from its width; padding never truncates, so text longer
		// than the maximum fails there.
		StringBuffer modifiedLineBuffer = new StringBuffer();
		
		// c1 - No modification permitted. 
		Assert.assertEquals(1, c1.length());
		modifiedLineBuffer.append(c1);
		
		// c2
		c2 = c2_service_class_code.getText();
		// Text-like fields are right-padded with spaces and numeric ones left-padded with zeros; a
		// count typed as 37 with a maximum of 6 becomes 000037.
		c2 = StringUtils.rightPad(c2, LengthChecker.B_SERVICE_CLASS_CODE.max(), ' ');
		Assert.assertEquals(LengthChecker.B_SERVICE_CLASS_CODE.max(), c2.length());
		modifiedLineBuffer.append(c2);
		
		if (batchControl.isPresent()) {
			batchControl.get().setServiceClassCode(c2);
		}
		// An audit entry is written only when the padded text differs from the raw slice.
		if (! c2.equals(this.c2_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "SEC Code modified from '" + this.c2_original + "' to '" + c2 + "'");
		}
		
		// c3
		c3 = c3_transaction_count.getText();
		c3 = StringUtils.leftPad(c3, LengthChecker.BC_TRANSACTION_COUNT.max(), '0');
		Assert.assertEquals(LengthChecker.BC_TRANSACTION_COUNT.max(), c3.length());
		modifiedLineBuffer.append(c3);
		if (batchControl.isPresent()) {
			// Zero padding means an empty field parses as 0 rather than failing.
			batchControl.get().setEntryAddendaCount(Integer.parseInt(c3));
		}
	
		// c4
		c4 = c4_entry_hash.getText();
		c4 = StringUtils.leftPad(c4, LengthChecker.BC_ENTRY_HASH.max(), '0');
		Assert.assertEquals(LengthChecker.BC_ENTRY_HASH.max(), c4.length());
		modifiedLineBuffer.append(c4);
		if (batchControl.isPresent()) {
			batchControl.get().setEntryHash(new BigInteger(c4));
		}
		
		// c5
		c5 = c5_total_debit.getText();
		c5 = StringUtils.leftPad(c5, LengthChecker.BC_TOTAL_DEBIT.max(), '0');
		Assert.assertEquals(LengthChecker.BC_TOTAL_DEBIT.max(), c5.length());
		modifiedLineBuffer.append(c5);
		if (batchControl.isPresent()) {
			// Worked example: 000000012345 becomes 12345 / 100 = 123.45, and 000000012300 becomes
			// 123, which setScale(2) turns into 123.00; dividing by 100 is always exact, so no
			// rounding mode is needed.
			BigDecimal newAmount = new BigDecimal(c5);
			// Convert the cents to a dollar amount
			newAmount = newAmount.divide(BigDecimal.valueOf(100)).setScale(2);
	        BigDecimal oldAmount = batchControl.get().getTotalDebits();
	        // The setter runs only when the new total differs from the record's current value.
	        if (!oldAmount.equals(newAmount)) {
	        	batchControl.get().setTotalDebits(newAmount);
	        }
		}
		
		// c6
		c6 = c6_total_credit.getText();
		c6 = StringUtils.leftPad(c6, LengthChecker.BC_TOTAL_CREDIT.max(), '0');
		Assert.assertEquals(LengthChecker.BC_TOTAL_CREDIT.max(), c6.length());
		modifiedLineBuffer.append(c6);
		if (batchControl.isPresent()) {
			BigDecimal newAmount = new BigDecimal(c6);
			// Convert the cents to a dollar amount
			newAmount = newAmount.divide(BigDecimal.valueOf(100)).setScale(2);
	        BigDecimal oldAmount = batchControl.get().getTotalCredits();
	        if (!oldAmount.equals(newAmount)) {
	        	batchControl.get().setTotalCredits(newAmount);
	        }
		}
		
		// c7
		c7 = c7_company_identification.getText();
		c7 = StringUtils.rightPad(c7, LengthChecker.BC_COMPANY_IDENTIFICATION.max(), ' ');
		Assert.assertEquals(LengthChecker.BC_COMPANY_IDENTIFICATION.max(), c7.length());
		modifiedLineBuffer.append(c7);
		if (batchControl.isPresent()) {
			batchControl.get().setCompanyIdentification(c7);
		}
		// The original was trimmed when parsed, so it is padded the same way before comparing, and
		// trailing spaces alone do not count as a change.
		if (! c7.equals(StringUtils.rightPad(this.c7_original, LengthChecker.BC_COMPANY_IDENTIFICATION.max(), ' '))) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Company ID modified from '" + this.c7_original + "' to '" + c7 + "'");
		}
			
		// c8 - No modification permitted. 
		modifiedLineBuffer.append(c8);
		
		// c9 - No modification permitted. 
		modifiedLineBuffer.append(c9);
		
		// c10
		c10 = c10_originating_dfi_id.getText();
		c10 = StringUtils.rightPad(c10, LengthChecker.BC_ORIGINATING_DFI_ID.max(), ' ');
		Assert.assertEquals(LengthChecker.BC_ORIGINATING_DFI_ID.max(), c10.length());
		modifiedLineBuffer.append(c10);
		if (batchControl.isPresent()) {
			batchControl.get().setOriginatingDfiIdentification(c10);
		}
		// Compared with the untrimmed slice taken at parse time.
		if (! c10.equals(this.c10_original)) {
			AuditService.auditChange(FUNCTIONAL_AREA, "Originating DFI ID modified from '" + this.c10_original + "' to '" + c10 + "'");
		}
		
		// c11
		c11 = c11_batch_number.getText();
		c11 = StringUtils.leftPad(c11, LengthChecker.BC_BATCH_NUMBER.max(), '0');
		Assert.assertEquals(LengthChecker.BC_BATCH_NUMBER.max(), c11.length());
		modifiedLineBuffer.append(c11);
		if (batchControl.isPresent()) {
			// The zero-padded batch number parses to its integer value, so 0000012 sets 12.
			batchControl.get().setBatchNumber(Integer.parseInt(c11));
		}

		
		String modifiedString = modifiedLineBuffer.toString();
		// All fields together must give the fixed 94-character record length.
		Assert.assertEquals(94, modifiedString.length());
		log.debug("=" + modifiedString + "=");


		// Only after the full line is built is the raw-lines row replaced and the line's stored
		// errors cleared, before submitAndClose finishes the dialog.
		AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);
		AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);
		submitAndClose();
	}
}
