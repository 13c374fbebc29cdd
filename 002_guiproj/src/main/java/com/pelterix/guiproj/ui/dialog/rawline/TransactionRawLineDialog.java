/*
 * Shows one 94-character entry detail line in a modal dialog and writes an edited version back.
 * The constructor slices the line into fixed-width columns and keeps a copy of each one. It then
 * builds a one-row table of the raw columns and a form of validated fields filled from those
 * columns. A CTX line splits the 22-character span at offset 54 into a 4-character addenda count,
 * a 16-character company name and 2 reserved characters, so later label numbers and help indexes
 * shift by two. On submit the fields are read back in line order, padded and concatenated, audited
 * where their text changed, and pushed into the EntryDetail at the same line number when there is
 * one; the rebuilt line then replaces the raw table row and the line's error list is cleared.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.EntryDetail;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.model.SecCodesEnum;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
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

import static com.pelterix.guiproj.delegate.aba.ABALookup.abaValidationActive;
import static com.pelterix.guiproj.ui.helpers.ColorHelper.CUSTOM_BLUE;
import static com.pelterix.guiproj.ui.helpers.CustomComponents.*;
import static com.pelterix.guiproj.ui.helpers.LengthChecker.*;
import static com.pelterix.guiproj.util.logback.AuditService.auditChange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Displays a dialog window populated with the raw line data of an individual transaction (entry detail) record.
 */
@Slf4j
public class TransactionRawLineDialog extends BaseDialog {

    /**
     * First argument of every auditChange call in submit, so all edits made here are logged under
     * one area.
     */
    private final static String FUNCTIONAL_AREA = "Transaction";

    /**
     * One index is used for getAchRecordObjectAt, updateRawLinesTableRow and
     * clearErrorListForLine, so the record object, the table row and the error list that submit
     * touches all belong to the same line.
     */
    private int lineNumber;

    /**
     * First character of the line; it has no form field and is copied unchanged into the rebuilt
     * line, where submit checks that it is exactly one character long.
     */
    private String c1;
    /**
     * Each cN first holds a column as parsed, and submit later overwrites it with the padded field
     * text. Each cN_original keeps the parsed text so that submit audits only the fields whose
     * text changed. Columns trimmed on parse (5, 8, 8r, 9) keep the trimmed form in both.
     */
    private String c2; private String c2_original;
    private String c3; private String c3_original;
    private String c4; private String c4_original;
    private String c5; private String c5_original;
    private String c6; private String c6_original;
    private String c7; private String c7_original;
    private String c8; private String c8_original;
    /**
     * Used for CTX lines only: c8n is the 4-character addenda count at offset 54 and c8r the
     * 16-character company name at offset 58. On other lines both stay empty and c8 is used
     * instead.
     */
    private String c8n; private String c8n_original;
    private String c8r; private String c8r_original;
    /**
     * Set to two spaces only for CTX lines, and only shown in the table; offsets 74 to 76 are
     * never read from the line, and submit writes two spaces there whatever the reserved field
     * holds.
     */
    private String c8res;
    private String c9; private String c9_original;
    private String c10; private String c10_original;
    private String c11; private String c11_original;

    private JTextField c2_transaction_code;
    /**
     * Code list fetched from the lookup service when the dialog object is created; initView
     * fetches the list again to build the transaction code pattern.
     */
    private final Integer[] possible_trasaction_codes = TransactionCodeLookupService.getInstance().getCodeList();

