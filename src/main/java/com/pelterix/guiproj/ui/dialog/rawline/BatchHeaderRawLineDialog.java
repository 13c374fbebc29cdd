/*
 * Shows one 94-character batch header line from the raw lines view as an editable form, and writes
 * the edited line back. The constructor slices the line into thirteen fixed-width pieces in
 * parseRawLine, and only if that succeeds builds the window in initView and opens it. initView
 * lays out a one-row table of the pieces plus a labelled input for each editable piece, then
 * copies the pieces into the inputs. On submit the inputs are padded back to their fixed widths
 * and joined into a new line that replaces the old one in the tree frame's raw line table.
 * Matching setters also update the parsed BatchHeader object, if one sits at that line, and
 * changed fields are audited.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
public class BatchHeaderRawLineDialog extends BaseDialog {
    /**
     * Used both as the dialog title and as the functional area name sent with each audit entry.
     */
    private static final String FUNCTIONAL_AREA = "Batch Header";

    /**
     * Index of the line in the ACH document; submit uses it to fetch the parsed record, replace
     * the raw line and clear that line's errors.
     */
    private int lineNumber;

    /**
     * Pieces of the raw line, numbered by field position. c1 is carried through unedited. Each
     * _original copy holds the parsed value that submit compares against to decide whether to
     * write an audit entry, so only pieces with an _original copy are compared.
     */
    private String c1,
            c2, c2_original,
            c3, c3_original,
            c4, c4_original,
            c5, c5_original,
            c6, c6_original,
            c7, c7_original,
            c8, c8_original,
            c9, c9_original,
            c10,
            c11,
            c12, c12_original,
            c13;

    /**
     * One input per editable piece, 2 to 13; each is filled from its piece in initValues and read
     * back in submit.
     */
    private JTextField c2_service_class_code,
            c3_company_name,
            c4_company_discretionary_data,
            c5_company_id,
            c6_sec_code,
            c7_company_entry_description,
            c8_company_descriptive_date,
            c9_effective_entry_date,
            c10_reserved,
            c11_originator_status_code,
            c12_originating_dfi_id,
            c13_batch_number;

    /**
     * Number of help buttons; field position 1 gets a help row too, so this counts all thirteen
     * positions, not only the twelve inputs.
     */
    private final int TRANSACTION_FIELD_NUM = 13;
    /**
     * Width, in columns, given to every text field.
     */
    private final int COLUMNS = 15;

    /**
     * Help texts indexed by field position minus one. Help i is placed on form row 2*i, so
     * helps[1] sits beside the service class code on row 4, and the empty helps[0] sits on row 2,
     * where no input is shown.
     */
    private final String helps[] = new String[]{"",
            "Allow 200, 220 or 225",
            "Our organization name",
            "",
            "1 + Federal Origin ID",
            "PPD - for individual\nCCD - for corporation",
            "Transaction description",
            "Effective Date for recurring transaction",
            "Date to execute debit or credit",
            "",
            "Accepts 0, 1, or 2",
            "First 8 digits of our ABA number",
            ""
    };

    /**
     * The dialog is built and shown only when parsing succeeds; for a blank line or a failed parse
     * the object is created but no window appears.
     */
    public BatchHeaderRawLineDialog(String rawline, int lineNumber) {
        log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);
        this.lineNumber = lineNumber;
        if (parseRawLine(rawline)) {
            initView();
            showDialog();
        }
    }

    /**
     * Returns true only when the line is non-blank and every substring was taken. Pieces c1 to c11
     * are reset to empty strings first, so a failed parse leaves no earlier values in them.
     */
    private boolean parseRawLine(String rawline) {
        // default values if unable to parse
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
            // Padding to 94 characters lets a shorter line still be sliced. For example, an
            // 80-character line gets 14 trailing spaces, so c12 (positions 79 to 87) keeps its one
            // real character after trimming and c13 becomes seven spaces. Characters past position
            // 94 are ignored.
            rawline = StringUtils.rightPad(rawline, 94, ' ');
            try {
                // Offsets run end to end with no gaps; the widths 1+3+16+20+10+3+10+6+6+3+1+8+7
                // add up to exactly 94. Only c3, c4, c5, c7, c8 and c12 lose trailing whitespace,
                // so their inputs and originals carry no right padding, while c2, c6, c9, c10, c11
                // and c13 keep their full width.
                c1 = rawline.substring(0, 1); // Length=1
                c2 = c2_original = rawline.substring(1, 4); // Length=3
                c3 = c3_original = rawline.substring(4, 20).replaceAll("\\s+$", ""); // Length=16
                c4 = c4_original = rawline.substring(20, 40).replaceAll("\\s+$", ""); // Length=20
                c5 = c5_original = rawline.substring(40, 50).replaceAll("\\s+$", "");; // Length=10
                c6 = c6_original = rawline.substring(50, 53); // Length=3
                c7 = c7_original = rawline.substring(53, 63).replaceAll("\\s+$", ""); // Length=10
                c8 = c8_original = rawline.substring(63, 69).replaceAll("\\s+$", ""); // Length=6
                c9 = c9_original = rawline.substring(69, 75); // Length=6

                c10 = rawline.substring(75, 78); // Length=3
                c11 = rawline.substring(78, 79); // Length=1

                c12 = c12_original = rawline.substring(79, 87).replaceAll("\\s+$", "");; // Length=8
                c13 = rawline.substring(87, 94); // Length=7
                return true;
            } catch (StringIndexOutOfBoundsException se) {
                // After logging, the error message is queued through SwingUtilities.invokeLater so
                // it is shown on the event dispatch thread once the current call returns;
                // returning false stops the constructor from building the dialog.
                log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());

                // Queue the error dialog on the event dispatch thread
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
     * Must run after parseRawLine, because the table row and initValues read the c pieces. The
     * dialog is owned by and centred over AchGui.achTreeFrame, and it is made modal before
     * showDialog is called in the constructor.
     */
    public void initView() {
        //=== The Dialog ==========================================================================================
        dialog = new JDialog(AchGui.achTreeFrame, FUNCTIONAL_AREA);
        dialog.setLayout(new BorderLayout());

        // The Main Panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        // Form Layout
        formPanel = new JPanel();
        // There are seven column specs, and the help buttons go in column 6, right aligned. The 29
        // row specs alternate content rows on even numbers with fixed gaps, so rows 4 to 26 carry
        // fields 2 to 13, and row 25 is the 10dlu gap used for the DFI error label.
        FormLayout layout = new FormLayout(
                "25dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 25dlu",//Columns
                "15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p,  8dlu, p,  8dlu, p,  8dlu, p,  8dlu, p, 10dlu, p, 15dlu, p, 15dlu"
        ); // Rows
        formPanel.setLayout(layout);

        // The table
        JPanel tablePanel = new JPanel(new BorderLayout());
        // Shows all thirteen parsed pieces, including c1, as a single row. The row is filled once
        // here and is not refreshed when the inputs change.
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
        // Resets the identifiers to the same labels "1" to "13" already given by addColumn, so the
        // column count stays at thirteen.
        tableModel.setColumnIdentifiers(new Object[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"});
        JTable rawlineTable = new JTable(tableModel);
        rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
        rawlineTable.getTableHeader().setForeground(Color.WHITE);
        tableModel.addRow(new Object[]{c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13});

        // The header is added to the panel directly because the table is not wrapped in a
        // JScrollPane, which is where a JTable normally gets its header displayed.
        tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(rawlineTable, BorderLayout.SOUTH);

        mainPanel.add(tablePanel, BorderLayout.PAGE_START);

        // 2-Service Class Code
        JLabel label2 = CustomComponents.getCustomLabel("2-Service Class Code");
        // Each input gets its minimum and maximum length from LengthChecker plus an optional
        // pattern; here the pattern accepts only 200, 220 or 225. Inputs given
        // Optional.ofNullable(null) receive an empty Optional, meaning no pattern is supplied.
        c2_service_class_code = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.B_SERVICE_CLASS_CODE.min(), LengthChecker.B_SERVICE_CLASS_CODE.max(), Optional.ofNullable("^(200|220|225)$"));
        formRow(4, label2, c2_service_class_code, 1, 1);

        //3-Company Name
        JLabel label3 = CustomComponents.getCustomLabel("3-Company Name");
        c3_company_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.B_COMPANY_NAME.min(), LengthChecker.B_COMPANY_NAME.max(), Optional.ofNullable(null));
        formRow(6, label3, c3_company_name, 1, 1);

        //4-Company Discretionary Data
        JLabel label4 = CustomComponents.getCustomLabel("4-Company Discretionary Data");
        c4_company_discretionary_data = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.B_COMPANY_DISCRETIONARY_DATA.min(), LengthChecker.B_COMPANY_DISCRETIONARY_DATA.max(), Optional.ofNullable(null));
        formRow(8, label4, c4_company_discretionary_data, 1, 1);

        // 5-Company ID
        JLabel label5 = CustomComponents.getCustomLabel("5-Company ID");
        c5_company_id = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.B_COMPANY_ID.min(), LengthChecker.B_COMPANY_ID.max(), Optional.ofNullable(null));
        formRow(10, label5, c5_company_id, 1, 1);

        //6-SEC Code
        JLabel label6 = CustomComponents.getCustomLabel("6-SEC Code");
        // The pattern lists thirteen accepted three-letter codes; the parsed value keeps its three
        // characters untrimmed.
        c6_sec_code = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.B_SEC_CODE.min(), LengthChecker.B_SEC_CODE.max(), Optional.ofNullable("^(ARC|BOC|CCD|COR|CIE|CTX|IAT|POP|POS|PPD|RCK|TEL|WEB)$"));
        formRow(12, label6, c6_sec_code, 1, 1);

        //7-Company Entry Description
        JLabel label7 = CustomComponents.getCustomLabel("7-Company Entry Description");
        c7_company_entry_description = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.min(), LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.max(), Optional.ofNullable(".*"));
        formRow(14, label7, c7_company_entry_description, 1, 1);

        //8-Company Descriptive Date
        JLabel label8 = CustomComponents.getCustomLabel("8-Company Descriptive Date");
        c8_company_descriptive_date = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.min(), LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.max(), Optional.ofNullable(null));
        formRow(16, label8, c8_company_descriptive_date, 1, 1);

        //9-Effective Entry Date
        JLabel label9 = CustomComponents.getCustomLabel("9-Effective Entry Date");
        // submit later parses this text with the yyMMdd pattern when it updates the record object.
        c9_effective_entry_date = CustomComponents.getDateTextFiled(this, COLUMNS, LengthChecker.B_EFFECTIVE_ENTRY_DATE.min(), LengthChecker.B_EFFECTIVE_ENTRY_DATE.max(), true, Optional.ofNullable(null));
        formRow(18, label9, c9_effective_entry_date, 1, 1);

        //10-Reserved
        JLabel label10 = CustomComponents.getCustomLabel("10-Reserved");
        c10_reserved = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.B_RESERVED.min(), LengthChecker.B_RESERVED.max(), Optional.ofNullable(null));
        formRow(20, label10, c10_reserved, 1, 1);

        //11-Originator Status Code
        JLabel label11 = CustomComponents.getCustomLabel("11-Orginator Status Code");
        // Only a single digit 0, 1 or 2 matches the pattern.
        c11_originator_status_code = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.B_ORIGINATOR_STATUS_CODE.min(), LengthChecker.B_ORIGINATOR_STATUS_CODE.max(), Optional.ofNullable("^[0-2]$"));
        formRow(22, label11, c11_originator_status_code, 1, 1);

        //12-Originating DFI ID
        JLabel label12 = CustomComponents.getCustomLabel("12-Originating DFI ID");
        // Error label hooked to this field; shown on the form only if ABA validation is active
        JLabel c12_originating_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
        // The error label is always handed to the DFI input below, but it is added to the form
        // only when ABA validation is switched on, in gap row 25 under the input's row 24.
        if (ABALookup.abaValidationActive)
            formErrorFieldRow(25, c12_originating_dfi_id_error_label, 1, 1);
        c12_originating_dfi_id = CustomComponents.getDigitTextFiledWithPartialABAMatch(this, c12_originating_dfi_id_error_label, COLUMNS, LengthChecker.B_ORIGINATING_DFI_ID.min(), LengthChecker.B_ORIGINATING_DFI_ID.max(), Optional.ofNullable("^0?[0-9]*$")); // allow leading zero
        formRow(24, label12, c12_originating_dfi_id, 1, 1);

        // Batch number
        JLabel label13 = CustomComponents.getCustomLabel("13-Batch Number");
        c13_batch_number = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.B_RAW_BATCH_NUMBER.min(), LengthChecker.B_RAW_BATCH_NUMBER.max(), Optional.ofNullable("^0?[0-9]*$")); // allow leading zero
        formRow(26, label13, c13_batch_number, 1, 1);

        // Registers the twelve inputs, in field order, in the base dialog's fields list.
        fields.add(c2_service_class_code);
        fields.add(c3_company_name);
        fields.add(c4_company_discretionary_data);
        fields.add(c5_company_id);
        fields.add(c6_sec_code);
        fields.add(c7_company_entry_description);
        fields.add(c8_company_descriptive_date);
        fields.add(c9_effective_entry_date);
        fields.add(c10_reserved);
        fields.add(c11_originator_status_code);
        fields.add(c12_originating_dfi_id);
        fields.add(c13_batch_number);

        // buttons
        initButtons();

        // help buttons
        for (int i = 1; i <= TRANSACTION_FIELD_NUM; i++) {
            // i runs from 1 to 13, placing help i at column 6, row 2*i, with text helps[i-1]; rows
            // 2 to 26 each get a button, and the first has empty text.
            DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
        }
        mainPanel.add(formPanel);
        // Must follow the creation of every input, since initValues writes into each of them; pack
        // then sizes the window to the filled form.
        initValues();
        dialog.add(mainPanel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        dialog.setModal(true);
    }

    /**
     * Copies each parsed piece into its input; c1 has no input. The validity flag is updated once,
     * after all twelve are set, so it reflects the whole loaded line.
     */
    private void initValues() {
        c2_service_class_code.setText(c2);
        c3_company_name.setText(c3);
        c4_company_discretionary_data.setText(c4);
        c5_company_id.setText(c5);
        c6_sec_code.setText(c6);
        c7_company_entry_description.setText(c7);
        c8_company_descriptive_date.setText(c8);
        c9_effective_entry_date.setText(c9);
        c10_reserved.setText(c10);
        c11_originator_status_code.setText(c11);
        c12_originating_dfi_id.setText(c12);
        c13_batch_number.setText(c13);

        updateDialogValidityFlag();
    }

    /**
     * Rebuilds the line in field order: c1 unchanged, then each input padded to its LengthChecker
     * maximum. Because rightPad and leftPad never shorten a string, each assertion requires the
     * input text to be no longer than that maximum. A longer text throws AssertionError before the
     * raw line is replaced.
     */
    @Override
    protected void submit() {
        // Pad the field as each of them gets modified
        Optional<BatchHeader> batchHeader = Optional.empty();
        // The record object is optional. If the line has none, or it is not a BatchHeader, only
        // the raw text is rebuilt. Only the service class code is set on any BatchHeader; the
        // other setters also require a GeneralBatchHeader.
        Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
        if (achRecordOptional.isPresent()) {
            ACHRecord achRecord = achRecordOptional.get();
            if (achRecord instanceof BatchHeader)
                batchHeader = Optional.ofNullable(((BatchHeader) achRecord));
        }
        
        StringBuffer modifiedLineBuffer = new StringBuffer();

        // c1 is copied unchanged, so the record code cannot be edited in this dialog.
        modifiedLineBuffer.append(c1);
        c2 = c2_service_class_code.getText();
        c2 = StringUtils.rightPad(c2, LengthChecker.B_SERVICE_CLASS_CODE.max(), ' ');
        Assert.assertEquals(LengthChecker.B_SERVICE_CLASS_CODE.max(), c2.length());
        modifiedLineBuffer.append(c2);
        if (batchHeader.isPresent())
            batchHeader.get().setServiceClassCode(c2);

        // Each audit compares the unpadded input text with the parsed original, while the message
        // reports the padded value.
        if (!c2_service_class_code.getText().equals(c2_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Service Class Code modified from '" + c2_original + "' to '" + c2 + "'");
        }        
        c3 = c3_company_name.getText();
        c3 = StringUtils.rightPad(c3, LengthChecker.B_COMPANY_NAME.max(), ' ');
        Assert.assertEquals(LengthChecker.B_COMPANY_NAME.max(), c3.length());
        modifiedLineBuffer.append(c3);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setCompanyName(c3);
        }

        // Since the company name was trimmed at parse time, padding alone is not a change. A name
        // parsed as "ACME" plus twelve spaces is stored as "ACME", and an input still reading
        // "ACME" matches it, so no entry is written even though the new line holds the padded
        // form.
        if (!c3_company_name.getText().equals(c3_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Company Name modified from '" + c3_original + "' to '" + c3 + "'");
        }        
        c4 = c4_company_discretionary_data.getText();
        c4 = StringUtils.rightPad(c4, LengthChecker.B_COMPANY_DISCRETIONARY_DATA.max(), ' ');
        Assert.assertEquals(LengthChecker.B_COMPANY_DISCRETIONARY_DATA.max(), c4.length());
        modifiedLineBuffer.append(c4);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setCompanyDiscretionaryData(c4);
        }
        
        if (!c4_company_discretionary_data.getText().equals(c4_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Service Discretionary Data modified from '" + c4_original + "' to '" + c4 + "'");
        }        
        c5 = c5_company_id.getText();
        c5 = StringUtils.rightPad(c5, LengthChecker.B_COMPANY_ID.max(), ' ');
        Assert.assertEquals(LengthChecker.B_COMPANY_ID.max(), c5.length());
        modifiedLineBuffer.append(c5);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setCompanyID(c5);
        }
        if (!c5_company_id.getText().equals(c5_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Company ID modified from '" + c5_original + "' to '" + c5 + "'");
        }
        c6 = c6_sec_code.getText();
        c6 = StringUtils.rightPad(c6, LengthChecker.B_SEC_CODE.max(), ' ');
        Assert.assertEquals(LengthChecker.B_SEC_CODE.max(), c6.length());
        modifiedLineBuffer.append(c6);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setStandardEntryClassCode(c6);
        }
        
        if (!c6_sec_code.getText().equals(c6_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "SEC Code modified from '" + c6_original + "' to '" + c6 + "'");
        }
        c7 = c7_company_entry_description.getText();
        c7 = StringUtils.rightPad(c7, LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.max(), ' ');
        Assert.assertEquals(LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.max(), c7.length());
        modifiedLineBuffer.append(c7);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setCompanyEntryDescription(c7);
        }
        
        if (!c7_company_entry_description.getText().equals(c7_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Company Entry Description modified from '" + c7_original + "' to '" + c7 + "'");
        }
        c8 = c8_company_descriptive_date.getText();
        c8 = StringUtils.rightPad(c8, LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.max(), ' ');
        Assert.assertEquals(LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.max(), c8.length());
        modifiedLineBuffer.append(c8);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setCompanyDescriptiveDate(c8);
        }
        
        if (!c8_company_descriptive_date.getText().equals(c8_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Company Descriptive Date modified from '" + c8_original + "' to '" + c8 + "'");
        }
        c9 = c9_effective_entry_date.getText();
        c9 = StringUtils.rightPad(c9, LengthChecker.B_EFFECTIVE_ENTRY_DATE.max(), ' ');
        Assert.assertEquals(LengthChecker.B_EFFECTIVE_ENTRY_DATE.max(), c9.length());
        modifiedLineBuffer.append(c9);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader) {
                // A text that does not parse as yyMMdd is only logged; the record's date keeps its
                // old value, while the raw line still takes the typed text.
                try {
                    ((GeneralBatchHeader) theBatchHeader).setEffectiveEntryDate(new SimpleDateFormat("yyMMdd").parse(c9));
                } catch (ParseException e) {
                    log.error("BatchHeader -- error parsing date: {} ", c9);
                }
            }
        }
        
        if (!c9_effective_entry_date.getText().equals(c9_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Effective Entry Date modified from '" + c9_original + "' to '" + c9 + "'");
        }
        // The reserved piece is written into the line but is not set on the record and not
        // compared for auditing.
        c10 = c10_reserved.getText();
        c10 = StringUtils.rightPad(c10, LengthChecker.B_RESERVED.max(), ' ');
        Assert.assertEquals(LengthChecker.B_RESERVED.max(), c10.length());
        modifiedLineBuffer.append(c10);        
        c11 = c11_originator_status_code.getText(); // Always pad '1' if blank
        // The originator status code has no original copy, so no audit entry is written for it.
        c11 = StringUtils.rightPad(c11, LengthChecker.B_ORIGINATOR_STATUS_CODE.max(), '1');
        Assert.assertEquals(LengthChecker.B_ORIGINATOR_STATUS_CODE.max(), c11.length());
        modifiedLineBuffer.append(c11);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setOriginatorStatusCode(c11);
        }
        c12 = c12_originating_dfi_id.getText();
        c12 = StringUtils.rightPad(c12, LengthChecker.B_ORIGINATING_DFI_ID.max(), ' ');
        Assert.assertEquals(LengthChecker.B_ORIGINATING_DFI_ID.max(), c12.length());
        modifiedLineBuffer.append(c12);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setOriginatorDFIIdentifier(c12);
        }
        
        if (!c12_originating_dfi_id.getText().equals(c12_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Originating DFI ID modified from '" + c12_original + "' to '" + c12 + "'");
        }
        c13 = c13_batch_number.getText();
        // The batch number is left-padded with zeros; with a maximum of seven, "12" becomes
        // "0000012", and Integer.valueOf then reads 12 from it. An empty input becomes all zeros
        // and is read as 0.
        c13 = StringUtils.leftPad(c13, LengthChecker.B_BATCH_NUMBER.max(), '0');
        Assert.assertEquals(LengthChecker.B_BATCH_NUMBER.max(), c13.length());
        modifiedLineBuffer.append(c13);
        if (batchHeader.isPresent()) {
            BatchHeader theBatchHeader = batchHeader.get();
            if (theBatchHeader instanceof GeneralBatchHeader)
                ((GeneralBatchHeader) theBatchHeader).setBatchNumber(Integer.valueOf(c13));
        }
        String modifiedString = modifiedLineBuffer.toString();
        // The whole line must come out at exactly 94 characters, the width parseRawLine slices.
        // This holds only when the LengthChecker maximums used above add up to the 93 characters
        // after c1.
        Assert.assertEquals(94L, modifiedString.length());
        log.debug("=" + modifiedString + "=");
        

        // The new text replaces the line in the raw lines table, and that line's recorded errors
        // are cleared before submitAndClose runs.
        AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString); // update line in the raw line table
        AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);

        submitAndClose();
    }
}
