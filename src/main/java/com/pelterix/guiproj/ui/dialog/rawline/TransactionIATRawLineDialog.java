/*
 * Edits one 94-character IAT entry detail line in a modal dialog. The constructor splits the line
 * into thirteen fixed-width column strings. Only when that succeeds does it build the form, fill
 * it and show it. The form shows all thirteen parsed columns in a one-row table and gives inputs
 * for ten of them; columns 1, 6 and 9 are kept as parsed. On submit, the input texts are padded,
 * length-checked and joined back into a line, each change is audited against the parsed original,
 * and an EntryDetail found at the same line number is updated as well.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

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
import javax.swing.table.DefaultTableModel;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.junit.Assert;

/**
 *
 * IATEntryDetail
 *
 */
@Slf4j
public class TransactionIATRawLineDialog extends TransactionRawLineDialog {

    /**
     * c1 to c13 hold the current column texts, and each cN_original keeps the parsed value so
     * submit audits only real changes. c1 has no original because it is never edited.
     */
    private String c1, c2, c2_original, c3, c3_original, c4, c4_original, c5, c5_original, c6, c6_original, c7, c7_original,
            c8, c8_original, c9, c9_original, c10, c10_original, c11, c11_original, c12, c12_original, c13, c13_original;

    private JTextField c2_transaction_code;
    private final Integer[] possible_trasaction_codes = TransactionCodeLookupService.getInstance().getCodeList();
    private NachaJTextField c3_receiving_dfi_id;
    private JTextField c5_number_of_addenda_records;
    private JTextField c7_amount;
    private JTextField c8_foreign_receivers_account_number;
    private JTextField c10_ofac_screening_indicator;
    private JTextField c11_secondary_ofac_screening_indicator;
    private JTextField c12_addenda_record_indicator;
    private JTextField c13_trace_number;
    private JButton developmentBotton;
    /**
     * Number of record columns, and so the number of help buttons placed, each reading helps[i -
     * 1].
     */
    private final int TRANSACTION_FIELD_NUM = 13;
    /**
     * Width in columns given to every input field.
     */
    private final int COLUMNS = 15;
    /**
     * Row cursor for the FormLayout. Each input moves it forward by two before being placed, so
     * the first input lands on row 4 and the odd rows in between are free for error labels.
     */
    private int rowIndex = 2;

    /**
     * Indexed by field number minus one: helps[2] is the text for field 3. An empty string gets
     * no help button.
     */
    private final String helps[] = {"", "", "First 8 digits of the other party's ABA routing number",
            "Last digit of the other party's ABA routing number", "Other party's account number.", "",
            "Other party identification, should they need to contact us.", "Other party's company name", "",
            "0 = No addenda attached\n1 = Addenda attached", "ODFI + Entry Sequence Number", "", ""};

    /**
     * lineNumber is set again after super. Parsing must come before initView, because initView
     * reads c1 to c13 for both the table row and the inputs. If parsing fails, the dialog is never
     * built or shown.
     */
    public TransactionIATRawLineDialog(String rawline, int lineNumber) {
        super(rawline, lineNumber);
        log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);

