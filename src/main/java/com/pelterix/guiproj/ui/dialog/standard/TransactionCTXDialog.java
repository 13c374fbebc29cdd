/*
 * Edits one ACH entry detail record of the batch given to the constructor through a modal form.
 * initView lays out label, field and help-button rows in a FormLayout, wires the validation
 * listeners and registers the inputs in the inherited fields list. It then calls initValues to
 * copy the record into the widgets before packing. initValues marks missing mandatory values in
 * red and keeps the loaded DFI account, identification and discretionary values so submit can
 * audit changes against them. submit reads every widget back, sends each changed value to
 * AuditService, writes it to the record and then calls submitAndClose; any exception leaves the
 * dialog open with a generic error.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.detail.COREntryDetail;
import com.dralelix.jach.domain.detail.CTXEntryDetail;
import com.dralelix.jach.domain.detail.PPDEntryDetail;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.FontHelper;
import com.pelterix.guiproj.util.logback.AuditService;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog for entering/editing ACH Transactions for CTX type batches.
 * 
 * @see FormLayout
 *
 */
@Slf4j
public class TransactionCTXDialog extends TransactionDialog {

	/**
	 * Read-only display of the record's type code; submit never writes it back and it is not added
	 * to the fields list.
	 */
	private NachaJTextField record_type_code;
	/**
	 * Offers the full range 1 to 99 rather than only the lookup service's codes; the action
	 * listener in initView checks each choice against the lookup service.
	 */
	private JComboBox<Integer> transaction_code;
	private NachaJTextField receiving_dfi_id;
	/**
	 * Shown only when ABA validation is active, in the gap row directly beneath the RDFI field.
	 */
	JLabel receiving_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
	JLabel c4_check_digit_error_label = CustomComponents.getCustomErrorLabel();
	private NachaJTextField dfi_account_number;
	/**
	 * Trimmed account number as loaded. It stays null when the facade returns nothing, and submit
	 * then treats it as an empty string for the audit comparison.
	 */
	private String dfi_original;
	JLabel c5_dfi_account_number_error_label = CustomComponents.getCustomErrorLabel();
	private NachaJTextField identification_number;
	/**
	 * Set only when the facade returns an identification number, so it may be null; submit
	 * compares through StringUtils.defaultString, which treats null as an empty string.
	 */
	private String identification_number_original;
	private NachaJTextField receiving_company_name;
	private NachaJTextField ctx_addenda_count;
	private NachaJTextField ctx_receiving_company_name;
	private NachaJTextField ctx_reserved;
	private NachaJTextField discretionary_data;
	/**
	 * Always set at the end of the discretionary step in initValues, to an empty string when
	 * nothing was loaded, so submit can call equals on it without a null check.
	 */
	private String discretionary_data_original;
	private JCheckBox addenda_record_indicator;
	private NachaJTextField trace_number;

	private final Integer[] possible_trasaction_codes = TransactionCodeLookupService.getInstance().getCodeList();
	/**
	 * Boxed values 1 through 99 inclusive (99 items), used as the transaction code choices.
	 */
	private final Integer[] numbersFrom1to99 = IntStream.rangeClosed(1, 99).boxed().toArray(Integer[]::new);
	/**
	 * Contains description of each parameter for the user guide tips
	 */
	private final String[] helps = { "", "", "First 8 digits of the other party's ABA routing number",
			"Last digit of the other party's ABA routing number", "Other party's account number", "",
			"Other party identification information", "", "Other party company name", "", "", "",
			"ODFI + Entry Sequence Number"

	};
	private final int COLUMNS = 16;
	// Starts at 0
	private int rowIndex = 0;

	/**
	 * Build and display the dialog
	 * 
	 * @param achBatchDetail
	 */
	public TransactionCTXDialog(ACHBatchDetail achBatchDetail) {
		super(achBatchDetail);
		// Builds the widgets and immediately loads them from the record through initValues, so the
		// batch must already be available to this object when this runs.
		initView();
	}

