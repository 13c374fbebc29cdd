/*
 * Shows one 94-character CTX entry detail line in a dialog, lets the user edit its fields, and
 * writes the edited line back. The constructor calls parseRawLine to slice the line into the c*
 * strings at fixed offsets. Only if that succeeds does initView build a one-row table of the raw
 * pieces and a form of validated text fields, then initValues loads the parsed strings into those
 * fields. submit reads the fields back in the same order and pads each piece to its fixed width.
 * It also audits changes against the *_original copies, mirrors them into the matching EntryDetail
 * if one exists, and replaces the raw line in the main frame.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.leftPad;
import static org.apache.commons.lang3.StringUtils.rightPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.EntryDetail;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.logback.AuditService;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Field names follow the CTX field numbers only in part: c1 to c7 are fields 1 to 7, c8n, c8r and
 * c8res are fields 8 to 10, and c9, c10 and c11 are fields 11 to 13, as the table row and form
 * labels show.
 */
@Slf4j
public class TransactionCTXRawLineDialog extends TransactionRawLineDialog {

	/**
	 * Field 1 has no form control; submit writes the parsed character back unchanged.
	 */
	private String c1;
	private String c2;
	/**
	 * Each *_original keeps the value parsed from the raw line; submit compares the edited text
	 * with it to decide whether to write an audit entry.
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
	private String c8_original;
	private String c8n;
	private String c8n_original;
	private String c8r;
	private String c8r_original;
	/**
	 * Always two spaces; it fills table column 10 and is never read from a form control, since
	 * submit appends two literal spaces instead.
	 */
	private String c8res;
	private String c9;
	private String c9_original;
	private String c10;
	private String c10_original;
	private String c11;
	private String c11_original;

	private JTextField c2_transaction_code;
	private final Integer[] possible_trasaction_codes = TransactionCodeLookupService.getInstance().getCodeList();
	private NachaJTextField c3_receiving_dfi_id;
	private JTextField c5_dfi_account_number;
	private JTextField c6_amount;
	private JTextField c7_identification_number;
	private JTextField c8_receiving_company_name;
	private NachaJTextField c8n_ctx_addenda_count;
	private NachaJTextField c8r_ctx_receiving_company_name;
	private NachaJTextField c8res_ctx_reserved;
	private JTextField c9_discretionary_data;
	private JTextField c10_addenda_record_indicator;
	private JTextField c11_trace_number;
	private JButton developmentBotton;

	/**
	 * Number of CTX fields; initView adds one help button per field, reading helps[i - 1] for
	 * field i.
	 */
	private final int TRANSACTION_FIELD_NUM = 13;
	/**
	 * Width in columns passed to every text field factory call in initView.
	 */
	private final int COLUMNS = 15;

	/**
	 * Grid row of the latest form row; initView adds 2 before each field, so the first field lands
	 * on row 4 and the last on row 26. It is never reset, so the layout assumes initView runs once
	 * per instance.
	 */
	private int rowIndex = 2;
	/**
	 * Help text per field, indexed by field number minus one; the constructor overwrites entries 7
	 * to 12 so they line up with the CTX rows.
	 */
	private final String[] helps = new String[] {
			"",
			"",
			"First 8 digits of the other party's ABA routing number",
			"Last digit of the other party's ABA routing number",
			"Other party's account number.",
			"",
			"Other party identification, should they need to contact us.",
			"Other party's company name",
			"",
			"0 = No addenda attached\n1 = Addenda attached",
			"ODFI + Entry Sequence Number",
			"",
			"",
	};

	/**
	 * A blank line or a parse failure makes parseRawLine return false, and then no view is built
	 * and no dialog is shown.
	 */
	public TransactionCTXRawLineDialog(String rawline, int lineNumber) {

		super(rawline, lineNumber);

		log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);
		this.lineNumber = lineNumber;