    private NachaJTextField c3_receiving_dfi_id;
    /**
     * Built together with the RDFI field and its error label, and then passed again to the RDFI
     * validation listener, so the two fields are checked against each other.
     */
    public NachaJTextField check_digit;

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
     * Number of help buttons on a CTX line, one for each even form row from 2 to 26; a non-CTX
     * line uses two fewer. It must not exceed the length of helps.
     */
    private final int TRANSACTION_FIELD_NUM = 13;
    /**
     * Width passed to every text field factory, so all form fields share one column width.
     */
    private final int COLUMNS = 15;
    /**
     * Both parseRawLine and initView choose the column split, layout, table columns, fields and
     * help count from this flag, so the constructor sets it before either of them runs.
     */
    private boolean isCtx = false;
    /**
     * Form row cursor: it starts at 2 and is raised by 2 before each field row, so the first field
     * lands on row 4, then 6, 8 and so on. Nothing resets it, so initView builds a correct form
     * only once per instance.
     */
    private int rowIndex = 2;
    /**
     * Help text for the button on form row 2i sits at index i - 1: index 0 is row 2 above the
     * first field, index 2 is row 6 beside the RDFI, and index 10 is row 22 beside the non-CTX
     * trace number. The array is created per instance, so the CTX rewrite changes only this
     * dialog's copy.
     */
    private final String[] helps = { "",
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
     * Field initializers, including helps, run before this body, so the CTX rewrite below replaces
     * the non-CTX defaults. The form and dialog are built only when the line parses.
     */
    public TransactionRawLineDialog(String rawline, int lineNumber, SecCodesEnum secCodeEnum) {
        log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);
        this.lineNumber = lineNumber;
        // A CTX line has two extra field rows, so the company name help moves from index 7 to 8
        // and the indicator and trace help move to 11 and 12; indexes 7, 9 and 10 go blank for
        // addenda count, reserved and discretionary data.
        if (secCodeEnum == SecCodesEnum.CTX) {
            isCtx = true;
            helps[7] = "";
            helps[8] = "Other party's company name";
            helps[9] = "";
            helps[10] = "";
            helps[11] = "0 = No addenda attached\n1 = Addenda attached";
            helps[12] = "ODFI + Entry Sequence Number";
        }
        if (this.parseRawLine(rawline)) {
            this.initView();
            this.showDialog();
        }
    }