	/**
	 * Initialize dialog view
	 */
	@SuppressWarnings("unchecked")
	public void initView() {
		// The dialog field is inherited and owned by the main tree frame, which also serves as its
		// centring reference below.
		dialog = new JDialog(AchGui.achTreeFrame, "Transanction Details");
		dialog.setLayout(new BorderLayout());

		// All three sizes are in dialog units (dlu) inside the FormLayout spec strings.
		final int margin = 15;
		final int column_gap_size = 10;
		final int verticalGap = 8;

		// Create a form builder
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout());
		formPanel = new JPanel();

		// form panel
		FormLayout layout = new FormLayout(margin + "dlu, left:pref, " + column_gap_size + "dlu, pref, 7dlu, "
				+ "right:pref," + margin + "dlu", margin + "dlu, p, " + verticalGap + "dlu, p," + verticalGap
				+ "dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, " + verticalGap + "dlu, p, " + verticalGap + "dlu, p, "
				+ verticalGap + "dlu, p, " + verticalGap + "dlu, p, " + verticalGap + "dlu, p, " + verticalGap
				+ "dlu, p, " + verticalGap + "dlu, p, " + verticalGap + "dlu, p, " + margin
				+ "dlu, p, " + margin + "dlu");
		// Seven columns: margin, labels (column 2), gap, fields (column 4), 7dlu, help buttons
		// (column 6), margin. There are 31 rows: even rows 2 to 26 hold the fields, odd rows are
		// gaps, and rows 7, 9 and 11 are 10dlu so the error labels below RDFI, check digit and
		// account number fit.
		formPanel.setLayout(layout);// new data entry panel

		// C0: record_type_code
		JLabel label1 = CustomComponents.getCustomLabel("Record Type Code (M)");
		// The argument 16 is the field width used for every text field in this form, and the
		// length bounds come from LengthChecker; no pattern is supplied.
		record_type_code = CustomComponents.getDigitTextField(this, 16, LengthChecker.T_RECODE_TYPE_CODE.min(),
				LengthChecker.T_RECODE_TYPE_CODE.max(), Optional.ofNullable(null));
		
