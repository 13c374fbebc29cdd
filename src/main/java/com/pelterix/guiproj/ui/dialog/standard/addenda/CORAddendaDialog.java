/*
 * Builds a modal Swing dialog that shows the five fields of a COR addenda record and writes edited
 * values back into that same record object. The constructor stores the record and calls initView.
 * initView creates one length-checked text field per record field, puts them on the even rows of a
 * JGoodies FormLayout, registers them in the inherited fields list, adds help buttons and then
 * calls initValues to copy the record's current values in. submit trims each field and calls the
 * record's setter only for non-blank text, then calls submitAndClose. Any exception becomes a
 * "Failed to submit" message.
 */
package com.pelterix.guiproj.ui.dialog.standard.addenda;

import com.dralelix.jach.domain.addenda.CORAddendaRecord;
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
public class CORAddendaDialog extends BaseDialog {
    
    /**
     * The record passed to the constructor. submit changes this object directly, so the caller
     * sees the edits through its own reference.
     */
    private CORAddendaRecord addendaRecord;
    
    // Field values
    private NachaJTextField changeCodeTextField;
    private NachaJTextField originalEntryTraceNumberTextField;
    private NachaJTextField originalRDFIIDTextField;
    private NachaJTextField correctedDataTextField;
    private NachaJTextField traceNumberTextField;
    
    // Text field constant
    private final String[] helps = {"", "", ""};
    /**
     * Number of help buttons created, not the number of fields (five). It must not exceed
     * helps.length, since the loop reads helps[i-1] for i from 1 up to this value.
     */
    private final int ADDENDA_FIELD_NUM=3;
    /**
     * Width passed to every text field factory call, so all five fields share the same column
     * count.
     */
    private final int COLUMNS = 15;
    
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ////////////////////////////////////////////////////////////////////////////
    public CORAddendaDialog(CORAddendaRecord addenda){
        this.addendaRecord = addenda;
        initView();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // UI
    ////////////////////////////////////////////////////////////////////////////
    private void initView(){
        // The owner is the application's tree frame, which setLocationRelativeTo below also uses
        // to position the dialog.
        dialog = new JDialog(AchGui.achTreeFrame, "COR Addenda");
        dialog.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout());

        formPanel = new JPanel();
        
        // 1st arg: column layout
        // 2nd layout: row layout
        FormLayout layout = new FormLayout("15dlu, left:pref, 20dlu, pref, 20dlu, right:pref, 20dlu, 15dlu, 15dlu, 15dlu",
                                           "15dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 8dlu, p, 15dlu, p, 15dlu");
        // In the row spec the 'p' rows fall at indices 2, 4, 6, 8, 10 and 12, with gap rows
        // between them, which is why each formRow call below uses an even row number.
        formPanel.setLayout(layout);
        //start from 2nd not 1st in order to start from inset
        //ROW 1. Change code
        JLabel label1 = CustomComponents.getCustomLabel("Change Code");
        // Each field takes its min and max length from the matching LengthChecker constant.
        // Optional.ofNullable(null) is equivalent to Optional.empty().
        changeCodeTextField = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        																	LengthChecker.A_CHANGE_CODE.min(),
        																	LengthChecker.A_CHANGE_CODE.max(),
        																	Optional.ofNullable(null));
        formRow(2, label1, changeCodeTextField, 1, 1);
        
        //ROW 2. Original entry trace number
        JLabel label2 = CustomComponents.getCustomLabel("Original Entry Trace Number");
        // This field and the RDFI field use getDigitTextField, while the change code, corrected
        // data and trace number use getAlphabetaNumericTextFiled.
        originalEntryTraceNumberTextField = CustomComponents.getDigitTextField(this, COLUMNS,
		  																	   LengthChecker.A_ORIGINAL_ENTRY_TRACE_NUMBER.min(),
		  																	   LengthChecker.A_ORIGINAL_ENTRY_TRACE_NUMBER.max(),
		  																	   Optional.ofNullable(null));
        formRow(4, label2, originalEntryTraceNumberTextField, 2, 1);

        //ROW 3. Original RDFI ID (Receiver ABA)
        JLabel label3 = CustomComponents.getCustomLabel("Original RDFI");
        originalRDFIIDTextField = CustomComponents.getDigitTextField(this, COLUMNS,
		  															 LengthChecker.A_ORIGINAL_RDFI_ID.min(),
		  															 LengthChecker.A_ORIGINAL_RDFI_ID.max(),
		  															 Optional.ofNullable(null));
        formRow(6, label3, originalRDFIIDTextField, 1, 1);
        
