/*
 * Splits one 94-character fixed-width entry detail line into eleven positional segments, shows
 * them in a one-row table above an editable, validating form, and writes edits back to the raw
 * line and the matching EntryDetail. The constructor parses first and builds and shows the dialog
 * only when parsing succeeds. initView creates the fields and listeners, then initValues fills
 * them from the parsed values. submit reads the fields back in column order, pads each to its
 * fixed width, checks lengths, audits each change against the parsed value, and rebuilds the line.
 * The cN fields hold current segment values and the cN_original fields hold the values as parsed.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Lombok generates the static log field used by the constructor and parseRawLine.
 */
@Slf4j
public class TransactionGenericRawLineDialog extends TransactionRawLineDialog {

  /**
   * Record type character; it has no form field and no original copy because submit writes it back
   * unchanged as the first character.
   */
  private String c1;
  private String c2;
  /**
   * The *_original values are set only by parseRawLine; submit compares field text against them to
   * decide whether to write an audit entry.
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
  private JTextField c9_discretionary_data;
  private JTextField c10_addenda_record_indicator;
  private JTextField c11_trace_number;
  private JButton developmentBotton;
  /**
   * Number of help buttons placed down column 6; it matches the 13 entries of helps.
   */
  private final int TRANSACTION_FIELD_NUM = 13;
  // COLUMNS is the width of the text fields, in columns
  private final int COLUMNS = 15;
  /**
   * Each form row adds 2 before placing, so fields land on the even "p" rows of the layout. For
   * example, the transaction code goes on row 4, RDFI on 6, the check digit on 8, and so on up to
   * the trace number on 22.
   */
  private int rowIndex = 2;

