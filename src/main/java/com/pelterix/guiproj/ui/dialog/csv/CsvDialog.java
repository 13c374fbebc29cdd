/*
 * Collects ACH file-header and batch-header values in a modal Swing dialog, reads a chosen CSV
 * file, builds an ACH document from both and writes it next to the CSV. The constructor builds the
 * form, prefills it through initValues and then shows the dialog. The values come either from
 * fixed development values or from a CsvToAchMetadata object saved under "CSV_DIALOG_DEFAULTS" by
 * an earlier submit. submit gathers the trimmed field text into that object and saves it back. It
 * then passes the object through CsvReader, CreateACH and AchFacade and opens the written file in
 * the main tree frame. The last directory picked in the file chooser persists under
 * "CSV_DIALOG_DIR_PATH".
 */
package com.pelterix.guiproj.ui.dialog.csv;

import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.create.CreateACH;
import com.pelterix.guiproj.delegate.create.model.CsvLineElements;
import com.pelterix.guiproj.delegate.create.model.CsvToAchMetadata;
import com.pelterix.guiproj.delegate.create.reader.CsvReader;
import com.pelterix.guiproj.delegate.create.reader.CsvReaderException;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.delegate.model.SecCodes;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.CursorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.FontHelper;
import com.pelterix.guiproj.ui.helpers.GhostText;
import com.pelterix.guiproj.util.UserSettings;
import com.google.gson.reflect.TypeToken;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@Data
public class CsvDialog extends BaseDialog {

    /**
     * File-header inputs; origin and destination are built with their own error label, which the
     * form places in the gap row just below the field.
     */
    private JTextField immediate_origin;
    private JTextField immediate_origin_name;
    private JTextField immediate_destination;
    private JTextField immediate_destination_name;

    /**
     * Batch-header inputs; their text is trimmed and copied into CsvToAchMetadata on submit.
     */
    private JComboBox<?> sec_code_cb;
    private JTextField company_entry_description;
    private JTextField company_descriptive_date;
    private JTextField effective_entry_date;
    private JTextField company_id;
    private JTextField company_name;
    private JTextField originating_dfi_id;
    private JTextField bank_id_field;
    private JTextField download_code_field;

    /**
     * Field initializers run before the constructor body, so this array is ready when the combo
     * box is created from it.
     */
    private final String[] possible_sec_codes = SecCodes.getSecCodesArray();

    /**
     * Its text is both the CSV input path and the base of the output file name.
     */
    private NachaJTextField csvFilePath;