		record_type_code.setEditable(false);
		// rowIndex grows by two per field, so the fields land on rows 2, 4, 6 and so on up to 26
		// and the odd rows between stay empty gaps.
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label1, record_type_code, 1, 1);

		// C1: transaction_code
		JLabel label2 = CustomComponents.getCustomLabel("Transaction Code (M)");
		// No code is preselected from the record here; initValues sets the selection afterwards.
		transaction_code = new JComboBox<>(numbersFrom1to99);
		
		transaction_code.setFont(FontHelper.getCustomFont(12f));

		rowIndex = rowIndex + 2;
		formRow(rowIndex, label2, transaction_code, 1, 1);

		transaction_code.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A cleared selection (index -1) gives a null item here.
				Integer selected = (Integer) transaction_code.getSelectedItem();
				log.trace("Selected transaction_code: " + selected);
				try {
					// The returned data is discarded; the call serves only as a test, since an
					// IllegalArgumentException for an unknown code switches the combo to the red
					// error style. The listener also runs when initValues selects the loaded code.
					TransactionCodeLookupService.getInstance().getTransactionCodeData(selected);
					transaction_code.setForeground(ColorHelper.COLOR_NOERROR_FOREGROUND);
					Border border = BorderFactory.createLineBorder(ColorHelper.COLOR_NOERROR_LINE_BORDER, 1);
					transaction_code
							.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(3, 5, 3, 5)));
				} catch (IllegalArgumentException iae) {
					log.warn(iae.getMessage());
					transaction_code.setForeground(ColorHelper.COLOR_ERROR_FOREGROUND);
					Border border = BorderFactory.createLineBorder(Color.RED, 1);
					transaction_code
							.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(3, 5, 3, 5)));
				}
				// Recomputes the inherited validity flag after each selection, whether the code
				// was accepted or rejected.
				updateDialogValidityFlag();
			}
		});

		// C2: Row (8s): RDFI
		JLabel label3 = CustomComponents.getCustomLabel("RDFI (M)");

		// The row 7 error label is placed only when ABA validation is on; otherwise the gap row
		// stays empty.
		if (ABALookup.abaValidationActive) {
			formErrorFieldRow(7, receiving_dfi_id_error_label, 1, 1);
		}
		// Created without its own validation; the combined ABA and check digit listener is
		// attached after check_digit exists, because that listener takes both fields.
		receiving_dfi_id = CustomComponents.getDigitTextFiledNoValidation(16);
	
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label3, receiving_dfi_id, 1, 1);

		// C2: Row (10s): Check Digit
		JLabel label4 = CustomComponents.getCustomLabel("Check Digit (M)");
		formErrorFieldRow(9, c4_check_digit_error_label, 1, 1);
		// check_digit is inherited; the pattern allows exactly one digit, and the field is tied to
		// the RDFI field and its own error label in row 9.
		check_digit = CustomComponents.getCheckDigitTextFiled(this, receiving_dfi_id, c4_check_digit_error_label, 16, LengthChecker.T_CHECK_DIGIT.min(),
				LengthChecker.T_CHECK_DIGIT.max(), Optional.ofNullable("^[0-9]$"));

		rowIndex = rowIndex + 2;
		formRow(rowIndex, label4, check_digit, 1, 1);

		// Validates the RDFI against the ABA lookup together with the check digit
		CustomComponents.validationListenerWithPartialABAMatchAndCheckDigit(this, receiving_dfi_id, receiving_dfi_id_error_label,
				check_digit, LengthChecker.T_RDFI.min(), LengthChecker.T_RDFI.max(), Optional.ofNullable("^[0-9]*$"));

		// C3: Error Row (11s)
		formErrorFieldRow(11, c5_dfi_account_number_error_label, 1, 1);
		
		// C3: Row (12s): dfi_account_number
		JLabel label5 = CustomComponents.getCustomLabel("DFI Account # (R)");
		// Alphanumeric input bounded by LengthChecker, with row 11 above it as its error row.
		dfi_account_number = CustomComponents.getAlphabetaNumericTextFiled(this, 16, LengthChecker.T_DFI_ACCOUNT_NUMBER.min(),
				LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), Optional.ofNullable(null));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label5, dfi_account_number, 1, 1);

		// C4: Row (14s): amount
		JLabel label6 = CustomComponents.getCustomLabel("Amount (M)");
		// Up to eight whole digits with an optional point and up to two decimals: "12345678.90"
		// and "5." pass, while "123456789" and "1.234" fail.
		amount = CustomComponents.getDigitDecimalTextFiled(this, 16, LengthChecker.T_AMOUNT.min(),
				LengthChecker.T_AMOUNT.max(), Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));

		rowIndex = rowIndex + 2;
		formRow(rowIndex, label6, amount, 1, 1);

		// C5: Row (16s): identification_number
		JLabel label7 = CustomComponents.getCustomLabel("Identification # (O)");
		// The pattern ".*" accepts any characters, so only the LengthChecker bounds limit this
		// field.
		identification_number = CustomComponents.getAlphabetaNumericTextFiled(this, 16,
				LengthChecker.T_IDENTIFICATION_NUMBER.min(), LengthChecker.T_IDENTIFICATION_NUMBER.max(), Optional.ofNullable(".*"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label7, identification_number, 1, 1);

		// C6: Row (18s): ctx_addenda_count
		JLabel ctxLabel8n = CustomComponents.getCustomLabel("# of Addenda Records (M)");
		// Built as a free-text field, so a numeric value is enforced only when submit parses it
		// with Short.valueOf.
		ctx_addenda_count = CustomComponents.getAlphabetaNumericTextFiled(this, 16,
				LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.min(), LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.max(), Optional.ofNullable(".*"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, ctxLabel8n, ctx_addenda_count, 1, 1);
		
		// C7: Row (20s): ctx_receiving_company_name
		JLabel ctxLabel8r = CustomComponents.getCustomLabel("Receiving Company Name (R)");
		ctx_receiving_company_name = CustomComponents.getAlphabetaNumericTextFiled(this, 16,
				LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.min(), LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.max(), Optional.ofNullable(".*"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, ctxLabel8r, ctx_receiving_company_name, 1, 1);

		// C8: Row (22s): reserved
		JLabel label8res = CustomComponents.getCustomLabel("Reserved (N/A)");
		// Fixed at exactly two digits and read-only; neither initValues nor submit reads or writes
		// it.
		ctx_reserved = CustomComponents.getDigitTextField(this, 16, 2, 2, Optional.ofNullable(null));
		ctx_reserved.setEditable(false);
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label8res, ctx_reserved, 1, 1);

		// C9: Row (x): discretionary_data
		JLabel label9 = CustomComponents.getCustomLabel("Discretionary Data (O)");
		discretionary_data = CustomComponents.getAlphabetaNumericTextFiled(this, 16, LengthChecker.T_DISCRETIONARY_DATA.min(),
				LengthChecker.T_DISCRETIONARY_DATA.max(), Optional.ofNullable(null));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label9, discretionary_data, 1, 1);

		// C10: Row (x): addenda_record_indicator
		JLabel label10 = CustomComponents.getCustomLabel("Addenda Record Indicator (M)");
		// Display only: it is disabled, and submit never copies its state back to the record.
		addenda_record_indicator = new JCheckBox();
		// "JComponent.sizeVariant" is a client property that look and feels such as Nimbus read to
		// size the control; others ignore it.
		addenda_record_indicator.putClientProperty("JComponent.sizeVariant", "large");
		addenda_record_indicator.setEnabled(false);
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label10, addenda_record_indicator, 1, 1);

		// C11: Row (x): trace_number
		JLabel label11 = CustomComponents.getCustomLabel("Trace Number (M)");
		// The pattern accepts any run of digits, including an empty one, within the LengthChecker
		// bounds.
		trace_number = CustomComponents.getDigitTextField(this, 16, LengthChecker.T_TRACE_NUMBER.min(), LengthChecker.T_TRACE_NUMBER.max(), Optional.ofNullable("^0?[0-9]*$"));
		
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label11, trace_number, 1, 1);

		// Add into fields
		this.fields.add(receiving_dfi_id);
		this.fields.add(check_digit);
		this.fields.add(dfi_account_number);
		this.fields.add(amount);
		this.fields.add(identification_number);
		this.fields.add(discretionary_data);
		this.fields.add(addenda_record_indicator);
		this.fields.add(trace_number);
		this.fields.add(transaction_code);
		this.fields.add(ctx_addenda_count);
		this.fields.add(ctx_receiving_company_name);
		this.fields.add(ctx_reserved);

		// Button Bar Initialization
		initButtons();

		// More Info Row Initialization
		for (int i = 1; i <= helps.length; i++) {
			// Help button i goes in column 6 beside row 2*i, so helps[k] sits beside row 2k+2 and
			// the buttons cover rows 2 to 26; a new field row needs a help entry in the same
			// order.
			DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
		}

		// formPanel sits inside a FlowLayout panel, so it keeps its preferred size rather than
		// stretching with the dialog.
		mainPanel.add(formPanel);

		// Set Values
		initValues();

		// Packing happens after initValues, so the loaded text is sized in. The dialog is made
		// modal but is not made visible here.
		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		dialog.setModal(true);
	}

	/**
	 * Initialize fields values
	 */
	@SuppressWarnings("unlikely-arg-type")
	private void initValues() {
		// C0: record_type_code
		if (ach_batch.getDetailRecord().getRecordTypeCode() != null) {
			// The record type code is trimmed before display; a null code leaves the field empty
			// without an error.
			String val = ach_batch.getDetailRecord().getRecordTypeCode().trim();
			record_type_code.setText(val);
		}

		// C1: transaction_code
		if (ach_batch.getDetailRecord().getTransactionCode() != null) {
			Integer code = ach_batch.getDetailRecord().getTransactionCode();
			// The listener runs for this selection too, so the border shows at once whether the
			// loaded code is known.
			transaction_code.setSelectedItem(code);
		} else {
			// Clearing the selection makes submit stop at its getSelectedIndex() < 0 check until
			// the user picks a code.
			transaction_code.setSelectedIndex(-1);
		}

		// C2: receiving_dfi_id // Row 8
		if (ach_batch.getDetailRecord().getReceivingDfiIdentification() != null) {
			// A present RDFI is trimmed; a null one leaves the field empty, red and carrying a
			// blank error.
			String val = ach_batch.getDetailRecord().getReceivingDfiIdentification().trim();
			receiving_dfi_id.setText(val);
		} else {
			// Make foreground red and report error
			CustomComponents.redForeground(receiving_dfi_id);
			receiving_dfi_id.setErrorMessage("RDFI cannot be blank");
			receiving_dfi_id_error_label.setText("Cannot be blank");
		}
		// C2.A: check_digit // row 10
		if (ach_batch.getDetailRecord().getCheckDigit() != null) {
			// The stored check digit is shown through toString; a null one gets the same blank
			// error treatment as the RDFI.
			String val = ach_batch.getDetailRecord().getCheckDigit().toString();
			check_digit.setText(val);
		} else {
			// Make foreground red and report error
			CustomComponents.redForeground(check_digit);
			check_digit.setErrorMessage("Check digit cannot be blank");
			c4_check_digit_error_label.setText("Cannot be blank");
		}

		// C3: dfi_account_number // Row 12
		if (ach_batch.getDetailRecord() != null) {
			EntryDetail entryDetail = ach_batch.getDetailRecord();
			Optional<String> dfi = ACHDetailRecordFacade.getDfiAccountNumber(Optional.ofNullable(entryDetail));
			if (dfi.isPresent()) {
				String str = dfi.get();
				// The chained assignment stores the same trimmed value as the audit baseline and
				// as the field text.
				String val = dfi_original = str.trim();
				dfi_account_number.setText(val);
			} else {
				CustomComponents.redForeground(dfi_account_number);
				dfi_account_number.setErrorMessage("DFI account number cannot be blank");
				c5_dfi_account_number_error_label.setText("Cannot be blank");
			}
		} else {
			CustomComponents.redForeground(dfi_account_number);
			dfi_account_number.setErrorMessage("DFI account number cannot be blank");
			c5_dfi_account_number_error_label.setText("Cannot be blank");
		}

		// C4: amount // Row 14
		if (ach_batch.getDetailRecord().getAmount() != null) {
			// The amount is shown through BigDecimal.toString, so a stored 12.50 appears as
			// "12.50" with its scale kept.
			String val = ach_batch.getDetailRecord().getAmount().toString().trim();
			amount.setText(val);
		} else {
			// Make foreground red and report error
			CustomComponents.redForeground(amount);
			amount.setErrorMessage("Amount cannot be blank");
		}

		// C5: identification_number // Row 16
		Optional<String> idNumber = ACHDetailRecordFacade.getIdentificationNumber(Optional.of(ach_batch.getDetailRecord()));
		if (idNumber.isPresent()) {
			identification_number.setText(idNumber.get());
			// The baseline is read back from the field after setText, so it matches exactly what
			// the user starts with.
			identification_number_original = identification_number.getText();
		}

		// C6: ctx_addenda_count // Row 18
		EntryDetail entryDetail = ach_batch.getDetailRecord();
		if (entryDetail != null) {
			// Only CTX records supply a count; any other non-null record leaves this field blank
			// without an error.
			if (entryDetail instanceof CTXEntryDetail) {
				CTXEntryDetail cTXEntryDetail = (CTXEntryDetail) entryDetail;
				Short numberOfAddendaRecords = cTXEntryDetail.getNumberOfAddendaRecords();
				ctx_addenda_count.setText(numberOfAddendaRecords.toString());
			}
		} else {
			// Make foreground red and report error
			CustomComponents.redForeground(ctx_addenda_count);
			ctx_addenda_count.setErrorMessage("Addenda count cannot be empty");
		}
		
		// C7: ctx_receiving_company_name // ROW 20
		Optional<String> receivingCompanyName = ACHDetailRecordFacade
				.getIndividualNameORReceivingCompanyName(Optional.ofNullable(ach_batch.getDetailRecord()));
		if (receivingCompanyName.isPresent()) {
			// The name is trimmed for display; a missing name turns the field red with a blank
			// error.
			ctx_receiving_company_name.setText(receivingCompanyName.get().trim());
		} else {
			// Make foreground red and report error
			CustomComponents.redForeground(ctx_receiving_company_name);
			ctx_receiving_company_name.setErrorMessage("Receiving company cannot be blank");
		}
		
		// C8: ctx_reserved (not used)
		

		// C9: discretionary_data // Row 23
		// NOTE: COR and PPD transactions refer to this field as "DISCRETIONARY DATA"
		if (ach_batch.getDetailRecord() != null) {
			EntryDetail entryDetail1 = ach_batch.getDetailRecord();
			// Only PPD and COR records fill this field; any other record type leaves it empty.
			if (entryDetail1 instanceof PPDEntryDetail) {
				PPDEntryDetail ppdEntryDetail = (PPDEntryDetail) entryDetail1;
				if (ppdEntryDetail.getDiscretionaryData() != null) {
					String val = ppdEntryDetail.getDiscretionaryData().trim();
					discretionary_data.setText(val);
				}
			} else if (entryDetail1 instanceof COREntryDetail) {
				COREntryDetail corEntryDetail = (COREntryDetail) entryDetail1;
				if (corEntryDetail.getDiscretionaryData() != null) {
					String val = corEntryDetail.getDiscretionaryData().trim();
					discretionary_data.setText(val);
				}
			}
		}
		// Captured after the branches, so it is an empty string rather than null when nothing was
		// loaded.
		discretionary_data_original = discretionary_data.getText();

		// C10: addenda_record_indicator
		if (ach_batch.getDetailRecord().getAddendaRecordIndicator() != null) {
			short indicator = ach_batch.getDetailRecord().getAddendaRecordIndicator();
			// Only the value 1 ticks the box; 0, any other number or null leaves it unticked.
			if (indicator == (short) 1) {
				addenda_record_indicator.setSelected(true);
			} else {
				addenda_record_indicator.setSelected(false);
			}
		} else {
			addenda_record_indicator.setSelected(false);
		}

		// C11: trace_number // Row 27
		if (ach_batch.getDetailRecord().getTraceNumber() != null) {
			// A missing trace number turns the field red with a blank error instead.
			String val = String.valueOf(ach_batch.getDetailRecord().getTraceNumber()).trim();
			trace_number.setText(val);
		} else {
			CustomComponents.redForeground(trace_number);
			trace_number.setErrorMessage("Trace number cannot be blank");
		}

		// Runs once after all fields are loaded, so the initial error markings count toward the
		// flag.
		updateDialogValidityFlag();
	}

	/**
	 * Submit modified ACH information
	 */
	@SuppressWarnings("unlikely-arg-type")
	@Override
	protected void submit() {
		try {
			// C1: transaction_code

			if (transaction_code.getSelectedIndex() < 0) {
				DialogHelper.errorMessage("Please select Transaction Code.");
				return;
			}
			Integer transaction_code_val = (Integer) transaction_code.getSelectedItem();

			// The count is parsed before anything is written, so a bad value returns with the
			// record untouched: " 3 " gives 3, while "abc" or "40000" (above Short's 32767 limit)
			// shows the error.
			Short addendaCount = null;
			if (ach_batch.getDetailRecord() instanceof CTXEntryDetail) {
				try {
					addendaCount = Short.valueOf(ctx_addenda_count.getText().trim());
				} catch (NumberFormatException nfe) {
					DialogHelper.errorMessage("Please enter a valid number of addenda records.");
					return;
				}
			}

			// If the record held no code, equals is false and the audit shows 'null' as the old
			// value.
			if (!transaction_code_val.equals(ach_batch.getDetailRecord().getTransactionCode())) {
				AuditService.auditChange("Transaction", "Transaction code changed from '"
						+ ach_batch.getDetailRecord().getTransactionCode() + "' to '" + transaction_code_val + "'");
			}
			// Written on every submit, changed or not.
			ach_batch.getDetailRecord().setTransactionCode(transaction_code_val);

			// C2: receiving_dfi_id //
			String rdfi_val = receiving_dfi_id.getText().trim();
			// The trimmed field text is compared with the stored RDFI as is, and the RDFI is then
			// written whether or not it differed.
			if (!rdfi_val.equals(ach_batch.getDetailRecord().getReceivingDfiIdentification())) {
				AuditService.auditChange("Transaction", "RDFI changed from '"
						+ ach_batch.getDetailRecord().getReceivingDfiIdentification() + "' to '" + rdfi_val + "'");
			}
			ach_batch.getDetailRecord().setReceivingDfiIdentification(rdfi_val);
			
			// C2.A: check_digit
			String check_digit_val = check_digit.getText().trim();
			// An empty or non-numeric value throws here into the outer catch, after the
			// transaction code and RDFI have already been set on the record.
			Short checkDigitAsShort = Short.parseShort(check_digit_val);
			
			if(!checkDigitAsShort.equals(ach_batch.getDetailRecord().getCheckDigit())) {
				AuditService.auditChange("Transaction", "Check digit changed from '"
						+ ach_batch.getDetailRecord().getCheckDigit() + "' to '" + check_digit_val + "'");
			}
			ach_batch.getDetailRecord().setCheckDigit(checkDigitAsShort);

			// C3: dfi_account_number // Row 12
			String dfi_val = dfi_account_number.getText().trim();
			// Values shorter than LengthChecker's maximum are padded with trailing spaces to
			// exactly that length; longer ones pass through unchanged.
			String dfi_val_rightPadded = StringUtils.rightPad(dfi_val, LengthChecker.T_DFI_ACCOUNT_NUMBER.max(),' ');
			if (ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail = ach_batch.getDetailRecord();
				ACHDetailRecordFacade.updateDfiAccountNumber(Optional.of(entryDetail), dfi_val_rightPadded);
			}
			// The audit compares the trimmed value without padding, so the padding alone never
			// produces an audit entry.
			if (!dfi_val.equals(StringUtils.defaultString(dfi_original))) {
				AuditService.auditChange("Transaction", "DFI changed from '" + dfi_original + "' to '" + dfi_val + "'");
			}

			// C4: amount
			String amount_val = amount.getText().trim();
			// A value that fails BigDecimal parsing throws into the outer catch.
			BigDecimal newAmount = new BigDecimal(amount_val);
			BigDecimal oldAmount = ach_batch.getDetailRecord().getAmount();
			// BigDecimal.equals counts scale, so entering "12.5" over a stored 12.50 still writes
			// and audits. Unlike the other fields, the amount is written only when it differs.
			if (!newAmount.equals(oldAmount)) {
				ach_batch.getDetailRecord().setAmount(newAmount);
				AuditService.auditChange("Transaction", "Amount changed from '" + oldAmount + "' to '" + newAmount + "'");
			}
			
			// C5: identification_number 
			String identification_number_str = identification_number.getText().trim();
			if(ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail = ach_batch.getDetailRecord();
				if (!identification_number_str.equals(StringUtils.defaultString(identification_number_original))) {
					AuditService.auditChange("Transaction", "Identification number changed from '" + identification_number_original + "' to '" + identification_number_str + "'");
				}
				// Written on every submit, even when the value matches the loaded one.
				ACHDetailRecordFacade.updateIdentificationNumber(Optional.of(entryDetail), identification_number_str);
			}
			
			// C6: addenda_count 
			EntryDetail entryDetail =  ach_batch.getDetailRecord();
			if(entryDetail instanceof CTXEntryDetail) {
				CTXEntryDetail cTXEntryDetail = (CTXEntryDetail)entryDetail;
				// The count was parsed at the start of submit; non-CTX records skip this step.
				cTXEntryDetail.setNumberOfAddendaRecords(addendaCount);
			}
			
			//  C7: ctx_receiving_company_name
			String receiving_company_name_val = ctx_receiving_company_name.getText().trim();
			Optional<String> individualNameORReceivingCompanyName = ACHDetailRecordFacade
					.getIndividualNameORReceivingCompanyName(Optional.ofNullable(ach_batch.getDetailRecord()));
			if (individualNameORReceivingCompanyName.isPresent()) {
				String iOrRecComp = individualNameORReceivingCompanyName.get();
				if (!iOrRecComp.equals(receiving_company_name_val)) {
					AuditService.auditChange("Transaction",
							"Reciving company name changed from '" + iOrRecComp + "' to '" + receiving_company_name_val + "'");
				}
			}
			if(ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail1 = ach_batch.getDetailRecord();
				// The facade receives the trimmed text on every submit, whether or not an audit
				// entry was made.
				ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.of(entryDetail1), receiving_company_name_val);
			}

			// C8: ctx_reserved (not used)

			// C9: discretionary_data
			// NOTE: COR and PPD transactions refer to this field as "DISCRETIONARY DATA"
			if (ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail1 = ach_batch.getDetailRecord();
				// Compared untrimmed against the loaded text, but written trimmed below.
				String discretionary_val = discretionary_data.getText();
				if (!discretionary_data_original.equals(discretionary_val)) {
					AuditService.auditChange("Transaction", "Discretionary data changed from '"
							+ discretionary_data_original + "' to '" + discretionary_val + "'");
				}
				// A blank value is written only when the field held data before, so clearing the
				// field removes the stored discretionary data.
				if (!discretionary_val.isBlank() || !discretionary_data_original.isBlank()) {
					ACHDetailRecordFacade.updateDiscretionaryData(Optional.of(entryDetail1), discretionary_val.trim());
				}
			}

			// C11: trace_number // Row 27
			String trace_value = trace_number.getText().trim();
			// The stored and new trace numbers are compared as is; the new value is written on the
			// next line either way.
			if (!ach_batch.getDetailRecord().getTraceNumber().equals(trace_value)) {
				AuditService.auditChange("Transaction",
						"Trace number changed from '" + ach_batch.getDetailRecord().getTraceNumber() + "' to '" + trace_value + "'");
			}
			ach_batch.getDetailRecord().setTraceNumber(trace_value);

			// Exit the dialog
			submitAndClose();
		} catch (Exception e) {
			// Any failure above is logged and ends here with a generic message; submitAndClose is
			// never reached, so the dialog stays open.
			log.error("Failed to submit transaction", e);
			// The user sees only this generic text; the cause is in the error log.
			DialogHelper.errorMessage("Failed to submit.");
		}
	}

	@Override
	public ACHBatchDetail getAch_batch() {
		// Returns the batch this dialog edits; submit writes into its detail record.
		return ach_batch;
	}

	@Override
	public void setAch_batch(ACHBatchDetail ach_batch) {
		// Replaces the batch reference only; the widgets keep the values loaded from the previous
		// batch, since initValues runs only from initView.
		this.ach_batch = ach_batch;
	}
}
