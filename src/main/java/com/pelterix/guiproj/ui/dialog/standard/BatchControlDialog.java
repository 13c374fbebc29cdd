/*
 * Shows the fields of one BatchControl record in a modal Swing dialog and writes the edited values
 * back into that same object. The constructor keeps the record and calls initView. initView builds
 * one labelled input per form row, puts seven of the inputs into the inherited fields list, and
 * adds the buttons and per-row help buttons. It then calls initValues to fill the inputs from the
 * record. submit parses the inputs, updates the record, and logs audit entries for three of the
 * values before calling submitAndClose. The record type code is only displayed and is never
 * written back.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.domain.BatchControl;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.delegate.model.ServiceClassCodes;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.FontHelper;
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

/**
 * The batch control dialog.
 */
@Slf4j
public class BatchControlDialog extends BaseDialog {

  /**
   * Functional area.
   */
  private static final String FUNCTIONAL_AREA = "Batch Control";

  /**
   * Object to which changes will be pushed back.
   */
  private BatchControl batchControl;

  /**
   * Form fields.
   */
  private NachaJTextField record_type_code;

  /**
   * Holds the service class code strings, and submit casts its selection straight to String.
   */
  private JComboBox<?> service_class_code;

  private NachaJTextField transAddendaCount;

  /**
   * If this field is left blank, submit leaves the record's entry hash as it was.
   */
  private NachaJTextField entryHash;

  private NachaJTextField totalDebit;

  private NachaJTextField totalCredit;

  private NachaJTextField company_identification;

  private NachaJTextField originating_dfi_id;

  private NachaJTextField batch_number;

  /**
   * Possible service class codes.
   */
  private final String[] possible_service_class_code = ServiceClassCodes.getServiceClassCodesArray();

  /**
   * Field help text.
   */
  private final String[] helps = {"", "", "", "", "", "", "1 + Federal Origin ID",
      "First 8 digits of our ABA number", "Start with 00000001 and increment by 1 for each batch."};

  /**
   * Num fields.
   */
  private final int BATCH_FEILD_NUM = 9;

  /**
   * Columns.
   */
  private final int COLUMNS = 15;

  /**
   * The dialog is fully built and filled once this returns. The same batchControl reference is
   * later changed in place by submit.
   */
  public BatchControlDialog(BatchControl batchControl) {
    this.batchControl = batchControl;
    initView();
  }

  /**
   * Initialize the view.
   */
  private void initView() {
    // The dialog is owned by and centred on AchGui.achTreeFrame, and its title is the functional
    // area text.
    dialog = new JDialog(AchGui.achTreeFrame, FUNCTIONAL_AREA);

    dialog.setLayout(new BorderLayout());

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new FlowLayout());

    formPanel = new JPanel();
    // Column 2 holds labels, column 4 holds inputs and column 6 holds right-aligned help buttons.
    // Rows sized p fall on the even indices 2 to 24, with fixed gap rows between them, and the
    // form uses rows 2 to 18.
    final FormLayout layout = new FormLayout(
        "15dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 15dlu",
        "15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 8dlu, p, 10dlu, p, 15dlu, p, 15dlu");
    formPanel.setLayout(layout);

