/*
 * Shows one FileHeader in a modal form and writes edits back to it, with an audit entry for each
 * changed value. initView builds the rows, then calls initValues. A single user setting decides
 * whether both routing-number fields are loose alphanumeric fields or digit fields with full ABA
 * matching. initValues fills the fields and saves the loaded origin and creation-date text in two
 * fields, which submit then uses as the audit baseline for those values instead of the header's
 * current state. submit reads, audits and sets each field in turn, and closes through
 * submitAndClose only if nothing threw.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.domain.FileHeader;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.DateFormatHelper;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.logback.AuditService;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JPanel;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class FileHeaderDialog extends BaseDialog {

	/**
	 * Edited in place; it must not be null, since initValues calls its getters directly.
	 */
	private FileHeader file_header;
	private static final String FUNCTIONAL_AREA = "File Header";

	private NachaJTextField record_type_code;
	private NachaJTextField immediate_destination;
	private NachaJTextField immediate_origin;	
	/**
	 * Holds the loaded origin in the same leading-space form that submit builds, so an untouched
	 * origin compares equal. It stays null when the header had no origin, and submit then always
	 * audits the origin.
	 */
	private String immediate_origin_original;
	private NachaJTextField file_creation_date;
	/**
	 * Holds the creation date text exactly as DateFormatHelper rendered it at load. It is null
	 * when the header had no date, so any submitted date is then audited.
	 */
	private String file_creation_date_original;
	private NachaJTextField file_creation_time;
	private NachaJTextField file_id_modifier;
	private NachaJTextField immediate_destination_name;
	private NachaJTextField immediate_origin_name;

	//@formatter:off
	private final String[] helps = new String[] {"", 
			"Destination's 9 digit ABA Routing Number\nDo not add blank space. NachaTech will do that.",
			"Origin's 9 digit ABA Routing Number\nDo not add blank space. NachaTech will do that.",
			"File Creation Date in YYMMDD Format.",
			"File creation time in HHMM format",
			"",
			"Our Bank Name",
			"Our Company Name" };
	//@formatter:on
	private final int FILE_FIELD_NUM = 8;
	/**
	 * Width in columns handed to every text field.
	 */
	private final int COLUMNS = 15;

	/**
	 * Parameterized constructor
	 * 
	 * @param header the file header to edit
	 */
	public FileHeaderDialog(final FileHeader header) {
		this.file_header = header;
		// Builds and fills the form; nothing here makes the dialog visible.
		this.initView();
	}

	/**
	 * Initialize components this dialog
	 */
	private void initView() {
		this.dialog = new JDialog(AchGui.achTreeFrame, FUNCTIONAL_AREA);
		this.dialog.setLayout(new BorderLayout());

		final var mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout());
		this.formPanel = new JPanel();

		// row 1: padding
		final var layout = new FormLayout(
				"15dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 15dlu, 15dlu, 15dlu, 7dlu, right:pref, 15dlu",
				"15dlu, p, 8dlu, p, 10dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p,"
						+ " 8dlu, p, 10dlu, p, 15dlu");
		// Even rows hold labels and fields, and odd rows are fixed gaps.
		this.formPanel.setLayout(layout);

		// field 1: record type code (read-only)
		final var recordTypeCodeTextLabel = CustomComponents.getCustomLabel("Record Type Code");
		this.record_type_code = CustomComponents.getDigitTextField(this, this.COLUMNS, LengthChecker.F_RECORD_TYPE_CODE.min(),
				LengthChecker.F_RECORD_TYPE_CODE.max(), Optional.ofNullable(null));
		// Read-only, kept out of fields and never written back by submit.
		this.record_type_code.setEditable(false);
		this.formRow(2, recordTypeCodeTextLabel, this.record_type_code, 1, 1);

		// field 2: Immediate destination
		final var immediate_destination_error_label = CustomComponents.getCustomErrorLabel();
		// The error label sits in gap row 5, right under the destination on row 4, and only the
		// strict field below is given it.
		this.formErrorFieldRow(5, immediate_destination_error_label, 1, 1);

		// The setting defaults to false. When true, the field is alphanumeric with a minimum of 1
		// and no error label. Otherwise it is a digit field with full ABA matching that reports to
		// the row-5 label. The same key also decides the origin field below.
		if (UserSettings.get("relax-file-header-immediate-origin-validation-flag", false)) {
			this.immediate_destination = CustomComponents.getAlphabetaNumericTextFiled(this, this.COLUMNS, 1,
					LengthChecker.F_IMMEDIATE_DESTINATION.max(), Optional.empty());
		} else {
			this.immediate_destination = CustomComponents.getDigitTextFiledWithFullABAMatch(this,
					immediate_destination_error_label, this.COLUMNS, LengthChecker.F_IMMEDIATE_DESTINATION.min(),
					LengthChecker.F_IMMEDIATE_DESTINATION.max(), Optional.ofNullable(null));
		}

		

		this.formRow(4, CustomComponents.getCustomLabel("Immediate Destination"), this.immediate_destination, 1, 1);

		// field 3: Immediate origin
		final var immediate_origin_error_label = CustomComponents.getCustomErrorLabel();
		this.formErrorFieldRow(7, immediate_origin_error_label, 1, 1);

		if (UserSettings.get("relax-file-header-immediate-origin-validation-flag", false)) {
			// The relaxed origin field allows one character more than the LengthChecker maximum,
			// unlike the relaxed destination field above.
			this.immediate_origin = CustomComponents.getAlphabetaNumericTextFiled(this, this.COLUMNS, 1,
					LengthChecker.F_IMMEDIATE_ORIGIN.max() + 1, Optional.empty());
		} else {
			this.immediate_origin = CustomComponents.getDigitTextFiledWithFullABAMatch(this,
					immediate_origin_error_label, this.COLUMNS, LengthChecker.F_IMMEDIATE_ORIGIN.min(),
					LengthChecker.F_IMMEDIATE_ORIGIN.max(), Optional.ofNullable(null));
		}

		

		this.formRow(6, CustomComponents.getCustomLabel("Immediate Origin"), this.immediate_origin, 1, 1);

		// field 4: File Date of Creation
		final var file_creation_date_text_label = CustomComponents.getCustomLabel("File Creation Date");
		this.file_creation_date = CustomComponents.getDateTextFiled(this, this.COLUMNS,
				LengthChecker.F_FILE_CREATION_DATE.min(), LengthChecker.F_FILE_CREATION_DATE.max(), true,  Optional.ofNullable(null));

		

		this.formRow(8, file_creation_date_text_label, this.file_creation_date, 1, 1);

		// field 5: File Time of Creation
		final var file_creation_time_text_label = CustomComponents.getCustomLabel("File Creation Time");
		this.file_creation_time = CustomComponents.getTimeTextFiled(this, this.COLUMNS,
				LengthChecker.F_FILE_CREATION_TIME.min(), LengthChecker.F_FILE_CREATION_TIME.max(), true,  Optional.ofNullable(null));

		

		this.formRow(10, file_creation_time_text_label, this.file_creation_time, 1, 1);

		// field 6: File ID modifier
		final var file_id_modifier_text_label = CustomComponents.getCustomLabel("File ID Modifier");
		this.file_id_modifier = CustomComponents.getAlphabetaNumericTextFiled(this, this.COLUMNS,
				LengthChecker.F_FILE_ID_MODIFIER.min(), LengthChecker.F_FILE_ID_MODIFIER.max(),  Optional.ofNullable(null));

		this.formRow(12, file_id_modifier_text_label, this.file_id_modifier, 1, 1);

		// Immediate destination name
		final var  immediate_destination_name_text_label = CustomComponents.getCustomLabel("Immediate Destination Name");
		
		// The ".*" pattern matches any text.
		this.immediate_destination_name = CustomComponents.getAlphabetaNumericTextFiled(this, this.COLUMNS,
				LengthChecker.F_IMMEDIATE_DESTINATION_NAME.min(), LengthChecker.F_IMMEDIATE_DESTINATION_NAME.max(),  Optional.ofNullable(".*"));

		

		// The two name rows pass 4 where the other rows pass 1, and their help buttons go to
		// column 8 instead of column 6.
		this.formRow(14, immediate_destination_name_text_label, this.immediate_destination_name, 4, 1);

		// Immediate origin name
		final var immediate_origin_name_text_label = CustomComponents.getCustomLabel("Immediate Origin Name");
				 
		this.immediate_origin_name = CustomComponents.getAlphabetaNumericTextFiled(this, this.COLUMNS,
				LengthChecker.F_IMMEDIATE_ORIGIN_NAME.min(), LengthChecker.F_IMMEDIATE_ORIGIN_NAME.max(),  Optional.ofNullable(".*"));

		
		this.formRow(16, immediate_origin_name_text_label, this.immediate_origin_name, 4, 1);

		// Every editable field is listed here; the record type code is left out.
		this.fields.add(this.immediate_destination);
		this.fields.add(this.immediate_origin);
		this.fields.add(this.file_creation_date);
		this.fields.add(this.file_creation_time);
		this.fields.add(this.file_id_modifier);
		this.fields.add(this.immediate_destination_name);
		this.fields.add(this.immediate_origin_name);

		// The help buttons for rows 2 to 12 in column 6 take helps[0] to helps[5]; the two name
		// rows get theirs separately below.
		for (int i = 1; i <= 6; i++) {
			DialogHelper.initHelpBtn(this.formPanel, 6, 2 * i, this.helps[i - 1]);
		}
		DialogHelper.initHelpBtn(this.formPanel, 8, 14, this.helps[6]);
		DialogHelper.initHelpBtn(this.formPanel, 8, 16, this.helps[7]);

		mainPanel.add(this.formPanel);
		this.initValues();

		this.dialog.add(mainPanel, BorderLayout.CENTER);
		this.dialog.pack();
		this.dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		this.dialog.setModal(true);
	}

	/**
	 * Initialize values from {@link FileHeader}
	 */
	private void initValues() {
		// Stored values are trimmed for display, so header padding never shows. A null value
		// leaves its field empty.
		if (this.file_header.getRecordTypeCode() != null) {
			final var val = this.file_header.getRecordTypeCode().trim();
			this.record_type_code.setText(val);
		}

		if (this.file_header.getImmediateDestination() != null) {
			final var val = this.file_header.getImmediateDestination().trim();
			this.immediate_destination.setText(val);
		}

		if (this.file_header.getImmediateOrigin() != null) {
			final var val = this.file_header.getImmediateOrigin().trim();
			this.immediate_origin.setText(val);
			this.immediate_origin_original = " " + this.immediate_origin.getText().trim();
		} else {
			// A missing origin is flagged by giving the empty field red text;
			// immediate_origin_original then stays null.
			CustomComponents.redForeground(this.immediate_origin);
		}

		final var file_creation_date_val = this.file_header.getFileCreationDate();

		if (file_creation_date_val != null) {

			final var val = DateFormatHelper.getDateAsString(file_creation_date_val);

			// Kept as the audit baseline for the date, and submit compares the trimmed field text
			// against it.
			this.file_creation_date_original =  val;
			this.file_creation_date.setText(val);
		}

		final var file_creation_time_val = this.file_header.getFileCreationTime();

		if (file_creation_time_val != null) {

			this.file_creation_time.setText(file_creation_time_val.trim());
		}

		if (this.file_header.getFileIdModifier() != null) {
			final var val = this.file_header.getFileIdModifier().trim();
			this.file_id_modifier.setText(val);
		}

		if (this.file_header.getImmediateDestinationName() != null) {
			final var val = this.file_header.getImmediateDestinationName().trim();
			this.immediate_destination_name.setText(val);
		}

		if (this.file_header.getImmediateOriginName() != null) {
			final var val = this.file_header.getImmediateOriginName().trim();
			this.immediate_origin_name.setText(val);
		}

		// Refreshes the inherited validity state from the loaded text.
		this.updateDialogValidityFlag();
	}

	/**
	 * Copy value back to the {@link FileHeader} object.
	 */
	@Override
	protected void submit() {

		try {

			// Trimmed, then given exactly one leading space: typing "  123456789" stores "
			// 123456789". A stored value without that space is audited as changed even when the
			// digits match. A null stored destination is audited as changed.
			final var immediate_destination_val = " " + this.immediate_destination.getText().trim();

			if (!StringUtils.equals(this.file_header.getImmediateDestination(), immediate_destination_val)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Immediate destination changed from '"
						+ this.file_header.getImmediateDestination() + "' to '" + immediate_destination_val + "'");
			}

			this.file_header.setImmediateDestination(immediate_destination_val);

			// Compared with the text captured at load, not with the header. A header origin
			// "123456789  " loads as "123456789" and the baseline becomes " 123456789". Submitting
			// it unchanged builds the same string, so no audit entry is written.
			final var immediate_origin_val = " " + this.immediate_origin.getText().trim();

			if (!immediate_origin_val.equals(this.immediate_origin_original)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Immediate origin changed from '"
						+ this.immediate_origin_original + "' to '" + immediate_origin_val + "'");
			}

			this.file_header.setImmediateOrigin(immediate_origin_val);

			final var file_creation_date_val = this.file_creation_date.getText().trim();

			if (!file_creation_date_val.equals(this.file_creation_date_original)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "File creation date changed from '"
						+ this.file_creation_date_original + "' to '" + file_creation_date_val + "'");
			}

			// The date audit entry is written before this conversion, so it remains written even
			// if the conversion throws.
			final var d = DateFormatHelper.getDatefromString(file_creation_date_val);
			this.file_header.setFileCreationDate(d);

			final var file_creation_time_val = this.file_creation_time.getText().trim();

			// The stored time is compared untrimmed while the typed one is trimmed, so a padded
			// stored value is audited even when the digits match. A null stored time always counts
			// as a change.
			if (!StringUtils.equals(this.file_header.getFileCreationTime(), file_creation_time_val)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "File creation time changed from '"
						+ this.file_header.getFileCreationTime() + "' to '" + file_creation_time_val + "'");
			}

			this.file_header.setFileCreationTime(file_creation_time_val);

			final var fild_id_modifier_val = this.file_id_modifier.getText().trim();

			if (!StringUtils.equals(this.file_header.getFileIdModifier(), fild_id_modifier_val)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "File ID modifier changed from '"
						+ this.file_header.getFileIdModifier() + "' to '" + fild_id_modifier_val + "'");
			}

			this.file_header.setFileIdModifier(fild_id_modifier_val);

			final var immediate_destination_name_val = this.immediate_destination_name.getText().trim();
			// An empty name leaves the stored name untouched and unaudited, so blanking the field
			// keeps the old name.
			if (!immediate_destination_name_val.isEmpty()) {

				if (!StringUtils.equals(StringUtils.trim(this.file_header.getImmediateDestinationName()),
						immediate_destination_name_val)) {
					// This audit text shows the stored destination name untrimmed, whereas the
					// origin name entry below shows it trimmed.
					AuditService.auditChange(FUNCTIONAL_AREA, "Immediate destination name changed from '"
							+ this.file_header.getImmediateDestinationName() + "' to '"
							+ immediate_destination_name_val + "'");
				}

				this.file_header.setImmediateDestinationName(StringUtils.strip(immediate_destination_name_val));
			}

			final var immediate_origin_name_val = this.immediate_origin_name.getText().trim();

			if (!immediate_origin_name_val.isEmpty()) {

				// The stored name is trimmed before comparing, so padding alone is not audited,
				// as in the destination name check above.
				if (!StringUtils.equals(StringUtils.trim(this.file_header.getImmediateOriginName()), immediate_origin_name_val)) {
					AuditService.auditChange(FUNCTIONAL_AREA,
							"Immediate origin name changed from '" + StringUtils.trim(this.file_header.getImmediateOriginName())
									+ "' to '" + immediate_origin_name_val + "'");
				}

				this.file_header.setImmediateOriginName(StringUtils.strip(immediate_origin_name_val));
			}

			// Reached only when every step above completed without an exception.
			this.submitAndClose();

		} catch (final Exception e) {
			// Any exception ends here. A generic message
			// is shown, the dialog stays open, and setters already applied stay applied.
			DialogHelper.errorMessage("Failed to submit");
		}

	}
}