  /**
   * Help text i-1 is placed on form row 2i. helps[2] therefore sits beside RDFI on row 6 and
   * helps[3] beside the check digit on row 8; empty strings fill rows with no help.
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
      ""
    };



  /**
   * If the line is blank or parsing fails, no dialog is built or shown.
   */
  public TransactionGenericRawLineDialog(String rawline, int lineNumber) {
    super(rawline, lineNumber);
    log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);
    if (parseRawLine(rawline)) {
      initView();
      showDialog();
    }
  }

  /**
   * Returns true only when every segment was cut. A null line or one made only of whitespace
   * returns false without any message.
   */
  private boolean parseRawLine(String rawline) {
    // All segments are reset first so a failed or skipped parse leaves empty strings rather than
    // values from an earlier line.
    c11 = "";
    c10 = "";
    c9 = "";
    c8 = "";
    c7 = "";
    c6 = "";
    c5 = "";
    c4 = "";
    c3 = "";
    c2 = "";
    c1 = "";
    if (StringUtils.isNotBlank(rawline)) {
      // A short line is padded with spaces to 94 so every substring below stays in range;
      // characters past 94 are ignored.
      rawline = StringUtils.rightPad(rawline, 94, ' ');
      try {
        // The offsets cover widths 1, 2, 8, 1, 17, 10, 15, 22, 2, 1 and 15, which sum to 94. For
        // example, the amount is characters 30 to 39.
        c1 = rawline.substring(0, 1);// 1
        c2 = c2_original = rawline.substring(1, 3);// 2
        c3 = c3_original = rawline.substring(3, 11);// 3
        c4 = c4_original = rawline.substring(11, 12);// 4
        // Trailing spaces are stripped from the account number, company name and discretionary
        // data so the form shows no padding; submit pads them back.
        c5 = c5_original = rawline.substring(12, 29).replaceAll("\\s+$", "");// 5
        c6 = c6_original = rawline.substring(29, 39);// 6
        c7 = c7_original = rawline.substring(39, 54);// 7
        c8 = c8_original = rawline.substring(54, 76).replaceAll("\\s+$", "");// 8
        c9 = c9_original = rawline.substring(76, 78).replaceAll("\\s+$", "");// 9
        c10 = c10_original = rawline.substring(78, 79);// 10
        c11 = c11_original = rawline.substring(79, 94);// 11
        return true;
      } catch (StringIndexOutOfBoundsException se) {
        log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
        // The error dialog is queued on the Swing event thread and the method returns false at
        // once, so the constructor skips building the view.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            DialogHelper.errorMessage("Parsing failed -- " + se.getMessage());
          }
        });
        return false;
      }
    }
    return false;
  }

  public void initView() {
    // The dialog is owned by the main tree frame and is centred on it at the end of initView.
    dialog = new JDialog(AchGui.achTreeFrame, "Transaction Details");
    dialog.setLayout(new BorderLayout());
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    formPanel = new JPanel();
    FormLayout layout = new FormLayout(
        "25dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 25dlu",
        "14dlu, p, 8dlu, p, 8dlu, p, 12dlu, p, 12dlu, p, 8dlu, p, 12dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 15dlu, p, 15dlu");
    formPanel.setLayout(layout);

    // table panel
    JPanel tablePanel = new JPanel(new BorderLayout());

    // Create a DefaultTableModel with the column names and data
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
    tableModel.setColumnIdentifiers(new Object[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" });

    // Create a JTable with the DefaultTableModel
    JTable rawlineTable = new JTable(tableModel);
    rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
    rawlineTable.getTableHeader().setForeground(Color.WHITE);
    // The single table row shows the segments as parsed, with the trailing spaces of segments 5, 8
    // and 9 already removed.
    tableModel.addRow(new Object[] { c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11 });

    tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
    tablePanel.add(rawlineTable, BorderLayout.SOUTH);
    mainPanel.add(tablePanel, BorderLayout.PAGE_START);

    // 2
    String regex = Arrays.stream(TransactionCodeLookupService.getInstance().getCodeList())
        .map(String::valueOf)
        .reduce((a, b) -> a + "|" + b).orElse("");
    JLabel label2 = CustomComponents.getCustomLabel("2-Transaction Code (M)");
    // The pattern passed here joins every code from the lookup service with "|". For example,
    // codes 22 and 27 give "22|27".
    c2_transaction_code = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.T_TRANSACTION_CODE.min(),
        LengthChecker.T_TRANSACTION_CODE.max(),
        Optional.ofNullable(regex));
    rowIndex += 2;
    formRow(rowIndex, label2, c2_transaction_code, 1, 1);

    // 3 c3_receiving_dfi_id
    JLabel label3 = CustomComponents.getCustomLabel("3-RDFI (M)");
    JLabel c3_receiving_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
    // The RDFI error label gets a form row only when ABA validation is on; it is still passed to
    // the combined RDFI and check-digit listener either way.
    if (ABALookup.abaValidationActive) {
      c3_receiving_dfi_id_error_label.setText("");
      // rowIndex is still 4 here, so the label lands on row 7, the gap under the RDFI row 6.
      formErrorFieldRow(rowIndex + 3, c3_receiving_dfi_id_error_label, 1, 1);
    }
    // The RDFI field carries no validation of its own; it is validated together with the check
    // digit by the listener attached after the check-digit field exists.
    c3_receiving_dfi_id = CustomComponents.getDigitTextFiledNoValidation(COLUMNS);
    rowIndex += 2;
    formRow(rowIndex, label3, c3_receiving_dfi_id, 1, 1);

    // 4 check digit
    JLabel label4 = CustomComponents.getCustomLabel("4-Check Digit (M)");
    JLabel c4_check_digit_error_label = CustomComponents.getCustomErrorLabel();
    c4_check_digit_error_label.setText("");
    // rowIndex is 6 here, so this label sits on row 9, just under the check digit on row 8.
    formErrorFieldRow(rowIndex + 3, c4_check_digit_error_label, 1, 1);
    // The check-digit field receives the RDFI field and its error label so it can be checked
    // against the routing prefix.
    check_digit = CustomComponents.getCheckDigitTextFiled(this,
        c3_receiving_dfi_id,
        c4_check_digit_error_label,
        COLUMNS,
        LengthChecker.T_CHECK_DIGIT.min(),
        LengthChecker.T_CHECK_DIGIT.max(),
        Optional.ofNullable("^[0-9]$"));
    rowIndex += 2;
    formRow(rowIndex, label4, check_digit, 1, 1);

    // c3 ABA validation together with the check digit
    CustomComponents.validationListenerWithPartialABAMatchAndCheckDigit(this,
        c3_receiving_dfi_id,
        c3_receiving_dfi_id_error_label,
        check_digit,
        LengthChecker.T_RDFI.min(),
        LengthChecker.T_RDFI.max(),
        Optional.ofNullable("^[0-9]*$"));

    // 5
    JLabel label5 = CustomComponents.getCustomLabel("5-DFI Account Number (R)");
    c5_dfi_account_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        LengthChecker.T_DFI_ACCOUNT_NUMBER.min(),
        LengthChecker.T_DFI_ACCOUNT_NUMBER.max(),
        Optional.ofNullable(null));
    rowIndex += 2;
    formRow(rowIndex, label5, c5_dfi_account_number, 1, 1);

    // 6
    JLabel label6 = CustomComponents.getCustomLabel("6-Amount (M)");
    c6_amount = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.T_RAW_AMOUNT.min(),
        LengthChecker.T_RAW_AMOUNT.max(),
        Optional.ofNullable(null));
    rowIndex += 2;
    formRow(rowIndex, label6, c6_amount, 1, 1);

    // 6 - verify
    JLabel amountFormatted = CustomComponents.getCustomErrorLabel();
    amountFormatted.setText("");
    // rowIndex is already 12, so the formatted amount appears on row 13, directly under the amount
    // field.
    formErrorFieldRow(rowIndex + 1, amountFormatted, 1, 1);

    // 6 listener
    // Add DocumentListener to the c6_amount field to listen for changes in the text
    // input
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

      // Treats the digits as cents. For example, "0000012345" becomes 12345, then 123.45, shown as
      // "123.45", and "123456789" is shown as "1,234,567.89". Blank or non-digit text clears the
      // label.
      private void updateFormattedAmount() {
        String rawValue = c6_amount.getText();
        if (StringUtils.isNotBlank(rawValue) && NumberUtils.isDigits(rawValue)) {
          try {
            Double amount = Double.valueOf(rawValue);
            amount = amount / 100; // Shift the decimal place 2 positions to the left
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

    // 7
    JLabel label7 = CustomComponents.getCustomLabel("7-Identification # (O)");
    c7_identification_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        LengthChecker.T_IDENTIFICATION_NUMBER.min(),
        LengthChecker.T_IDENTIFICATION_NUMBER.max(),
        Optional.ofNullable(".*"));
    rowIndex += 2;
    formRow(rowIndex, label7, c7_identification_number, 1, 1);

    // 8
    JLabel label8 = CustomComponents.getCustomLabel("8-Receiving Company (R)");
    c8_receiving_company_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        LengthChecker.T_RECEVING_COMPANY_NAME.min(),
        LengthChecker.T_RECEVING_COMPANY_NAME.max(),
        Optional.ofNullable(".*"));
    rowIndex += 2;
    formRow(rowIndex, label8, c8_receiving_company_name, 1, 1);

    // 9
    JLabel label9 = CustomComponents.getCustomLabel("9-Discretionary Data (O)");
    c9_discretionary_data = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        LengthChecker.T_DISCRETIONARY_DATA.min(),
        LengthChecker.T_DISCRETIONARY_DATA.max(),
        Optional.ofNullable(null));
    rowIndex += 2;
    formRow(rowIndex, label9, c9_discretionary_data, 1, 1);

    // 10
    JLabel label10 = CustomComponents.getCustomLabel("10-Addenda Record Indicator (M)");
    c10_addenda_record_indicator = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.T_ADDENDAR_RECORD_INDICATOR.min(),
        LengthChecker.T_ADDENDAR_RECORD_INDICATOR.max(),
        Optional.of("^(0|1)$"));
    rowIndex += 2;
    formRow(rowIndex, label10, c10_addenda_record_indicator, 1, 1);

    // 11
    JLabel label11 = CustomComponents.getCustomLabel("11-Trace Number (M)");
    c11_trace_number = CustomComponents.getDigitTextField(this, COLUMNS,
        LengthChecker.T_TRACE_NUMBER.min(),
        LengthChecker.T_TRACE_NUMBER.max(),
        Optional.ofNullable("^0?[0-9]*$"));
    rowIndex += 2;
    formRow(rowIndex, label11, c11_trace_number, 1, 1);

    // Gathers the editable fields in the inherited fields list; the record type has no field, so
    // it is absent.
    fields.add(c2_transaction_code);
    fields.add(c3_receiving_dfi_id);
    fields.add(check_digit);
    fields.add(c5_dfi_account_number);
    fields.add(c6_amount);
    fields.add(c7_identification_number);
    fields.add(c9_discretionary_data);
    fields.add(c10_addenda_record_indicator);
    fields.add(c11_trace_number);
    fields.add(c8_receiving_company_name);

    initButtons();

    // columns 6th, as its the right side, 2 rows apart
    for (int i = 1; i <= TRANSACTION_FIELD_NUM; i++) {
      // def initHelpBtn(JPanel panel, int column, int row, String title)
      DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
    }

    mainPanel.add(formPanel);
    // Values are filled only after every field and listener exists, so validators and the amount
    // label react to the parsed text.
    initValues();
    dialog.add(mainPanel, BorderLayout.CENTER);
    dialog.pack();
    dialog.setLocationRelativeTo(AchGui.achTreeFrame);
    // The dialog is made modal but not shown here; the constructor calls showDialog after initView
    // returns.
    dialog.setModal(true);
  }

  private void initValues() {
    c2_transaction_code.setText(c2);
    c3_receiving_dfi_id.setText(c3);
    check_digit.setText(c4);
    c5_dfi_account_number.setText(c5);
    // An empty account number is marked with a red foreground when the dialog opens.
    if (StringUtils.isBlank(c5)) {
      CustomComponents.redForeground(c5_dfi_account_number);
    }
    c6_amount.setText(c6);
    c7_identification_number.setText(c7);
    c8_receiving_company_name.setText(c8);
    c9_discretionary_data.setText(c9);
    c10_addenda_record_indicator.setText(c10);
    c11_trace_number.setText(c11);
    // Recomputes the inherited validity state once all fields hold their parsed values.
    updateDialogValidityFlag();
  }

  @Override
  protected void submit() {
    // crucially, send update to underlying data object
    Optional<EntryDetail> record = Optional.empty();
    // The parsed record at the same line number is updated only if it is an EntryDetail; otherwise
    // only the raw line text changes.
    Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
    if (achRecordOptional.isPresent()) {
      ACHRecord achRecord = achRecordOptional.get();
      if (achRecord instanceof EntryDetail) {
        record = Optional.ofNullable((EntryDetail) achRecord);
      }
    }
    StringBuffer modifiedLineBuffer = new StringBuffer();
    // These are JUnit assertions, which throw AssertionError on a mismatch. A segment of the wrong
    // width stops submit before the raw table row is updated.
    assertEquals(1, c1.length());
    modifiedLineBuffer.append(c1);
    c2 = c2_transaction_code.getText();
    // The transaction code is not padded, so its text must already be exactly the maximum length.
    assertEquals(LengthChecker.T_TRANSACTION_CODE.max(), c2.length());
    modifiedLineBuffer.append(c2);
    if (!c2_transaction_code.getText().equals(c2_original)) {
      AuditService.auditChange("Transaction", "Transaction Code modified from '" + c2_original + "' to '" + c2 + "'");
    }
    if (record.isPresent()) {
      // Integer.valueOf parses the two-digit code text.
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
    c4 = check_digit.getText();
    assertEquals(LengthChecker.T_CHECK_DIGIT.max(), c4.length());
    modifiedLineBuffer.append(c4);
    if (!check_digit.getText().equals(c4_original)) {
      AuditService.auditChange("Transaction", "Check Digit modified from '" + c4_original + "' to '" + c4 + "'");
    }
    if (record.isPresent()) {
      record.get().setCheckDigit(Short.valueOf(c4));
    }
    c5 = c5_dfi_account_number.getText();
    // Text fields are right-padded with spaces to their maximum width, while the record receives
    // the unpadded text.
    c5 = StringUtils.rightPad(c5, LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), ' ');
    assertEquals(LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), c5.length());
    modifiedLineBuffer.append(c5);
    // The unpadded text is compared with the trimmed original, so an untouched account number does
    // not produce an audit entry; the message shows the padded new value.
    if (!c5_dfi_account_number.getText().equals(c5_original)) {
      AuditService.auditChange("Transaction", "DFI modified from '" + c5_original + "' to '" + c5 + "'");
    }
    if (record.isPresent()) {
      ACHDetailRecordFacade.updateDfiAccountNumber(record, c5_dfi_account_number.getText());
    }
    c6 = c6_amount.getText();
    // The amount is left-padded with zeros. For example, with a width of 10, "12345" becomes
    // "0000012345".
    c6 = StringUtils.leftPad(c6, LengthChecker.T_RAW_AMOUNT.max(), '0');
    assertEquals(LengthChecker.T_RAW_AMOUNT.max(), c6.length());
    modifiedLineBuffer.append(c6);
    if (!c6_amount.getText().equals(c6_original)) {
      AuditService.auditChange("Transaction", "Amount modified from '" + c6_original + "' to '" + c6 + "'");
    }
    if (record.isPresent()) {
      // The record stores dollars: "12345" cents divided by 100 gives 123.45, an exact BigDecimal
      // division.
      BigDecimal newAmount = new BigDecimal(c6_amount.getText());
      newAmount = newAmount.divide(BigDecimal.valueOf(100));
      BigDecimal oldAmount = record.get().getAmount();
      // BigDecimal.equals also compares scale, so 123.45 and 123.450 count as different and the
      // amount is set again.
      if (!oldAmount.equals(newAmount)) {
        record.get().setAmount(newAmount);
      }
    }
    c7 = c7_identification_number.getText();
    c7 = StringUtils.rightPad(c7, LengthChecker.T_IDENTIFICATION_NUMBER.max(), ' ');
    assertEquals(LengthChecker.T_IDENTIFICATION_NUMBER.max(), c7.length());
    modifiedLineBuffer.append(c7);
    if (!c7_identification_number.getText().equals(c7_original)) {
      AuditService.auditChange("Transaction",
          "Identification Number modified from '" + c7_original + "' to '" + c7 + "'");
    }
    if (record.isPresent()) {
      ACHDetailRecordFacade.updateIdentificationNumber(record, c7_identification_number.getText());
    }
    c8 = c8_receiving_company_name.getText();
    c8 = StringUtils.rightPad(c8, LengthChecker.T_RECEVING_COMPANY_NAME.max(), ' ');
    assertEquals(LengthChecker.T_RECEVING_COMPANY_NAME.max(), c8.length());
    modifiedLineBuffer.append(c8);
    if (!c8_receiving_company_name.getText().equals(c8_original)) {
      AuditService.auditChange("Transaction",
          "Receiving Company Namem modified from '" + c8_original + "' to '" + c8 + "'");
    }
    if (record.isPresent()) {
      ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(record,
          c8_receiving_company_name.getText());
    }
    c9 = c9_discretionary_data.getText();
    c9 = StringUtils.rightPad(c9, LengthChecker.T_DISCRETIONARY_DATA.max(), ' ');
    assertEquals(LengthChecker.T_DISCRETIONARY_DATA.max(), c9.length());
    modifiedLineBuffer.append(c9);
    if (!c9_discretionary_data.getText().equals(c9_original)) {
      AuditService.auditChange("Transaction",
          "Discretionary Data modified from '" + c9_original + "' to '" + c9 + "'");
    }
    if (record.isPresent()) {
      ACHDetailRecordFacade.updateDiscretionaryData(record, c9_discretionary_data.getText());
    }
    // The addenda indicator and trace number are not padded and must already have their full
    // width.
    c10 = c10_addenda_record_indicator.getText();
    assertEquals(LengthChecker.T_ADDENDAR_RECORD_INDICATOR.max(), c10.length());
    modifiedLineBuffer.append(c10);
    if (!c10_addenda_record_indicator.getText().equals(c10_original)) {
      AuditService.auditChange("Transaction",
          "Addenda Record Indicator modified from '" + c10_original + "' to '" + c10 + "'");
    }
    if (record.isPresent()) {
      // Short.valueOf turns the indicator text into the record's numeric value.
      record.get().setAddendaRecordIndicator(Short.valueOf(c10));
    }
    c11 = c11_trace_number.getText();
    assertEquals(LengthChecker.T_TRACE_NUMBER.max(), c11.length());
    modifiedLineBuffer.append(c11);
    if (!c11_trace_number.getText().equals(c11_original)) {
      AuditService.auditChange("Transaction", "Trace Number modified from '" + c11_original + "' to '" + c11 + "'");
    }
    if (record.isPresent()) {
      record.get().setTraceNumber(c11);
    }
    String modifiedString = modifiedLineBuffer.toString();
    log.debug("=" + modifiedString + "=");
    // With c1 included, the field widths must sum to 94 for the rebuilt line to pass this check.
    assertEquals(94, modifiedString.length());
    assertTrue(true);
    // The raw-lines table receives the rebuilt text.
    AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);
    // Clear the error list for this line
    AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);
    // Inherited; runs once the raw line and record are updated and the line's error list is
    // cleared.
    submitAndClose();
  }



}
