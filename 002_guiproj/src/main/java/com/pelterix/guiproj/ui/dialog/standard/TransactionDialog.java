/*
 * Shows a modal Swing form for viewing and editing one ACH entry detail record, the one returned
 * by ACHBatchDetail.getDetailRecord(). The constructor notes whether the SEC code is CTX and calls
 * initView. initView builds a FormLayout with one labelled row per field and registers the
 * editable widgets in the inherited fields collection. It then calls initValues, which copies the
 * record into the widgets and marks missing required values red. submit reads the widgets back,
 * writes each value into the record, partly through ACHDetailRecordFacade, and sends every
 * detected change to AuditService before calling submitAndClose.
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
import com.pelterix.guiproj.delegate.model.SecCodesEnum;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.FontHelper;
import com.pelterix.guiproj.ui.helpers.LengthChecker;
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
 * Holds one widget per record field, plus the original values captured at load time that submit
 * compares against for auditing.
 */
@Slf4j
public class TransactionDialog extends BaseDialog {

	/**
	 * Area label passed to every AuditService.auditChange call made by submit.
	 */
	private static final String FUNCTIONAL_AREA = "Transaction";

	/**
	 * submit writes through getDetailRecord() on this object, so edits land on whatever record
	 * that getter returns.
	 */
	private ACHBatchDetail ach_batch;

	private NachaJTextField record_type_code;
	private JComboBox<Integer> transaction_code;
	private NachaJTextField receiving_dfi_id;
	/**
	 * Added to the form only while ABA validation is active, but initValues sets its text whenever
	 * the stored RDFI is null.
	 */
	JLabel receiving_dfi_id_error_label = CustomComponents.getCustomErrorLabel();

	public NachaJTextField check_digit;
	JLabel c4_check_digit_error_label = CustomComponents.getCustomErrorLabel();

	private NachaJTextField dfi_account_number;
	/**
	 * Trimmed account number as loaded; it stays null when the facade returns nothing, so submit
	 * then always audits a DFI change.
	 */
	private String dfi_original;
	JLabel c5_dfi_account_number_error_label = CustomComponents.getCustomErrorLabel();

	private NachaJTextField amount;
	private NachaJTextField identification_number;
	/**
	 * Null when the record has no identification number; submit compares through
	 * StringUtils.defaultString, so an empty field matches a missing original.
	 */
	private String identification_number_original;

	private NachaJTextField receiving_company_name;

	/* ctx */
	private NachaJTextField ctx_addenda_count;
	private NachaJTextField ctx_receiving_company_name;
	private NachaJTextField ctx_reserved;
	/* ctx end */
	private NachaJTextField discretionary_data;
	/**
	 * Captured from the field after loading, whether or not the record supplied discretionary
	 * data.
	 */
	private String discretionary_data_original;
	private JCheckBox addenda_record_indicator;

	private NachaJTextField trace_number;

	private final Integer[] possible_trasaction_codes = TransactionCodeLookupService.getInstance().getCodeList();

	/**
	 * Choices offered by the transaction code combo box, 1 through 99 inclusive; codes the lookup
	 * service rejects stay selectable and are coloured red by the listener.
	 */
	private final Integer[] numbersFrom1to99 = IntStream.rangeClosed(1, 99).boxed().toArray(Integer[]::new);

	/**
	 * Entry i-1 gets a help button on form row 2*i, so with the non-CTX layout index 2 sits beside
	 * the RDFI on row 6 and index 10 beside the trace number on row 22.
	 */
	private final String[] helps = { "", "", "First 8 digits of the other party's ABA routing number",
			"Last digit of the other party's ABA routing number", "Other party's account number", "",
			"Other party identification information", "Other party company name", "", "",
			"ODFI + Entry Sequence Number" };

	/**
	 * Number of help buttons created; it must not exceed the length of helps (11), or the loop in
	 * initView indexes past the array.
	 */
	private final int TRANSACTION_FIELD_NUM = 11;
	private final int COLUMNS = 16;
	private boolean isCtx = false;
	/**
	 * Form row cursor, advanced by 2 before each field, so fields land on the even "p" rows (2, 4,
	 * 6, ...) and the odd rows stay as spacing.
	 */
	private int rowIndex = 0;