    /**
     * Returns true once every column is sliced; returns false for a null or blank line, and also
     * when slicing throws, in which case an error message is queued.
     */
    private boolean parseRawLine(String rawline) {
        // Every column starts empty, so a column this path does not take (c8 on a CTX line, c8n
        // and c8r otherwise) is an empty string rather than null when the table row is built.
        c11 = ""; c10 = ""; c9 = ""; c8r = ""; c8n = ""; c8 = ""; c7 = ""; c6 = ""; c5 = ""; c4 = ""; c3 = ""; c2 = ""; c1 = "";
        if (StringUtils.isNotBlank(rawline)) {
            // Padding with spaces lets a short line still be sliced: a 76-character line yields c9
            // as an empty string after trimming, c10 as one space and c11 as 15 spaces.
            rawline = StringUtils.rightPad(rawline, 94, ' ');
            try {
                c1 = rawline.substring(0, 1);
                c2 = c2_original = rawline.substring(1, 3);
                c3 = c3_original = rawline.substring(3, 11);
                c4 = c4_original = rawline.substring(11, 12);
                // Offsets: first character at 0, 2-character code at 1, 8-digit RDFI at 3, check
                // digit at 11, 17-character account at 12 (trailing spaces removed), 10-digit
                // amount at 29 and 15-character identification at 39.
                c5 = c5_original = rawline.substring(12, 29).replaceAll("\\s+$", "");
                c6 = c6_original = rawline.substring(29, 39);
                c7 = c7_original = rawline.substring(39, 54);
                if (!isCtx) {
                    // Non-CTX: one 22-character name spans offsets 54 to 76, with trailing spaces
                    // removed.
                    c8 = c8_original = rawline.substring(54, 76).replaceAll("\\s+$", "");
                } else {
                    // CTX: the same span holds the count and the name; offsets 74 to 76 are
                    // skipped and c8res is filled with two spaces instead.
                    c8n = c8n_original = rawline.substring(54, 58);
                    c8r = c8r_original = rawline.substring(58, 74).replaceAll("\\s+$", "");
                    c8res = "  ";
                }
                // Both layouts continue at offset 76: 2-character discretionary data, the
                // indicator at 78 and the 15-character trace number from 79 to 94.
                c9 = c9_original = rawline.substring(76, 78).replaceAll("\\s+$", "");
                c10 = c10_original = rawline.substring(78, 79);
                c11 = c11_original = rawline.substring(79, 94);

                return true;

            } catch (StringIndexOutOfBoundsException se) {
                log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
                // The error message is queued to the Swing event thread; meanwhile this method
                // returns false, so no form is built.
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

    /**
     * Builds the dialog: a one-row table of raw columns above the field form, followed by buttons,
     * help buttons and the initial values. Fields must be created in form order, since each one
     * advances rowIndex. The check digit field must exist before the RDFI validation listener is
     * attached, because that listener is given both fields.
     */
    public void initView() {
        dialog = new JDialog(AchGui.achTreeFrame, "Transaction Details");
        dialog.setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        formPanel = new JPanel();
        FormLayout layout;

        // Field rows are the even rows from 4. The odd gap rows 7, 9 and 13 are 12dlu high because
        // they hold the RDFI error, the check digit error and the formatted amount. The CTX layout
        // has two more row pairs, which moves the trace number from row 22 to row 26.
        if (!isCtx) {
            layout = new FormLayout("25dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 25dlu",
                    "14dlu, " +                 // Tab
                            "p, 8dlu, p," +     // Transaction Code
                            "8dlu, p, 12dlu, p," + // RDFI with Check Digit Help
                            "12dlu, p," +       // Account Number
                            "8dlu, p," +        // Amount
                            "12dlu, p," +       // Identification Number
                            "8dlu, p," +        // Receiving Company
                            "8dlu, p," +        // Discretionary Data
                            "8dlu, p," +        // Addenda Record Indicator
                            "8dlu, p," +        // Trace Number
                            "15dlu, p," +       // Buttons
                            "15dlu" );          // bottom margin
        } else {
            layout = new FormLayout("25dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 25dlu",
                    "14dlu, " +                 // Tab
                            "p, 8dlu, p," +     // Transaction Code
                            "8dlu, p, 12dlu, p," +// RDFI with Check Digit Help
                            "12dlu, p," +       // Account Number
                            "8dlu, p," +        // Amount
                            "12dlu, p," +       // Identification Number
                            "8dlu, p," +        // Addenda count
                            "8dlu, p," +        // Receiving Company
                            "8dlu, p," +        // Reserved
                            "8dlu, p," +        // Discretionary Data
                            "8dlu, p," +        // Addenda Record Indicator
                            "8dlu, p," +        // Trace Number
                            "15dlu, p," +       // Buttons
                            "15dlu" );          // bottom margin
        }
        formPanel.setLayout(layout);

        JPanel tablePanel = new JPanel(new BorderLayout());
        // The model gets 11 columns, or 13 for CTX, named 1 to N. setColumnIdentifiers then sets
        // the column count to the array length, keeping the same names.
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

        if (isCtx) {
            tableModel.addColumn("12");
            tableModel.addColumn("13");
            tableModel.setColumnIdentifiers(new Object[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"});
         } else {
            tableModel.setColumnIdentifiers(new Object[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"});
        }

        JTable rawlineTable = new JTable(tableModel);
        rawlineTable.getTableHeader().setBackground(CUSTOM_BLUE);
        rawlineTable.getTableHeader().setForeground(Color.WHITE);
        if (!isCtx) {
            tableModel.addRow(new Object[]{c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11});
        } else {
            tableModel.addRow(new Object[]{c1, c2, c3, c4, c5, c6, c7, c8n, c8r, c8res, c9, c10, c11});
        }
        // The header is added by hand because the table is not inside a scroll pane, which is
        // where Swing would place it on its own.
        tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(rawlineTable, BorderLayout.SOUTH);

        mainPanel.add(tablePanel, BorderLayout.PAGE_START);

        // Joins the allowed transaction codes with '|' into one alternation, so a list of 22 and
        // 27 gives "22|27". An empty list gives an empty string, and the Optional passed on is
        // never empty because regex is never null.
        String regex = Arrays.stream(TransactionCodeLookupService.getInstance().getCodeList())
                .map(String::valueOf)
                .reduce((a, b) -> a + "|" + b)
                .orElse("");

        JLabel label2 = getCustomLabel("2-Transaction Code (M)");
        c2_transaction_code = getDigitTextField(this,COLUMNS,T_TRANSACTION_CODE.min(),
                T_TRANSACTION_CODE.max(), Optional.ofNullable(regex));

        rowIndex += 2;
        formRow(rowIndex, label2, c2_transaction_code, 1, 1);

        JLabel label3 = getCustomLabel("3-RDFI (M)");
        JLabel c3_receiving_dfi_id_error_label = getCustomErrorLabel();
        // The RDFI error label is placed on the form only when ABA validation is active, but the
        // validation listener receives it either way. It goes at rowIndex + 3 = 7, the gap row
        // under the RDFI on row 6.
        if (abaValidationActive) {
            c3_receiving_dfi_id_error_label.setText("");
            formErrorFieldRow(rowIndex + 3, c3_receiving_dfi_id_error_label, 1, 1);
        }
        c3_receiving_dfi_id = getDigitTextFiledNoValidation(COLUMNS);

        rowIndex+=2;
        formRow(rowIndex, label3, c3_receiving_dfi_id, 1, 1);

        JLabel label4 = getCustomLabel("4-Check Digit (M)");
        JLabel c4_check_digit_error_label  = getCustomErrorLabel();
        c4_check_digit_error_label.setText("");
        // Placed before the increment, at row 6 + 3 = 9, which is the gap row under the check
        // digit on row 8.
        formErrorFieldRow(rowIndex + 3, c4_check_digit_error_label, 1, 1);
        check_digit = getCheckDigitTextFiled(this, c3_receiving_dfi_id,
                c4_check_digit_error_label,
                COLUMNS, T_CHECK_DIGIT.min(), T_CHECK_DIGIT.max(),
                Optional.ofNullable("^[0-9]$"));

        rowIndex+=2;
        formRow(rowIndex, label4, check_digit, 1, 1);

        // Attached once both fields exist; it receives the RDFI field, its error label, the check
        // digit field, the RDFI length limits and a digits-only pattern.
        validationListenerWithPartialABAMatchAndCheckDigit(this, c3_receiving_dfi_id,
                c3_receiving_dfi_id_error_label, check_digit, T_RDFI.min(),
                T_RDFI.max(), Optional.ofNullable("^[0-9]*$"));


        JLabel label5 = getCustomLabel("5-DFI Account Number (R)");
        c5_dfi_account_number = getAlphabetaNumericTextFiled(this,COLUMNS,
                T_DFI_ACCOUNT_NUMBER.min(),
                T_DFI_ACCOUNT_NUMBER.max(),
                Optional.ofNullable(null));

        rowIndex += 2;
        formRow(rowIndex, label5, c5_dfi_account_number, 1, 1);

        JLabel label6 = getCustomLabel("6-Amount (M)");
        c6_amount = getDigitTextField(this,COLUMNS,T_RAW_AMOUNT.min(),
                T_RAW_AMOUNT.max(), Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, label6, c6_amount, 1, 1);

        // Goes at rowIndex + 1 = 13, directly under the amount on row 12, and shows the entered
        // cents as a currency figure.
        JLabel amountFormatted = getCustomErrorLabel();
        amountFormatted.setText("");
        formErrorFieldRow(rowIndex + 1, amountFormatted, 1, 1);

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
            // Reads the raw digits as cents with two decimals: "0000123456" parses to 123456,
            // which divided by 100 is 1234.56 and formats as "1,234.56". Blank or non-digit text
            // clears the label instead.
            private void updateFormattedAmount() {
                String rawValue = c6_amount.getText();
                if (StringUtils.isNotBlank(rawValue) && NumberUtils.isDigits(rawValue)) {
                    try {
                        Double amount = Double.valueOf(rawValue);
                        amount = amount / 100;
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

        JLabel label7 = getCustomLabel("7-Identification # (O)");
        c7_identification_number = getAlphabetaNumericTextFiled(this,COLUMNS,
                T_IDENTIFICATION_NUMBER.min(),
                T_IDENTIFICATION_NUMBER.max(),
                Optional.ofNullable(".*"));
        rowIndex += 2;
        formRow(rowIndex, label7, c7_identification_number, 1, 1);

        if (isCtx) {
            JLabel ctxLabel8n = getCustomLabel("8-Addenda Records Count (M)");
            c8n_ctx_addenda_count = getDigitTextField(this, COLUMNS, T_CTX_ADDENDA_RECORD_COUNT.min(),
                    T_CTX_ADDENDA_RECORD_COUNT.max(),
                    Optional.ofNullable(".*"));
            rowIndex += 2;
            formRow(rowIndex, ctxLabel8n, c8n_ctx_addenda_count, 1, 1);

            JLabel ctxLabel8r = getCustomLabel("9-Receiving Company Name (R)");
            c8r_ctx_receiving_company_name = getAlphabetaNumericTextFiled(this, COLUMNS, T_CTX_RECEIVING_COMPANY_NAME.min(),
                    T_CTX_RECEIVING_COMPANY_NAME.max(),
                    Optional.ofNullable(".*"));
            rowIndex += 2;
            formRow(rowIndex, ctxLabel8r, c8r_ctx_receiving_company_name, 1, 1);

            JLabel ctxLabel8res = getCustomLabel("10-Reserved (N/A)");
            // Limited to two characters and not editable. initValues never fills this field, and
            // submit writes two spaces for its span whatever it contains.
            c8res_ctx_reserved = getDigitTextField(this,COLUMNS, 2,
                    2,
                    Optional.ofNullable(".*"));
            c8res_ctx_reserved.setEditable(false);
            rowIndex += 2;
            formRow(rowIndex, ctxLabel8res, c8res_ctx_reserved, 1, 1);
        } else {
            JLabel label8 = getCustomLabel("8-Receiving Company (R)");
            c8_receiving_company_name = getAlphabetaNumericTextFiled(this,COLUMNS,
                    T_RECEVING_COMPANY_NAME.min(),
                    T_RECEVING_COMPANY_NAME.max(),
                    Optional.ofNullable(".*"));
            rowIndex += 2;
            formRow(rowIndex, label8, c8_receiving_company_name, 1, 1);
        }

        JLabel label9;
        if (!isCtx) {
            label9 = getCustomLabel("9-Discretionary Data (O)");
        } else {
            label9 = getCustomLabel("11-Discretionary Data (O)");
        }
        c9_discretionary_data = getAlphabetaNumericTextFiled(this,COLUMNS,
                T_DISCRETIONARY_DATA.min(),
                T_DISCRETIONARY_DATA.max(),
                Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, label9, c9_discretionary_data, 1, 1);

        JLabel label10;
        if (!isCtx) {
            label10 = getCustomLabel("10-Addenda Record Indicator (M)");
        } else {
            label10 = getCustomLabel("12-Addenda Record Indicator (M)");
        }

        // Only "0" or "1" passes, the two values the indicator help text describes.
        c10_addenda_record_indicator = getDigitTextField(this,COLUMNS,
                T_ADDENDAR_RECORD_INDICATOR.min(),
                T_ADDENDAR_RECORD_INDICATOR.max(),
                Optional.of("^(0|1)$"));
        rowIndex += 2;
        formRow(rowIndex, label10, c10_addenda_record_indicator, 1, 1);

        JLabel label11;
        if (!isCtx) {
            label11 = getCustomLabel("11-Trace Number (M)");
        } else {
            label11 = getCustomLabel("13-Trace Number (M)");
        }

        c11_trace_number = getDigitTextField(this,COLUMNS,
                T_TRACE_NUMBER.min(),
                T_TRACE_NUMBER.max(),
                Optional.ofNullable("^0?[0-9]*$"));
        rowIndex += 2;
        formRow(rowIndex, label11, c11_trace_number, 1, 1);

        /*** fields are used to provide a blocking of submit when invalid inputs are present.
         */
        fields.add(c2_transaction_code);
        fields.add(c3_receiving_dfi_id);
        fields.add(check_digit);
        fields.add(c5_dfi_account_number);
        fields.add(c6_amount);
        fields.add(c7_identification_number);
        fields.add(c9_discretionary_data);
        fields.add(c10_addenda_record_indicator);
        fields.add(c11_trace_number);
        if (!isCtx) {
            fields.add(c8_receiving_company_name);
        } else {
            fields.add(c8n_ctx_addenda_count);
            fields.add(c8r_ctx_receiving_company_name);
            fields.add(c8res_ctx_reserved);
        }

        initButtons();

        // Adds 11 help buttons, or 13 for CTX, in form column 6 on rows 2, 4 and so on up to 22 or
        // 26; for example i = 3 puts helps[2] beside the RDFI on row 6.
        for (int i = 1; i <= (isCtx ? TRANSACTION_FIELD_NUM : TRANSACTION_FIELD_NUM - 2); i++) {
            DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i-1]);
        }

        mainPanel.add(formPanel);

        // Values are set only after every field and listener exists, so the amount listener fires
        // and the formatted amount is already shown when the dialog opens.
        initValues();
        dialog.add(mainPanel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        dialog.setModal(true);
    }

    /**
     * Copies the parsed columns into the fields and leaves the CTX reserved field unfilled. A
     * blank account number is passed to redForeground. updateDialogValidityFlag runs last, once
     * every field holds its parsed text.
     */
    private void initValues() {
        c2_transaction_code.setText(c2);
        c3_receiving_dfi_id.setText(c3);
        check_digit.setText(c4);
        c5_dfi_account_number.setText(c5);
        if (StringUtils.isBlank(c5)) {
            redForeground(c5_dfi_account_number);
        }
        c6_amount.setText(c6);
        c7_identification_number.setText(c7);
        if (!isCtx) {
            c8_receiving_company_name.setText(c8);
        } else {
            c8n_ctx_addenda_count.setText(c8n);
            c8r_ctx_receiving_company_name.setText(c8r);
        }
        c9_discretionary_data.setText(c9);
        c10_addenda_record_indicator.setText(c10);
        c11_trace_number.setText(c11);
        updateDialogValidityFlag();
    }

    /**
     * Rebuilds the line in column order, so the sequence of appends below sets the offsets and
     * must match parseRawLine. Each JUnit assert throws AssertionError on a length mismatch and
     * ends submit at that point; setters already applied to the record for earlier fields stay
     * applied, and the raw line is left as it was.
     */
    @Override
    protected void submit() {
        // The record is updated only when an object exists at lineNumber and is an EntryDetail;
        // otherwise only the raw line is rebuilt and stored.
        Optional<EntryDetail> record = Optional.empty();
        Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
        if(achRecordOptional.isPresent()) {
            ACHRecord achRecord = achRecordOptional.get();
            if(achRecord instanceof EntryDetail) {
                record = Optional.ofNullable((EntryDetail) achRecord);
            }
        }

        StringBuffer modifiedLineBuffer = new StringBuffer();

        assertEquals(1, c1.length());
        modifiedLineBuffer.append(c1);

        c2 = c2_transaction_code.getText();
        assertEquals(T_TRANSACTION_CODE.max(), c2.length());
        modifiedLineBuffer.append(c2);
        // Each audit compares the field's unpadded text with the parsed copy, so padding alone
        // never counts as a change for the trimmed columns. The message, however, shows the padded
        // value.
        if (!c2_transaction_code.getText().equals(c2_original)) {
            auditChange(FUNCTIONAL_AREA, "Transaction Code modified from '" + c2_original + "' to '" + c2 + "'");
        }
        if(record.isPresent()) {
            record.get().setTransactionCode(Integer.valueOf(c2));
        }

        c3 = c3_receiving_dfi_id.getText();
        assertEquals(T_RDFI.max(), c3.length());
        modifiedLineBuffer.append(c3);
        if (!c3_receiving_dfi_id.getText().equals(c3_original)) {
            auditChange(FUNCTIONAL_AREA, "RDFI modified from '" + c3_original + "' to '" + c3 + "'");
        }
        if(record.isPresent()) {
            record.get().setReceivingDfiIdentification(c3);
        }

        c4 = check_digit.getText();
        assertEquals(T_CHECK_DIGIT.max(), c4.length());
        modifiedLineBuffer.append(c4);
        if (!check_digit.getText().equals(c4_original)) {
            auditChange(FUNCTIONAL_AREA, "Check Digit modified from '" + c4_original + "' to '" + c4 + "'");
        }
        if(record.isPresent()) {
            record.get().setCheckDigit(Short.valueOf(c4));
        }

        c5 = c5_dfi_account_number.getText();
        // Alphanumeric columns are right-padded with spaces to their maximum width; the record
        // receives the unpadded field text.
        c5 = StringUtils.rightPad(c5, T_DFI_ACCOUNT_NUMBER.max(), ' ');
        assertEquals(T_DFI_ACCOUNT_NUMBER.max(), c5.length());
        modifiedLineBuffer.append(c5);
        if (!c5_dfi_account_number.getText().equals(c5_original)) {
            auditChange(FUNCTIONAL_AREA, "DFI modified from '" + c5_original + "' to '" + c5 + "'");
        }
        if(record.isPresent()) {
            ACHDetailRecordFacade.updateDfiAccountNumber(record, c5_dfi_account_number.getText());
        }

        c6 = c6_amount.getText();
        // The amount is left-padded with zeros: with a width of 10, "12345" becomes "0000012345".
        c6 = StringUtils.leftPad(c6, T_RAW_AMOUNT.max(), '0');
        assertEquals(T_RAW_AMOUNT.max(), c6.length());
        modifiedLineBuffer.append(c6);
        if (!c6_amount.getText().equals(c6_original)) {
            auditChange(FUNCTIONAL_AREA, "Amount modified from '" + c6_original + "' to '" + c6 + "'");
        }
        if(record.isPresent()) {
            // The record amount is the entered cents divided by 100, so "12345" gives 123.45.
            // BigDecimal.equals also compares scale, so 123.45 and 123.450 count as different and
            // setAmount is called.
            BigDecimal newAmount = new BigDecimal(c6_amount.getText());
            newAmount = newAmount.divide(BigDecimal.valueOf(100));
            BigDecimal oldAmount = record.get().getAmount();
            if(!oldAmount.equals(newAmount)) {
                record.get().setAmount(newAmount);
            }
        }

        c7 = c7_identification_number.getText();
        c7 = StringUtils.rightPad(c7, T_IDENTIFICATION_NUMBER.max(), ' ');
        assertEquals(T_IDENTIFICATION_NUMBER.max(), c7.length());
        modifiedLineBuffer.append(c7);
        if (!c7_identification_number.getText().equals(c7_original)) {
            auditChange(FUNCTIONAL_AREA, "Identification Number modified from '" + c7_original + "' to '" + c7 + "'");
        }
        if(record.isPresent()) {
            ACHDetailRecordFacade.updateIdentificationNumber(record, c7_identification_number.getText());
        }

        if (!isCtx) {
            c8 = c8_receiving_company_name.getText();
            c8 = StringUtils.rightPad(c8, T_RECEVING_COMPANY_NAME.max(), ' ');
            assertEquals(T_RECEVING_COMPANY_NAME.max(), c8.length());
            modifiedLineBuffer.append(c8);
            if (!c8_receiving_company_name.getText().equals(c8_original)) {
                auditChange(FUNCTIONAL_AREA, "Receiving Company Namem modified from '" + c8_original + "' to '" + c8 + "'");
            }
            if(record.isPresent()) {
                ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(record, c8_receiving_company_name.getText());
            }
        } else {
            c8n = c8n_ctx_addenda_count.getText();
            // The count is left-padded with zeros: with a width of 4, "3" becomes "0003".
            c8n = StringUtils.leftPad(c8n, T_CTX_ADDENDA_RECORD_COUNT.max(), '0');
            assertEquals(T_CTX_ADDENDA_RECORD_COUNT.max(), c8n.length());
            modifiedLineBuffer.append(c8n);
            if (!c8n_ctx_addenda_count.getText().equals(c8n_original)) {
                auditChange(FUNCTIONAL_AREA, "Addenda Count modified from '" + c8n_original + "' to '" + c8n + "'");
            }
            if(record.isPresent()) {
                ACHDetailRecordFacade.updateCtxAddendaCount(record, c8n_ctx_addenda_count.getText());
            }

            c8r = c8r_ctx_receiving_company_name.getText();
            c8r = StringUtils.rightPad(c8r, T_CTX_RECEIVING_COMPANY_NAME.max(), ' ');
            assertEquals(T_CTX_RECEIVING_COMPANY_NAME.max(), c8r.length());
            modifiedLineBuffer.append(c8r);
            if (!c8r_ctx_receiving_company_name.getText().equals(c8r_original)) {
                auditChange(FUNCTIONAL_AREA, "Receiving Company Name modified from '" + c8r_original + "' to '" + c8r + "'");
            }
            if(record.isPresent()) {
                ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(record,c8r_ctx_receiving_company_name.getText());
            }

            // The reserved characters are always written as two spaces, so the CTX span is 4 + 16
            // + 2 = 22 characters, the same width as the non-CTX name.
            modifiedLineBuffer.append("  ");
        }

        c9 = c9_discretionary_data.getText();
        c9 = StringUtils.rightPad(c9, T_DISCRETIONARY_DATA.max(), ' ');
        assertEquals(T_DISCRETIONARY_DATA.max(), c9.length());
        modifiedLineBuffer.append(c9);
        if (!c9_discretionary_data.getText().equals(c9_original)) {
            auditChange(FUNCTIONAL_AREA, "Discretionary Data modified from '" + c9_original + "' to '" + c9 + "'");
        }
        if(record.isPresent()) {
            ACHDetailRecordFacade.updateDiscretionaryData(record, c9_discretionary_data.getText());
        }

        // The indicator and trace number are not padded, so their text must already be full width
        // or the assert ends submit.
        c10 = c10_addenda_record_indicator.getText();
        assertEquals(T_ADDENDAR_RECORD_INDICATOR.max(), c10.length());
        modifiedLineBuffer.append(c10);
        if (!c10_addenda_record_indicator.getText().equals(c10_original)) {
            auditChange(FUNCTIONAL_AREA, "Addenda Record Indicator modified from '" + c10_original + "' to '" + c10 + "'");
        }
        if(record.isPresent()) {
            record.get().setAddendaRecordIndicator(Short.valueOf(c10));
        }

        c11 = c11_trace_number.getText();
        assertEquals(T_TRACE_NUMBER.max(), c11.length());
        modifiedLineBuffer.append(c11);
        if (!c11_trace_number.getText().equals(c11_original)) {
            auditChange(FUNCTIONAL_AREA, "Trace Number modified from '" + c11_original + "' to '" + c11 + "'");
        }
        if(record.isPresent()) {
            record.get().setTraceNumber(c11);
        }

        String modifiedString = modifiedLineBuffer.toString();
        log.debug("=" + modifiedString + "=");
        // The column widths add up as 1+2+8+1+17+10+15+22+2+1+15 = 94.
        assertEquals(94, modifiedString.length());
        assertTrue(true);

        // The rebuilt line replaces the table row, and the line's stored errors are cleared before
        // submitAndClose runs.
        AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);
        AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);

        submitAndClose();
    }
}
