/*
 * Edits the header of one ACH batch in a modal Swing dialog and writes the edits back into that
 * same header. The constructor stores the batch and builds the form: initView lays out label and
 * field pairs on the even FormLayout rows and adds a help button to each. It then calls
 * initValues, which copies the header's values into the widgets (mostly trimmed) and keeps the
 * original text of three fields. submit overrides the base dialog's hook: for each editable field
 * it compares the new value with the old one, sends any difference to AuditService, and stores the
 * value into the header before calling submitAndClose. The header is cast to GeneralBatchHeader
 * throughout, so any other BatchHeader type fails with a ClassCastException.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.delegate.model.SecCodes;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Slf4j
public class BatchHeaderDialog extends BaseDialog {
    /**
     * The batch whose header is both read and modified. No copy is taken, so submit changes the
     * caller's object directly.
     */
    private ACHBatch ach_batch;
    private static final String FUNCTIONAL_AREA = "Batch Header";

    private NachaJTextField record_type_code;
    private JComboBox<?> service_class_code;
    private NachaJTextField company_name;
    private NachaJTextField company_discretionary_data;
    /**
     * Set by initValues only when the header has discretionary data, and otherwise left null.
     * submit uses it, not the header, as the "from" side of the audit comparison.
     */
    private String company_discretionary_data_original;
    private NachaJTextField company_id;
    private JComboBox<?> sec_code;
    private NachaJTextField company_entry_description;
    private NachaJTextField company_descriptive_date;
    /**
     * Set from the field's text after loading, and null when the header had no descriptive date.
     * submit compares against it the same way as the discretionary data.
     */
    private String company_descriptive_date_original;
    private NachaJTextField effective_entry_date;
    /**
     * Holds the yyMMdd text of the loaded date, so submit compares text with text rather than Date
     * with String. It stays null when the header had no date.
     */
    private String effective_entry_date_original;
    private NachaJTextField originator_status_code;
    private NachaJTextField originating_dfi_id;
    private NachaJTextField batch_number;

    /**
     * These arrays become the combo box items. DefaultComboBoxModel preselects the first entry of
     * a non-empty array until initValues changes the selection.
     */
    private final String[] possible_service_class_code = ServiceClassCodes.getServiceClassCodesArray();
    private final String[] possible_sec_codes = SecCodes.getSecCodesArray();
    /**
     * Entry k is the help text for form row 2(k+1), via the loop in initView. For example, entry 2
     * goes to row 6 (Company Name) and entry 10 to row 22 (ODFI), so the order must follow the row
     * layout.
     */
    private final String[] helps = {"",
        "", "Our organization name", "", "1 + Federal Origin ID",
        "PPD - for individual\nCCD - for corporation", "Transaction description", "Effective Date for recurring transaction", "Date to execute debit or credit.\nFormat YYMMDD",
        "Accepts 0, 1, or 2", "First 8 digits of our ABA number", ""
    };

    /**
     * The loop in initView reads helps[i - 1] for i = 1..12, so this must not exceed helps.length.
     * Rows 2 to 24 each get one button.
     */
    private final int BATCH_FEILD_NUM = 12;
    /**
     * Column width passed to every text field factory below.
     */
    private final int COLUMNS = 15;

    public BatchHeaderDialog(ACHBatch ach_batch) {
        this.ach_batch = ach_batch;
        initView();
    }

    private void initView() {
        Logger auditLogger = LoggerFactory.getLogger(BatchHeaderDialog.class);
        auditLogger.warn("init view");

        // Owned by the tree frame, which is also the frame the dialog is centred on after packing.
        dialog = new JDialog(AchGui.achTreeFrame, FUNCTIONAL_AREA);
        dialog.setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout());

        formPanel = new JPanel();
        // Columns 2, 4 and 6 hold the label, the field and the help button. In the 25 row entries,
        // the pref rows sit at the even positions 2 to 24. Row 23 is a fixed 15dlu gap under the
        // ODFI row, which is where the ABA error label goes.
        FormLayout layout = new FormLayout(
                "15dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 15dlu",
                "15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 15dlu, p, 15dlu"
        );
        formPanel.setLayout(layout);

        // Row 1
        JLabel label1 = CustomComponents.getCustomLabel("Record Type Code");
        // Read-only and filled only from the header; submit never writes it back.
        // Optional.ofNullable(null) is an empty Optional, so no pattern is passed here.
        record_type_code = CustomComponents.getDigitTextField(this, COLUMNS,
                LengthChecker.B_RECODE_TYPE_CODE.min(), LengthChecker.B_RECODE_TYPE_CODE.max(),
                Optional.ofNullable(null));
        record_type_code.setEditable(false);
        formRow(2, label1, record_type_code, 1, 1);

        // Row 2
        JLabel label2 = CustomComponents.getCustomLabel("Service Class Code");
        // The selection made here is replaced in initValues, which selects the header's code or
        // clears the selection to index -1.
        service_class_code = new JComboBox<>(possible_service_class_code);
        service_class_code.setFont(FontHelper.getCustomFont(12));

        formRow(4, label2, service_class_code, 1, 1);

        // Row 3
        JLabel label3 = CustomComponents.getCustomLabel("Company Name");
        company_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.B_COMPANY_NAME.min(), LengthChecker.B_COMPANY_NAME.max(),
                Optional.ofNullable(null));
        formRow(6, label3, company_name, 1, 1);

        // Row 4
        JLabel label4 = CustomComponents.getCustomLabel("Company Discretionary Data");
        company_discretionary_data = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.B_COMPANY_DISCRETIONARY_DATA.min(), LengthChecker.B_COMPANY_DISCRETIONARY_DATA.max(),
                Optional.ofNullable(null));
        formRow(8, label4, company_discretionary_data, 1, 1);

        // Row 5
        JLabel label5 = CustomComponents.getCustomLabel("Company ID");
        company_id = CustomComponents.getDigitTextField(this, COLUMNS,
                LengthChecker.B_COMPANY_ID.min(), LengthChecker.B_COMPANY_ID.max(),
                Optional.ofNullable(null));
        formRow(10, label5, company_id, 1, 1);

        // Row 6
        JLabel label6 = CustomComponents.getCustomLabel("SEC Code");
        sec_code = new JComboBox<>(possible_sec_codes);
        sec_code.setFont(FontHelper.getCustomFont(12));
        formRow(12, label6, sec_code, 1, 1);

        // Row 7
        JLabel label7 = CustomComponents.getCustomLabel("Company Entry Description");
        company_entry_description = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.min(), LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.max(),
                Optional.ofNullable(".*"));
        formRow(14, label7, company_entry_description, 1, 1);

        // Row 8
        JLabel label8 = CustomComponents.getCustomLabel("Company Descriptive Date");
        company_descriptive_date = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
                LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.min(), LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.max(),
                Optional.ofNullable(null));
        formRow(16, label8, company_descriptive_date, 1, 1);

        // Row 9
        JLabel label9 = CustomComponents.getCustomLabel("Effective Entry Date");
        effective_entry_date = CustomComponents.getDateTextFiled(this, COLUMNS,
                LengthChecker.B_EFFECTIVE_ENTRY_DATE.min(), LengthChecker.B_EFFECTIVE_ENTRY_DATE.max(),
                true,
                Optional.ofNullable(null));
        formRow(18, label9, effective_entry_date, 1, 1);

        // Row 10
        JLabel label11 = CustomComponents.getCustomLabel("Originator Status Code");
        originator_status_code = CustomComponents.getDigitTextField(this, COLUMNS,
                LengthChecker.B_ORIGINATOR_STATUS_CODE.min(), LengthChecker.B_ORIGINATOR_STATUS_CODE.max(),
                Optional.ofNullable("^[0-2]$"));
        formRow(20, label11, originator_status_code, 1, 1);
        // ODFI
        JLabel label12 = CustomComponents.getCustomLabel("ODFI");
        // The label is always created and handed to the ODFI field below, but it is only placed on
        // the form when ABA validation is on.
        JLabel originating_dfi_id_error_label = CustomComponents.getCustomErrorLabel();

        // Show the ABA error row only when ABA validation is active
        if (ABALookup.abaValidationActive) {
            formErrorFieldRow(23, originating_dfi_id_error_label, 1, 1);
        }

        originating_dfi_id = CustomComponents.getDigitTextFiledWithPartialABAMatch(this, originating_dfi_id_error_label, COLUMNS,
                LengthChecker.B_ORIGINATING_DFI_ID.min(), LengthChecker.B_ORIGINATING_DFI_ID.max(),
                Optional.ofNullable(null));
        // A size hint, used only by look-and-feels that read the JComponent.sizeVariant client
        // property.
        originating_dfi_id.putClientProperty("JComponent.sizeVariant", "large");
        formRow(22, label12, originating_dfi_id, 1, 1);

        // Row 11
        JLabel label13 = CustomComponents.getCustomLabel("Batch Number");
        batch_number = CustomComponents.getDigitTextField(this, COLUMNS,
                LengthChecker.B_BATCH_NUMBER.min(), LengthChecker.B_BATCH_NUMBER.max(),
                Optional.ofNullable(null));
        // Read-only like the record type code. submit never writes the batch number back, so it
        // keeps its loaded value.
        batch_number.setEditable(false);
        formRow(24, label13, batch_number, 1, 1);


        // Only these ten components go into the inherited fields list; record_type_code and
        // service_class_code are left out.
        fields.add(company_name);
        fields.add(company_discretionary_data);
        fields.add(company_id);
        fields.add(sec_code);
        fields.add(company_entry_description);
        fields.add(company_descriptive_date);
        fields.add(effective_entry_date);
        fields.add(originator_status_code);
        fields.add(originating_dfi_id);
        fields.add(batch_number);

        initButtons();
        //add Help Buttons
        for (int i = 1; i <= BATCH_FEILD_NUM; i++) {
            DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i - 1]);
        }
        mainPanel.add(formPanel);
        // This must run after every widget exists, because it writes into all of them. It also
        // comes before pack so the dialog is sized with the loaded text.
        initValues();
        dialog.add(mainPanel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        // The dialog is made modal here but not shown. Making it visible is left to the caller or
        // the base class.
        dialog.setModal(true);
    }

    private void initValues() {
        // A null header would fail on the first getter below. Any header that is not a
        // GeneralBatchHeader fails at the first cast.
        BatchHeader header = ach_batch.getBatchHeader();

        // When the header value is null the field is simply left empty. The same applies to each
        // text field below that has no else branch.
        if (header.getRecordTypeCode() != null) {
            String val = header.getRecordTypeCode().trim();
            record_type_code.setText(val);
        }

        if (header.getServiceClassCode() != null) {
            String code = header.getServiceClassCode().trim();
            // The combo is not editable, so Swing ignores a value that is not in its list and
            // keeps the current selection. That selection is the first item from construction.
            service_class_code.setSelectedItem(code);
        } else {
            service_class_code.setSelectedIndex(-1);
        }

        String company_name_str = ((GeneralBatchHeader) header).getCompanyName();
        if (company_name_str != null) {
            company_name.setText(company_name_str.trim());
        }
        String company_discretionary_str = ((GeneralBatchHeader) header).getCompanyDiscretionaryData();
        if (company_discretionary_str != null) {
            // Both the snapshot and the field get the trimmed value. A header without
            // discretionary data leaves the snapshot null.
            this.company_discretionary_data_original = company_discretionary_str.trim();
            company_discretionary_data.setText(company_discretionary_str.trim());
        }

        String company_id_str = ((GeneralBatchHeader) header).getCompanyID();
        if (company_id_str != null) {
            company_id.setText(company_id_str.trim());
        }

        String sec_code_str = header.getStandardEntryClassCode();
        if (sec_code_str != null) {
            sec_code.setSelectedItem(sec_code_str.trim());
        } else {
            sec_code.setSelectedIndex(-1);
        }

        if (header.getCompanyEntryDescription() != null) {
            String val = header.getCompanyEntryDescription().trim();
            company_entry_description.setText(val);
        }


        if (((GeneralBatchHeader) header).getCompanyDescriptiveDate() != null) {
            String val = ((GeneralBatchHeader) header).getCompanyDescriptiveDate().trim();
            company_descriptive_date.setText(val);
            // The snapshot is read back from the field, so the equality test in submit uses
            // exactly the text the user started from.
            this.company_descriptive_date_original = company_descriptive_date.getText().trim();
        }

        if (((GeneralBatchHeader) header).getEffectiveEntryDate() != null) {
            Date val = ((GeneralBatchHeader) header).getEffectiveEntryDate();
            // The pattern is a two-digit year, then two-digit month, then two-digit day. It is the
            // same pattern checkDateFormat uses to parse the edited text back.
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
            effective_entry_date.setText(format.format(val));
            this.effective_entry_date_original = format.format(val);
        } else {
            // A missing date leaves the field empty and marks it with redForeground.
            // effective_entry_date_original stays null.
            CustomComponents.redForeground(effective_entry_date);
        }

        String originator_status_code_str = ((GeneralBatchHeader) header).getOriginatorStatusCode();
        if (originator_status_code_str != null) {
            // Unlike the other text values, the status code is shown without trimming.
            originator_status_code.setText(originator_status_code_str);
        } else {
            CustomComponents.redForeground(originator_status_code);
        }

        if (((GeneralBatchHeader) header).getOriginatorDFIIdentifier() != null) {
            String val = ((GeneralBatchHeader) header).getOriginatorDFIIdentifier().trim();
            originating_dfi_id.setText(val);
        }

        if (header.getBatchNumber() != null) {
            // The null check above means String.valueOf never produces the text "null" here.
            String val = String.valueOf(header.getBatchNumber()).trim();
            batch_number.setText(val);
        }
    }

    @Override
    protected void submit() {
        try {
            // No selection gives index -1, for example after initValues cleared it for a null
            // code. The method returns before any header field is touched.
            if (service_class_code.getSelectedIndex() < 0) {
                DialogHelper.errorMessage("Please select service class code.");
                return;
            } else {
                String service_class_code_val = (String) service_class_code.getSelectedItem();
                // The new code is compared with the header value as stored, without trimOrNull.
                // This is the only field compared that way.
                if (!service_class_code_val.equals(ach_batch.getBatchHeader().getServiceClassCode())) {
                    AuditService.auditChange(FUNCTIONAL_AREA, "Service class code changed from '"
                        + ach_batch.getBatchHeader().getServiceClassCode() + "' to '" + service_class_code_val + "'");
                }

                ((GeneralBatchHeader) ach_batch.getBatchHeader()).setServiceClassCode(service_class_code_val);
            }

            // Both sides are trimmed, so a header value "ABC  " and field text "ABC" log no
            // change. Empty text against a null header value does count as a change, and the empty
            // string is stored.
            String company_name_val = company_name.getText().trim();
            if (!company_name_val.equals(trimOrNull(((GeneralBatchHeader) ach_batch.getBatchHeader()).getCompanyName()))) {
                AuditService.auditChange(FUNCTIONAL_AREA, "Company name changed from '"
                    + ((GeneralBatchHeader) ach_batch.getBatchHeader()).getCompanyName() + "' to '" + company_name_val + "'");
            }
            ((GeneralBatchHeader) ach_batch.getBatchHeader()).setCompanyName(company_name_val);

            //company_discretionary can be null.
            String company_discretionary_val = company_discretionary_data.getText().trim();
            // When the field is empty, both the audit and the write are skipped. Clearing the
            // field therefore leaves the header's existing discretionary data in place.
            if (!company_discretionary_val.isEmpty()) {

                // This compares with the snapshot from initValues. If the header had no value, the
                // snapshot is null and any non-empty text is audited.
                if (!company_discretionary_val.equals(company_discretionary_data_original)) {
                    AuditService.auditChange(FUNCTIONAL_AREA, "Company discretionary data changed from '"
                        + company_discretionary_data_original + "' to '" + company_discretionary_val + "'");
                }
                ((GeneralBatchHeader) ach_batch.getBatchHeader()).setCompanyDiscretionaryData(company_discretionary_val);
            }

            String company_id_val = company_id.getText().trim();
            if (!company_id_val.equals(trimOrNull(((GeneralBatchHeader) ach_batch.getBatchHeader()).getCompanyID()))) {
                AuditService.auditChange(FUNCTIONAL_AREA, "Company ID changed from '"
                    + ((GeneralBatchHeader) ach_batch.getBatchHeader()).getCompanyID() + "' to '" + company_id_val + "'");
            }
            ((GeneralBatchHeader) ach_batch.getBatchHeader()).setCompanyID(company_id_val);

            // Null when no SEC code is selected. The comparison then reports a change unless the
            // header has none either, and null is stored.
            String sec_code_val = (String) sec_code.getSelectedItem();
            if (!Objects.equals(sec_code_val, trimOrNull(ach_batch.getBatchHeader().getStandardEntryClassCode()))) {
                AuditService.auditChange(FUNCTIONAL_AREA, "Standard entry class code changed from '"
                    + ach_batch.getBatchHeader().getStandardEntryClassCode() + "' to '" + sec_code_val + "'");
            }
            ((GeneralBatchHeader) ach_batch.getBatchHeader()).setStandardEntryClassCode(sec_code_val);

            String company_entry_description_val = company_entry_description.getText().trim();
            // The header value is read through the BatchHeader interface for the comparison, but
            // written through the GeneralBatchHeader cast.
            if (!company_entry_description_val.equals(trimOrNull(ach_batch.getBatchHeader().getCompanyEntryDescription()))) {
                AuditService.auditChange(FUNCTIONAL_AREA, "Company entry description changed from '"
                    + ach_batch.getBatchHeader().getCompanyEntryDescription() + "' to '" + company_entry_description_val + "'");
            }
            ((GeneralBatchHeader) ach_batch.getBatchHeader()).setCompanyEntryDescription(company_entry_description_val);

            //company_descriptive_date can be null.
            String company_descriptive_date_val = company_descriptive_date.getText().trim();
            // The same empty-text rule applies as for the discretionary data, so an emptied field
            // keeps the old descriptive date.
            if (!company_descriptive_date_val.isEmpty()) {

                if (!company_descriptive_date_val.equals(company_descriptive_date_original)) {
                    AuditService.auditChange(FUNCTIONAL_AREA, "Company descriptive date changed from '"
                        + company_descriptive_date_original + "' to '" + company_descriptive_date_val + "'");
                }
                ((GeneralBatchHeader) ach_batch.getBatchHeader()).setCompanyDescriptiveDate(company_descriptive_date_val);
            }

            String effective_entry_date_val = effective_entry_date.getText().trim();
            // The comparison is against the yyMMdd snapshot. If there was no original date, any
            // text is audited, including empty text, because "" never equals null.
            if (!effective_entry_date_val.equals(this.effective_entry_date_original)) {
                AuditService.auditChange(FUNCTIONAL_AREA, "Effective entry date changed from '"
                    + effective_entry_date_original + "' to '" + effective_entry_date_val + "'");
            }
            ((GeneralBatchHeader) ach_batch.getBatchHeader()).setEffectiveEntryDate(checkDateFormat(effective_entry_date_val));

            // The header's status code is trimmed only for the comparison. The new value is stored
            // already trimmed.
            String originator_status_code_val = originator_status_code.getText().trim();
            if (!originator_status_code_val.equals(trimOrNull(((GeneralBatchHeader) ach_batch.getBatchHeader()).getOriginatorStatusCode()))) {
                AuditService.auditChange(FUNCTIONAL_AREA, "Originator status code changed from '"
                    + ((GeneralBatchHeader) ach_batch.getBatchHeader()).getOriginatorStatusCode() + "' to '" + originator_status_code_val + "'");
            }
            ((GeneralBatchHeader) ach_batch.getBatchHeader()).setOriginatorStatusCode(originator_status_code_val);

            String odfi_val = originating_dfi_id.getText().trim();
            // The ODFI check follows the same trim-both-sides rule as company name and company ID.
            if (!odfi_val.equals(trimOrNull(((GeneralBatchHeader) ach_batch.getBatchHeader()).getOriginatorDFIIdentifier()))) {
                AuditService.auditChange(FUNCTIONAL_AREA, "Originator DFI ID changed from '"
                    + ((GeneralBatchHeader) ach_batch.getBatchHeader()).getOriginatorDFIIdentifier() + "' to '" + odfi_val + "'");
            }
            ((GeneralBatchHeader) ach_batch.getBatchHeader()).setOriginatorDFIIdentifier(odfi_val);

            // This is reached only if every earlier step finished without an exception.
            submitAndClose();
        } catch (Exception e) {
            // Fields set before the failing step keep their new values, and the dialog stays open.
            DialogHelper.errorMessage("Failed to submit");
        }
    }

    /**
     * Parses yyMMdd text and returns null on a ParseException, so submit never fails on a bad
     * date. The parser is lenient by default, so out-of-range parts roll over into the next unit
     * instead of failing. Parsing also stops after the pattern, so trailing characters are
     * ignored.
     */
    private Date checkDateFormat(String input) {
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            date = sdf.parse(input);
            return date;

        } catch (ParseException pe) {
            return null;
        }
    }

    /**
     * Removes padding from header values before equality checks but keeps null as null. A null
     * header value then differs from any field text, so that text is audited as a change.
     */
    private static String trimOrNull(String value) {
        return value == null ? null : value.trim();
    }

}
