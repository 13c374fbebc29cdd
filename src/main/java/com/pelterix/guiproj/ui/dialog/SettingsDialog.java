/*
 * Shows a modal settings dialog with two checkboxes that edit stored user flags: partial ABA
 * validation, and treating the last transaction of a different type as an offset record. The
 * constructor builds the panels, loads each checkbox from UserSettings and then shows the dialog,
 * so it blocks until OK or Cancel disposes it. OK saves both flags and asks the main frame to
 * refresh its error table. Cancel closes without saving.
 */
package com.pelterix.guiproj.ui.dialog;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.util.UserSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDialog extends JDialog {
	private static final Logger log = LoggerFactory.getLogger(SettingsDialog.class);
	
	private static final long serialVersionUID = 7533594617888725472L;

	//checkbox settings
	private static final String CHECKBOX_STRING1 = "Enable Partial ABA Validation";
	private static final String CHECKBOX_STRING2 = "Last transaction (different TYPE) as OFFSET record";
	
	
	public SettingsDialog() {
		super(AchGui.achTreeFrame);
		setTitle("Settings");
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(500,150));
		
		//main panel
		final JPanel settingsMainPanel = new JPanel(new BorderLayout());
		settingsMainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(settingsMainPanel);
		
		//Box container for vertical components
		final Box verticalBox = Box.createVerticalBox();
		settingsMainPanel.add(verticalBox);
		
		//CheckBox1
		final JCheckBox checkboxEnablePartialAbaValidation = new JCheckBox(CHECKBOX_STRING1); verticalBox.add(checkboxEnablePartialAbaValidation);
		// A missing setting reads as true, so both boxes start checked the first time.
		checkboxEnablePartialAbaValidation.setSelected(UserSettings.get("partial-ABA-validation-flag", true));
		// When ABA validation is inactive the box is greyed out, but OK still writes its current
		// checked state back to the setting.
		checkboxEnablePartialAbaValidation.setEnabled(ABALookup.abaValidationActive);
		
		//CheckBox2
		final JCheckBox checkboxTreatLastTransAsOFFSET = new JCheckBox(CHECKBOX_STRING2); verticalBox.add(checkboxTreatLastTransAsOFFSET);
		checkboxTreatLastTransAsOFFSET.setSelected(UserSettings.get("last-transaction-is-OFFSET-flag", true));		

		/*****************************************************************/
		
		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		final Border emptyBorderButtons = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		buttonPane.setBorder(emptyBorderButtons);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		final JButton okButton = new JButton("OK");
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		// Both flags are saved before the error table refresh is requested, so the refresh can
		// read the new values.
		okButton.addActionListener(event -> {
			
			log.trace("Settings Dialog -- OK pressed");
			
			//Update settings
			//checkbox1
			log.trace("Checked checkboxEnablePartialAbaValidation: {}", checkboxEnablePartialAbaValidation.isSelected());
			// Each flag is written on every OK, even when it has not changed.
			if(checkboxEnablePartialAbaValidation.isSelected()) {
				UserSettings.put("partial-ABA-validation-flag",true);
			}
			else {
				UserSettings.put("partial-ABA-validation-flag",false);
			}
			
			//checkbox2
			log.trace("Checked checkboxTreatLastTransAsOFFSET: {}", checkboxTreatLastTransAsOFFSET.isSelected());
			if(checkboxTreatLastTransAsOFFSET.isSelected()) {
				UserSettings.put("last-transaction-is-OFFSET-flag",true);
			}
			else {
				UserSettings.put("last-transaction-is-OFFSET-flag",false);
			}

			//refresh Error Table with new settings
			AchGui.achTreeFrame.updateErrorTableInvokeLater(null);

			//Close SettingsDialog
			dispose();
		});

		final JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		// Cancel only disposes the dialog, so checkbox changes are not stored.
		cancelButton.addActionListener(event -> {
			
			log.trace("Settings Dialog -- cancel pressed");
			
			//Close SettingsDialog
			dispose();
		});
		
		pack();
		setLocationRelativeTo(AchGui.achTreeFrame);
		// Because the dialog is modal, this call blocks the constructor's caller until one of the
		// buttons calls dispose.
		setVisible(true);
	}
}