        //ROW 4. Corrected Data
        JLabel label4 = CustomComponents.getCustomLabel("Corrected Data");
        correctedDataTextField = CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        															LengthChecker.A_CORRECTED_DATA.min(),
        															LengthChecker.A_CORRECTED_DATA.max(),
        															Optional.ofNullable(null));
        formRow(8, label4, correctedDataTextField, 6, 1);
        
        //ROW 5. Trace Number
        JLabel label5 = CustomComponents.getCustomLabel("Trace Number");
        traceNumberTextField =  CustomComponents.getAlphabetaNumericTextFiled(this, COLUMNS,
        																	  LengthChecker.A_TRACE_NUMBER.min(),
        																	  LengthChecker.A_TRACE_NUMBER.max(),
        																	  Optional.ofNullable(null));
        formRow(10, label5, traceNumberTextField, 2, 1);
		
		// Add to fields list
		fields.add(changeCodeTextField);
		// All five fields are registered in the inherited fields list, in on-screen order.
		fields.add(originalEntryTraceNumberTextField);
	    fields.add(originalRDFIIDTextField);
	    fields.add(correctedDataTextField);
	    fields.add(traceNumberTextField);	
		initButtons();
		
		// INITIALIZE HELP BUTTONS
		for(int i=1; i<= ADDENDA_FIELD_NUM ; i++){
			// Places help buttons in column 6, the right:pref column, of rows 2, 4 and 6, so only
			// the first three fields get one, and each receives an empty help string.
			DialogHelper.initHelpBtn(formPanel, 6, 2*i, helps[i-1]);
		}
		mainPanel.add(formPanel);
        // initValues must run after every text field above is assigned, otherwise its setText
        // calls would hit null fields.
        initValues();
        dialog.add(mainPanel, BorderLayout.CENTER);
		
        // pack sizes the dialog from the FormLayout preferred sizes before it is centred on the
        // tree frame. The dialog is made modal here but not shown.
        dialog.pack();
        dialog.setLocationRelativeTo(AchGui.achTreeFrame);
        dialog.setModal(true);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // INIT DATA VALUES TO CORRESPONDING TEXT FIELDS
    ////////////////////////////////////////////////////////////////////////////
    private void initValues(){
    	// Change code
    	String val = addendaRecord.getChangeCode();
    	if(val != null){
    		// Only the change code is trimmed on load, and the other four values are copied as
    		// they are. A null getter result leaves the field with whatever the factory put in it.
    		changeCodeTextField.setText(val.trim());
    	}
    
    	// Original entry trace number
    	val = addendaRecord.getOriginalEntryTraceNumber();    	
    	if(val != null){
    		originalEntryTraceNumberTextField.setText(val);  
    	}
	    // Original RDFI ID    
    	val = addendaRecord.getOriginalRDFIID();
    	if(val != null){
    		originalRDFIIDTextField.setText(val);  
    	}
    	// Corrected data
    	val = addendaRecord.getCorrectedData();
    	if(val != null){
    		correctedDataTextField.setText(val);  
    	}
    	// Trace number    
    	val = addendaRecord.getTraceNumber();
    	if(val != null){
    		traceNumberTextField.setText(val);  
    	}
    }
    
    // Submit
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void submit(){
        try{
          	{
          		// ********************* CHANGE CODE ************************
          		String changeCodeTextField_value = changeCodeTextField.getText().trim();
     			// Blank or whitespace-only input is skipped, so the record keeps its previous
     			// value, and a field cannot be cleared through this dialog.
     			if(!changeCodeTextField_value.isEmpty())
     				addendaRecord.setChangeCode(changeCodeTextField_value);
     			
     			// ***************** ORIGINAL ENTRY TRACE NUMBER ****************
     			String originalEntryTraceNumberTextField_value = originalEntryTraceNumberTextField.getText().trim();
     			if(!originalEntryTraceNumberTextField_value.isEmpty())
     				addendaRecord.setOriginalEntryTraceNumber(originalEntryTraceNumberTextField_value);
     			
     			// ******************* ORIGINAL RDFI ID ****************
     			String originalRDFIIDTextField_value = originalRDFIIDTextField.getText().trim();
     			if(!originalRDFIIDTextField_value.isEmpty())
     				addendaRecord.setOriginalRDFIID(originalRDFIIDTextField_value);
     			
     			// ******************* CORRECTED DATA ****************
     			String correctedDataTextField_value = correctedDataTextField.getText().trim();
     			if(!correctedDataTextField_value.isEmpty()){
     				addendaRecord.setCorrectedData(correctedDataTextField_value);
     			}
     			// ******************* TRACE NUMBER ****************
     			String traceNumberTextField_value = traceNumberTextField.getText().trim();
     			if(!traceNumberTextField_value.isEmpty())
     				addendaRecord.setTraceNumber(traceNumberTextField_value);
     			
           		// Reached only if nothing above threw. An exception skips it and shows the error
           		// message instead, while setters that already ran stay applied to the record.
           		submitAndClose();
          	}
        }catch(Exception e){
          // The exception itself is discarded here, so nothing records which field or setter
          // failed.
          DialogHelper.errorMessage("Failed to submit");
        }
    }
}