    JLabel label1 = CustomComponents.getCustomLabel("Record Type Code");
    record_type_code = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.B_RECODE_TYPE_CODE.min(), LengthChecker.B_RECODE_TYPE_CODE.max(),
        Optional.ofNullable(null));
    // This field is read-only, is left out of fields, and is never read by submit.
    record_type_code.setEditable(false);
    formRow(2, label1, record_type_code, 1, 1);

    JLabel label2 = CustomComponents.getCustomLabel("Service Class Code");
    // initValues selects an entry by matching the stored code string against these items.
    service_class_code = new JComboBox<>(possible_service_class_code);
    service_class_code.setFont(FontHelper.getCustomFont(12f));
    formRow(4, label2, service_class_code, 1, 1);

    JLabel label3 = CustomComponents.getCustomLabel("Trans/Addenda Count");
    transAddendaCount = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.B_COMPANY_NAME.min(), LengthChecker.B_COMPANY_NAME.max(),
        Optional.ofNullable(null));
    formRow(6, label3, transAddendaCount, 1, 1);

    JLabel label4 = CustomComponents.getCustomLabel("Hash Entry");
    entryHash = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        LengthChecker.BC_ENTRY_HASH.min(), LengthChecker.BC_ENTRY_HASH.max(),
        Optional.ofNullable(null));
    formRow(8, label4, entryHash, 1, 1);

    JLabel label5 = CustomComponents.getCustomLabel("Total Debits");
    // The pattern accepts one to eight digits with an optional point and up to two decimals. For
    // example, "1234.5" and "12." match, while "123456789" and ".5" do not.
    totalDebit = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.BC_TOTAL_DEBIT.min(), LengthChecker.BC_TOTAL_DEBIT.max(),
        Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
    formRow(10, label5, totalDebit, 1, 1);

    JLabel label6 = CustomComponents.getCustomLabel("Total Credits");
    totalCredit = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.BC_TOTAL_CREDIT.min(), LengthChecker.BC_TOTAL_CREDIT.max(),
        Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
    formRow(12, label6, totalCredit, 1, 1);

    JLabel label7 = CustomComponents.getCustomLabel("Company Identification");
    company_identification = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        LengthChecker.BC_COMPANY_IDENTIFICATION.min(), LengthChecker.BC_COMPANY_IDENTIFICATION.max(),
        Optional.ofNullable(null));
    formRow(14, label7, company_identification, 1, 1);

    JLabel originating_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
    // The error label goes into row 17, which is the 10dlu gap row between Originating DFI (16)
    // and Batch Number (18). It is only placed when ABA validation is active, but it is always
    // created and handed to the DFI field.
    if (ABALookup.abaValidationActive)
      formErrorFieldRow(17, originating_dfi_id_error_label, 1, 1);

    JLabel label8 = CustomComponents.getCustomLabel("Originating DFI");
    originating_dfi_id = CustomComponents.getDigitTextFiledWithPartialABAMatch(this,
        originating_dfi_id_error_label, COLUMNS, LengthChecker.BC_ORIGINATING_DFI_ID.min(),
        LengthChecker.BC_ORIGINATING_DFI_ID.max(), Optional.ofNullable(null));
    formRow(16, label8, originating_dfi_id, 1, 1);

    JLabel label9 = CustomComponents.getCustomLabel("Batch Number");
    // Because of the star, an empty string also matches the pattern. submit treats empty batch
    // number text as "keep the current value".
    batch_number = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.BC_BATCH_NUMBER.min(), LengthChecker.BC_BATCH_NUMBER.max(),
        Optional.ofNullable("^[0-9]*$"));
    formRow(18, label9, batch_number, 1, 1);

    // Only these seven text inputs are registered. The read-only record type code and the combo
    // box stay out of the inherited fields list.
    fields.add(transAddendaCount);
    fields.add(entryHash);
    fields.add(totalDebit);
    fields.add(totalCredit);
    fields.add(company_identification);
    fields.add(originating_dfi_id);
    fields.add(batch_number);
    initButtons();

    // Each pass puts help text helps[i-1] into column 6 of row 2*i, so rows 2 to 18 each get one
    // button. For example, i=7 gives row 14 (Company Identification) with "1 + Federal Origin ID",
    // and i=9 gives row 18 (Batch Number). helps has exactly nine entries to match this loop.
    for (int i = 1; i <= BATCH_FEILD_NUM; i++) {
      DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
    }

    mainPanel.add(formPanel);
    // This must run after every input has been created above, because it writes into them.
    initValues();

    dialog.add(mainPanel, BorderLayout.CENTER);
    dialog.pack();
    dialog.setLocationRelativeTo(AchGui.achTreeFrame);
    // This only sets modality. The dialog is not made visible here.
    dialog.setModal(true);
  }

  /**
   * Initialize the values.
   */
  private void initValues() {
    // A null value in the record leaves its input empty. Strings are trimmed before they are
    // shown.
    if (batchControl.getRecordTypeCode() != null) {
      String val = batchControl.getRecordTypeCode().trim();
      record_type_code.setText(val);
    }

    if (batchControl.getServiceClassCode() != null) {
      String codeAsString = batchControl.getServiceClassCode();
      // The combo box is not editable, so a code that is not among its items does not change the
      // current selection.
      service_class_code.setSelectedItem(codeAsString);
    } else
      service_class_code.setSelectedIndex(-1);

    Integer entryAddendaCount = batchControl.getEntryAddendaCount();
    if (entryAddendaCount != null) {
      transAddendaCount.setText(entryAddendaCount.toString());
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
      // The batch number is converted to text with String.valueOf. Its null case is handled in the
      // else branch.
      String val = String.valueOf(batchControl.getBatchNumber()).trim();
      batch_number.setText(val);
    } else {
      batch_number.setText(" ");
      batch_number.setText("");
    }
  }

  /**
   * Submit values.
   */
  @Override
  protected void submit() {
    // Any exception in this block, such as a NumberFormatException from empty count, debit or
    // credit text, shows "Failed to submit" and skips submitAndClose, so the dialog stays open.
    // Every number is parsed before the first setter, so batchControl is then unchanged.
    try {
      // The selection may be null when nothing is picked. Objects.equals below compares it without
      // throwing.
      String serviceClassCodeValue = (String) service_class_code.getSelectedItem();
      String entryAddendaCountText = transAddendaCount.getText().trim();
      // Text outside the int range, such as "2147483648", also throws here and lands in the catch
      // block.
      int entryAddendaCountValue = Integer.parseInt(entryAddendaCountText);
      String entryHashText = entryHash.getText().trim();
      // An empty hash becomes null, and the setter below is skipped so the stored hash is kept.
      BigInteger entryHashValue = entryHashText.isEmpty() ? null : new BigInteger(entryHashText);
      String totalDebitText = totalDebit.getText().trim();
      BigDecimal totalDebitsValue = new BigDecimal(totalDebitText);
      String totalCreditText = totalCredit.getText().trim();
      BigDecimal totalCreditsValue = new BigDecimal(totalCreditText);
      String batchNumberText = batch_number.getText().trim();
      Integer batchNumberValue = batchNumberText.isEmpty() ? null : Integer.parseInt(batchNumberText);

      // Only service class code, company identification and originating DFI are audited. Count,
      // hash, totals and batch number are set without an audit entry.
      if (!Objects.equals(batchControl.getServiceClassCode(), serviceClassCodeValue)) {
        AuditService.auditChange(FUNCTIONAL_AREA, "Service class code changed from '"
            + batchControl.getServiceClassCode() + "' to '" + serviceClassCodeValue + "'");
      }
      batchControl.setServiceClassCode(serviceClassCodeValue);

      batchControl.setEntryAddendaCount(entryAddendaCountValue);

      if (!entryHashText.isEmpty()) {
        batchControl.setEntryHash(entryHashValue);
      }

      batchControl.setTotalDebits(totalDebitsValue);

      batchControl.setTotalCredits(totalCreditsValue);

      String companyIdentificationText = company_identification.getText().trim();
      // The trimmed text is compared with the stored value exactly as it is. So a stored value
      // with trailing spaces, which initValues shows trimmed, is audited as changed even if the
      // user did not edit it.
      if (!Objects.equals(batchControl.getCompanyIdentification(), companyIdentificationText)) {
        AuditService.auditChange(FUNCTIONAL_AREA,
            "Company Identification changed from '" + batchControl.getCompanyIdentification()
                + "' to '" + companyIdentificationText + "'");
      }
      batchControl.setCompanyIdentification(companyIdentificationText);

      String originatingDfiIdText = originating_dfi_id.getText().trim();
      // The audit runs before the empty check below. Clearing the field therefore logs a change to
      // '' while the record keeps its old DFI.
      if (!Objects.equals(batchControl.getOriginatingDfiIdentification(), originatingDfiIdText)) {
        AuditService.auditChange(FUNCTIONAL_AREA,
            "Originating DFI changed from '" + batchControl.getOriginatingDfiIdentification()
                + "' to '" + originatingDfiIdText + "'");
      }
      if (!originatingDfiIdText.isEmpty()) {
        batchControl.setOriginatingDfiIdentification(originatingDfiIdText);
      }
      // batchNumberValue is only null when the text is empty, so this guard never passes null to
      // the setter.
      if (!batchNumberText.isEmpty()) {
        batchControl.setBatchNumber(batchNumberValue);
      }

      // This is reached only after every parse and setter above has succeeded.
      submitAndClose();
    } catch (Exception e) {
      log.error("Failed to submit Batch Control dialog.");
      DialogHelper.errorMessage("Failed to submit");
    }
  }
}
