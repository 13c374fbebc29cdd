/*
 * Builds a modal Swing form for one entry detail record of an ACH batch, fills it from that
 * record, and writes edited values back with an audit trail. The constructor runs initView, which
 * lays out eleven labelled rows, wires validation and help buttons, and then calls initValues to
 * load the record. initValues also keeps snapshots of the DFI account, identification and
 * discretionary values, and submit later audits against those snapshots. submit checks the
 * transaction code and parses the check digit and amount. It then copies the editable fields into
 * the record through its setters or ACHDetailRecordFacade, and reaches submitAndClose only if
 * nothing threw.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.detail.COREntryDetail;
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
import java.util.Objects;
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
 * Edits the detail record of the inherited ach_batch; check_digit, amount, dialog, formPanel and
 * fields are also inherited from TransactionDialog and are assigned or filled here.
 */
@Slf4j
public class TransactionGenericDialog extends TransactionDialog {
    // TODO: Custom controls to get rid of copy-pasting.
    private NachaJTextField record_type_code;
    /**
     * Offers the fixed values 1 to 99; whether a choice is a known code is decided only by the
     * lookup in its listener, not by the item list.
     */
    private JComboBox<Integer> transaction_code;
    private NachaJTextField receiving_dfi_id;
    /**
     * Placed in the spacer row under the RDFI row, and only when ABA validation is active.
     */
    JLabel receiving_dfi_id_error_label = CustomComponents.getCustomErrorLabel();
    /**
     * Handed to both the check-digit field and the combined RDFI listener; initValues writes
     * 'Cannot be blank' into it when no check digit is loaded.
     */
    JLabel c4_check_digit_error_label = CustomComponents.getCustomErrorLabel();
    private NachaJTextField dfi_account_number;
    /**
     * Trimmed DFI account number as loaded, or null when the record had none; submit audits
     * against this snapshot rather than the record.
     */
    private String dfi_original;
    JLabel c5_dfi_account_number_error_label = CustomComponents.getCustomErrorLabel();
    private NachaJTextField identification_number;
    /**
     * Field text right after loading; stays null when the record had no identification number, and
     * submit treats that like an empty string.
     */
    private String identification_number_original;
    private NachaJTextField receiving_company_name;
    private NachaJTextField ctx_addenda_count;
    private NachaJTextField ctx_receiving_company_name;
    private NachaJTextField ctx_reserved;
    private NachaJTextField discretionary_data;
    /**
     * Taken from the field text after loading, so it is an empty string rather than null when
     * nothing was loaded.
     */
    private String discretionary_data_original;
    /**
     * Display only: the checkbox is disabled, and submit never writes it back.
     */
    private JCheckBox addenda_record_indicator;
    private NachaJTextField trace_number;
    private final Integer[] possible_trasaction_codes = TransactionCodeLookupService.getInstance().getCodeList();
    /**
     * Boxed values 1 to 99, 99 entries, used as the combo box items.
     */
    private final Integer[] numbersFrom1to99 = IntStream.rangeClosed(1, 99).boxed().toArray(Integer[]::new);
    /**
     * Help texts in row order: entry k goes to the help button on row 2*(k+1), e.g. index 2 (RDFI)
     * lands on row 6 and index 10 (trace number) on row 22. Rows without help get an empty string.
     */
    private final String[] helps = {
            "",
            "",
            "First 8 digits of the other party's ABA routing number",
            "Last digit of the other party's ABA routing number",
            "Other party's account number",
            "",
            "Other party identification information",
            "Other party company name",
            "",
            "",
            "ODFI + Entry Sequence Number"
    };

    /**
     * Must match helps.length and the number of formRow calls; a larger value indexes past helps,
     * and a smaller one leaves the last rows without help buttons.
     */
    private final int TRANSACTION_FIELD_NUM = 11;
    private final int COLUMNS = 16;
    /**
     * Advanced by 2 before each formRow, so the fields get rows 2, 4, … 22, the 'p' rows of the
     * layout. The odd spacer rows in between stay empty or hold error labels.
     */
    private int rowIndex = 0;

    /**
     * Loads the form immediately, so the batch must already hold a detail record: initValues
     * dereferences it without a check on its first line.
     */
    public TransactionGenericDialog(ACHBatchDetail achBatchDetail) {
        super(achBatchDetail);
        initView();
    }