	/**
	 * Only CTX changes the form; any other SEC code gets the standard layout. The dialog is fully
	 * built and populated once the constructor returns.
	 */
	public TransactionDialog(ACHBatchDetail achBatchDetail, SecCodesEnum secCodeEnum) {
		ach_batch = achBatchDetail;
		if (secCodeEnum == SecCodesEnum.CTX) {
			isCtx = true;
		}
		initView();
	}

	/**
	 * Field widgets must exist before initValues runs, and the help buttons and initButtons are
	 * set up first so the validity check at the end of initValues sees a complete form.
	 */
	public void initView() {
		this.dialog = new JDialog(AchGui.achTreeFrame, "Transanction Details");
		this.dialog.setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout());

		this.formPanel = new JPanel();
		FormLayout layout;

		// Column 6 holds the help buttons; column 4 holds the inputs, fixed at 90dlu here but
		// sized to content in the CTX layout.
		if (!isCtx) {
			layout = new FormLayout("15dlu, left:pref, 10dlu, 90dlu, 10dlu, left:pref, 15dlu",
					"15dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 15dlu, p, 15dlu");
		} else {
			// Four extra rows because CTX shows three fields (addenda count, company name,
			// reserved) in place of one company name, pushing the last field from row 22 to row
			// 26.
			layout = new FormLayout("15dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 15dlu",
					"15dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 15dlu, p, 15dlu");
		}

		this.formPanel.setLayout(layout);