		// sync help display
		helps[7] = "";
		// Traced through initView's help loop: field 9, the receiving company name on row 18, gets
		// helps[8]. Field 12 on row 24 gets the addenda hint, field 13 on row 26 gets the trace
		// hint, and fields 8, 10 and 11 get empty text.
		helps[8] = "Other party's company name";
		helps[9] = "";
		helps[10] = "";
		helps[11] = "0 = No addenda attached\n1 = Addenda attached";
		helps[12] = "ODFI + Entry Sequence Number";

		if (parseRawLine(rawline)) {
			initView();
			showDialog();
		}

	}

	/**
	 * Returns true when the line was sliced, false for a blank line or a slicing failure. Every
	 * field is reset to an empty string first, so a false result leaves no values from an earlier
	 * parse.
	 */
	private boolean parseRawLine(String rawline) {

		c11 = "";
		c10 = "";
		c9 = "";
		c8r = "";
		c8n = "";
		c8 = "";
		c7 = "";
		c6 = "";
		c5 = "";
		c4 = "";
		c3 = "";
		c2 = "";
		c1 = "";

		if (isNotBlank(rawline)) {
			// Padding to 94 lets a short line still slice at every offset, with missing positions
			// read as spaces; a 90-character line yields a trace number ending in four spaces.
			rawline = rightPad(rawline, 94, ' ');

			try {
				c1 = rawline.substring(0, 1);

				// The offsets give widths 1, 2, 8, 1, 17, 10, 15, 4, 16, 2, 2, 1 and 15, which add
				// up to 94; submit must append its pieces in this same order to rebuild the line.
				c2 = c2_original = rawline.substring(1, 3);
				c3 = c3_original = rawline.substring(3, 11);
				c4 = c4_original = rawline.substring(11, 12);
				// Trailing spaces are trimmed from the account number, receiving company name and
				// discretionary data, so the form shows them unpadded and submit pads them again.
				c5 = c5_original = rawline.substring(12, 29).replaceAll("\\s+$", "");
				c6 = c6_original = rawline.substring(29, 39);
				c7 = c7_original = rawline.substring(39, 54);
				c8n = c8n_original = rawline.substring(54, 58);
				c8r = c8r_original = rawline.substring(58, 74).replaceAll("\\s+$", "");
				// Positions 74 and 75 of the line are not read; field 10 is shown as two spaces
				// whatever the line holds there.
				c8res = "  "; // not used
				c9 = c9_original = rawline.substring(76, 78).replaceAll("\\s+$", "");
				c10 = c10_original = rawline.substring(78, 79);
				c11 = c11_original = rawline.substring(79, 94);


			} catch (StringIndexOutOfBoundsException se) {
				log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
				// The error dialog is posted to the Swing event thread, and the false result keeps
				// the constructor from building the view.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						DialogHelper.errorMessage("Parsing failed -- " + se.getMessage());
					}
				});

				return false;
			}
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Reads the c* strings, so parseRawLine must have succeeded first; controls are created and
	 * listeners attached before initValues, so the preloaded text passes through them.
	 */
	public void initView() {

		dialog = new JDialog(AchGui.achTreeFrame, "CTX Transaction Details");
		dialog.setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		//////////////////// Raw Line JTable //////////////////////
		formPanel = new JPanel();

		// Column 6 is the right-aligned help column used by initHelpBtn. Even rows 4 to 26 hold
		// fields and odd rows are gaps; the 12dlu gaps below rows 6, 8 and 12 hold the RDFI error,
		// check digit error and formatted amount labels.
		FormLayout layout = new FormLayout("25dlu, " +
				"left:pref, 10dlu, pref, 7dlu, " +
				"right:pref" + // help buttons
				", 25dlu",
				"14dlu, " +
						"p, 8dlu, " +
						"p, 8dlu, " +
						"p, 12dlu, " +
						"p, 12dlu, " +
						"p, 8dlu, " +
						"p, 12dlu, " +
						"p, 8dlu, " +
						"p, 8dlu, " +
						"p, 8dlu, " +
						"p, 8dlu, " +
						"p, 8dlu, " +
						"p, 8dlu, " +
						"p, 15dlu, " + "p, 15dlu");
		formPanel.setLayout(layout);

		JPanel tablePanel = new JPanel(new BorderLayout());
		DefaultTableModel tableModel = new DefaultTableModel();

		tableModel.addColumn("1");
		tableModel.addColumn("2");
		tableModel.addColumn("3");
		tableModel.addColumn("4");
		tableModel.addColumn("5");
		tableModel.addColumn("6");
		tableModel.addColumn("7");
		tableModel.addColumn("8");
		tableModel.addColumn("9");
		tableModel.addColumn("10");
		tableModel.addColumn("11");
		tableModel.addColumn("12");
		tableModel.addColumn("13");

		tableModel.setColumnIdentifiers(new Object[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
				"13" });
		JTable rawlineTable = new JTable(tableModel);
		rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
		rawlineTable.getTableHeader().setForeground(Color.WHITE); // contrasting color

		// The single row shows the parsed pieces in field order 1 to 13, including the fixed
		// two-space reserved value.
		tableModel.addRow(new Object[] { c1, c2, c3, c4, c5, c6, c7, c8n, c8r, c8res, c9, c10, c11 });

		tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
		tablePanel.add(rawlineTable, BorderLayout.SOUTH);

		mainPanel.add(tablePanel, BorderLayout.PAGE_START); // Add the table panel to the main panel

		//////////////////// form controls //////////////////////

		// transaction code
		String regex = Arrays.stream(TransactionCodeLookupService.getInstance().getCodeList()) // Stream
				.map(String::valueOf) // Map each Integer to a String
				.reduce((a, b) -> a + "|" + b) // Join them with "|"
				.orElse(""); // Handle empty array case

		// The transaction code pattern is the lookup codes joined by "|": a list of 22 and 27
		// gives "22|27", and an empty list gives an empty string.
		JLabel label2 = CustomComponents.getCustomLabel("2-Transaction Code (M)");
		c2_transaction_code = CustomComponents.getDigitTextField(this, COLUMNS,
				LengthChecker.T_TRANSACTION_CODE.min(), LengthChecker.T_TRANSACTION_CODE.max(),
				Optional.ofNullable(regex));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label2, c2_transaction_code, 1, 1);

		// RDFI
		JLabel label3 = CustomComponents.getCustomLabel("3-RDFI (M)");
		JLabel c3_receiving_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
		// With rowIndex at 4, rowIndex + 3 is row 7, the gap under the RDFI row added next; the
		// error label is placed there only while ABA validation is active.
		if (ABALookup.abaValidationActive) {
			c3_receiving_dfi_id_error_label.setText("");
			formErrorFieldRow(rowIndex + 3, c3_receiving_dfi_id_error_label, 1, 1);
		}
		// The RDFI field gets no validator of its own; its checks come from the combined ABA and
		// check digit listener attached once the check digit field exists.
		c3_receiving_dfi_id = CustomComponents.getDigitTextFiledNoValidation(COLUMNS);
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label3, c3_receiving_dfi_id, 1, 1);

		// Check Digit
		JLabel label4 = CustomComponents.getCustomLabel("4-Check Digit (M)");
		JLabel c4_check_digit_error_label = CustomComponents.getCustomErrorLabel();
		c4_check_digit_error_label.setText("");
		// With rowIndex at 6, the check digit error label goes on row 9, the gap under the check
		// digit row.
		formErrorFieldRow(rowIndex + 3, c4_check_digit_error_label, 1, 1);

		// The check digit field is given the RDFI field and the check digit error label, so both
		// values are checked together.
		this.check_digit = CustomComponents.getCheckDigitTextFiled(this, this.c3_receiving_dfi_id,
				c4_check_digit_error_label, COLUMNS, LengthChecker.T_CHECK_DIGIT.min(),
				LengthChecker.T_CHECK_DIGIT.max(), Optional.ofNullable("^[0-9]$"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label4, this.check_digit, 1, 1);

		// RDFI & Check Digit Validation Listener
		CustomComponents.validationListenerWithPartialABAMatchAndCheckDigit(this, this.c3_receiving_dfi_id,
				c3_receiving_dfi_id_error_label, this.check_digit,
				LengthChecker.T_RDFI.min(), LengthChecker.T_RDFI.max(),
				Optional.ofNullable("^[0-9]*$"));

		// DFI Account
		JLabel label5 = CustomComponents.getCustomLabel("5-DFI Account Number (R)");
		// An empty Optional means no pattern is passed for the account number, leaving only its
		// length limits.
		c5_dfi_account_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
				LengthChecker.T_DFI_ACCOUNT_NUMBER.min(), LengthChecker.T_DFI_ACCOUNT_NUMBER.max(),
				Optional.ofNullable(null));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label5, c5_dfi_account_number, 1, 1);

		// Amount
		JLabel label6 = CustomComponents.getCustomLabel("6-Amount (M)");
		c6_amount = CustomComponents.getDigitTextField(this, COLUMNS,
				LengthChecker.T_RAW_AMOUNT.min(), LengthChecker.T_RAW_AMOUNT.max(),
				Optional.ofNullable(null));

		rowIndex = rowIndex + 2;
		formRow(rowIndex, label6, c6_amount, 1, 1);

		JLabel amountFormatted = CustomComponents.getCustomErrorLabel();
		amountFormatted.setText("");
		// rowIndex is 12 here, so the formatted amount label sits on row 13, right under the
		// amount field.
		formErrorFieldRow(rowIndex+1, amountFormatted, 1, 1);

		// Every change to the amount text reformats the label, including the setText in
		// initValues, so the label is filled when the dialog opens.
		c6_amount.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateFormattedAmount();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateFormattedAmount();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateFormattedAmount();
			}
			// Reads the raw amount as cents: "123456" becomes 1234.56 and shows as "1,234.56",
			// while blank or non-digit text clears the label.
			private void updateFormattedAmount() {
				String rawValue = c6_amount.getText();
				if (isNotBlank(rawValue) && NumberUtils.isDigits(rawValue)) {
					try {
						Double amount = Double.valueOf(rawValue);
						amount = amount/100;
						DecimalFormat df = new DecimalFormat("###,###,##0.00");
						amountFormatted.setText(df.format(amount));
					} catch (NumberFormatException ex) {
						amountFormatted.setText("not a number");
					}
				} else {
					amountFormatted.setText("");
				}
			}
		});

		// ID Number
		JLabel label7 = CustomComponents.getCustomLabel("7-Identification # (O)");
		c7_identification_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
				LengthChecker.T_IDENTIFICATION_NUMBER.min(), LengthChecker.T_IDENTIFICATION_NUMBER.max(),
				Optional.ofNullable(".*"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label7, c7_identification_number, 1, 1);

		//////////////////////////////////////////////////////////

		JLabel ctxLabel8n = CustomComponents.getCustomLabel("8-Addenda Records Count (M)");
		// Field 8 is entered as digits; submit left pads it with zeros to its fixed width.
		c8n_ctx_addenda_count = CustomComponents.getDigitTextField(this, COLUMNS,
				LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.min(), LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.max(),
				Optional.ofNullable(".*"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, ctxLabel8n, c8n_ctx_addenda_count, 1, 1);
		JLabel ctxLabel8r = CustomComponents.getCustomLabel("9-Receiving Company Name (R)");
		c8r_ctx_receiving_company_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
				LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.min(), LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.max(),
				Optional.ofNullable(".*"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, ctxLabel8r, c8r_ctx_receiving_company_name, 1, 1);
		JLabel ctxLabel8res = CustomComponents.getCustomLabel("10-Reserved (N/A)");
		// The reserved field is fixed at two characters and read-only; initValues never sets its
		// text and submit never reads it.
		c8res_ctx_reserved = CustomComponents.getDigitTextField(this, COLUMNS,
				2, 2,
				Optional.ofNullable(".*"));
		c8res_ctx_reserved.setEditable(false);
		rowIndex = rowIndex + 2;
		formRow(rowIndex, ctxLabel8res, c8res_ctx_reserved, 1, 1);

		// Discretionary Data
		JLabel label9 = CustomComponents.getCustomLabel("11-Discretionary Data (O)");
		c9_discretionary_data = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
				LengthChecker.T_DISCRETIONARY_DATA.min(), LengthChecker.T_DISCRETIONARY_DATA.max(),
				Optional.ofNullable(null));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label9, c9_discretionary_data, 1, 1);


		// Addenda Records Indicator
		JLabel label10 = CustomComponents.getCustomLabel("12-Addenda Record Indicator (M)");
		// Only a single 0 or 1 matches the addenda record indicator pattern.
		c10_addenda_record_indicator = CustomComponents.getDigitTextField(this, COLUMNS,
				LengthChecker.T_ADDENDAR_RECORD_INDICATOR.min(), LengthChecker.T_ADDENDAR_RECORD_INDICATOR.max(),
				Optional.of("^(0|1)$"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label10, c10_addenda_record_indicator, 1, 1);

		// Trace Number
		JLabel label11 = CustomComponents.getCustomLabel("13-Trace Number (M)");
		c11_trace_number = CustomComponents.getDigitTextField(this, COLUMNS,
				LengthChecker.T_TRACE_NUMBER.min(), LengthChecker.T_TRACE_NUMBER.max(),
				Optional.ofNullable("^0?[0-9]*$"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label11, c11_trace_number, 1, 1);

		//////////////////// validations //////////////////////

		// Add to list for verification
		fields.add(c2_transaction_code);
		// The verification list holds twelve controls, the read-only reserved field among them.
		fields.add(c3_receiving_dfi_id);
		fields.add(this.check_digit);
		fields.add(c5_dfi_account_number);
		fields.add(c6_amount);
		fields.add(c7_identification_number);
		fields.add(c9_discretionary_data);
		fields.add(c10_addenda_record_indicator);
		fields.add(c11_trace_number);
		// CTX Specific
		fields.add(c8n_ctx_addenda_count);
		fields.add(c8r_ctx_receiving_company_name);
		fields.add(c8res_ctx_reserved);


		//////////////////// submit & cancel buttons //////////////////////
		initButtons();

		// add question mark buttons to every field
		for (int i = 1; i <= TRANSACTION_FIELD_NUM; i++) {
			// Field i gets its help button on row 2 * i in column 6: field 1 has no form row, so
			// its button lands on row 2 with empty text, and field 13 lands on row 26 next to the
			// trace number.
			DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
		}

		// Slap ya panels together
		mainPanel.add(formPanel);

		// now that all the widget are initized, set the org values
		initValues();

		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		dialog.setModal(true);
	}

	/**
	 * Copies the parsed strings into the controls and turns a blank account number's text red.
	 */
	private void initValues() {
		// Org Values
		c2_transaction_code.setText(c2);
		c3_receiving_dfi_id.setText(c3);
		this.check_digit.setText(c4);
		c5_dfi_account_number.setText(c5);
		if (isBlank(c5)) {
			CustomComponents.redForeground(c5_dfi_account_number);
		}
		c6_amount.setText(c6);
		c7_identification_number.setText(c7);
		// CTX Specific
		c8n_ctx_addenda_count.setText(c8n);
		c8r_ctx_receiving_company_name.setText(c8r);
		c9_discretionary_data.setText(c9);
		c10_addenda_record_indicator.setText(c10);
		c11_trace_number.setText(c11);

		// This will manage the Ok buttons enable flag when values are preloaded
		updateDialogValidityFlag();
	}

	@Override
	protected void submit() {

		Optional<EntryDetail> record = Optional.empty();
		// Only an EntryDetail at this line is updated; any other record type, or none, leaves
		// record empty, and only the raw line changes.
		Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
		if (achRecordOptional.isPresent()) {
			ACHRecord achRecord = achRecordOptional.get();
			if (achRecord instanceof EntryDetail) {
				record = Optional.ofNullable((EntryDetail) achRecord);
			}
		}

		StringBuffer modifiedLineBuffer = new StringBuffer();

		assertEquals(1, c1.length());
		modifiedLineBuffer.append(c1);

		c2 = c2_transaction_code.getText();
		// Fields that are not padded must already be full width, so a transaction code typed as
		// one digit fails this length check with an AssertionError.
		assertEquals(LengthChecker.T_TRANSACTION_CODE.max(), c2.length());
		modifiedLineBuffer.append(c2);
		if (!c2_transaction_code.getText().equals(c2_original)) {
			AuditService.auditChange("Transaction", "Transaction Code modified from '" + c2_original + "' to '" + c2 + "'");
		}
		if (record.isPresent()) {
			record.get().setTransactionCode(Integer.valueOf(c2));
		}

		c3 = c3_receiving_dfi_id.getText();
		assertEquals(LengthChecker.T_RDFI.max(), c3.length());
		modifiedLineBuffer.append(c3);
		if (!c3_receiving_dfi_id.getText().equals(c3_original)) {
			AuditService.auditChange("Transaction", "RDFI modified from '" + c3_original + "' to '" + c3 + "'");
		}
		if (record.isPresent()) {
			record.get().setReceivingDfiIdentification(c3);
		}

		c4 = this.check_digit.getText();
		assertEquals(LengthChecker.T_CHECK_DIGIT.max(), c4.length());
		modifiedLineBuffer.append(c4);
		if (!this.check_digit.getText().equals(c4_original)) {
			AuditService.auditChange("Transaction", "Check Digit modified from '" + c4_original + "' to '" + c4 + "'");
		}
		if (record.isPresent()) {
			record.get().setCheckDigit(Short.valueOf(c4));
		}

		c5 = c5_dfi_account_number.getText();
		// The account number is padded back with trailing spaces, while the audit check compares
		// the unpadded text with the trimmed original.
		c5 = rightPad(c5, LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), ' ');
		assertEquals(LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), c5.length());
		modifiedLineBuffer.append(c5);
		if (!c5_dfi_account_number.getText().equals(c5_original)) {
			AuditService.auditChange("Transaction", "DFI modified from '" + c5_original + "' to '" + c5 + "'");
		}
		if (record.isPresent()) {
			ACHDetailRecordFacade.updateDfiAccountNumber(record, c5_dfi_account_number.getText());
		}

		c6 = c6_amount.getText();
		// amounts are left padded
		c6 = leftPad(c6, LengthChecker.T_RAW_AMOUNT.max(), '0');
		assertEquals(LengthChecker.T_RAW_AMOUNT.max(), c6.length());
		modifiedLineBuffer.append(c6);
		// The padded value is compared with the padded original, so "100" matches the original
		// "0000000100" and is not audited.
		if (!c6.equals(c6_original)) {
			AuditService.auditChange("Transaction", "Amount modified from '" + c6_original + "' to '" + c6 + "'");
		}
		if (record.isPresent()) {
			// The model gets the amount in dollars: text "12345" becomes 123.45, and dividing by
			// 100 is always exact. BigDecimal.equals also compares scale, so 123.45 and 123.450
			// count as different and the amount is set again.
			BigDecimal newAmount = new BigDecimal(c6_amount.getText());
			// raw amount is in cents
			newAmount = newAmount.divide(BigDecimal.valueOf(100));
			BigDecimal oldAmount = record.get().getAmount();
			if (!oldAmount.equals(newAmount)) {
				record.get().setAmount(newAmount);
			}
		}

		c7 = c7_identification_number.getText();
		// identification numbers are right padded
		c7 = rightPad(c7, LengthChecker.T_IDENTIFICATION_NUMBER.max(), ' ');
		assertEquals(LengthChecker.T_IDENTIFICATION_NUMBER.max(), c7.length());

		modifiedLineBuffer.append(c7);
		if (!c7_identification_number.getText().equals(c7_original)) {
			AuditService.auditChange("Transaction", "Identification Number modified from '" + c7_original + "' to '" + c7 + "'");
		}
		if (record.isPresent()) {
			ACHDetailRecordFacade.updateIdentificationNumber(record, c7_identification_number.getText());
		}

		// CTX Specific

		c8n = c8n_ctx_addenda_count.getText();
		// Zero padding turns a typed "3" into "0003" when the field is four characters wide, as
		// the parsed offsets give.
		c8n = leftPad(c8n, LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.max(), '0');
		assertEquals(LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.max(), c8n.length());
		modifiedLineBuffer.append(c8n);
		if (!c8n_ctx_addenda_count.getText().equals(c8n_original)) {
			AuditService.auditChange("Transaction", "Addenda Count modified from '" + c8n_original + "' to '" + c8n + "'");
		}
		if (record.isPresent()) {
			ACHDetailRecordFacade.updateCtxAddendaCount(record, c8n_ctx_addenda_count.getText());
		}

		c8r = c8r_ctx_receiving_company_name.getText();
		// company names are right padded
		c8r = rightPad(c8r, LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.max(), ' ');
		assertEquals(LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.max(), c8r.length());

		modifiedLineBuffer.append(c8r);
		if (!c8r_ctx_receiving_company_name.getText().equals(c8r_original)) {
			AuditService.auditChange("Transaction", "Receiving Company Name modified from '" + c8r_original + "' to '" + c8r + "'");
		}
		if (record.isPresent()) {
			ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(record, c8r_ctx_receiving_company_name.getText());
		}

		// Positions 74 and 75 of the rebuilt line are always two spaces, whatever the original
		// line held there.
		modifiedLineBuffer.append("  ");// not used, always 2 spaces @see c8res

		c9 = c9_discretionary_data.getText();
		// Discretionary Data are right padded
		c9 = rightPad(c9, LengthChecker.T_DISCRETIONARY_DATA.max(), ' ');
		assertEquals(LengthChecker.T_DISCRETIONARY_DATA.max(), c9.length());

		modifiedLineBuffer.append(c9);
		if (!c9_discretionary_data.getText().equals(c9_original)) {
			AuditService.auditChange("Transaction", "Discretionary Data modified from '" + c9_original + "' to '" + c9 + "'");
		}
		if (record.isPresent()) {
			ACHDetailRecordFacade.updateDiscretionaryData(record, c9_discretionary_data.getText());
		}

		c10 = c10_addenda_record_indicator.getText();
		assertEquals(LengthChecker.T_ADDENDAR_RECORD_INDICATOR.max(), c10.length());

		modifiedLineBuffer.append(c10);
		if (!c10_addenda_record_indicator.getText().equals(c10_original)) {
			AuditService.auditChange("Transaction", "Addenda Record Indicator modified from '" + c10_original + "' to '" + c10 + "'");
		}
		if (record.isPresent()) {
			record.get().setAddendaRecordIndicator(Short.valueOf(c10));
		}

		c11 = c11_trace_number.getText();
		// The trace number is not padded, so it must be typed at full width to pass this check.
		assertEquals(LengthChecker.T_TRACE_NUMBER.max(), c11.length());

		modifiedLineBuffer.append(c11);
		if (!c11_trace_number.getText().equals(c11_original)) {
			AuditService.auditChange("Transaction", "Trace Number modified from '" + c11_original + "' to '" + c11 + "'");
		}
		if (record.isPresent()) {
			record.get().setTraceNumber(c11);
		}

		////// all done //////

		String modifiedString = modifiedLineBuffer.toString();

		log.debug("=" + modifiedString + "=");

		// This holds only if each appended piece has the width parseRawLine sliced for it.
		assertEquals(94, modifiedString.length());
		assertTrue(true);
		// The rebuilt line replaces the raw line in the main frame's table, and that line's stored
		// errors are cleared before the dialog closes.
		AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);

		// line is no longer in error after save
		AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);


		submitAndClose();
	}

}