    public CsvDialog() {
        log.trace("CsvDialog -- constructor...");

        // The owner is the main tree frame, and because the dialog is modal, setVisible at the end
        // of the constructor blocks until the dialog closes.
        dialog = new JDialog(AchGui.achTreeFrame, "CSV to ACH");
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setMinimumSize(new Dimension(450, 120));
        dialog.getContentPane().setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        dialog.add(mainPanel, BorderLayout.CENTER);

        formPanel = new JPanel();
        mainPanel.add(formPanel);

        // Column 2 holds labels, column 4 starts each field, and column 10 holds the file button.
        // In the row spec, row 1 is the top gap and every even row from 2 on is a pref row with
        // 8dlu gap rows between them. Since rowIndex starts at 0 and grows by 2, fields land on
        // rows 2, 4, 6 and so on, and rowIndex + 1 is the gap row beneath.
        FormLayout layout = new FormLayout(
                "20dlu, left:pref, 8dlu, 40dlu, 35dlu, 20dlu, 20dlu, 20dlu, 5dlu, 15dlu, 10dlu, 10dlu",
                "15dlu, " +
                        "p, " +
                        "8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, " +
                        "p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, " +
                        "8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 15dlu");

        formPanel.setLayout(layout);

        // Passed only to the CustomComponents factories; the grid spans given to formRow are the
        // separate literals in each call.
        int columnSpanforField = 8;

        int rowIndex = 0;
        JLabel immediate_origin_error_label = CustomComponents.getCustomErrorLabel();
        // The last factory argument is an Optional pattern; LengthChecker supplies the min and max
        // lengths for the matching record field.
        immediate_origin = CustomComponents.getDigitTextFiledWithFullABAMatch(this, immediate_origin_error_label, columnSpanforField, LengthChecker.F_IMMEDIATE_ORIGIN.min(), LengthChecker.F_IMMEDIATE_ORIGIN.max(), Optional.ofNullable("^[0-9]*$"));
        rowIndex += 2;
        formRow(rowIndex, CustomComponents.getCustomLabel("Immediate Origin"), immediate_origin, 1, 1);
        // Putting the error label in the gap row shows it under its field without moving the rows
        // that follow.
        formErrorFieldRow(rowIndex + 1, immediate_origin_error_label, 1, 1);

        JLabel label2 = CustomComponents.getCustomLabel("Immediate Origin Name");
        immediate_origin_name = CustomComponents.getAlphabetaNumericTextFiled(this, columnSpanforField, LengthChecker.F_IMMEDIATE_ORIGIN_NAME.min(), LengthChecker.F_IMMEDIATE_ORIGIN_NAME.max(), Optional.ofNullable(".*"));
        rowIndex += 2;
        formRow(rowIndex, label2, immediate_origin_name, 3, 1);

        JLabel label3 = CustomComponents.getCustomLabel("Immediate Destination");
        JLabel immediate_destination_error_label = CustomComponents.getCustomErrorLabel();
        immediate_destination = CustomComponents.getDigitTextFiledWithFullABAMatch(this, immediate_destination_error_label, columnSpanforField, LengthChecker.F_IMMEDIATE_DESTINATION.min(), LengthChecker.F_IMMEDIATE_DESTINATION.max(), Optional.ofNullable("^[0-9]*$"));
        rowIndex += 2;
        formRow(rowIndex, label3, immediate_destination, 1, 1);
        formErrorFieldRow(rowIndex + 1, immediate_destination_error_label, 1, 1);

        JLabel label4 = CustomComponents.getCustomLabel("Immediate Destination Name");
        immediate_destination_name = CustomComponents.getAlphabetaNumericTextFiled(this, columnSpanforField, LengthChecker.F_IMMEDIATE_DESTINATION_NAME.min(), LengthChecker.F_IMMEDIATE_DESTINATION_NAME.max(), Optional.ofNullable(".*"));
        rowIndex += 2;
        formRow(rowIndex, label4, immediate_destination_name, 3, 1);

        JLabel label5 = CustomComponents.getCustomLabel("SEC Code");
        // Index 2 is preselected and the box is disabled, so every submit sends that entry from
        // SecCodes.getSecCodesArray().
        sec_code_cb = new JComboBox<>(possible_sec_codes);
        sec_code_cb.setSelectedIndex(2);
        sec_code_cb.disable();
        sec_code_cb.setFont(FontHelper.getCustomFont(12f));
        rowIndex += 2;
        formRow(rowIndex, label5, sec_code_cb, 1, 1);

        JLabel label6 = CustomComponents.getCustomLabel("Company Entry Description");
        company_entry_description = CustomComponents.getAlphabetaNumericTextFiled(this, columnSpanforField, LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.min(), LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.max(), Optional.ofNullable(".*"));
        rowIndex += 2;
        formRow(rowIndex, label6, company_entry_description, 1, 1);

        // Optional.ofNullable(null) yields an empty Optional, so this and the following fields get
        // no pattern argument.
        company_descriptive_date = CustomComponents.getAlphabetaNumericTextFiled(this, columnSpanforField, LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.min(), LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.max(), Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, CustomComponents.getCustomLabel("Company Descriptive Date"), company_descriptive_date, 1, 1);

        effective_entry_date = CustomComponents.getDateTextFiled(this, columnSpanforField, LengthChecker.B_EFFECTIVE_ENTRY_DATE.min(), LengthChecker.B_EFFECTIVE_ENTRY_DATE.max(), true, Optional.ofNullable(null));
        effective_entry_date.setEditable(true);
        rowIndex += 2;
        formRow(rowIndex, CustomComponents.getCustomLabel("Effective Entry Date"), effective_entry_date, 1, 1);

        company_id = CustomComponents.getDigitTextField(this, columnSpanforField, LengthChecker.B_COMPANY_ID.min(), LengthChecker.B_COMPANY_ID.max(), Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, CustomComponents.getCustomLabel("Company ID"), company_id, 1, 1);

        company_name = CustomComponents.getAlphabetaNumericTextFiled(this, columnSpanforField, LengthChecker.B_COMPANY_NAME.min(), LengthChecker.B_COMPANY_NAME.max(), Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, CustomComponents.getCustomLabel("Company Name"), company_name, 2, 1);

        originating_dfi_id = CustomComponents.getAlphabetaNumericTextFiled(this, columnSpanforField, LengthChecker.B_ORIGINATING_DFI_ID.min(), LengthChecker.B_ORIGINATING_DFI_ID.max(), Optional.ofNullable(null));
        rowIndex += 2;
        formRow(rowIndex, CustomComponents.getCustomLabel("Originating DFI ID"), originating_dfi_id, 1, 1);

        // Select CSV
        csvFilePath = CustomComponents.getAlphabetaNumericTextFiled(this, columnSpanforField, 5, -1, Optional.ofNullable(".*.csv"));
        // Shows hint text in the empty path field.
        new GhostText(csvFilePath, "Type file name OR click '...' button");
        rowIndex += 2;
        formRow(rowIndex, CustomComponents.getCustomLabel("CSV File"), csvFilePath, 5, 1);

        // File Select Button
        JButton selectFile = new JButton("...");
        CustomComponents.setFont(selectFile, 11.0f);

        // The empty label sits in column 2 on the CSV row, and the button is first placed in
        // column 4. The next add moves it, because adding a component already in a container
        // re-adds it with the new constraints, so the button ends in column 10 beside the path
        // field.
        formRow(rowIndex, CustomComponents.getCustomLabel(""), selectFile, 1, 1);

        CellConstraints cc = new CellConstraints();
        formPanel.add(selectFile, cc.xywh(10, rowIndex, 1, 1));

        // File Select Button Action Listener
        selectFile.addActionListener(event -> {
                    // Opens the chooser in the directory saved by the last successful pick, or in
                    // the user's home directory when none is saved.
                    log.trace("CSV Dialog -- File Select pressed");
                    File startingDirectory = null;
                    String startingDirectoryString = UserSettings.get("CSV_DIALOG_DIR_PATH", null);
                    if (startingDirectoryString == null) {
                        log.trace("No starting directory found in user settings... Default to home dir");
                        startingDirectory = FileSystemView.getFileSystemView().getHomeDirectory();
                    } else {
                        log.trace("Starting directory found in user settings");
                        startingDirectory = new File(startingDirectoryString);
                    }

                    JFileChooser inputfile = new JFileChooser(startingDirectory);
                    // Blocks until the user approves or cancels, with the dialog as parent.
                    int returnVal = inputfile.showOpenDialog(dialog);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = inputfile.getSelectedFile();
                        try {
                            csvFilePath.setText(file.toString());
                        } catch (Exception ex) {
                            log.error("Problem accessing file {}", file.getAbsolutePath());
                        }

                        log.trace("CSV Dialog Directory Path: inputfile.getFileSystemView().getParentDirectory(file).getAbsolutePath() = " + inputfile.getFileSystemView().getParentDirectory(file).getAbsolutePath());
                        // Saves the chosen file's parent directory so the next chooser opens
                        // there.
                        UserSettings.put("CSV_DIALOG_DIR_PATH", inputfile.getFileSystemView().getParentDirectory(file).getAbsolutePath());
                    } else {
                        log.info("CSV file selection cancelled by user");
                    }
                }
        );

