/*
 * Edits one BatchControl record in a form dialog. The constructor keeps the record and builds the
 * form, and initValues then copies the record's current values into the widgets. submit later
 * parses the fields and writes the results back into the same record. It audits changes to the
 * service class, company identification and originating DFI, then closes through submitAndClose.
 * The widgets, together with the inherited dialog, formPanel and fields members, are the state
 * shared between building and submitting.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.domain.BatchControl;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.model.ServiceClassCodes;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.FontHelper;
import com.pelterix.guiproj.ui.helpers.LengthChecker;
import com.pelterix.guiproj.util.logback.AuditService;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BatchControlDialog extends BaseDialog {
	private static final String FUNCTIONAL_AREA = "Batch Control";
	
	/**
	 * The record being edited; submit writes straight into this same object.
	 */
	private BatchControl batchControl;
	private NachaJTextField record_type_code;
	/**
	 * Wildcard-typed, so submit casts getSelectedItem to String; the items come from
	 * possible_service_class_code.
	 */
	private JComboBox<?> service_class_code;
	private NachaJTextField transAddendaCount;
	private NachaJTextField entryHash;
	private NachaJTextField totalDebit;
	private NachaJTextField totalCredit;
	private NachaJTextField company_identification;
	private NachaJTextField originating_dfi_id;
	private NachaJTextField batch_number;
	
	private final String[] possible_service_class_code = ServiceClassCodes.getServiceClassCodesArray();
	
	/**
	 * Help texts in form-row order: entry i-1 goes to the help button on layout row 2*i, so the
	 * array length must stay equal to BATCH_FEILD_NUM. The first six entries are empty.
	 */
	private final String[] helps = {
		"",
		"",
		"",
        "",
        "",
        "",
        "1 + Federal Origin ID",
        "First 8 digits of our ABA number",
        "Start with 00000001 and increment by 1 for each batch."
        };
	
	private final int BATCH_FEILD_NUM = 9;
	private final int COLUMNS = 15;

	public BatchControlDialog(BatchControl batchControl) {
		this.batchControl = batchControl;
		initView();
	}

	private void initView() {
		dialog = new JDialog(AchGui.achTreeFrame, FUNCTIONAL_AREA);
		dialog.setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout());

		formPanel = new JPanel();
		// Column 2 holds labels, column 4 the inputs and column 6 the help buttons. Content rows
		// are the even rows 2 to 18, with spare p rows 20, 22 and 24. The odd rows are spacers,
		// and row 17 is the 10dlu gap directly under the Originating DFI row.
		FormLayout layout = new FormLayout(
				"15dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 15dlu",
				"15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 8dlu, p, 10dlu, p, 15dlu, p, 15dlu");
		formPanel.setLayout(layout);
		
		JLabel label1 = CustomComponents.getCustomLabel("Record Type Code");
		record_type_code = CustomComponents.getDigitTextField(
				this,
				COLUMNS,
				LengthChecker.B_RECODE_TYPE_CODE.min(),
				LengthChecker.B_RECODE_TYPE_CODE.max(),
				Optional.ofNullable(null));
		// submit never reads this field, so the record type code cannot be changed through this
		// dialog.
		record_type_code.setEditable(false);
		formRow(2, label1, record_type_code, 1, 1);
		
		JLabel label2 = CustomComponents.getCustomLabel("Service Class Code");
		service_class_code = new JComboBox<>(possible_service_class_code);
		service_class_code.setFont(FontHelper.getCustomFont(12f));
		formRow(4, label2, service_class_code, 1, 1);
	    
		JLabel label3 = CustomComponents.getCustomLabel("Trans/Addenda Count");
		transAddendaCount = CustomComponents.getDigitTextField(
				this,
				COLUMNS,
				LengthChecker.B_COMPANY_NAME.min(),
				LengthChecker.B_COMPANY_NAME.max(),
				Optional.ofNullable(null));
		formRow(6, label3, transAddendaCount, 1, 1);

		JLabel label4 = CustomComponents.getCustomLabel("Hash Entry");
		entryHash = CustomComponents.getAlphabetaNumericTextFiled(
				this,
				COLUMNS,
				LengthChecker.BC_ENTRY_HASH.min(),
				LengthChecker.BC_ENTRY_HASH.max(),
				Optional.ofNullable(null));		
		formRow(8, label4, entryHash, 1, 1);

		JLabel label5 = CustomComponents.getCustomLabel("Total Debits");
		// The pattern allows one to eight whole digits and an optional point with up to two
		// decimals; for example, 12345678.90 and 100. match, while 123.456 and .50 do not.
		totalDebit = CustomComponents.getDigitTextField(
				this,
				COLUMNS,
				LengthChecker.BC_TOTAL_DEBIT.min(),
				LengthChecker.BC_TOTAL_DEBIT.max(),
				Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
		formRow(10, label5, totalDebit, 1, 1);

		JLabel label6 = CustomComponents.getCustomLabel("Total Credits");
		totalCredit = CustomComponents.getDigitTextField(
				this,
				COLUMNS,
				LengthChecker.BC_TOTAL_CREDIT.min(),
				LengthChecker.BC_TOTAL_CREDIT.max(),
				Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
		formRow(12, label6, totalCredit, 1, 1);	
		
		JLabel label7 = CustomComponents.getCustomLabel("Company Identification");
		company_identification = CustomComponents.getAlphabetaNumericTextFiled(
				this,
				COLUMNS,
				LengthChecker.BC_COMPANY_IDENTIFICATION.min(),
				LengthChecker.BC_COMPANY_IDENTIFICATION.max(),
				Optional.ofNullable(null));
		formRow(14, label7, company_identification, 1, 1);

		JLabel originating_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
		// The error row is laid out only while ABA validation is active, but the label is created
		// and handed to the DFI field either way.
		if (ABALookup.abaValidationActive) {
			formErrorFieldRow(17, originating_dfi_id_error_label, 1, 1);			
		}
		
		JLabel label8 = CustomComponents.getCustomLabel("Originating DFI");	
		originating_dfi_id = CustomComponents.getDigitTextFiledWithPartialABAMatch(
				this,
				originating_dfi_id_error_label,
				COLUMNS,
				LengthChecker.BC_ORIGINATING_DFI_ID.min(),
				LengthChecker.BC_ORIGINATING_DFI_ID.max(),
				Optional.ofNullable(null));
		formRow(16, label8, originating_dfi_id, 1, 1);
		
		JLabel label9 = CustomComponents.getCustomLabel("Batch Number");
		// This pattern also matches the empty string, which submit treats as keeping the stored
		// batch number.
		batch_number = CustomComponents.getDigitTextField(
				this,
				COLUMNS,
				LengthChecker.BC_BATCH_NUMBER.min(),
				LengthChecker.BC_BATCH_NUMBER.max(),
				Optional.ofNullable("^[0-9]*$"));		
		formRow(18, label9, batch_number, 1, 1);			

		// Only these seven text fields are registered in the inherited fields list; the read-only
		// record type code and the service class combo are left out.
		fields.add(transAddendaCount);
		fields.add(entryHash);
		fields.add(totalDebit);
		fields.add(totalCredit);
		fields.add(company_identification);
    	fields.add(originating_dfi_id);
		fields.add(batch_number);
		
		initButtons();

		// With BATCH_FEILD_NUM at 9, this places one help button in column 6 on each of rows 2, 4,
		// and so on up to 18, beside each input.
		for (int i = 1; i<=BATCH_FEILD_NUM; i++) {
			DialogHelper.initHelpBtn(formPanel, 6, 2 * i , helps[i-1]);
		}

		mainPanel.add(formPanel);
		initValues();
		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		dialog.setModal(true);
	}
	
	/**
	 * Copies the record into the widgets and skips null values, so their fields stay empty. String
	 * values are trimmed for display, so a stored value with padding, such as '1234567890 ' for
	 * the company identification, no longer equals the text at submit. submit then writes an audit
	 * entry and stores the trimmed value.
	 */
	private void initValues() {
		if (batchControl.getRecordTypeCode() != null) {
			String val = batchControl.getRecordTypeCode().trim();
			record_type_code.setText(val);
		}

		if (batchControl.getServiceClassCode() != null) {
			String codeAsString = batchControl.getServiceClassCode();
			// On an uneditable JComboBox, a code that is not in the list leaves the selection
			// unchanged, which after construction is the first item.
			service_class_code.setSelectedItem(codeAsString);
		} else {
			// Index -1 clears the selection, so getSelectedItem returns null in submit and a null
			// code is written back unless the user picks one.
			service_class_code.setSelectedIndex(-1);
		}

		Integer transAddendaCountValue = batchControl.getEntryAddendaCount();
		if (transAddendaCountValue != null) {
			transAddendaCount.setText(transAddendaCountValue.toString());
		}

		BigInteger entryHashValue = batchControl.getEntryHash();
		if (entryHashValue != null) {
			entryHash.setText(entryHashValue.toString());
		}

		BigDecimal totalDebitsValue = batchControl.getTotalDebits();
		if (totalDebitsValue != null) {
			totalDebit.setText(totalDebitsValue.toString());
		}

		BigDecimal totalCreditsValue = batchControl.getTotalCredits();
		if (totalCreditsValue != null) {
			totalCredit.setText(totalCreditsValue.toString());
		}

		if (batchControl.getCompanyIdentification() != null) {
			String val = batchControl.getCompanyIdentification().trim();
			company_identification.setText(val);
		}

		if (batchControl.getOriginatingDfiIdentification() != null) {
			String val = batchControl.getOriginatingDfiIdentification().trim();
			originating_dfi_id.setText(val);
		}
		
		if (batchControl.getBatchNumber() != null) {
			String val = String.valueOf(batchControl.getBatchNumber()).trim();
			batch_number.setText(val);
		} else {
			// Set to zero length string, workaround
			batch_number.setText(" ");			
			batch_number.setText("");
		}
	}

	/**
	 * Copies the field values into the batch control, auditing changed values, and closes the dialog.
	 * Any failure is logged and reported to the user.
	 */
	@Override
	protected void submit() {
		// Every number is parsed before the first setter, so an exception leaves the record as it
		// was. The dialog then stays open because submitAndClose is not reached.
		try {
			String service_class_code_val = (String) service_class_code.getSelectedItem();
			String entryAddendaCountVal = transAddendaCount.getText().trim();
			// Unlike the hash and batch number, an empty count, debit or credit is not tolerated:
			// parseInt and the BigDecimal constructor throw on an empty string, which lands in the
			// catch.
			int entryAddendaCount = Integer.parseInt(entryAddendaCountVal);
			String entryHash_val = entryHash.getText().trim();
			// An empty hash becomes null, and the setter below is skipped, so the record keeps its
			// previous hash.
			BigInteger entryHashValue = entryHash_val.isEmpty() ? null : new BigInteger(entryHash_val);
			String totalDebit_val = totalDebit.getText().trim();
			BigDecimal totalDebits = new BigDecimal(totalDebit_val);
			String totalCredit_val = totalCredit.getText().trim();
			BigDecimal totalCredits = new BigDecimal(totalCredit_val);
			String batch_number_val = batch_number.getText().trim();
			Integer batchNumber = batch_number_val.isEmpty() ? null : Integer.parseInt(batch_number_val);

			// Objects.equals treats two nulls as equal, so a record with no code and an empty
			// combo produce no audit entry.
			if (!Objects.equals(batchControl.getServiceClassCode(), service_class_code_val)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Service class code changed from '" + batchControl.getServiceClassCode() + "' to '" + service_class_code_val + "'");
			}
			batchControl.setServiceClassCode(service_class_code_val);

			// The numeric values are written without any audit entry, unlike the three text
			// values.
			batchControl.setEntryAddendaCount(entryAddendaCount);

			if (!entryHash_val.isEmpty()) {
				batchControl.setEntryHash(entryHashValue);
			}
			
			batchControl.setTotalDebits(totalDebits);

			batchControl.setTotalCredits(totalCredits);
			
			String company_identification_description_val = company_identification.getText().trim();
			if (!Objects.equals(batchControl.getCompanyIdentification(), company_identification_description_val)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Company Identification changed from '" + batchControl.getCompanyIdentification() + "' to '" + company_identification_description_val + "'");
			}
			batchControl.setCompanyIdentification(company_identification_description_val);
			
			String originating_dfi_id_val = originating_dfi_id.getText().trim();
			if (!Objects.equals(batchControl.getOriginatingDfiIdentification(), originating_dfi_id_val)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Originating DFI changed from '" + batchControl.getOriginatingDfiIdentification() + "' to '" + originating_dfi_id_val + "'");
			}
			// An empty DFI leaves the stored value in place rather than clearing it.
			if (!originating_dfi_id_val.isEmpty()) {
				batchControl.setOriginatingDfiIdentification(originating_dfi_id_val);
			}

			// An empty batch number likewise keeps the stored value; batchNumber is null only in
			// that case.
			if (!batch_number_val.isEmpty()) {
				batchControl.setBatchNumber(batchNumber);
			}

			submitAndClose();
		} catch (Exception e) {
			// Neither the log line nor the message carries the exception details.
			log.error("Failed to submit Batch Control dialog.");
			DialogHelper.errorMessage("Failed to submit");
		}
	}

}
