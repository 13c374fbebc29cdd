/*
 * Lets a user edit one fixed-width, 94-character batch control line in a modal Swing form. The
 * constructor first slices the raw line into positional fields, and it builds, fills and shows the
 * form only if that parse succeeds. On submit, each edited value is padded back to its width and
 * appended in record order. The two unedited slices are copied through unchanged, and the rebuilt
 * line replaces the row in the raw-lines table. When the document holds a BatchControl at the same
 * position, its properties are updated too, and changes to the service class code, company ID or
 * originating DFI ID are written to the audit log.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.BatchControl;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.LengthChecker;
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

@Slf4j
public class BatchControlRawLineDialog extends BaseDialog {

    /**
     * Area name attached to every audit entry this dialog writes.
     */
    private static final String FUNCTIONAL_AREA = "Batch Control RAW";

    // Position in rawLinesTable
    private int lineNumber;

    /**
     * Record type code: one character that is never shown as an input and is written back exactly
     * as parsed.
     */
    private String c1;

    private String c2;

    /**
     * Service class code as first parsed, kept so submit can tell whether the edited value differs
     * and an audit entry is due.
     */
    private String c2_original;

    private String c3;

    private String c4;

    private String c5;

    private String c6;

    private String c7;

    /**
     * Company ID as parsed, with trailing blanks stripped, so submit must strip its padded value
     * the same way before comparing.
     */
    private String c7_original;

    /**
     * Positions 55-73 and the next slice below are never editable; submit appends them verbatim
     * between company ID and originating DFI ID.
     */
    private String c8;

    private String c9;

    private String c10;

    /**
     * Originating DFI ID as parsed at its full eight-character width, blanks included, so it can
     * be compared directly to the right-padded edited value.
     */
    private String c10_original;

    private String c11;

    private JTextField c2_service_class_code;

    private JTextField c3_transaction_count;

    private JTextField c4_entry_hash;

    private JTextField c5_total_debit;

    private JTextField c6_total_credit;

    private JTextField c7_company_identification;

    private JTextField c10_originating_dfi_id;

    private JTextField c11_batch_number;

    private JButton developmentBotton;

    /**
     * The same value is handed to every text field factory call in initView, so all inputs share
     * one setting.
     */
    private final int COLUMNS = 11;

    /**
     * Entry i is placed on form row 2*(i+1): index 1 sits beside the service class code on row 4,
     * and index 8 beside the batch number on row 18. initHelpBtn is called for the empty entries
     * as well.
     */
    private final String[] helps = {
        "",
        "Allow 200, 220 or 225",
        "",
        "",
        "",
        "",
        "1 + Federal Origin ID",
        "First 8 digits of our ABA number",
        "Start with 00000001 and increment by 1 for each batch." };

    /**
     * Parsing runs first, and initView and showDialog run only when it returns true, so a blank or
     * unparsable line opens no form.
     */
    public BatchControlRawLineDialog(String rawline, int lineNumber) {
        log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);
        this.lineNumber = lineNumber;
        if (parseRawLine(rawline)) {
            initView();
            showDialog();
        }
    }

    /**
     * Splits the line at fixed offsets into c1..c11 and keeps the originals of the three audited
     * fields; it returns false for blank input or a slicing failure.
     */
    private boolean parseRawLine(String rawline) {
        // Each value starts empty, so a blank line leaves these as empty strings rather than
        // nulls.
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
            // Padding to 94 lets a short line still be sliced, with the missing tail read as
            // blanks; characters past position 94 are ignored.
            rawline = StringUtils.rightPad(rawline, 94, ' ');
            try {
                c1 = rawline.substring(0, 1);

                c2_original = rawline.substring(1, 4);
                c2 = c2_original;

                // Trailing blanks are stripped from count, hash, debit and company ID for display;
                // the other slices keep their full width.
                c3 = rawline.substring(4, 10).replaceAll("\\s+$", "");
                c4 = rawline.substring(10, 20).replaceAll("\\s+$", "");
                c5 = rawline.substring(20, 32).replaceAll("\\s+$", "");
                c6 = rawline.substring(32, 44);
                c7_original = rawline.substring(44, 54).replaceAll("\\s+$", "");
                c7 = c7_original;
                c8 = rawline.substring(54, 73);
                c9 = rawline.substring(73, 79);
                c10_original = rawline.substring(79, 87);
                c10 = c10_original;
                c11 = rawline.substring(87, 94);
                return true;
            } catch (StringIndexOutOfBoundsException se) {
                log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DialogHelper.errorMessage("Parsing failed -- " + se.getMessage());
                    }
                });
            }
        }
        return false;
    }

    public void initView() {
        dialog = new JDialog(AchGui.achTreeFrame, "Batch Control");
        dialog.setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        formPanel = new JPanel();
        // Column 2 holds the labels, column 4 the inputs and column 7 the help buttons. Inputs sit
        // on the even rows 4 to 18, and row 17 takes the optional ABA error label.
        final FormLayout layout = new FormLayout("25dlu" // 1
            + ", left:pref, 10dlu" // 2-3
            + ", pref, 20dlu" // 4-5
            + ", right:pref, 28dlu" // 6-7
            , "15dlu, p" // rows 1-2
            + ", 8dlu, p" // rows 3-4
            + ", 8dlu, p" // rows 5-6
            + ", 8dlu, p" // rows 7-8
            + ", 8dlu, p" // rows 9-10
            + ", 8dlu, p" // rows 11-12
            + ", 8dlu, p" // rows 13-14
            + ", 8dlu, p" // rows 15-16
            + ", 10dlu, p" // rows 17-18
            + ", 8dlu, p" // rows 19-20
            + ", 8dlu, p" // rows 21-22
            + ", 8dlu, p" // rows 23-24
            + ", 10dlu, p" // rows 25-26
            + ", 15dlu, p" // rows 27-28
            + ", 15dlu" // row 29
        );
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
        tableModel.addColumn("10");
        tableModel.addColumn("11");
        // Headers are the record field numbers; fields 8 and 9 get no column.
        tableModel.setColumnIdentifiers(new Object[] {
            "1", "2", "3", "4", "5", "6", "7", "10", "11" });
        JTable rawlineTable = new JTable(tableModel);
        rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
        rawlineTable.getTableHeader().setForeground(Color.WHITE);
        // column names are hard-coded
        tableModel.addRow(new Object[] { c1, c2, c3, c4, c5, c6, c7, c10, c11 });
        // A JTable shows its header automatically only inside a scroll pane, so the header is
        // added to the panel separately.
        tablePanel.add(rawlineTable.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(rawlineTable, BorderLayout.SOUTH);
        mainPanel.add(tablePanel, BorderLayout.PAGE_START);

        JLabel label2 = CustomComponents.getCustomLabel("2-Service Class Code");
        c2_service_class_code = CustomComponents.getDigitTextField(this,
            COLUMNS,
            LengthChecker.B_SERVICE_CLASS_CODE.min(),
            LengthChecker.B_SERVICE_CLASS_CODE.max(),
            Optional.ofNullable("^(200|220|225)$"));
        formRow(4, label2, c2_service_class_code, 1, 1);

        JLabel label3 = CustomComponents.getCustomLabel("3-Transaction Count");
        c3_transaction_count = CustomComponents.getDigitTextField(this,
            COLUMNS,
            LengthChecker.BC_TRANSACTION_COUNT.min(),
            LengthChecker.BC_TRANSACTION_COUNT.max(),
            Optional.ofNullable(null));
        formRow(6, label3, c3_transaction_count, 2, 1);

        JLabel label4 = CustomComponents.getCustomLabel("4-Entry Hash");
        c4_entry_hash = CustomComponents.getDigitTextField(this,
            COLUMNS,
            LengthChecker.BC_ENTRY_HASH.min(),
            LengthChecker.BC_ENTRY_HASH.max(),
            Optional.ofNullable(null));
        formRow(8, label4, c4_entry_hash, 2, 1);

        JLabel label5 = CustomComponents.getCustomLabel("5-Total Debit");
        c5_total_debit = CustomComponents.getDigitTextField(this,
            COLUMNS,
            LengthChecker.BC_TOTAL_DEBIT.min(),
            LengthChecker.BC_TOTAL_DEBIT.max(),
            Optional.ofNullable(null));
        formRow(10, label5, c5_total_debit, 2, 1);

        JLabel label6 = CustomComponents.getCustomLabel("6-Total Credit");
        c6_total_credit = CustomComponents.getDigitTextField(this,
            COLUMNS,
            LengthChecker.BC_TOTAL_CREDIT.min(),
            LengthChecker.BC_TOTAL_CREDIT.max(),
            Optional.ofNullable(null));
        formRow(12, label6, c6_total_credit, 2, 1);

        JLabel label7 = CustomComponents.getCustomLabel("7-Company Identification");
        c7_company_identification = CustomComponents.getDigitTextField(this,
            COLUMNS,
            LengthChecker.BC_COMPANY_IDENTIFICATION.min(),
            LengthChecker.BC_COMPANY_IDENTIFICATION.max(),
            Optional.ofNullable(null));
        formRow(14, label7, c7_company_identification, 2, 1);

        JLabel c10_originating_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
        // The error label gets a place in the form only when ABA validation is on, but it is
        // passed to the DFI field in both cases.
        if (ABALookup.abaValidationActive) {
            formErrorFieldRow(17, c10_originating_dfi_id_error_label, 4, 1);
        }

        JLabel label10 = CustomComponents.getCustomLabel("10-Originating DFI ID");
        // The pattern makes the leading zero optional and then accepts any run of digits.
        c10_originating_dfi_id = CustomComponents.getDigitTextFiledWithPartialABAMatch(this,
            c10_originating_dfi_id_error_label,
            COLUMNS,
            LengthChecker.BC_ORIGINATING_DFI_ID.min(),
            LengthChecker.BC_ORIGINATING_DFI_ID.max(),
            Optional.ofNullable("^0?[0-9]*$"));
        formRow(16, label10, c10_originating_dfi_id, 2, 1);

        JLabel label11 = CustomComponents.getCustomLabel("11-Batch Number");
        c11_batch_number = CustomComponents.getDigitTextField(this,
            COLUMNS,
            LengthChecker.BC_BATCH_NUMBER.min(),
            LengthChecker.BC_BATCH_NUMBER.max(),
            Optional.ofNullable("^[0-9]*$"));
        formRow(18, label11, c11_batch_number, 2, 1);

        fields.add(c2_service_class_code);
        fields.add(c3_transaction_count);
        fields.add(c4_entry_hash);
        fields.add(c5_total_debit);
        fields.add(c6_total_credit);
        fields.add(c7_company_identification);
        fields.add(c10_originating_dfi_id);
        fields.add(c11_batch_number);

        initButtons();

        // Nine help texts map to rows 2, 4, ... 18; see the placement rule on the helps array.
        int sizeOfArray = helps.length;
        for (int i = 1; i <= sizeOfArray; i++) {
            DialogHelper.initHelpBtn(formPanel, 7, i * 2, helps[i - 1]);
        }
        mainPanel.add(formPanel);

        // Runs only after every input exists, because it writes into each of them.
        initValues();

        dialog.add(mainPanel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        dialog.setModal(true);
    }

    private void initValues() {
        c2_service_class_code.setText(c2);
        c3_transaction_count.setText(c3);
        c4_entry_hash.setText(c4);
        c5_total_debit.setText(c5);
        c6_total_credit.setText(c6);
        c7_company_identification.setText(c7);
        c10_originating_dfi_id.setText(c10);
        c11_batch_number.setText(c11);
        // Recomputed after loading, so the form's validity reflects the parsed values before the
        // user types anything.
        updateDialogValidityFlag();
    }

    @Override
    protected void submit() {

        // The domain object is updated only when the record at this line is a BatchControl;
        // otherwise only the raw text changes.
        Optional<BatchControl> batchControl = Optional.empty();
        Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
        if (achRecordOptional.isPresent()) {
            ACHRecord achRecord = achRecordOptional.get();
            if (achRecord instanceof BatchControl) {
                batchControl = Optional.ofNullable((BatchControl) achRecord);
            }
        }

        StringBuffer modifiedLineBuffer = new StringBuffer();

        // 01 Record Type Code
        Assert.assertEquals(1, c1.length());
        modifiedLineBuffer.append(c1);

        // 02-04 Service Class Code
        c2 = c2_service_class_code.getText();
        // Text fields are right-padded with blanks and numeric fields left-padded with zeros.
        // Padding never shortens, so the following assertion throws AssertionError when input is
        // longer than the width.
        c2 = StringUtils.rightPad(c2, LengthChecker.B_SERVICE_CLASS_CODE.max(), ' ');
        Assert.assertEquals(LengthChecker.B_SERVICE_CLASS_CODE.max(), c2.length());
        modifiedLineBuffer.append(c2);
        if (batchControl.isPresent()) {
            batchControl.get().setServiceClassCode(c2);
        }
        // c2 is padded to the width of c2_original, so an untouched value compares equal and is
        // not audited.
        if (!c2.equals(c2_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "SEC Code modified from '" + c2_original + "' to '" + c2 + "'");
        }

        // 05-10 Entry/Addenda Count (Transaction Count)
        c3 = c3_transaction_count.getText();
        // With the six-character width of positions 05-10, an entry of "12" becomes "000012" and
        // is parsed back to 12.
        c3 = StringUtils.leftPad(c3, LengthChecker.BC_TRANSACTION_COUNT.max(), '0');
        Assert.assertEquals(LengthChecker.BC_TRANSACTION_COUNT.max(), c3.length());
        modifiedLineBuffer.append(c3);
        if (batchControl.isPresent()) {
            batchControl.get().setEntryAddendaCount(Integer.parseInt(c3));
        }

        // 11-20 Entry Hash
        c4 = c4_entry_hash.getText();
        c4 = StringUtils.leftPad(c4, LengthChecker.BC_ENTRY_HASH.max(), '0');
        Assert.assertEquals(LengthChecker.BC_ENTRY_HASH.max(), c4.length());
        modifiedLineBuffer.append(c4);
        if (batchControl.isPresent()) {
            batchControl.get().setEntryHash(new BigInteger(c4));
        }

        // 21-32 Total Debit Entry Dollar Amount
        c5 = c5_total_debit.getText();
        c5 = StringUtils.leftPad(c5, LengthChecker.BC_TOTAL_DEBIT.max(), '0');
        Assert.assertEquals(LengthChecker.BC_TOTAL_DEBIT.max(), c5.length());
        modifiedLineBuffer.append(c5);
        if (batchControl.isPresent()) {
            BigDecimal newAmount = new BigDecimal(c5);
            // The field holds cents: "000000012345" gives 12345/100 = 123.45. For "000000012300"
            // the exact quotient has scale 0 (123), and setScale(2) turns it into 123.00.
            newAmount = newAmount.divide(BigDecimal.valueOf(100)).setScale(2);
            BigDecimal oldAmount = batchControl.get().getTotalDebits();
            // BigDecimal.equals also compares scale, which is why both sides need scale 2; the
            // setter runs only on a real change.
            if (!oldAmount.equals(newAmount)) {
                batchControl.get().setTotalDebits(newAmount);
            }
        }

        // 33-44 Total Credit Entry Dollar Amount
        c6 = c6_total_credit.getText();
        c6 = StringUtils.leftPad(c6, LengthChecker.BC_TOTAL_CREDIT.max(), '0');
        Assert.assertEquals(LengthChecker.BC_TOTAL_CREDIT.max(), c6.length());
        modifiedLineBuffer.append(c6);
        if (batchControl.isPresent()) {
            BigDecimal newAmount = new BigDecimal(c6);
            newAmount = newAmount.divide(BigDecimal.valueOf(100)).setScale(2);
            BigDecimal oldAmount = batchControl.get().getTotalCredits();
            if (!oldAmount.equals(newAmount)) {
                batchControl.get().setTotalCredits(newAmount);
            }
        }

        // 45-54 Company Identification
        c7 = c7_company_identification.getText();
        c7 = StringUtils.rightPad(c7, LengthChecker.BC_COMPANY_IDENTIFICATION.max(), ' ');
        Assert.assertEquals(LengthChecker.BC_COMPANY_IDENTIFICATION.max(), c7.length());
        modifiedLineBuffer.append(c7);
        if (batchControl.isPresent()) {
            batchControl.get().setCompanyIdentification(c7);
        }
        // The padded value is stripped before comparing, to match how c7_original was parsed.
        if (!c7.replaceAll("\\s+$", "").equals(c7_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Company ID modified from '" + c7_original + "' to '" + c7 + "'");
        }

        // 55-73 Message Authentication Code
        modifiedLineBuffer.append(c8);

        // 74-79 Reserved
        modifiedLineBuffer.append(c9);

        //80-87 Originating DFI Identification = 08
        c10 = c10_originating_dfi_id.getText();
        c10 = StringUtils.rightPad(c10, LengthChecker.BC_ORIGINATING_DFI_ID.max(), ' ');
        Assert.assertEquals(LengthChecker.BC_ORIGINATING_DFI_ID.max(), c10.length());
        modifiedLineBuffer.append(c10);
        if (batchControl.isPresent()) {
            batchControl.get().setOriginatingDfiIdentification(c10);
        }
        // Both sides are eight characters, so blanks inside the parsed value count in the
        // comparison.
        if (!c10.equals(c10_original)) {
            AuditService.auditChange(FUNCTIONAL_AREA, "Originating DFI ID modified from '" + c10_original + "' to '" + c10 + "'");
        }

        //88-94 Batch Number
        c11 = c11_batch_number.getText();
        c11 = StringUtils.leftPad(c11, LengthChecker.BC_BATCH_NUMBER.max(), '0');
        Assert.assertEquals(LengthChecker.BC_BATCH_NUMBER.max(), c11.length());
        modifiedLineBuffer.append(c11);
        if (batchControl.isPresent()) {
            batchControl.get().setBatchNumber(Integer.parseInt(c11));
        }

        String modifiedString = modifiedLineBuffer.toString();
        // 1+3+6+10+12+12+10+19+6+8+7 field widths must add to exactly 94.
        Assert.assertEquals(94, modifiedString.length());
        log.debug("=" + modifiedString + "=");

        // Update rawLinesTable grid
        AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);
        AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);

        // Called last, after the table and document reflect the edit.
        submitAndClose();
    }

}
