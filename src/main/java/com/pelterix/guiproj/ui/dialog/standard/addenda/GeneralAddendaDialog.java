/*
 * Builds a modal Swing dialog, titled CCD Addenda, for a general addenda record that shows five
 * values but lets the user change only the payment related information. initView creates the five
 * text fields and makes the record type and addenda type fields read-only. It registers only
 * payment_info in the inherited fields list, adds help buttons and then loads values through
 * initValues. submit trims the payment text, writes it into the record only when it is non-blank,
 * and calls submitAndClose. Failures are logged and reported with a message.
 */
package com.pelterix.guiproj.ui.dialog.standard.addenda;

import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GeneralAddendaDialog extends BaseDialog {
    
    /**
     * Changed in place by submit, which only ever sets its payment related information.
     */
    private GeneralAddendaRecord addendaRecord;	
    
    // Field values
    private NachaJTextField record_type_code;
    private NachaJTextField addenda_type_code;
    private NachaJTextField addenda_sequence;
    private NachaJTextField entry_sequence;
    private NachaJTextField payment_info;
    
    // Text field Constants
    private final String[] helps = {"", "", ""};
    /**
     * Count of help buttons. It must not exceed helps.length, because the loop indexes helps[i-1]
     * for i from 1 to this value.
     */
    private final int ADDENDA_FIELD_NUM=3;
    private final int COLUMNS = 15;
    
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ////////////////////////////////////////////////////////////////////////////
    public GeneralAddendaDialog(GeneralAddendaRecord addenda){
        this.addendaRecord = addenda;
        initView();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // UI
    ////////////////////////////////////////////////////////////////////////////
    private void initView(){
        dialog = new JDialog(AchGui.achTreeFrame, "CCD Addenda");
        dialog.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout());

        formPanel = new JPanel();
        
        // 1st arg: column layout
        // 2nd layout: row layout
        FormLayout layout = new FormLayout("15dlu, left:pref, 10dlu, pref, 7dlu, right:pref, 15dlu, 15dlu, 15dlu, 15dlu",
        									"15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 1dlu, p");

        // The usable 'p' rows are 2 through 14 in steps of 2, and rows 2 to 10 hold fields. The
        // last gap before the final row is only 1dlu.
        formPanel.setLayout(layout);
        //start from 2nd not 1st in order to start from inset
        // ROW 1. Record type code
        JLabel label1 = CustomComponents.getCustomLabel("Record Type Code");
		record_type_code = CustomComponents.getDigitTextField(this,
										  COLUMNS,
										  LengthChecker.A_RECORD_TYPE.min(),
										  LengthChecker.A_RECORD_TYPE.max(),
										  Optional.ofNullable(null));

		// Read-only, so the record type code is displayed but not edited, and submit never reads
		// it back.
		record_type_code.setEditable(false);
		formRow(2, label1, record_type_code, 1, 1);
		
		// ROW 2. addenda type code
		JLabel label2 = CustomComponents.getCustomLabel("Addenda Type Code");
 		addenda_type_code = CustomComponents.getDigitTextField(this,
 															   COLUMNS,
 															   LengthChecker.A_ADDENDA_TYPE.min(),
 															   LengthChecker.A_ADDENDA_TYPE.max(),
 															   Optional.ofNullable(null));

		addenda_type_code.setEditable(false);
		formRow(4, label2, addenda_type_code, 1, 1);
		
		// ROW 3. Payment Related Info
		JLabel label3 = CustomComponents.getCustomLabel("Payment Related Info");
		 // Built with the generic factory, and the only field here given a non-empty Optional, the
		 // string ".*". Every other field passes Optional.ofNullable(null).
		 payment_info = CustomComponents.getGenericTextFiled(this,
															COLUMNS,
															LengthChecker.A_PAYMENT_RELATED_INFO.min(),
															LengthChecker.A_PAYMENT_RELATED_INFO.max(),
															Optional.ofNullable(".*"));

		// Placed on row 6, directly after the two type codes, so the on-screen order differs from
		// the order of the field declarations.
		formRow(6, label3, payment_info, 6, 1);
		
		// ROW 4. Addenda sequence num
		JLabel label4 = CustomComponents.getCustomLabel("Addenda Sequence #");
		addenda_sequence = CustomComponents.getDigitTextField(this,
															  COLUMNS,
															  LengthChecker.A_ADDENDA_SEQUENCE_NUMBER.min(),
															  LengthChecker.A_ADDENDA_SEQUENCE_NUMBER.max(),
															  Optional.ofNullable(null));

		formRow(8, label4, addenda_sequence, 1, 1);
		
		// ROW 5 Entry sequence num
		JLabel label5 = CustomComponents.getCustomLabel("Entry Sequence #");
		entry_sequence = CustomComponents.getDigitTextField(this,
															COLUMNS,
															LengthChecker.A_ENTRY_DETAIL_SEQUENCE.min(),
															LengthChecker.A_ENTRY_DETAIL_SEQUENCE.max(),
															Optional.ofNullable(null));

		formRow(10, label5, entry_sequence, 1, 1);
		
		// Add to fields list
		fields.add(payment_info);
		initButtons();
		
		// INITIALIZE HELP BUTTONS
		for(int i=1; i<= ADDENDA_FIELD_NUM ; i++){
			// Help buttons land in column 6 of rows 2, 4 and 6, beside the two type codes and the
			// payment info.
			DialogHelper.initHelpBtn(formPanel, 6, 2*i, helps[i-1]);
		}
		
		mainPanel.add(formPanel);
        initValues();
        dialog.add(mainPanel, BorderLayout.CENTER);
		
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        dialog.setModal(true);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // INIT DATA VALUES TO CORRESPONDING TEXT FIELDS
    ////////////////////////////////////////////////////////////////////////////
    private void initValues(){
    	GeneralAddendaRecord general_record = this.addendaRecord;
    	String val;

		// Record type code
 		val = addendaRecord.getRecordTypeCode();
    	if(val != null){
    		record_type_code.setText(val.trim());
    	} 
    	// Addenda type code
    	val = addendaRecord.getAddendaTypeCode();
    	if(val != null){
    		addenda_type_code.setText(val.trim());  
    	}
    	// Entry sequence number
    	if(addendaRecord.getEntryDetailSequenceNumber() != null){
      		// The sequence numbers come back as non-String objects and are shown through toString.
      		val = addendaRecord.getEntryDetailSequenceNumber().toString();
    		if(val != null){
    			entry_sequence.setText(val);  
    		}
    	}else{
    		// A null sequence number explicitly sets the field to an empty string rather than
    		// leaving the factory's initial text.
    		entry_sequence.setText("");
    	}
  		// Addenda sequence number
    	if(addendaRecord.getAddendaSequenceNumber() != null){
   			val = addendaRecord.getAddendaSequenceNumber().toString();        		
   			if(val != null){
   				addenda_sequence.setText(val);  
   			} 
    	}else{
    		addenda_sequence.setText("");
    	}
    	// Payment Related Info
    	if(addendaRecord.getPaymentRelatedInformation() != null){
   			// Payment info is trimmed on load as well as in submit, so leading and trailing spaces
   			// in the stored value are lost once the dialog is submitted.
   			val = addendaRecord.getPaymentRelatedInformation().trim(); 
   			if(val != null){
   				payment_info.setText(val);  
   			} 
    	}else{
    		payment_info.setText("");
    	}
    }

    // Submit
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void submit(){
        try{
        	// Payment related info (only this field needs to be updated)
        	String payment_info_val = payment_info.getText().trim();
    		// A blank entry leaves the record's existing payment information unchanged rather than
    		// clearing it.
    		if(!payment_info_val.isEmpty()){
    			addendaRecord.setPaymentRelatedInformation(payment_info_val);
    		}
     			 		
     		submitAndClose();
          	
        }catch(Exception e){
        	// Only the exception message is logged before the generic error is shown. If the
        	// failure happens inside submitAndClose, the payment info setter has already changed
        	// the record.
        	log.error(e.getMessage());
          DialogHelper.errorMessage("Failed to submit");
        }
    }
}