		// Record Type Code
		JLabel label = CustomComponents.getCustomLabel("Record Type Code (M)");
		record_type_code = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.T_RECODE_TYPE_CODE.min(),
				LengthChecker.T_RECODE_TYPE_CODE.max(), Optional.ofNullable(null));
		// Display only; submit never writes the record type code back.
		record_type_code.setEditable(false);
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, record_type_code, 1, 1);

		// Transaction Code
		label = CustomComponents.getCustomLabel("Transaction Code (M)");
		transaction_code = new JComboBox<Integer>(numbersFrom1to99);
		transaction_code.setFont(FontHelper.getCustomFont(12.0f));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, transaction_code, 1, 1);

		// Colours the combo box by whether the lookup service accepts the selected code, then
		// recomputes the dialog validity. Selections made by initValues through setSelectedItem
		// also fire this listener.
		transaction_code.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Integer selected = (Integer) transaction_code.getSelectedItem();
				log.trace("Selected transaction_code: " + selected);
				try {
					// The returned data is discarded; the call serves only as a check that throws
					// IllegalArgumentException for an unknown code.
					TransactionCodeLookupService.getInstance().getTransactionCodeData(selected);
					transaction_code.setForeground(ColorHelper.COLOR_NOERROR_FOREGROUND);
					Border border = BorderFactory.createLineBorder(ColorHelper.COLOR_NOERROR_LINE_BORDER, 1);
					transaction_code.setBorder(BorderFactory.createCompoundBorder(border,
							BorderFactory.createEmptyBorder(3, 5, 3, 5)));

				} catch (IllegalArgumentException iae) {
					log.warn(iae.getMessage());
					transaction_code.setForeground(ColorHelper.COLOR_ERROR_FOREGROUND);
					Border border = BorderFactory.createLineBorder(Color.red, 1);
					transaction_code.setBorder(BorderFactory.createCompoundBorder(border,
							BorderFactory.createEmptyBorder(3, 5, 3, 5)));
				}
				updateDialogValidityFlag();
			}
		});

		// Receiving DFI
		label = CustomComponents.getCustomLabel("RDFI (M)");
		if (ABALookup.abaValidationActive) {
			// Row 7 is the spacer row under the RDFI on row 6; rows 9 and 11 below likewise hold
			// the error labels for the check digit and the DFI account number.
			formErrorFieldRow(7, receiving_dfi_id_error_label, 1, 1);
		}
		// Created without validation because the validating listener is attached only after
		// check_digit exists, since that listener also fills the check digit.
		receiving_dfi_id = CustomComponents.getDigitTextFiledNoValidation(COLUMNS);
		rowIndex = rowIndex + 2;

		formRow(rowIndex, label, receiving_dfi_id, 1, 1);

		// check digit
		label = CustomComponents.getCustomLabel("Check Digit (M)");
		formErrorFieldRow(9, c4_check_digit_error_label, 1, 1);
		// Bound to the RDFI field and its own error label; the pattern accepts exactly one digit.
		check_digit = CustomComponents.getCheckDigitTextFiled(this, receiving_dfi_id, c4_check_digit_error_label,
				COLUMNS, LengthChecker.T_CHECK_DIGIT.min(), LengthChecker.T_CHECK_DIGIT.max(),
				Optional.ofNullable("^[0-9]$"));
		rowIndex = rowIndex + 2;

		formRow(rowIndex, label, check_digit, 1, 1);
		// enable the listener for RDFI to perform partial match as we go also
		// computing the check digit and storing it, and check for an exact ABA
		CustomComponents.validationListenerWithPartialABAMatchAndCheckDigit(this, receiving_dfi_id,
				receiving_dfi_id_error_label, check_digit, LengthChecker.T_RDFI.min(), LengthChecker.T_RDFI.max(),
				Optional.ofNullable("^[0-9]*$"));

		// DFI_ACCOUNT_NUMBER
		formErrorFieldRow(11, c5_dfi_account_number_error_label, 1, 1);
		label = CustomComponents.getCustomLabel("DFI Account # (R)");
		dfi_account_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
				LengthChecker.T_DFI_ACCOUNT_NUMBER.min(), LengthChecker.T_DFI_ACCOUNT_NUMBER.max(),
				Optional.ofNullable(null));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, dfi_account_number, 1, 1);

		// Amount
		label = CustomComponents.getCustomLabel("Amount (M)");
		// The pattern allows up to 8 whole digits and at most 2 decimals: "12345678.90" and "1."
		// match, "123.456" does not.
		amount = CustomComponents.getDigitDecimalTextFiled(this, COLUMNS,
				LengthChecker.T_AMOUNT.min(), LengthChecker.T_AMOUNT.max(), Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, amount, 1, 1);

		// Identification #
		label = CustomComponents.getCustomLabel("Identification # (O)");
		identification_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
				LengthChecker.T_IDENTIFICATION_NUMBER.min(), LengthChecker.T_IDENTIFICATION_NUMBER.max(),
				Optional.ofNullable(".*"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, identification_number, 1, 1);

		// Receiving company name
		if (isCtx) {
			label = CustomComponents.getCustomLabel("# of Addenda Records (M)");
			ctx_addenda_count = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
					LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.min(), LengthChecker.T_CTX_ADDENDA_RECORD_COUNT.max(),
					Optional.ofNullable(".*"));
			rowIndex = rowIndex + 2;
			formRow(rowIndex, label, ctx_addenda_count, 1, 1);
			// receiving company name
			label = CustomComponents.getCustomLabel("Receiving Company Name (R)");
			ctx_receiving_company_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
					LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.min(), LengthChecker.T_CTX_RECEIVING_COMPANY_NAME.max(),
					Optional.ofNullable(".*"));
			rowIndex = rowIndex + 2;
			formRow(rowIndex, label, ctx_receiving_company_name, 1, 1);
			// reserved
			label = CustomComponents.getCustomLabel("Reserved (N/A)");
			// Fixed two-digit width and read-only; neither initValues nor submit touches this
			// field.
			ctx_reserved = CustomComponents.getDigitTextField(this, COLUMNS, 2, 2,
					Optional.ofNullable(null));
			ctx_reserved.setEditable(false);
			rowIndex = rowIndex + 2;
			formRow(rowIndex, label, ctx_reserved, 1, 1);
		} else {
			label = CustomComponents.getCustomLabel("Receiving Company Name (R)");
			receiving_company_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
					LengthChecker.T_RECEVING_COMPANY_NAME.min(), LengthChecker.T_RECEVING_COMPANY_NAME.max(),
					Optional.ofNullable(".*"));
			rowIndex = rowIndex + 2;
			formRow(rowIndex, label, receiving_company_name, 1, 1);
		}

		// Discretionary Data
		label = CustomComponents.getCustomLabel("Discretionary Data (O)");
		discretionary_data = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
				LengthChecker.T_DISCRETIONARY_DATA.min(), LengthChecker.T_DISCRETIONARY_DATA.max(),
				Optional.ofNullable(null));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, discretionary_data, 1, 1);

		// Addenda Record Indicator
		label = CustomComponents.getCustomLabel("Addenda Record Indicator (M)");
		addenda_record_indicator = new JCheckBox();
		addenda_record_indicator.putClientProperty("JComponent.sizeVariant", "large");
		// Disabled because the indicator is display only; submit does not write it back.
		addenda_record_indicator.setEnabled(false);
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, addenda_record_indicator, 1, 1);

		// Trace Number
		label = CustomComponents.getCustomLabel("Trace Number (M)");
		trace_number = CustomComponents.getDigitTextField(this, COLUMNS,
				LengthChecker.T_TRACE_NUMBER.min(), LengthChecker.T_TRACE_NUMBER.max(),
				Optional.ofNullable("^0?[0-9]*$"));
		rowIndex = rowIndex + 2;
		formRow(rowIndex, label, trace_number, 1, 1);

		// The record type code is left out of this collection; it is never edited.
		this.fields.add(receiving_dfi_id);
		this.fields.add(check_digit);
		this.fields.add(dfi_account_number);
		this.fields.add(amount);
		this.fields.add(identification_number);
		this.fields.add(discretionary_data);
		this.fields.add(addenda_record_indicator);
		this.fields.add(trace_number);
		this.fields.add(transaction_code);
		if (isCtx) {
			this.fields.add(ctx_addenda_count);
			this.fields.add(ctx_receiving_company_name);
			this.fields.add(ctx_reserved);
		} else {
			this.fields.add(receiving_company_name);
		}
		initButtons();
		for (int i = 1; i <= TRANSACTION_FIELD_NUM; i++) {
			DialogHelper.initHelpBtn(this.formPanel, 6, 2 * i, helps[i - 1]);
		}
		mainPanel.add(this.formPanel);

		// Runs last so that updateDialogValidityFlag at its end sees every widget and button.
		initValues();

		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		dialog.setModal(true);
	}

	/**
	 * getDetailRecord() must not be null, because the first step dereferences it. For a required
	 * value that is absent, the step marks the field red and sets its error message; some steps
	 * also set an error label.
	 */
	private void initValues() {
		// record type code
		if (ach_batch.getDetailRecord().getRecordTypeCode() != null) {
			String val = ach_batch.getDetailRecord().getRecordTypeCode().trim();
			record_type_code.setText(val);
		}
		// transaction code
		if (ach_batch.getDetailRecord().getTransactionCode() != null) {
			Integer code = ach_batch.getDetailRecord().getTransactionCode();
			transaction_code.setSelectedItem(code);
		} else {
			// Leaves no selection; submit refuses to continue until a code is picked.
			transaction_code.setSelectedIndex(-1);
		}

		// RDFI
		if (ach_batch.getDetailRecord().getReceivingDfiIdentification() != null) {
			String val = ach_batch.getDetailRecord().getReceivingDfiIdentification().trim();
			receiving_dfi_id.setText(val);
		} else {
			CustomComponents.redForeground(receiving_dfi_id);
			receiving_dfi_id.setErrorMessage("RDFI cannot be blank");
			receiving_dfi_id_error_label.setText("Cannot be blank");
		}
		// Check Digit
		if (ach_batch.getDetailRecord().getCheckDigit() != null) {
			String val = ach_batch.getDetailRecord().getCheckDigit().toString();
			check_digit.setText(val);
		} else {
			CustomComponents.redForeground(check_digit);
			check_digit.setErrorMessage("Check digit cannot be blank");
			c4_check_digit_error_label.setText("Cannot be blank");
		}
		// DFI account number
		if (ach_batch.getDetailRecord() != null) {
			EntryDetail entryDetail = ach_batch.getDetailRecord();
			// dfi_original is set only when the facade finds a number.
			Optional<String> dfi = ACHDetailRecordFacade.getDfiAccountNumber(Optional.ofNullable(entryDetail));
			if (dfi.isPresent()) {
				String str = dfi.get();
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

		// AMOUNT
		if (ach_batch.getDetailRecord().getAmount() != null) {
			String val = ach_batch.getDetailRecord().getAmount().toString().trim();
			amount.setText(val);
		} else {
			CustomComponents.redForeground(amount);
			// Unlike the RDFI and the check digit, a missing amount gets no error label text.
			amount.setErrorMessage("Amount cannot be blank");
		}
		// identification number
		Optional<String> idNumber = ACHDetailRecordFacade
				.getIdentificationNumber(Optional.of(ach_batch.getDetailRecord()));

		if (idNumber.isPresent()) {
			identification_number.setText(idNumber.get());
			// Taken from the field after setText, so the original matches what the user first
			// sees.
			identification_number_original = identification_number.getText();
		}

		// Receiving company name
		if (isCtx) {

			EntryDetail entryDetail = ach_batch.getDetailRecord();
			if (entryDetail != null) {
				// The count is filled only for CTXEntryDetail records; any other record type
				// leaves the field empty without marking it red.
				if (entryDetail instanceof CTXEntryDetail) {
					CTXEntryDetail cTXEntryDetail = (CTXEntryDetail) entryDetail;
					Short numberOfAddendaRecords = cTXEntryDetail.getNumberOfAddendaRecords();
					if (numberOfAddendaRecords != null) {
						ctx_addenda_count.setText(numberOfAddendaRecords.toString());
					}
				}

			} else {
				CustomComponents.redForeground(ctx_addenda_count);
				ctx_addenda_count.setErrorMessage("Addenda count cannot be empty");
			}

			Optional<String> receivingCompanyName = ACHDetailRecordFacade
					.getIndividualNameORReceivingCompanyName(Optional.ofNullable(ach_batch.getDetailRecord()));
			if (receivingCompanyName.isPresent()) {
				ctx_receiving_company_name.setText(receivingCompanyName.get().trim());
			} else {
				CustomComponents.redForeground(ctx_receiving_company_name);
				ctx_receiving_company_name.setErrorMessage("Receiving company cannot be blank");
			}

		} else {
			Optional<String> receivingCompanyName = ACHDetailRecordFacade
					.getIndividualNameORReceivingCompanyName(Optional.ofNullable(ach_batch.getDetailRecord()));
			if (receivingCompanyName.isPresent()) {
				receiving_company_name.setText(receivingCompanyName.get().trim());
			} else {
				CustomComponents.redForeground(receiving_company_name);
				receiving_company_name.setErrorMessage("Receiving company cannot be blank");
			}
		}

		// Discretionary Data
		if (ach_batch.getDetailRecord() != null) {
			EntryDetail entryDetail = ach_batch.getDetailRecord();
			// Only PPD and COR records carry discretionary data here; for other types the field
			// stays empty.
			if (entryDetail instanceof PPDEntryDetail) {
				PPDEntryDetail ppdEntryDetail = (PPDEntryDetail) entryDetail;
				if (ppdEntryDetail.getDiscretionaryData() != null) {
					String val = ppdEntryDetail.getDiscretionaryData().trim();
					discretionary_data.setText(val);
				}
			} else if (entryDetail instanceof COREntryDetail) {
				COREntryDetail corEntryDetail = (COREntryDetail) entryDetail;
				if (corEntryDetail.getDiscretionaryData() != null) {
					String val = corEntryDetail.getDiscretionaryData().trim();
					discretionary_data.setText(val);
				}
			}
		}
		discretionary_data_original = discretionary_data.getText();

		// Addenda Record Indicator
		if (ach_batch.getDetailRecord().getAddendaRecordIndicator() != null) {
			short indicator = ach_batch.getDetailRecord().getAddendaRecordIndicator();
			// Only the value 1 checks the box; any other value, or null, leaves it unchecked.
			if (indicator == 1) {
				addenda_record_indicator.setSelected(true);
			} else {
				addenda_record_indicator.setSelected(false);
			}
		} else {
			addenda_record_indicator.setSelected(false);
		}

		// Trace Number
		if (ach_batch.getDetailRecord().getTraceNumber() != null) {
			String val = String.valueOf(ach_batch.getDetailRecord().getTraceNumber()).trim();
			trace_number.setText(val);
		} else {
			CustomComponents.redForeground(trace_number);
			trace_number.setErrorMessage("Trace number cannot be blank");
		}
		// Recomputes validity after the red markings above, so a record with missing values loads
		// in an invalid state.
		updateDialogValidityFlag();
	}

	@Override
	protected void submit() {
		try {
			if (transaction_code.getSelectedIndex() < 0) {
				DialogHelper.errorMessage("Please select Transaction Code.");
				return;
			}
			// Parsed before any write, so a non-numeric count leaves the record untouched.
			Short addendaCount = isCtx ? Short.valueOf(ctx_addenda_count.getText().trim()) : null;
			Integer transaction_code_val = (Integer) transaction_code.getSelectedItem();
			// A null stored code counts as a change and is audited.
			if (!transaction_code_val.equals(ach_batch.getDetailRecord().getTransactionCode())) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Transaction code changed from '"
						+ ach_batch.getDetailRecord().getTransactionCode() + "' to '" + transaction_code_val + "'");
			}
			ach_batch.getDetailRecord().setTransactionCode(transaction_code_val);

			String rdfi_val = receiving_dfi_id.getText().trim();
			if (!ach_batch.getDetailRecord().getReceivingDfiIdentification().equals(rdfi_val)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "RDFI changed from '"
						+ ach_batch.getDetailRecord().getReceivingDfiIdentification() + "' to '" + rdfi_val + "'");
			}
			ach_batch.getDetailRecord().setReceivingDfiIdentification(rdfi_val);

			String check_digit_val = check_digit.getText().trim();
			// NumberFormatException on empty or non-numeric text; the transaction code and RDFI
			// have been written by this point.
			Short checkDigitAsShort = Short.parseShort(check_digit_val);
			if (!checkDigitAsShort.equals(ach_batch.getDetailRecord().getCheckDigit())) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Check digit changed from '"
						+ ach_batch.getDetailRecord().getCheckDigit() + "' to '" + check_digit_val + "'");
			}
			ach_batch.getDetailRecord().setCheckDigit(checkDigitAsShort);

			String dfi_val = dfi_account_number.getText().trim();
			// Pads with spaces to the account number's maximum length; a value already that long
			// is unchanged. The audit below compares the unpadded text.
			String dfi_val_rightPadded = StringUtils.rightPad(dfi_val,
					LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), ' ');

			if (ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail = ach_batch.getDetailRecord();
				ACHDetailRecordFacade.updateDfiAccountNumber(Optional.of(entryDetail), dfi_val_rightPadded);
			}
			if (!dfi_val.equals(dfi_original)) {
				AuditService.auditChange(FUNCTIONAL_AREA,
						"DFI changed from '" + dfi_original + "' to '" + dfi_val + "'");
			}

			String amount_val = amount.getText().trim();

			// BigDecimal.equals also compares scale, so "10.5" against a stored 10.50 counts as a
			// change and is written and audited.
			BigDecimal newAmount = new BigDecimal(amount_val);
			BigDecimal oldAmount = ach_batch.getDetailRecord().getAmount();
			if (!oldAmount.equals(newAmount)) {
				ach_batch.getDetailRecord().setAmount(newAmount);
				AuditService.auditChange(FUNCTIONAL_AREA,
						"Amount changed from '" + oldAmount + "' to '" + newAmount + "'");
			}

			String identification_number_str = identification_number.getText().trim();

			// update identification number
			if (ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail = ach_batch.getDetailRecord();
				// An empty field compared with a missing original (null) counts as no change.
				if (!identification_number_str.equals(StringUtils.defaultString(identification_number_original))) {
					AuditService.auditChange(FUNCTIONAL_AREA,
							"Identification number changed from '" + identification_number_original + "' to '"
									+ identification_number_str + "'");
				}

				// Written on every submit, changed or not.
				ACHDetailRecordFacade.updateIdentificationNumber(Optional.of(entryDetail),
						identification_number_str);
			}

			if (isCtx) {
				String addendaCountValue = ctx_addenda_count.getText().trim();
				EntryDetail entryDetail = ach_batch.getDetailRecord();
				// The parsed count is stored only when the record really is a CTXEntryDetail.
				if (entryDetail instanceof CTXEntryDetail) {
					CTXEntryDetail cTXEntryDetail = (CTXEntryDetail) entryDetail;
					// Parsed at the start of submit, because the field accepts any text.
					cTXEntryDetail.setNumberOfAddendaRecords(addendaCount);
				}
			}

			// idividual name or receiving company name
			String receiving_company_name_val;
			if (isCtx) {
				receiving_company_name_val = ctx_receiving_company_name.getText().trim();
			} else {
				receiving_company_name_val = receiving_company_name.getText().trim();
			}

			// Reads the current name before the update so the audit can show the old value; when
			// the record has none, no audit entry is made, but the new name is still written.
			Optional<String> individualNameORReceivingCompanyName = ACHDetailRecordFacade
					.getIndividualNameORReceivingCompanyName(Optional.ofNullable(ach_batch.getDetailRecord()));
			if (individualNameORReceivingCompanyName.isPresent()) {
				if (!individualNameORReceivingCompanyName.get().trim().equals(receiving_company_name_val)) {
					AuditService.auditChange(FUNCTIONAL_AREA,
							"Reciving company name changed from '" + individualNameORReceivingCompanyName.get()
									+ "' to '" + receiving_company_name_val + "'");
				}
			}

			if (ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail = ach_batch.getDetailRecord();
				ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.of(entryDetail),
						receiving_company_name_val);
			}

			// discretionary data
			if (ach_batch.getDetailRecord() != null) {
				EntryDetail entryDetail = ach_batch.getDetailRecord();
				String discretionary_val = discretionary_data.getText();
				// A blank field is neither audited nor written, so clearing it keeps the old
				// discretionary data. The comparison uses the untrimmed text but the write is
				// trimmed, so added spaces alone are still audited.
				if (!discretionary_val.isBlank() && !discretionary_data_original.equals(discretionary_val)) {
					AuditService.auditChange(FUNCTIONAL_AREA, "Discretionary data changed from '"
							+ discretionary_data_original + "' to '" + discretionary_val + "'");
				}
				if (!discretionary_val.isBlank()) {
					ACHDetailRecordFacade.updateDiscretionaryData(Optional.of(entryDetail),
							discretionary_val.trim());
				}
			}

			String trace_value = trace_number.getText().trim();
			// trace number
			if (!ach_batch.getDetailRecord().getTraceNumber().equals(trace_value)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Trace number changed from '"
						+ ach_batch.getDetailRecord().getTraceNumber() + "' to '" + trace_value + "'");
			}
			// Stored as the trimmed text; the pattern on the field allows only digits.
			ach_batch.getDetailRecord().setTraceNumber(trace_value);

			// Reached only when every step above finished without throwing.
			submitAndClose();
		} catch (Exception e) {
			// Any failure ends up here; the record keeps whatever was written before it.
			log.error("Failed to submit", e);
			DialogHelper.errorMessage("Failed to submit.");
		}
	}

	public ACHBatchDetail getAch_batch() {
		return ach_batch;
	}

	/**
	 * Replacing the batch does not reload the widgets; a later submit writes the current widget
	 * values into the new batch's record.
	 */
	public void setAch_batch(ACHBatchDetail ach_batch) {
		this.ach_batch = ach_batch;
	}

}