    /**
     * Creates the dialog, lays out the form, loads the values and packs the dialog, but nothing
     * here makes it visible. Help buttons go in column 6, the last pref column.
     */
    public void initView() {
        dialog = new JDialog(AchGui.achTreeFrame, "Transanction Details");
        dialog.setLayout(new BorderLayout());
        var mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout());

        formPanel = new JPanel();
        // Twelve 'p' rows sit at even indices 2 to 24, and the odd rows are spacers. Rows 7, 9 and
        // 11 are the 10dlu spacers below the RDFI, check digit and DFI account rows, and those
        // fields' error labels are placed there.
        FormLayout layout = new FormLayout(
                "15dlu, left:pref, 10dlu, 90dlu, 10dlu, left:pref, 15dlu",
                "15dlu, p, 8dlu, "
                        + "p, 8dlu, "
                        + "p, 10dlu, "
                        + "p, 10dlu, "
                        + "p, 10dlu, "
                        + "p, 8dlu, "
                        + "p, 8dlu, "
                        + "p, 8dlu, "
                        + "p, 8dlu, "
                        + "p, 8dlu, "
                        + "p, 15dlu, "
                        + "p, 15dlu");
        formPanel.setLayout(layout);

        JLabel label1 = CustomComponents.getCustomLabel("Record Type Code (M)");
        // Read-only: filled from the record but never written back by submit.
        record_type_code = CustomComponents.getDigitTextField(
                this, COLUMNS, LengthChecker.T_RECODE_TYPE_CODE.min(), LengthChecker.T_RECODE_TYPE_CODE.max(), Optional.ofNullable(null));
        record_type_code.setEditable(false);
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label1, record_type_code, 1, 1);

        JLabel label2 = CustomComponents.getCustomLabel("Transaction Code (M)");
        // Built from numbersFrom1to99, so the combo starts with 1 selected until initValues sets
        // the loaded code or clears the selection.
        transaction_code = new JComboBox<>(numbersFrom1to99);
        transaction_code.setFont(FontHelper.getCustomFont(12.0F));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label2, transaction_code, 1, 1);
        // Registered before initValues runs, so the code selected during loading is also looked up
        // and coloured.
        transaction_code.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Integer selected = (Integer) transaction_code.getSelectedItem();
                log.trace("Selected transaction_code: " + selected);
                try {
                    // Called only for its exception: an IllegalArgumentException marks the
                    // selection as invalid, and the returned data is discarded.
                    TransactionCodeLookupService.getInstance().getTransactionCodeData(selected);
                    transaction_code.setForeground(ColorHelper.COLOR_NOERROR_FOREGROUND);
                    // Create a border with a custom color and thickness
                    Border border = BorderFactory.createLineBorder(ColorHelper.COLOR_NOERROR_LINE_BORDER, 1);
                    transaction_code.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(3, 5, 3, 5)));

                } catch (IllegalArgumentException iae) {
                    log.warn(iae.getMessage());
                    transaction_code.setForeground(ColorHelper.COLOR_ERROR_FOREGROUND);
                    // Create a border with a custom color and thickness
                    Border border = BorderFactory.createLineBorder(Color.RED, 1);
                    transaction_code.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(3, 5, 3, 5)));
                }
                // Runs after either branch, so the dialog-wide flag follows every selection.
                updateDialogValidityFlag();
            }
        });

        JLabel label3 = CustomComponents.getCustomLabel("RDFI (M)");
        // Only the RDFI error label depends on this mode; the check-digit and DFI account labels
        // are placed unconditionally.
        if (ABALookup.abaValidationActive) {
            formErrorFieldRow(7, receiving_dfi_id_error_label, 1, 1);
        }
        // Created without its own validation; checking is attached further down by the combined
        // listener, which also receives the check-digit field.
        receiving_dfi_id = CustomComponents.getDigitTextFiledNoValidation(COLUMNS);

        rowIndex = rowIndex + 2;
        formRow(rowIndex, label3, receiving_dfi_id, 1, 1);

        JLabel label4 = CustomComponents.getCustomLabel("Check Digit (M)");
        // Row 9 is the spacer just below the check-digit row, row 8.
        formErrorFieldRow(9, c4_check_digit_error_label, 1, 1);
        // Pattern allows exactly one digit; the factory also receives the RDFI field and that
        // field's error label.
        check_digit = CustomComponents.getCheckDigitTextFiled(
                this, receiving_dfi_id, c4_check_digit_error_label, COLUMNS, LengthChecker.T_CHECK_DIGIT.min(), LengthChecker.T_CHECK_DIGIT.max(), Optional.ofNullable("^[0-9]$"));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label4, check_digit, 1, 1);

        // Attached only after check_digit exists, because it takes both fields. RDFI text must be
        // digits only, with length bounds from T_RDFI.
        CustomComponents.validationListenerWithPartialABAMatchAndCheckDigit(this,
                receiving_dfi_id,
                receiving_dfi_id_error_label,
                check_digit,
                LengthChecker.T_RDFI.min(), LengthChecker.T_RDFI.max(), Optional.ofNullable("^[0-9]*$"));

        // Row 11 is the spacer just below the DFI account row, row 10.
        formErrorFieldRow(11, c5_dfi_account_number_error_label, 1, 1);
        JLabel label5 = CustomComponents.getCustomLabel("DFI Account # (R)");
        dfi_account_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.T_DFI_ACCOUNT_NUMBER.min(), LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), Optional.ofNullable(null));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label5, dfi_account_number, 1, 1);



        JLabel label6 = CustomComponents.getCustomLabel("Amount (M)");
        // Pattern allows 1 to 8 whole digits and an optional point with up to 2 decimals:
        // '12345678.90' and '5.' match, while '123.456' and '.5' do not.
        amount = CustomComponents.getDigitDecimalTextFiled(this, COLUMNS, LengthChecker.T_AMOUNT.min(), LengthChecker.T_AMOUNT.max(), Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label6, amount, 1, 1);

        JLabel label7 = CustomComponents.getCustomLabel("Identification # (O)");
        identification_number = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.T_IDENTIFICATION_NUMBER.min(), LengthChecker.T_IDENTIFICATION_NUMBER.max(), Optional.ofNullable(".*"));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label7, identification_number, 1, 1);

        JLabel label8 = CustomComponents.getCustomLabel("Receiving Company Name (R)");
        receiving_company_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.T_RECEVING_COMPANY_NAME.min(), LengthChecker.T_RECEVING_COMPANY_NAME.max(), Optional.ofNullable(".*"));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label8, receiving_company_name, 1, 1);

        JLabel label9 = CustomComponents.getCustomLabel("Discretionary Data (O)");
        discretionary_data = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.T_DISCRETIONARY_DATA.min(), LengthChecker.T_DISCRETIONARY_DATA.max(), Optional.ofNullable(null));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label9, discretionary_data, 1, 1);

        JLabel label10 = CustomComponents.getCustomLabel("Addenda Record Indicator (M)");
        addenda_record_indicator = new JCheckBox();
        addenda_record_indicator.putClientProperty("JComponent.sizeVariant", "large");
        addenda_record_indicator.setEnabled(false);
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label10, addenda_record_indicator, 1, 1);


        JLabel label11 = CustomComponents.getCustomLabel("Trace Number (M)");
        // Digits only, with length bounds from T_TRACE_NUMBER.
        trace_number = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.T_TRACE_NUMBER.min(), LengthChecker.T_TRACE_NUMBER.max(), Optional.ofNullable("^0?[0-9]*$"));
        rowIndex = rowIndex + 2;
        formRow(rowIndex, label11, trace_number, 1, 1);

        // Registered in the inherited fields list; record_type_code is left out, and the disabled
        // addenda checkbox is included.
        fields.add(receiving_dfi_id);
        fields.add(check_digit);
        fields.add(dfi_account_number);
        fields.add(amount);
        fields.add(identification_number);
        fields.add(discretionary_data);
        fields.add(addenda_record_indicator);
        fields.add(trace_number);
        fields.add(transaction_code);
        fields.add(receiving_company_name);

        initButtons();
        // Places helps[i-1] in column 6 of row 2*i, beside the i-th field; e.g. i=3 puts the RDFI
        // text on row 6.
        for (int i = 1; i <= TRANSACTION_FIELD_NUM; i++) {
            DialogHelper.initHelpBtn(formPanel, 6, i * 2, helps[i - 1]);
        }
        mainPanel.add(formPanel);
        // Runs after every component and listener exists, because it sets their values and fires
        // the combo listener.
        initValues();

        dialog.add(mainPanel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        dialog.setModal(true);
    }

    /**
     * Copies the detail record into the form, trimming strings. A missing mandatory value turns
     * its field red and sets an error message instead of text. The method also takes the snapshots
     * used by submit and refreshes the validity flag once everything is set.
     */
    private void initValues() {
        if (ach_batch.getDetailRecord().getRecordTypeCode() != null) {
            var val = ach_batch.getDetailRecord().getRecordTypeCode().trim();
            record_type_code.setText(val);
        }
        if (ach_batch.getDetailRecord().getTransactionCode() != null) {
            Integer code = ach_batch.getDetailRecord().getTransactionCode();
            // On this non-editable combo, setSelectedItem selects the code only if it is one of
            // the items 1 to 99.
            transaction_code.setSelectedItem(code);
        } else
            transaction_code.setSelectedIndex(-1);

        if (ach_batch.getDetailRecord().getReceivingDfiIdentification() != null) {
            var val = ach_batch.getDetailRecord().getReceivingDfiIdentification().trim();
            receiving_dfi_id.setText(val);
        } else {
            CustomComponents.redForeground(receiving_dfi_id);
            receiving_dfi_id.setErrorMessage("RDFI cannot be blank");
            receiving_dfi_id_error_label.setText("Cannot be blank");
        }
        if (ach_batch.getDetailRecord().getCheckDigit() != null) {
            var val = ach_batch.getDetailRecord().getCheckDigit().toString();
            check_digit.setText(val);
        } else {
            CustomComponents.redForeground(check_digit);
            check_digit.setErrorMessage("Check digit cannot be blank");
            c4_check_digit_error_label.setText("Cannot be blank");
        }

        if (ach_batch.getDetailRecord() != null) {
            var entryDetail = ach_batch.getDetailRecord();
            var dfi = ACHDetailRecordFacade.getDfiAccountNumber(Optional.ofNullable(entryDetail));
            if (dfi.isPresent()) {
                var str = dfi.get();
                // The chained assignment makes the trimmed value both the field text and
                // dfi_original, so an untouched field is not audited by submit.
                var val = dfi_original = str.trim();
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

        if (ach_batch.getDetailRecord().getAmount() != null) {
            // BigDecimal.toString keeps the scale, so 10.50 shows as '10.50' and parses back to an
            // equal value in submit.
            var val = ach_batch.getDetailRecord().getAmount().toString().trim();
            this.amount.setText(val);
        } else {
            CustomComponents.redForeground(amount);
            amount.setErrorMessage("Amount cannot be blank");
        }

        Optional<String> idNumber = ACHDetailRecordFacade.getIdentificationNumber(Optional.of(ach_batch.getDetailRecord()));
        // No error styling here, because the identification number is optional.
        if (idNumber.isPresent()) {
            this.identification_number.setText(idNumber.get());
            this.identification_number_original = this.identification_number.getText();
        }

        Optional<String> receivingCompanyName = ACHDetailRecordFacade.getIndividualNameORReceivingCompanyName(Optional.ofNullable(ach_batch.getDetailRecord()));
        if (receivingCompanyName.isPresent()) {
            this.receiving_company_name.setText(receivingCompanyName.get().trim());
        } else {
            CustomComponents.redForeground(receiving_company_name);
            receiving_company_name.setErrorMessage("Receiving company cannot be blank");
        }

        if (ach_batch.getDetailRecord() != null) {
            EntryDetail entryDetail = ach_batch.getDetailRecord();
            // Discretionary data is read only from PPD and COR entries; for any other entry type
            // the field stays empty.
            if (entryDetail instanceof PPDEntryDetail) {
                var ppdEntryDetail = ((PPDEntryDetail) entryDetail);
                if (ppdEntryDetail.getDiscretionaryData() != null) {
                    var val = ppdEntryDetail.getDiscretionaryData().trim();
                    discretionary_data.setText(val);
                }
            } else if (entryDetail instanceof COREntryDetail) {
                var corEntryDetail = ((COREntryDetail) entryDetail);
                if (corEntryDetail.getDiscretionaryData() != null) {
                    var val = corEntryDetail.getDiscretionaryData().trim();
                    discretionary_data.setText(val);
                }
            }
        }
        discretionary_data_original = discretionary_data.getText();


        if (ach_batch.getDetailRecord().getAddendaRecordIndicator() != null) {
            short indicator = ach_batch.getDetailRecord().getAddendaRecordIndicator();
            // Checked only when the indicator is exactly 1; a null, 0 or any other value leaves it
            // unchecked.
            if (indicator == 1) {
                addenda_record_indicator.setSelected(true);
            } else {
                addenda_record_indicator.setSelected(false);
            }
        } else {
            addenda_record_indicator.setSelected(false);
        }
        if (ach_batch.getDetailRecord().getTraceNumber() != null) {
            var val = String.valueOf(ach_batch.getDetailRecord().getTraceNumber()).trim();
            trace_number.setText(val);
        } else {
            CustomComponents.redForeground(trace_number);
            trace_number.setErrorMessage("Trace number cannot be blank");
        }

        // Runs once, after all fields are filled, so the flag reflects the loaded record.
        updateDialogValidityFlag();
    }

    /**
     * Writes the form back into the detail record in field order and audits each difference. A
     * parse error, or any exception from a setter or the facade, lands in the catch. Fields
     * already written stay written, and submitAndClose is not reached.
     */
    @Override
    protected void submit() {
        try {

            // No code selected, e.g. after initValues cleared a null code; the method returns
            // before anything is written.
            if (transaction_code.getSelectedIndex() < 0) {
                DialogHelper.errorMessage("Please select Transaction Code.");
                return;
            }
            var check_digit_val = check_digit.getText().trim();
            // Short.parseShort throws on an empty or non-numeric field, which is handled by the
            // catch below. Parsed before any field is written back.
            Short checkDigitAsShort = Short.parseShort(check_digit_val);
            var amount_val = amount.getText().trim();
            // new BigDecimal throws on an empty string, and that lands in the catch below.
            var newAmount = new BigDecimal(amount_val);
            Integer transaction_code_val = (Integer) transaction_code.getSelectedItem();
            // Compared before the unconditional set, so the old code is still available for the
            // audit message.
            if (!Objects.equals(ach_batch.getDetailRecord().getTransactionCode(), transaction_code_val)) {
                AuditService.auditChange("Transaction", "Transaction code changed from '" + ach_batch.getDetailRecord().getTransactionCode() + "' to '" + transaction_code_val + "'");
            }
            ach_batch.getDetailRecord().setTransactionCode(transaction_code_val);

            var rdfi_val = receiving_dfi_id.getText().trim();
            // The stored value is compared as it is with the trimmed field text.
            if (!Objects.equals(ach_batch.getDetailRecord().getReceivingDfiIdentification(), rdfi_val)) {
                AuditService.auditChange("Transaction", "RDFI changed from '" + ach_batch.getDetailRecord().getReceivingDfiIdentification() + "' to '" + rdfi_val + "'");
            }
            ach_batch.getDetailRecord().setReceivingDfiIdentification(rdfi_val);

            // Compared as Short objects; the audit message shows the raw text, e.g. '7'.
            if (!Objects.equals(ach_batch.getDetailRecord().getCheckDigit(), checkDigitAsShort)) {
                AuditService.auditChange("Transaction", "Check digit changed from '" + ach_batch.getDetailRecord().getCheckDigit() + "' to '" + check_digit_val + "'");
            }
            ach_batch.getDetailRecord().setCheckDigit(checkDigitAsShort);

            var dfi_val = dfi_account_number.getText().trim();
            // Padded with spaces up to T_DFI_ACCOUNT_NUMBER.max() before storing, so '123' becomes
            // '123' followed by spaces. The audit below uses the unpadded text, so padding alone
            // never counts as a change.
            var dfi_val_rightPadded = StringUtils.rightPad(dfi_val, LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), ' ');
            if (ach_batch.getDetailRecord() != null) {
                EntryDetail entryDetail = ach_batch.getDetailRecord();
                ACHDetailRecordFacade.updateDfiAccountNumber(Optional.of(entryDetail), dfi_val_rightPadded);
            }
            // dfi_original is only set when an account number was loaded. Without one, it stays
            // null and any entered value is audited as a change.
            if (!Objects.equals(dfi_original, dfi_val)) {
                AuditService.auditChange("Transaction", "DFI changed from '" + dfi_original + "' to '" + dfi_val + "'");
            }

            // BigDecimal.equals compares scale too, so a loaded "10.0" re-entered as "10.00"
            // counts as a change and is audited.
            var oldAmount = ach_batch.getDetailRecord().getAmount();
            // Unlike most fields, the amount is written only when it differs from the stored
            // value.
            if (!Objects.equals(oldAmount, newAmount)) {
                ach_batch.getDetailRecord().setAmount(newAmount);
                AuditService.auditChange("Transaction", "Amount changed from '" + oldAmount + "' to '" + newAmount + "'");
            }

            var identification_number_str = identification_number.getText().trim();
            if (ach_batch.getDetailRecord() != null) {
                EntryDetail entryDetail = ach_batch.getDetailRecord();
                // defaultString turns a null snapshot into an empty string, so a record without an
                // identification number and an empty field are not audited. The field is still
                // written, possibly as an empty string.
                if (!StringUtils.defaultString(identification_number_original).equals(identification_number_str)) {
                    AuditService.auditChange("Transaction", "Identification number changed from '" + identification_number_original + "' to '" + identification_number_str + "'");
                }
                ACHDetailRecordFacade.updateIdentificationNumber(Optional.of(entryDetail), identification_number_str);
            }

            var receiving_company_name_val = receiving_company_name.getText().trim();
            // Re-read from the record before the update, so the comparison is with the stored
            // name, not the trimmed text loaded into the field. No audit is written when the
            // record has no name.
            Optional<String> individualNameORReceivingCompanyName = ACHDetailRecordFacade.getIndividualNameORReceivingCompanyName(Optional.ofNullable(ach_batch.getDetailRecord()));
            if (individualNameORReceivingCompanyName.isPresent()) {
                var iOrRecComp = individualNameORReceivingCompanyName.get();
                if (!iOrRecComp.equals(receiving_company_name_val)) {
                    AuditService.auditChange("Transaction", "Reciving company name changed from '" + iOrRecComp + "' to '" + receiving_company_name_val + "'");
                }

            }
            if (ach_batch.getDetailRecord() != null) {
                EntryDetail entryDetail = ach_batch.getDetailRecord();
                // Written even when unchanged or empty.
                ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.of(entryDetail), receiving_company_name_val);
            }

            if (ach_batch.getDetailRecord() != null) {
                EntryDetail entryDetail = ach_batch.getDetailRecord();
                var discretionary_val = discretionary_data.getText();
                // Compares the untrimmed field text with the snapshot, while the value written
                // below is trimmed.
                if (!discretionary_data_original.equals(discretionary_val)) {
                    AuditService.auditChange("Transaction", "Discretionary data changed from '" + discretionary_data_original + "' to '" + discretionary_val + "'");
                }
                // A blank entry is only written when it clears discretionary data loaded with
                // the record.
                if (!discretionary_val.isBlank() || !discretionary_data_original.isBlank()) {
                    ACHDetailRecordFacade.updateDiscretionaryData(Optional.of(entryDetail), discretionary_val.trim());
                }
            }
            var trace_value = trace_number.getText().trim();
            // The stored trace number is compared with the trimmed text before the unconditional
            // set.
            if (!Objects.equals(ach_batch.getDetailRecord().getTraceNumber(), trace_value)) {
                AuditService.auditChange("Transaction", "Trace number changed from '" + ach_batch.getDetailRecord().getTraceNumber() + "' to '" + trace_value + "'");
            }
            ach_batch.getDetailRecord().setTraceNumber(trace_value);

            // Reached only when every step above completed without an exception.
            submitAndClose();
        } catch (Exception e) {
            // The generic message does not say which field failed; the logged exception does.
            log.error("Failed to submit transaction details", e);
            DialogHelper.errorMessage("Failed to submit.");
        }
    }

    @Override
    public ACHBatchDetail getAch_batch() {
        return ach_batch;
    }

    /**
     * Swaps the batch without reloading the form. A later submit writes the current field text
     * into the new batch's record and audits against snapshots taken from the old one.
     */
    @Override
    public void setAch_batch(ACHBatchDetail ach_batch) {
        this.ach_batch = ach_batch;
    }
}
