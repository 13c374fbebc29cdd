/*
 * Shows one FileControl record in a modal form and copies edits back to it. The constructor runs
 * initView, which lays out the labeled fields and help buttons and then calls initValues to fill
 * the fields from the record and refresh the inherited validity flag. On submit, every field is
 * parsed first. Then each value in turn is compared against the record, audited under the "File
 * Control" area if it changed, and written with its setter. submitAndClose runs only after all of
 * that succeeds, and because the record is edited in place, the caller sees the new values in the
 * object it passed.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.domain.FileControl;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.logback.AuditService;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JPanel;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FileControlDialog extends BaseDialog {

	/**
	 * Serves both as the dialog title and as the functional area of each audit entry.
	 */
	private static final String FUNCTIONAL_AREA = "File Control";

	/**
	 * Edited in place: initValues reads from it and submit writes to it. It must not be null,
	 * since initValues calls its getters directly.
	 */
	private FileControl fileControl;

	private NachaJTextField record_type_code;
	private NachaJTextField batchCount;
	private NachaJTextField blockCount;
	private NachaJTextField transAddendaCount;
	private NachaJTextField entryHash;
	private NachaJTextField totalDebit;
	private NachaJTextField totalCredit;

	/**
	 * Help texts for the help buttons; the button on row 2 * i shows helps[i - 1].
	 */
	private final String[] helps = new String[] { "", "", "", "", "", "", "", "" };
	/**
	 * Number of help buttons placed, one each on rows 2, 4, ... 12 of column 6.
	 */
	private final int FILE_FIELD_NUM = 6;
	/**
	 * Width in columns handed to every text field.
	 */
	private final int COLUMNS = 15;

	public FileControlDialog(final FileControl fileControl) {
		this.fileControl = fileControl;
		this.initView();
	}

	private void initView() {
		this.dialog = new JDialog(AchGui.achTreeFrame, FUNCTIONAL_AREA);
		this.dialog.setLayout(new BorderLayout());

		final var mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout());
		this.formPanel = new JPanel();

		// row 1: padding
		final var layout = new FormLayout(
				"15dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 15dlu, 15dlu, 15dlu, 7dlu, right:pref, 15dlu",
				"15dlu, p, 8dlu, p, 10dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 15dlu");
		// Even rows are the pref-height content rows and odd rows are fixed gaps, so the form rows
		// 2 to 14 below and all help buttons sit on even rows.
		this.formPanel.setLayout(layout);

		final var record_type_code_text_label = CustomComponents.getCustomLabel("Record Type Code");
		// Optional.ofNullable(null) is an empty Optional, so no extra pattern is passed here; only
		// the two total fields below pass one.
		this.record_type_code = CustomComponents.getDigitTextField(this, COLUMNS,
				LengthChecker.F_RECORD_TYPE_CODE.min(), LengthChecker.F_RECORD_TYPE_CODE.max(), Optional.ofNullable(null));
		// Shown read-only, kept out of fields and never written back by submit.
		this.record_type_code.setEditable(false);
		this.formRow(2, record_type_code_text_label, this.record_type_code, 1, 1);

		final var batch_count_text_label = CustomComponents.getCustomLabel("Batch Count");
		this.batchCount = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_BATCH_COUNT.min(),
				LengthChecker.FC_BATCH_COUNT.max(),  Optional.ofNullable(null));
		this.formRow(4, batch_count_text_label, this.batchCount, 1, 1);

		final var block_count_text_label = CustomComponents.getCustomLabel("Block Count");
		this.blockCount = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_BLOCK_COUNT.min(),
				LengthChecker.FC_BLOCK_COUNT.max(),  Optional.ofNullable(null));
		this.formRow(6, block_count_text_label, this.blockCount, 1, 1);

		final var entry_and_addenda_count_text_label = CustomComponents.getCustomLabel("Trans/Addenda Count");
		this.transAddendaCount = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_ENTRY_COUNT.min(),
				LengthChecker.FC_ENTRY_COUNT.max(),  Optional.ofNullable(null));
		this.formRow(8, entry_and_addenda_count_text_label, this.transAddendaCount, 1, 1);

		final var entry_hash_text_label = CustomComponents.getCustomLabel("Hash Entry");
		this.entryHash = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, LengthChecker.FC_ENTRY_HASH.min(),
				LengthChecker.FC_ENTRY_HASH.max(),  Optional.ofNullable(null));
		this.formRow(10, entry_hash_text_label, this.entryHash, 1, 1);

		final var total_debit_amount_text_label = CustomComponents.getCustomLabel("Total Debits");
		// The pattern allows one to eight digits and an optional point with up to two decimals:
		// "1500.25" and "1500." match, while "1500.255" and "123456789" do not.
		this.totalDebit = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_TOTAL_DEBIT.min(),
				LengthChecker.FC_TOTAL_DEBIT.max(),  Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
		this.formRow(12, total_debit_amount_text_label, this.totalDebit, 1, 1);

		final var total_credit_amount_text_label = CustomComponents.getCustomLabel("Total Credits");
		this.totalCredit = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.FC_TOTAL_CREDIT.min(),
				LengthChecker.FC_TOTAL_CREDIT.max(),  Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));
		this.formRow(14, total_credit_amount_text_label, this.totalCredit, 1, 1);

		// These are the fields put in the inherited fields list; the read-only record type code is
		// left out.
		this.fields.add(this.batchCount);
		this.fields.add(this.transAddendaCount);
		this.fields.add(this.entryHash);
		this.fields.add(this.totalDebit);
		this.fields.add(this.totalCredit);

		this.initButtons();

		// Places one help button per content row from row 2 to row 12 in column 6; for i = 3 the
		// button goes to row 6 with helps[2].
		for (int i = 1; i <= this.FILE_FIELD_NUM; i++) {
			DialogHelper.initHelpBtn(this.formPanel, 6, 2 * i, this.helps[i - 1]);
		}
		mainPanel.add(this.formPanel);
		// Needs every field created first, since it calls setText on each.
		this.initValues();

		this.dialog.add(mainPanel, BorderLayout.CENTER);
		this.dialog.pack();
		this.dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		// Made modal, so when shown it blocks input to other windows until it closes.
		this.dialog.setModal(true);
	}

	/**
	 * Each non-null record value is shown as its toString, with the record type code trimmed. A
	 * null value leaves its field empty, and submit then fails for any count or total, because
	 * parseInt and new BigDecimal throw on empty text. The final call lets the inherited validity
	 * state reflect the loaded text.
	 */
	private void initValues() {

		if (this.fileControl.getRecordTypeCode() != null) {
			final var val = this.fileControl.getRecordTypeCode().trim();
			this.record_type_code.setText(val);
		}

		if (this.fileControl.getBatchCount() != null) {
			final var val = this.fileControl.getBatchCount().toString();
			this.batchCount.setText(val);
		}

		if (this.fileControl.getBlockCount() != null) {
			final var val = this.fileControl.getBlockCount().toString();
			this.blockCount.setText(val);
		}

		if (this.fileControl.getEntryAddendaCount() != null) {
			final var val = this.fileControl.getEntryAddendaCount().toString();
			this.transAddendaCount.setText(val);
		}

		if (this.fileControl.getEntryHashTotals() != null) {
			final var val = this.fileControl.getEntryHashTotals().toString();
			this.entryHash.setText(val);
		}

		if (this.fileControl.getTotalDebits() != null) {
			final var val = this.fileControl.getTotalDebits().toString();
			this.totalDebit.setText(val);
		}

		if (this.fileControl.getTotalCredits() != null) {
			final var val = this.fileControl.getTotalCredits().toString();
			this.totalCredit.setText(val);
		}

		this.updateDialogValidityFlag();
	}

	@Override
	protected void submit() {
		try {

			final var BatchCount_val = this.batchCount.getText().trim();
			// Every value is parsed before the first setter. parseInt throws on empty text,
			// non-digits or values past Integer.MAX_VALUE; the catch below then reports failure,
			// the dialog stays open and the record is unchanged.
			final var batchCountAsInteger = Integer.parseInt(BatchCount_val);
			final var BlockCount_val = this.blockCount.getText().trim();
			final var blockCountAsInteger = Integer.parseInt(BlockCount_val);
			final var entryAddendaCount_val = this.transAddendaCount.getText().trim();
			final var entryAddendaCountAsInteger = Integer.parseInt(entryAddendaCount_val);
			final var entryHash_val = this.entryHash.getText().trim();
			// The field accepts letters, but Long.valueOf throws on them, which ends in the catch.
			final var entryHashAsLong = entryHash_val.isEmpty() ? null : Long.valueOf(entryHash_val);
			final var totalDebit_val = this.totalDebit.getText().trim();
			// new BigDecimal keeps the typed scale, and Objects.equals uses BigDecimal.equals,
			// which compares scale too. A stored 100.00 and a typed "100.0" therefore count as a
			// change, are audited, and the record then holds 100.0.
			final var totalDebitsAsBigDecimal = new BigDecimal(totalDebit_val);
			final var totalCredit_val = this.totalCredit.getText().trim();
			final var totalCreditsAsBigDecimal = new BigDecimal(totalCredit_val);

			// Compared before the setter so the audit entry shows the old value. A null stored
			// count counts as a change.
			if (!Objects.equals(this.fileControl.getBatchCount(), batchCountAsInteger)) {
				AuditService.auditChange(FUNCTIONAL_AREA,
						"Batch count changed from '" + this.fileControl.getBatchCount() + "' to '" + BatchCount_val + "'");
			}

			this.fileControl.setBatchCount(batchCountAsInteger);

			if (!Objects.equals(this.fileControl.getBlockCount(), blockCountAsInteger)) {
				AuditService.auditChange(FUNCTIONAL_AREA,
						"Block count changed from '" + this.fileControl.getBlockCount() + "' to '" + BlockCount_val + "'");
			}

			this.fileControl.setBlockCount(blockCountAsInteger);

			if (!Objects.equals(this.fileControl.getEntryAddendaCount(), entryAddendaCountAsInteger)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Entry Addenda Count changed from '"
						+ this.fileControl.getEntryAddendaCount() + "' to '" + entryAddendaCount_val + "'");
			}

			this.fileControl.setEntryAddendaCount(entryAddendaCountAsInteger);

			// An empty hash keeps the stored value, and this field never writes an audit entry.
			if (!entryHash_val.isEmpty()) {
				this.fileControl.setEntryHashTotals(entryHashAsLong);
			}

			if (!Objects.equals(this.fileControl.getTotalDebits(), totalDebitsAsBigDecimal)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Total Debit Count changed from '"
						+ this.fileControl.getTotalDebits() + "' to '" + totalDebit_val + "'");
			}

			this.fileControl.setTotalDebits(totalDebitsAsBigDecimal);

			if (!Objects.equals(this.fileControl.getTotalCredits(), totalCreditsAsBigDecimal)) {
				AuditService.auditChange(FUNCTIONAL_AREA, "Total Credit Count changed from '"
						+ this.fileControl.getTotalCredits() + "' to '" + totalCredit_val + "'");
			}

			this.fileControl.setTotalCredits(totalCreditsAsBigDecimal);
			// Reached only when every parse and setter above has succeeded.
			this.submitAndClose();
		} catch (final Exception e) {
			DialogHelper.errorMessage("Failed to submit");
		}
	}

	/**
	 * Parses yyMMdd text into a Date and returns null on ParseException. SimpleDateFormat is
	 * lenient by default, so an out-of-range month or day rolls over into a later date instead of
	 * giving null. A new formatter is built per call, so no formatter state is shared between
	 * calls.
	 */
	private Date checkDateFormat(final String input) {
		try {
			final var date = new SimpleDateFormat("yyMMdd").parse(input);
			return date;
		} catch (final ParseException e) {
			return null;
		}
	}

	/**
	 * Formats with the same yyMMdd pattern, giving six digits; for text that parsed without
	 * rollover, it returns what checkDateFormat was given.
	 */
	private String getDateStr(final Date date) {
		final var format = new SimpleDateFormat("yyMMdd");
		return format.format(date);
	}
}