        this.lineNumber = lineNumber;
        if (parseRawLine(rawline)) {
            initView();
            showDialog();
        }
    }

    /**
     * Splits the line at fixed offsets with widths 1, 2, 8, 1, 4, 13, 10, 35, 2, 1, 1, 1 and 15,
     * which add up to 94. Returns false for a null or blank line, leaving every column empty.
     */
    private boolean parseRawLine(String rawline) {
        // Resetting to empty strings first means no column is left null if parsing returns early.
        c13 = c12 = c11 = c10 = c9 = c8 = c7 = c6 = c5 = c4 = c3 = c2 = c1 = "";
        if (StringUtils.isNotBlank(rawline)) {
            // Right-padding to 94 lets a short line parse without an index error. For example, an
            // 80-character line gives c13 its last character followed by fourteen spaces.
            // Characters past 94 are ignored.
            rawline = StringUtils.rightPad(rawline, 94, ' ');
            try {
                c1 = rawline.substring(0, 1);
                c2 = c2_original = rawline.substring(1, 3);
                c3 = c3_original = rawline.substring(3, 11);
                c4 = c4_original = rawline.substring(11, 12);
                // For example, '12  ' becomes '12' while '  12' is unchanged. A column of all
                // spaces becomes empty, which initValues marks in red.
                c5 = c5_original = rawline.substring(12, 16).replaceAll("\\s+$", ""); // keep the left spaces,
                // remove the right
                // spaces.
                c6 = c6_original = rawline.substring(16, 29);
                // The amount is trimmed the same way, and submit later zero-fills it on the left
                // back to full width.
                c7 = c7_original = rawline.substring(29, 39).replaceAll("\\s+$", ""); // keep the left spaces,
                // remove the right
                // spaces.
                c8 = c8_original = rawline.substring(39, 74);
                c9 = c9_original = rawline.substring(74, 76);
                c10 = c10_original = rawline.substring(76, 77);
                c11 = c11_original = rawline.substring(77, 78);
                c12 = c12_original = rawline.substring(78, 79);
                c13 = c13_original = rawline.substring(79, 94);
                return true;
            } catch (StringIndexOutOfBoundsException se) {
                log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
                // The error message is queued on the Swing event thread rather than shown from
                // inside the constructor's call.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DialogHelper.errorMessage("Parsing failed -- " + se.getMessage());
                    }
                });
            }
        }
        // error
        return false;
    }

    public void initView() {
        // Builds the form in a fixed order: the table, then each labelled input with rowIndex
        // moving forward by two, then the buttons, help buttons and values.
        dialog = new JDialog(AchGui.achTreeFrame, "IAT Transaction Details");
        dialog.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        formPanel = new JPanel();
        // Seven columns: margins at both ends, with help buttons going into the right-aligned
        // column 6. Odd rows are fixed gaps and even rows size to the component they hold, 25 rows
        // in all.
        FormLayout layout = new FormLayout("25dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 25dlu",
                "14dlu, p, 8dlu, p, 8dlu, p, 12dlu, p, 12dlu, p, 8dlu, p, 12dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 15dlu, p, 15dlu");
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

        tableModel.setColumnIdentifiers(new Object[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"});

        JTable rawlineTable = new JTable(tableModel);

        rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
        rawlineTable.getTableHeader().setForeground(Color.WHITE);

        // The single table row holds the parsed columns, so it keeps showing the original line
        // while the inputs are edited.
        tableModel.addRow(new Object[]{c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13});
        // The header is added by hand because the table is not inside a scroll pane, which is
        // where a JTable normally shows its header.
        tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(rawlineTable, BorderLayout.SOUTH);

        mainPanel.add(tablePanel, BorderLayout.PAGE_START);

        // Joins the transaction codes into an alternation: codes 22 and 27 give '22|27', and an
        // empty list gives an empty pattern.
        String regex = Arrays.stream(TransactionCodeLookupService.getInstance().getCodeList()).map(String::valueOf)
                .reduce((a, b) -> a + "|" + b).orElse("");

        JLabel label2 = CustomComponents.getCustomLabel("2-Transaction Code (M)");
        c2_transaction_code = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.T_TRANSACTION_CODE.min(),
                LengthChecker.T_TRANSACTION_CODE.max(), Optional.ofNullable(regex));
        // rowIndex goes from 2 to 4, so the transaction code sits on row 4.
        rowIndex += 2;
        formRow(rowIndex, label2, c2_transaction_code, 1, 1);

        JLabel label3 = CustomComponents.getCustomLabel("3-RDFI (M)");
        JLabel c3_receiving_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
        // With ABA validation on, the RDFI error label is placed three rows below the current
        // cursor (4 + 3 = row 7), the gap under the RDFI input on row 6.
        if (ABALookup.abaValidationActive) {
            c3_receiving_dfi_id_error_label.setText("");
            formErrorFieldRow(rowIndex + 3, c3_receiving_dfi_id_error_label, 1, 1);
        }
        // This plain digit field gets its validation further down, once check_digit exists,
        // because that listener needs both fields.
        c3_receiving_dfi_id = CustomComponents.getDigitTextFiledNoValidation(COLUMNS);
        rowIndex += 2;
        formRow(rowIndex, label3, c3_receiving_dfi_id, 1, 1);

        // check digit
        JLabel label4 = CustomComponents.getCustomLabel("4-Check Digit (M)");
        JLabel c4_check_digit_error_label = CustomComponents.getCustomErrorLabel();
        c4_check_digit_error_label.setText("");
        // Row 6 + 3 = 9, the gap under the check digit input on row 8.
        formErrorFieldRow(rowIndex + 3, c4_check_digit_error_label, 1, 1);
        // The check digit field is given the RDFI field and its own error label, along with a
        // single-digit pattern.
        check_digit = CustomComponents.getCheckDigitTextFiled(this, c3_receiving_dfi_id, c4_check_digit_error_label,
                COLUMNS, LengthChecker.T_CHECK_DIGIT.min(), LengthChecker.T_CHECK_DIGIT.max(),
                Optional.ofNullable("^[0-9]$"));
        rowIndex += 2;
        formRow(rowIndex, label4, check_digit, 1, 1);

        // Attached only after both fields exist. It watches the RDFI field, reports into the RDFI
        // error label, and also receives check_digit.
        CustomComponents.validationListenerWithPartialABAMatchAndCheckDigit(this, c3_receiving_dfi_id,
                c3_receiving_dfi_id_error_label, check_digit, LengthChecker.T_RDFI.min(), LengthChecker.T_RDFI.max(),
                Optional.ofNullable("^[0-9]*$"));

        JLabel label5 = CustomComponents.getCustomLabel("5-Number of Addenda Records (M)");
        // Uses the number of addenda records length limits. Submit writes this value through
        // updateDfiAccountNumber.
        c5_number_of_addenda_records = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.T_IAT_NUMBER_OF_ADDENDA_RECORDS.min(), LengthChecker.T_IAT_NUMBER_OF_ADDENDA_RECORDS.max(),
                Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, label5, c5_number_of_addenda_records, 1, 1);

        JLabel label7 = CustomComponents.getCustomLabel("7-Amount (M)");
        // The text is a whole number of cents with no decimal point, as the division by 100 below
        // shows.
        c7_amount = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.T_IAT_AMOUNT.min(),
                LengthChecker.T_IAT_AMOUNT.max(), Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, label7, c7_amount, 1, 1);

        // 7-Amount field
        final JLabel amountFormatted = CustomComponents.getCustomErrorLabel();
        amountFormatted.setText("");
        // Placed on row 13, directly under the amount on row 12, as a live formatted reading of
        // the entered cents.
        formErrorFieldRow(rowIndex + 1, amountFormatted, 1, 1);
        // All three document events go to one update, so inserts, removals and attribute changes
        // all refresh the label.
        c7_amount.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                updateFormattedAmount();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                updateFormattedAmount();
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                updateFormattedAmount();
            }

            private void updateFormattedAmount() {
                String rawValue = c7_amount.getText();
                // Only text made entirely of digits is formatted. Anything else, blank included,
                // clears the label.
                if (StringUtils.isNotBlank(rawValue) && NumberUtils.isDigits(rawValue)) {
                    try {
                        Double amount = Double.valueOf(rawValue);
                        // Converts cents to units: 12345 shows as '123.45', 123456789 as
                        // '1,234,567.89', and 5 as '0.05'.
                        amount = amount / 100;
                        DecimalFormat df = new DecimalFormat("###,###,##0.00");
                        amountFormatted.setText(df.format(amount));
                    } catch (NumberFormatException nfe) {
                        amountFormatted.setText("not a number");
                    }
                } else {
                    amountFormatted.setText("");
                }
            }

        });
        // END 7-Amount

        JLabel label8 = CustomComponents.getCustomLabel("8-Foreign Receiver's Account # (M)");
        c8_foreign_receivers_account_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.T_IAT_FOREIGN_RECEIVERS_ACCOUNT_NUMBER.min(),
                LengthChecker.T_IAT_FOREIGN_RECEIVERS_ACCOUNT_NUMBER.max(), Optional.ofNullable(".*"));
        rowIndex += 2;
        formRow(rowIndex, label8, c8_foreign_receivers_account_number, 1, 1);

        JLabel label10 = CustomComponents.getCustomLabel("10-OFAC Screening Indicator (O)");
        c10_ofac_screening_indicator = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.T_IAT_OFAC_SCREENING_INDICATOR.min(), LengthChecker.T_IAT_OFAC_SCREENING_INDICATOR.max(),
                Optional.ofNullable(".*"));
        rowIndex += 2;
        formRow(rowIndex, label10, c10_ofac_screening_indicator, 1, 1);

        JLabel label11 = CustomComponents.getCustomLabel("11-Secondary OFAC Screening Indicator (O)");
        c11_secondary_ofac_screening_indicator = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.T_IAT_SECONDARY_OFAC_SCREENING_INDICATOR.min(),
                LengthChecker.T_IAT_SECONDARY_OFAC_SCREENING_INDICATOR.max(), Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, label11, c11_secondary_ofac_screening_indicator, 1, 1);

        JLabel label12 = CustomComponents.getCustomLabel("12-Addenda Record Indicator (M)");
        c12_addenda_record_indicator = CustomComponents.getDigitTextField(this, COLUMNS,
                LengthChecker.T_ADDENDAR_RECORD_INDICATOR.min(), LengthChecker.T_ADDENDAR_RECORD_INDICATOR.max(),
                Optional.of("^(0|1)$"));
        rowIndex += 2;
        formRow(rowIndex, label12, c12_addenda_record_indicator, 1, 1);

        JLabel label13 = CustomComponents.getCustomLabel("13-Trace Number (M)");
        c13_trace_number = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.T_TRACE_NUMBER.min(),
                LengthChecker.T_TRACE_NUMBER.max(), Optional.ofNullable("^0?[0-9]*$"));
        rowIndex += 2;
        formRow(rowIndex, label13, c13_trace_number, 1, 1);

        // Registers the ten editable inputs in the inherited list. Columns 1, 6 and 9 have no
        // input and are written back exactly as parsed.
        fields.add(c2_transaction_code);
        fields.add(c3_receiving_dfi_id);
        fields.add(check_digit);
        fields.add(c5_number_of_addenda_records);
        fields.add(c7_amount);
        fields.add(c8_foreign_receivers_account_number);
        fields.add(c10_ofac_screening_indicator);
        fields.add(c11_secondary_ofac_screening_indicator);
        fields.add(c12_addenda_record_indicator);
        fields.add(c13_trace_number);

        initButtons();
        // Places help button i in layout column 6 at row 2*i, with text helps[i - 1].
        for (int i = 1; i <= TRANSACTION_FIELD_NUM; i++) {
            DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
        }

        mainPanel.add(formPanel);
        // Values are set only after every input exists and is registered, so the validity check at
        // the end of initValues sees all fields.
        initValues();
        dialog.add(mainPanel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        // Made modal here. The constructor calls showDialog after this method returns.
        dialog.setModal(true);
    }

    /**
     * Copies the parsed columns into the inputs, then computes dialog validity once, after the
     * last value is set.
     */
    private void initValues() {
        c2_transaction_code.setText(c2);
        c3_receiving_dfi_id.setText(c3);
        check_digit.setText(c4);
        c5_number_of_addenda_records.setText(c5);

        // A blank count, such as a column of four spaces trimmed to empty during parsing, is shown
        // in red.
        if (StringUtils.isBlank(c5)) {
            CustomComponents.redForeground(c5_number_of_addenda_records);
        }
        c7_amount.setText(c7);
        c8_foreign_receivers_account_number.setText(c8);
        c10_ofac_screening_indicator.setText(c10);
        c11_secondary_ofac_screening_indicator.setText(c11);
        c12_addenda_record_indicator.setText(c12);
        c13_trace_number.setText(c13);

        // after all the values are set
        updateDialogValidityFlag();
    }

    /**
     * Rebuilds the 94-character line from the inputs in column order, writing each value into the
     * matching EntryDetail as well. Each column is length-checked with a JUnit assertion, which
     * throws AssertionError on a mismatch and stops submit before the table, the error list or the
     * dialog is touched.
     */
    @Override
    protected void submit() {
        Optional<EntryDetail> record = Optional.empty();

        // The model object is fetched by the same line number. When it is missing or is not an
        // EntryDetail, record stays empty and only the raw line is updated.
        Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
        if (achRecordOptional.isPresent()) {
            ACHRecord achRecord = achRecordOptional.get();
            if (achRecord instanceof EntryDetail) {
                record = Optional.ofNullable((EntryDetail) achRecord);
            }
        }

        StringBuffer modifiedLineBuffer = new StringBuffer();

        // 1-Record Type
        Assert.assertEquals(1, c1.length());
        // c1 comes straight from parsing, so the record type always stays as parsed.
        modifiedLineBuffer.append(c1);

        // 2-Transaction Code.......................................
        c2 = c2_transaction_code.getText();
        // Transaction code, RDFI, check digit, addenda indicator and trace number are not padded,
        // so their text must already be at full width to pass.
        Assert.assertEquals(LengthChecker.T_TRANSACTION_CODE.max(), c2.length());
        modifiedLineBuffer.append(c2);

        // Each column is audited only when the input text differs from the parsed original.
        if (!c2_transaction_code.getText().equals(c2_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Transaction Code modified from '" + c2_original + "' to '" + c2 + "'");
        }

        if (record.isPresent()) {
            record.get().setTransactionCode(Integer.valueOf(c2)); // must be an integer
        }

        // 3-RDFI..............
        c3 = c3_receiving_dfi_id.getText();
        Assert.assertEquals(LengthChecker.T_RDFI.max(), c3.length());
        modifiedLineBuffer.append(c3);

        if (!c3_receiving_dfi_id.getText().equals(c3_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "RDFI modified from '" + c3_original + "' to '" + c3 + "'");
        }

        if (record.isPresent()) {
            record.get().setReceivingDfiIdentification(c3);
        }

        // 4-CHECK DIGIT .....
        c4 = check_digit.getText();
        Assert.assertEquals(LengthChecker.T_CHECK_DIGIT.max(), c4.length());
        modifiedLineBuffer.append(c4);

        if (!check_digit.getText().equals(c4_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Check Digit modified from '" + c4_original + "' to '" + c4 + "'");
        }

        if (record.isPresent()) {
            record.get().setCheckDigit(Short.valueOf(c4));
        }

        // 5-NUMBER OF ADDENDA RECORDS
        c5 = c5_number_of_addenda_records.getText();
        // Right-pads with spaces to full width; for a four-column field, '12' becomes '12  '.
        c5 = StringUtils.rightPad(c5, LengthChecker.T_IAT_NUMBER_OF_ADDENDA_RECORDS.max(), ' ');
        Assert.assertEquals(LengthChecker.T_IAT_NUMBER_OF_ADDENDA_RECORDS.max(), c5.length());
        modifiedLineBuffer.append(c5);

        // Compared before padding, matching c5_original, whose trailing spaces were trimmed during
        // parsing.
        if (!c5_number_of_addenda_records.getText().equals(c5_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Number of addenda records modified from '" + c5_original + "' to '" + c5 + "'");
        }

        if (record.isPresent()) { // set same as DFI account number
            ACHDetailRecordFacade.updateDfiAccountNumber(record, c5_number_of_addenda_records.getText());
        }

        // 6-Leave it
        modifiedLineBuffer.append(c6);

        // 7-Amount
        c7 = c7_amount.getText();
        // Left-pads with zeros; for ten columns, '12345' becomes '0000012345', so the value keeps
        // its cent scale.
        c7 = StringUtils.leftPad(c7, LengthChecker.T_IAT_AMOUNT.max(), '0');
        Assert.assertEquals(LengthChecker.T_IAT_AMOUNT.max(), c7.length());
        modifiedLineBuffer.append(c7);

        // Compared before padding, against the trimmed c7_original.
        if (!c7_amount.getText().equals(c7_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Amount modified from '" + c7_original + "' to '" + c7 + "'");
        }
        if (record.isPresent()) {
            // Built from the unpadded cents text and divided by 100, so '12345' gives 123.45. The
            // amount is set only when BigDecimal.equals reports a difference, and that comparison
            // includes scale, so 123 and 123.00 count as different.
            BigDecimal newAmount = new BigDecimal(c7_amount.getText());
            newAmount = newAmount.divide(BigDecimal.valueOf(100L));
            BigDecimal oldAmount = record.get().getAmount();
            if (!oldAmount.equals(newAmount)) {
                record.get().setAmount(newAmount);
            }
        }

        // 8-Foreign Receivers account number
        c8 = c8_foreign_receivers_account_number.getText();
        // Space-padded on the right to full width, like the other text columns.
        c8 = StringUtils.rightPad(c8, LengthChecker.T_IAT_FOREIGN_RECEIVERS_ACCOUNT_NUMBER.max(), ' ');
        Assert.assertEquals(LengthChecker.T_IAT_FOREIGN_RECEIVERS_ACCOUNT_NUMBER.max(), c8.length());
        modifiedLineBuffer.append(c8);

        if (!c8_foreign_receivers_account_number.getText().equals(c8_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Identification Number modified from '" + c8_original + "' to '" + c8 + "'");
        }

        if (record.isPresent()) {
            // The foreign receiver's account text is passed to updateIdentificationNumber,
            // matching the wording of its audit message.
            ACHDetailRecordFacade.updateIdentificationNumber(record, c8_foreign_receivers_account_number.getText());
        }

        // 9-Leave it
        modifiedLineBuffer.append(c9);

        // 10-OFAC Screening Indicator
        c10 = c10_ofac_screening_indicator.getText();
        c10 = StringUtils.rightPad(c10, LengthChecker.T_IAT_OFAC_SCREENING_INDICATOR.max(), ' ');
        Assert.assertEquals(LengthChecker.T_IAT_OFAC_SCREENING_INDICATOR.max(), c10.length());
        modifiedLineBuffer.append(c10);

        if (!c10_ofac_screening_indicator.getText().equals(c10_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "OFAC screening indicator modified from '" + c10_original + "' to '" + c10 + "'");
        }

        if (record.isPresent()) {
            // The OFAC screening indicator text is passed to
            // updateIndividualNameORReceivingCompanyName.
            ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(record,
                    c10_ofac_screening_indicator.getText());
        }

        // 11-Secondary OFAC Screening Indicator
        c11 = c11_secondary_ofac_screening_indicator.getText();
        c11 = StringUtils.rightPad(c11, LengthChecker.T_IAT_SECONDARY_OFAC_SCREENING_INDICATOR.max(), ' ');
        Assert.assertEquals(LengthChecker.T_IAT_SECONDARY_OFAC_SCREENING_INDICATOR.max(), c11.length());
        modifiedLineBuffer.append(c11);

        if (!c11_secondary_ofac_screening_indicator.getText().equals(c11_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Discretionary Data modified from '" + c11_original + "' to '" + c11 + "'");
        }

        if (record.isPresent()) {
            // The secondary indicator text is passed to updateDiscretionaryData.
            ACHDetailRecordFacade.updateDiscretionaryData(record, c11_secondary_ofac_screening_indicator.getText());
        }

        // 12-ADDENAD RECORD INDICATOR
        c12 = c12_addenda_record_indicator.getText();
        Assert.assertEquals(LengthChecker.T_ADDENDAR_RECORD_INDICATOR.max(), c12.length());
        modifiedLineBuffer.append(c12);

        if (!c12_addenda_record_indicator.getText().equals(c12_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Addenda Record Indicator modified from '" + c12_original + "' to '" + c12 + "'");
        }

        if (record.isPresent()) {
            // Parsed as a Short, so the text must be numeric; the field's pattern allows only 0 or
            // 1.
            record.get().setAddendaRecordIndicator(Short.valueOf(c12));
        }

        // 13-Trace Number
        c13 = c13_trace_number.getText();
        Assert.assertEquals(LengthChecker.T_TRACE_NUMBER.max(), c13.length());
        modifiedLineBuffer.append(c13);

        if (!c13_trace_number.getText().equals(c13_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA,
                    "Trace Number modified from '" + c13_original + "' to '" + c13 + "'");
        }

        if (record.isPresent()) {
            record.get().setTraceNumber(c13);
        }

        String modifiedString = modifiedLineBuffer.toString();
        log.debug("=" + modifiedString + "=");
        // The parse widths add up to 94, so this holds whenever every column check above passed at
        // those widths.
        Assert.assertEquals(94, modifiedString.length());
        Assert.assertTrue(true);
        /**
         * commit changes back to the table in main frame
         */
        AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);
        // The line's recorded errors are cleared only after the new text is in the main table, and
        // before the dialog closes.
        AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);
        submitAndClose();
    }
}