        // ----------------------------------
        // Populate the table of editable fields
        // ----------------------------------
        fields.add(immediate_origin);
        fields.add(immediate_origin_name);
        fields.add(immediate_destination);
        fields.add(immediate_destination_name);
        fields.add(sec_code_cb);
        fields.add(company_entry_description);
        fields.add(company_descriptive_date);
        fields.add(effective_entry_date);
        fields.add(company_id);
        fields.add(originating_dfi_id);
        fields.add(csvFilePath);

        // Buttons and values are set before pack so the packed size includes them, and before
        // setVisible because the modal dialog blocks the constructor there.
        initButtons();

        initValues();

        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        dialog.setVisible(true);
    }

    /**
     * Places the label in column 2 and the field from column 4, spanning colspan columns and
     * row_span rows of the FormLayout grid.
     */
    @Override
    protected void formRow(int row, JLabel label, JComponent field, int colspan, int row_span) {
        CellConstraints cc = new CellConstraints();
        formPanel.add(label, cc.xywh(2, row, 1, 1));
        formPanel.add(field, cc.xywh(4, row, colspan, row_span));
    }

    /**
     * Disposes the dialog, which matches the DISPOSE_ON_CLOSE behaviour used for the window close
     * box; failures are logged and not rethrown.
     */
    @Override
    public void closeDialog() {
        try {
            dialog.dispose();
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Prefills the form, either with fixed development values or with the metadata saved by the
     * last submit.
     */
    private void initValues() {
        if (AchGui.DEVELOPMENT_ENVIRONMENT) {
            if (immediate_origin != null) {
                immediate_origin.setText("122000661");
            }
            if (immediate_origin_name != null) {
                immediate_origin_name.setText("FISERVPEPPLUS");
            }
            if (immediate_destination != null) {
                immediate_destination.setText("011000015");
            }
            if (immediate_destination_name != null) {
                immediate_destination_name.setText("BANK BANK BANK");
            }

            if (company_entry_description != null) {
                company_entry_description.setText("Payroll");
            }
            if (company_descriptive_date != null) {
                company_descriptive_date.setText("SD1300");
            }
            if (effective_entry_date != null) {
                effective_entry_date.setText("240901");
            }

            if (company_id != null) {
                company_id.setText("1814549111");
            }
            if (company_name != null) {
                company_name.setText("COMPANY COM INC");
            }
            if (originating_dfi_id != null) {
                originating_dfi_id.setText("12114039");
            }
        } else {
            // The anonymous TypeToken subclass keeps the generic type at runtime so UserSettings
            // can rebuild the stored object.
            TypeToken<CsvToAchMetadata> typeToken = new TypeToken< CsvToAchMetadata >() {};
            CsvToAchMetadata csvToAchMetadata = UserSettings.getObject("CSV_DIALOG_DEFAULTS", typeToken);

            // Each field is overwritten only when its stored value is non-null, so missing entries
            // leave the factory's initial text. Nothing is set when no defaults have been saved
            // yet.
            if (csvToAchMetadata != null) {
                if (csvToAchMetadata.getFH_ImmediateOrigin() != null) {
                    immediate_origin.setText(csvToAchMetadata.getFH_ImmediateOrigin());
                }
                if (csvToAchMetadata.getFH_ImmediateOriginName() != null) {
                    immediate_origin_name.setText(csvToAchMetadata.getFH_ImmediateOriginName());
                }
                if (csvToAchMetadata.getFH_ImmediateDestination() != null) {
                    immediate_destination.setText(csvToAchMetadata.getFH_ImmediateDestination());
                }
                if (csvToAchMetadata.getFH_ImmediateDestinationName() != null) {
                    immediate_destination_name.setText(csvToAchMetadata.getFH_ImmediateDestinationName());
                }

                if (csvToAchMetadata.getBH_companyEntryDescription() != null) {
                    company_entry_description.setText(csvToAchMetadata.getBH_companyEntryDescription());
                }
                if (csvToAchMetadata.getBH_companyDescriptiveDate() != null) {
                    company_descriptive_date.setText(csvToAchMetadata.getBH_companyDescriptiveDate());
                }
                if (StringUtils.isNotBlank(csvToAchMetadata.getBH_effectiveEntryDate())) {
                    // Longer values are full dates and are converted to the YYMMDD form
                    if  (csvToAchMetadata.getBH_effectiveEntryDate().length() > 6) {
                        // SimpleDateFormat uses the default locale, so month and AM/PM text must
                        // match it. On a ParseException the field keeps its previous text and only
                        // a warning is logged.
                        SimpleDateFormat parser = new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss a");
                        try {
                            Date date = parser.parse(csvToAchMetadata.getBH_effectiveEntryDate());
                            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
                            String formattedDate = formatter.format(date);
                            effective_entry_date.setText(formattedDate);
                        } catch (ParseException e) {
                            log.warn("DISREGARDING ill-formatted data retrieved from user preferences for BH_effectiveEntryDate: {}", csvToAchMetadata.getBH_effectiveEntryDate());
                            e.printStackTrace();
                        }
                    } else {
                        // Values of six characters or fewer are taken as already in YYMMDD form
                        // and used unchanged.
                        effective_entry_date.setText(csvToAchMetadata.getBH_effectiveEntryDate());
                    }
                }

                if (csvToAchMetadata.getBH_companyIdentification() != null) {
                    company_id.setText(csvToAchMetadata.getBH_companyIdentification());
                }
                if (csvToAchMetadata.getBH_companyName() != null) {
                    company_name.setText(csvToAchMetadata.getBH_companyName());
                }
                if (csvToAchMetadata.getBH_odfi() != null) {
                    originating_dfi_id.setText(csvToAchMetadata.getBH_odfi());
                }
            }
        }
    }

    @Override
    protected void submit() {
        log.trace("CsvDialog::submit -- invoked...");

        // The wait cursor is reset in the finally block, so it returns to normal on success and on
        // every error path.
        CursorHelper.setCursorWait();

        // Populate a command object. User Settings has a copy this
        CsvToAchMetadata csvData = new CsvToAchMetadata();
        csvData.setFH_ImmediateOrigin(immediate_origin.getText().trim());
        csvData.setFH_ImmediateOriginName(immediate_origin_name.getText().trim());
        csvData.setFH_ImmediateDestination(immediate_destination.getText().trim());
        csvData.setFH_ImmediateDestinationName(immediate_destination_name.getText().trim());

        csvData.setBH_companyName(company_name.getText().trim());
        csvData.setBH_companyIdentification(company_id.getText().trim());
        // The SEC code is the combo's selected item as text, so it is the preselected entry while
        // the box stays disabled.
        csvData.setBH_secCode(sec_code_cb.getSelectedItem().toString());
        csvData.setBH_companyEntryDescription(company_entry_description.getText().trim());
        csvData.setBH_companyDescriptiveDate(company_descriptive_date.getText().trim());
        csvData.setBH_odfi(originating_dfi_id.getText().trim());
        csvData.setBH_effectiveEntryDate(effective_entry_date.getText().trim());

        // Store as defaults in user settings
        UserSettings.putObject("CSV_DIALOG_DEFAULTS", csvData);


        // Read the CSV file
        CsvReader csvReader = new CsvReader();
        List< CsvLineElements > csvLines  = null;
        try {
            // A CsvReaderException from reading or converting is shown as "Invalid CSV data"; any
            // other exception in this block is shown as "CSV to ACH Error".
            csvLines = csvReader.readCSV(csvFilePath.getText());

            CreateACH createACH = new CreateACH();
            ACHDocument aCHDocument = createACH.createACH(csvData, csvLines);

            // ".ach" is appended to the full path, so "pay.csv" becomes "pay.csv.ach" in the same
            // directory.
            String newAchFilename = csvFilePath.getText() + ".ach";

            AchFacade achFacade = new AchFacade();
            // The file must be written before openACH reads it back by name.
            achFacade.write(aCHDocument, newAchFilename);

            // Open this new ACH in the UI
            AchGui.achTreeFrame.openACH(newAchFilename);

            // The success message is queued on the event thread rather than shown inline, so it is
            // displayed after this handler returns.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.successMessage("Successfully created ACH file:\n\n" + newAchFilename);
                }
            });

            // The dialog closes only on success; after an error it stays open with the entered
            // values so the user can correct them.
            closeDialog();
        } catch (CsvReaderException e) {
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(AchGui.achTreeFrame, e.getMessage(), "Invalid CSV data", JOptionPane.ERROR_MESSAGE);
            // The finally block still restores the cursor after these returns, but the completion
            // trace below is logged only on success.
            return;
        } catch (Exception e) {
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(AchGui.achTreeFrame, e.getMessage(), "CSV to ACH Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            CursorHelper.setCursorNormal();
        }

        log.trace("CsvDialog::submit -- completed.");
    }
}
