/*
 * Opens a Swing dialog for editing one 94-character file header line of an ACH document, shown in
 * the tree frame's raw lines table. The constructor parses the line into thirteen fixed-width
 * columns held in the c1..c13 fields, and keeps the original values of the editable ones. Only if
 * parsing succeeds does it build the form, fill it from those fields and show it. On submit the
 * columns are read back from the text fields, padded to their fixed widths and joined into a new
 * line. Each change is pushed into the matching FileHeader object and audited, and then the raw
 * line row is replaced.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.FileHeader;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.logback.AuditService;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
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

@Slf4j
public class FileHeaderRawLineDialog extends BaseDialog {

	/**
	 * Title of the dialog and the functional area name passed to every audit entry.
	 */
	private static final String FUNCTIONAL_AREA = "File Header";
	/**
	 * Row index used both to look up the ACHRecord in the document and to replace the raw lines
	 * table row on submit.
	 */
	private int lineNumber;	
		
	/**
	 * Parsed columns in line order; the *_original copies keep the parsed values so submit can
	 * audit only fields whose text changed.
	 */
	private String c1, c2,c2_original,c3,c3_original,c4,c4_original,c5,c5_original,c6,c6_original,c7,c7_original,c8,c9,c10,c11,c11_original,c12,c12_original,c13;
	
	private JTextField c2_priority_code,
		c3_immediate_destination,
		c4_immediate_origin,
		c5_file_creation_date,
		c6_file_creation_time,
		c7_file_id_modifier,
		c8_record_size,
		c9_blocking_factor,
		c10_format_code,
		c11_immediate_destination_name,
		c12_immediate_origin_name;
	
	/**
	 * Count of help buttons created, one per entry in helps, on form rows 2, 4, ... 24.
	 */
	final private int TRANSACTION_FIELD_NUM = 12;
	final private int COLUMNS = 15;
	/**
	 * Help texts indexed by field number minus one; entry i-1 goes to form row 2*i, so the two
	 * blank leading entries sit on the header row and on the Priority Code row.
	 */
	private final String helps[] = {	
		"",
		"",
		"Blank space + Destination's 9 digit ABA Routing Number",
		"Blank space + Origin's 9 digit ABA Routing Number",
		"File Creation Date in YYMMDD Format",
		"File creation time in HHMM format",
		"",
		"",
		"",
		"",
		"Our Bank Name",
		"Our Company Name"
		};
	private JButton developmentBotton;
	
	/**
	 * The dialog is only built and shown when parseRawLine returns true; a blank or null line
	 * leaves the object without a view.
	 */
	public FileHeaderRawLineDialog(String rawline, int lineNumber) {
		log.debug("Raw Line #" + lineNumber + " passed to TransactionRawLineDialog: " + rawline);		
		this.lineNumber = lineNumber;
		if(parseRawLine(rawline)){
			initView();
			showDialog();
		}
	}
	
	/**
	 * Returns false for a null or blank line, and reports parse errors on the event thread; every
	 * field is reset first so a failed parse leaves no column from an earlier line.
	 */
	private boolean parseRawLine(String rawline){
		c13 = c12= c11=  c10 =  c9 =  c8 = c7 =  c6 =  c5 =  c4 =  c3 =  c2 =  c1 = "";
		// Right padding to 94 lets a short line still yield every column, with the missing tail
		// read as spaces; StringUtils.rightPad returns null for a null line, which isNotBlank then
		// rejects.
		rawline = StringUtils.rightPad(rawline, 94, ' ');
		if(StringUtils.isNotBlank(rawline)){
			
			rawline = StringUtils.rightPad(rawline, 94, ' ');			
			try{							
				// Column widths are 1,2,10,10,6,4,1,3,2,1,23,23,8, summing to 94; the substring
				// bounds must stay contiguous or submit would rebuild a line with shifted columns.
				c1 = rawline.substring(0, 1);
				c2 = c2_original = rawline.substring(1, 3);
				// Only trailing whitespace is removed, so the leading blank of a routing field
				// survives: " 123456789" stays 10 characters, while " 12345678 " becomes "
				// 12345678".
				c3 = c3_original = rawline.substring(3, 13).replaceAll("\\s+$","");
				c4 = c4_original = rawline.substring(13, 23).replaceAll("\\s+$","");
				c5 = c5_original = rawline.substring(23, 29);
				c6 = c6_original = rawline.substring(29, 33);
				c7 = c7_original = rawline.substring(33, 34);
				c8 = rawline.substring(34, 37);
				c9 = rawline.substring(37, 39);
				c10 = rawline.substring(39, 40);
				c11 = c11_original = rawline.substring(40, 63).replaceAll("\\s+$","");
				c12 = c12_original = rawline.substring(63, 86).replaceAll("\\s+$","");
				c13 = rawline.substring(86, 94);	
				
				return true;
				
			} catch (StringIndexOutOfBoundsException se){
				log.error("FileControlRawLineDialog StringIndexOutOfBoundsException -- " + se.getMessage());
				final StringIndexOutOfBoundsException ex = se;
				// The error dialog is queued with invokeLater rather than shown inline, so the
				// constructor can return before it appears; the exception is copied into a final
				// local for the anonymous Runnable.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run(){			
						DialogHelper.errorMessage("Parsing failed -- " + ex.getMessage());
					}
				});
				return false;
			}
		}
		return false;
	}
	/**
	 * Builds a header-plus-row table echoing the 13 raw columns, then a FormLayout form below it,
	 * registers the text fields, adds help buttons and finally loads values and packs the modal
	 * dialog.
	 */
	public void initView() {		
		dialog = new JDialog(AchGui.achTreeFrame,FUNCTIONAL_AREA);
		dialog.setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// Column 2 holds labels, column 4 the inputs and column 6 (right aligned) the help
		// buttons; the dlu entries are spacers.
		final String widths = "25dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 25dlu";
		// Field rows are the even rows 4 to 24; error labels use rows 7 and 9, the spacer rows
		// just below the destination and origin fields.
		final String heights =
				"15dlu, p, 8dlu, p, 8dlu, p, 10dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, "
				+ "8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 15dlu, p, 15dlu";

		formPanel = new JPanel();
		final FormLayout layout = new FormLayout(widths, heights);
		formPanel.setLayout(layout);
		
		//new raw line table
		JPanel tablePanel = new JPanel(new BorderLayout());;
		final DefaultTableModel tableModel = new DefaultTableModel();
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
		
		tableModel.setColumnIdentifiers(new Object[]{"1", "2", "3", "4", "5", "6", "7", "8","9", "10","11","12","13"});		
		JTable rawlineTable = new JTable( tableModel );
		rawlineTable.getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
		rawlineTable.getTableHeader().setForeground(Color.WHITE);		
		
		
		// The single table row shows the columns as parsed; it is not refreshed when the text
		// fields are edited.
		tableModel.addRow(new Object[]{c1,c2,c3,c4,c5,c6,c7, c8, c9,c10,c11,c12,c13});
		tablePanel.add(rawlineTable.getTableHeader(),BorderLayout.NORTH);
		tablePanel.add(rawlineTable,BorderLayout.SOUTH);
		mainPanel.add(tablePanel, BorderLayout.PAGE_START); 
			
		// Table content Row 1
		// Priority Code
		final JLabel label2 = CustomComponents.getCustomLabel("2-Priority Code");
		// The pattern accepts only "01", and the length limits come from LengthChecker.
		c2_priority_code = CustomComponents.getDigitTextField(this, COLUMNS, LengthChecker.F_PRIORITY_CODE.min(),
					LengthChecker.F_PRIORITY_CODE.max(), Optional.ofNullable("^01$"));
		
		formRow(4, label2, c2_priority_code, 1, 1);		
		// Row 2
		// Immediate destination
		final JLabel c3_immediate_destination_error_label = CustomComponents.getCustomErrorLabel();
		formErrorFieldRow(7, c3_immediate_destination_error_label, 1, 1);
				
		// With this user setting on, the routing fields accept any 1..max alphanumeric text with
		// no pattern; otherwise they require a leading blank plus digits and report ABA mismatches
		// in the error label placed under the field.
		if (UserSettings.get("relax-file-header-immediate-origin-validation-flag", false)) {			
			c3_immediate_destination = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, 1, LengthChecker.F_RAW_IMMEDIATE_DESTINATION.max(), Optional.empty());
		} else {
			c3_immediate_destination = CustomComponents.getAlphabetaNumericTextFiledWithFullABAMatch(this, c3_immediate_destination_error_label, COLUMNS, LengthChecker.F_RAW_IMMEDIATE_DESTINATION.min(), LengthChecker.F_RAW_IMMEDIATE_DESTINATION.max(), Optional.ofNullable("^\\s[0-9]*$"));
		}
		formRow(6, CustomComponents.getCustomLabel("3-Immediate Destination"), c3_immediate_destination, 1, 1);
		
		// Row 3
		// Immediate Origin		
		final JLabel c4_immediate_origin_error_label = CustomComponents.getCustomErrorLabel(); 
		formErrorFieldRow(9, c4_immediate_origin_error_label, 1, 1);
				
		if (UserSettings.get("relax-file-header-immediate-origin-validation-flag", false)) {
			c4_immediate_origin = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS, 1, LengthChecker.F_RAW_IMMEDIATE_ORIGIN.max(), Optional.empty());
		} else {
			c4_immediate_origin = CustomComponents.getAlphabetaNumericTextFiledWithFullABAMatch(this, c4_immediate_origin_error_label, COLUMNS, LengthChecker.F_RAW_IMMEDIATE_ORIGIN.min(), LengthChecker.F_RAW_IMMEDIATE_ORIGIN.max(), Optional.ofNullable("^\\s[0-9]*$") );
		}
		formRow(8, CustomComponents.getCustomLabel("4-Immediate Origin"), c4_immediate_origin, 1, 1);
		
		// Row 4
		// File Creation Date
		final JLabel label5 = CustomComponents.getCustomLabel("5-File Creation Date");
		// The extra true argument and empty pattern apply to both the date and time fields; their
		// format rules live in CustomComponents.
		c5_file_creation_date = CustomComponents.getDateTextFiled(this, COLUMNS, LengthChecker.F_FILE_CREATION_DATE.min(),LengthChecker.F_FILE_CREATION_DATE.max(), true, Optional.ofNullable(null));
		formRow(10, label5, c5_file_creation_date, 1, 1);
		
		// Row 5
		// File Creation Time
		final JLabel label6 = CustomComponents.getCustomLabel("6-File Creation Time");
		c6_file_creation_time = CustomComponents.getTimeTextFiled(this, COLUMNS, LengthChecker.F_FILE_CREATION_TIME.min(),LengthChecker.F_FILE_CREATION_TIME.max(), true, Optional.ofNullable(null));
		formRow(12, label6, c6_file_creation_time, 1, 1);
		
		// Row 6
		// File ID Modifier
		final JLabel label7 = CustomComponents.getCustomLabel("7-File ID Modifier");
		c7_file_id_modifier = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,LengthChecker.F_FILE_ID_MODIFIER.min(),LengthChecker.F_FILE_ID_MODIFIER.max(), Optional.ofNullable("^[A-Z0-9]*$"));
		formRow(14, label7, c7_file_id_modifier, 1, 1);
		
		// Row 7
		// Record Size
		final JLabel label8 = CustomComponents.getCustomLabel("8-Record Size");
		c8_record_size = CustomComponents.getDigitTextField(this,COLUMNS,LengthChecker.F_RECORD_SIZE.min(),LengthChecker.F_RECORD_SIZE.max(), Optional.ofNullable("^094$"));
		// Record size, blocking factor and format code are read-only, and submit writes back the
		// parsed c8, c9 and c10 instead of the field text.
		c8_record_size.setEditable(false);
		formRow(16, label8, c8_record_size, 1, 1);
		
		// Row 8
		// Blocking Factor
		final JLabel label9 = CustomComponents.getCustomLabel("9-Blocking Factor");
		c9_blocking_factor = CustomComponents.getDigitTextField(this,COLUMNS,LengthChecker.F_BLOCKING_FACTOR.min(),LengthChecker.F_BLOCKING_FACTOR.max(), Optional.ofNullable("^10$"));
		c9_blocking_factor.setEditable(false);
		formRow(18, label9, c9_blocking_factor, 1, 1);
		
		// Row 9
		// Format Code
		final JLabel label10 = CustomComponents.getCustomLabel("10-Format Code");
		c10_format_code = CustomComponents.getDigitTextField(this,COLUMNS,LengthChecker.F_FORMAT_CODE.min(),LengthChecker.F_FORMAT_CODE.max(), Optional.ofNullable("^1$"));
		c10_format_code.setEditable(false);
		formRow(20, label10, c10_format_code, 1, 1);
		
		// Row 10
		// Immediate Destination Name
	    final JLabel label11 = CustomComponents.getCustomLabel("11-Immediate Destination Name");
		c11_immediate_destination_name = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,LengthChecker.F_IMMEDIATE_DESTINATION_NAME.min(),LengthChecker.F_IMMEDIATE_DESTINATION_NAME.max(), Optional.ofNullable(".*"));
		formRow(22, label11,c11_immediate_destination_name, 1, 1);
		
		// Row 11
		// Immediate Origin Name
		final JLabel label12 = CustomComponents.getCustomLabel("12-Immediate Origin Name");		
		c12_immediate_origin_name = CustomComponents.getAlphabetaNumericTextFiled(this,COLUMNS,LengthChecker.F_IMMEDIATE_ORIGIN_NAME.min(),LengthChecker.F_IMMEDIATE_ORIGIN_NAME.max(), Optional.ofNullable(".*"));
		formRow(24, label12, c12_immediate_origin_name, 1, 1);
		
		// The inherited fields list gathers every input in display order; updateDialogValidityFlag
		// in initValues runs after the values are filled in.
		fields.add(c2_priority_code);
		fields.add(c3_immediate_destination);
		fields.add(c4_immediate_origin);
		fields.add(c5_file_creation_date);
		fields.add(c6_file_creation_time);
		fields.add(c7_file_id_modifier);
		fields.add(c8_record_size);
		fields.add(c9_blocking_factor);
		fields.add(c10_format_code);
		fields.add(c11_immediate_destination_name);
		fields.add(c12_immediate_origin_name);
		initButtons();
		
		// With TRANSACTION_FIELD_NUM at 12, i runs 1..12 and places buttons on rows 2..24 at
		// column 6.
		for (int i = 1; i <= TRANSACTION_FIELD_NUM; i++) {
			DialogHelper.initHelpBtn(formPanel, 6, 2 * i, helps[i-1]);
		}
		
		mainPanel.add(formPanel);
		// Values are loaded after the fields are registered so the validity flag reflects the
		// parsed line before the dialog is shown.
		initValues();
		
		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.pack();		
		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		dialog.setModal(true);
	}
	private void initValues() {		
		c2_priority_code.setText(c2);
		c3_immediate_destination.setText(c3);
		// An empty origin is left unset and its foreground turned red, marking the missing value
		// instead of inserting an empty string.
		if (StringUtils.isNotEmpty(c4)) {
			c4_immediate_origin.setText(c4);
		} else {
			CustomComponents.redForeground(c4_immediate_origin);;
		}			
		c5_file_creation_date.setText(c5);
		c6_file_creation_time.setText(c6);
		c7_file_id_modifier.setText(c7);
		c8_record_size.setText(c8);
		c9_blocking_factor.setText(c9);
		c10_format_code.setText(c10);
		c11_immediate_destination_name.setText(c11);
		c12_immediate_origin_name.setText(c12);
	
		updateDialogValidityFlag();
	}
	
	@Override
	protected void submit()  {		
		Optional<FileHeader> fileHeaderOptional = Optional.empty();
		// The record must exist at lineNumber and be a FileHeader; otherwise an error is shown and
		// the line stays unchanged.
		Optional<ACHRecord> achRecordOptional = AchGui.achTreeFrame.getAchDocument().getAchRecordObjectAt(lineNumber);
		if(achRecordOptional.isPresent()){
			ACHRecord achRecord = achRecordOptional.get();
			if(achRecord instanceof FileHeader ){
				fileHeaderOptional = Optional.ofNullable((FileHeader) achRecord);
			} else {
				DialogHelper.errorMessage("File Header not available");
				return;
			}
		} else {
			DialogHelper.errorMessage("File Header line not found");
			return;
		}
		FileHeader fileHeader = fileHeaderOptional.get();
						
		StringBuffer modifiedLineBuffer = new StringBuffer();
		// c1 is never editable, so its parsed single character is copied back as is.
		assertEquals(1L, c1.length()); // Assigned in parse		
		modifiedLineBuffer.append(c1);
		
		c2 = c2_priority_code.getText();
		assertEquals(LengthChecker.F_PRIORITY_CODE.max(), c2.length());
		modifiedLineBuffer.append(c2);
		if(!c2.equals(c2_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "Priority Code modified from '" + c2_original + "' to '" + c2 + "'");
		}
		
		c3 = c3_immediate_destination.getText();
		// Trimmed text is padded back to full width, so " 123456789" stays as typed and " 1234"
		// becomes " 1234" plus five spaces, keeping later columns at their offsets.
		c3 = StringUtils.rightPad(c3, LengthChecker.F_RAW_IMMEDIATE_DESTINATION.max(), ' ');
		assertEquals(LengthChecker.F_RAW_IMMEDIATE_DESTINATION.max(), c3.length());
		modifiedLineBuffer.append(c3);
		fileHeader.setImmediateDestination(c3);
		// The padded text is compared with its trailing blanks removed, matching how the original
		// was stored, so restoring an unchanged value writes no audit entry.
		if(!c3.replaceAll("\\s+$","").equals(c3_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "Immediate Destination modified from '" + c3_original + "' to '" + c3 + "'");
		}	
		
		c4 = c4_immediate_origin.getText();
		c4 = StringUtils.rightPad(c4, LengthChecker.F_RAW_IMMEDIATE_ORIGIN.max(), ' ');
		assertEquals(LengthChecker.F_RAW_IMMEDIATE_ORIGIN.max(), c4.length());
		modifiedLineBuffer.append(c4);
		fileHeader.setImmediateOrigin(c4);
		if(!c4.replaceAll("\\s+$","").equals(c4_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "Immediate Origin modified from '" + c4_original + "' to '" + c4 + "'");
		}
		
		c5 = c5_file_creation_date.getText();
		assertEquals(LengthChecker.F_FILE_CREATION_DATE.max(), c5.length());
		modifiedLineBuffer.append(c5);
		// The date is parsed as yyMMdd; on failure submit returns early, but the destination and
		// origin setters above have already been applied to fileHeader while the raw line stays
		// unchanged.
		DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
		Date creation_date;
		try {
			creation_date = dateFormat.parse(c5);
			fileHeader.setFileCreationDate(creation_date);
		} catch (ParseException e) {
			e.printStackTrace();
			log.error("FileHeader -- error parsing date: {} ", c5);
			DialogHelper.errorMessage("FileHeader -- error parsing date: " + c5);
			return;
		}		
		if(!c5.equals(c5_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "Creation date modified from '" + c5_original + "' to '" + c5 + "'");
		}
		
		c6 = c6_file_creation_time.getText();
		assertEquals(LengthChecker.F_FILE_CREATION_TIME.max(), c6.length());
		modifiedLineBuffer.append(c6);
		fileHeader.setFileCreationTime(c6);
		if(!c6.equals(c6_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "Creation time modified from '" + c6_original + "' to '" + c6 + "'");
		}
		
		c7 = c7_file_id_modifier.getText();
		assertEquals(LengthChecker.F_FILE_ID_MODIFIER.max(), c7.length());
		modifiedLineBuffer.append(c7);
		fileHeader.setFileIdModifier(c7);
		if(!c7.equals(c7_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "File ID modified from '" + c7_original + "' to '" + c7 + "'");
		}
		
		// Only the length of the parsed fixed columns is checked here; they bypass the read-only
		// fields.
		assertEquals(LengthChecker.F_RECORD_SIZE.max(), c8.length());
		modifiedLineBuffer.append(c8);
		
		assertEquals(LengthChecker.F_BLOCKING_FACTOR.max(), c9.length());
		modifiedLineBuffer.append(c9);
		
		assertEquals(LengthChecker.F_FORMAT_CODE.max(), c10.length());
		modifiedLineBuffer.append(c10);
		
		c11 = c11_immediate_destination_name.getText(); 				
		c11 = StringUtils.rightPad(c11, LengthChecker.F_IMMEDIATE_DESTINATION_NAME.max(), ' ');
		assertEquals(LengthChecker.F_IMMEDIATE_DESTINATION_NAME.max(), c11.length());
		modifiedLineBuffer.append(c11);
		fileHeader.setImmediateDestinationName(c11);
		// strip removes leading as well as trailing whitespace, so a name whose only change is
		// leading blanks counts as unchanged.
		if(!c11.strip().equals(c11_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "Immediate Destination modified from '" + c11_original + "' to '" + c11.strip() + "'");
		}
		
		c12 = c12_immediate_origin_name.getText();			
		c12 = StringUtils.rightPad(c12, LengthChecker.F_IMMEDIATE_ORIGIN_NAME.max(), ' ');
		assertEquals(LengthChecker.F_IMMEDIATE_ORIGIN_NAME.max(), c12.length());
		modifiedLineBuffer.append(c12);
		fileHeader.setImmediateOriginName(c12);
		if(!c12.strip().equals(c12_original)){
			AuditService.auditChange(FUNCTIONAL_AREA, "Immediate Origin modified from '" + c12_original + "' to '" + c12.strip() + "'");
		}
		
		// The trailing reference column is padded but never edited; a parsed value is already 8
		// characters.
		c13 = StringUtils.rightPad(c13, LengthChecker.F_REFERENCE_CODE.max(), ' ');
		assertEquals(LengthChecker.F_REFERENCE_CODE.max(), c13.length());
		modifiedLineBuffer.append(c13);
		
		String modifiedString = modifiedLineBuffer.toString();		
		// After padding the line is exactly 94 characters whenever all the width checks above
		// passed.
		modifiedString = StringUtils.rightPad(modifiedString, 94, ' ');
		assertEquals(94L, modifiedString.length());
		log.debug("="+modifiedString+"=");		
		assertTrue(true);
		// The table row is replaced before the line's error list is cleared, and only then is the
		// dialog closed through submitAndClose.
		AchGui.achTreeFrame.updateRawLinesTableRow(lineNumber, modifiedString);
		AchGui.achTreeFrame.getAchDocument().clearErrorListForLine(lineNumber);
		submitAndClose();
		return;		
	}
}
