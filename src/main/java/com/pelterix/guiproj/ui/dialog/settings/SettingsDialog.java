/*
 * Shows a modal dialog whose five checkboxes mirror boolean entries in UserSettings, each read
 * with its own default when the dialog is built. Pressing OK writes the checkbox states back under
 * the same keys and then asks the main frame to update its error table. Cancel discards any
 * changes. The two ABA checkboxes depend on FeatureFlags and on ABALookup.abaValidationActive, and
 * their keys are written only when the matching feature flag is on. The constructor returns only
 * after the modal dialog is closed.
 */
package com.pelterix.guiproj.ui.dialog.settings;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.FeatureFlags;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.util.UserSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import lombok.extern.slf4j.Slf4j;

/**
 * The SettingsDialog shows the validation and processing options as checkboxes.
 * On OK the selected values are stored in the UserSettings and the error table is updated.
 */
@Slf4j
public class SettingsDialog extends JDialog {
	private static final long serialVersionUID = 7533594617888725472L;
	
	public SettingsDialog() {
        super(AchGui.achTreeFrame);
        
        setTitle("Settings");
        setModal(true);
        // Closing the window disposes the dialog without writing anything, the same as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(500, 150));

        JPanel settingsMainPanel = new JPanel(new BorderLayout());
        settingsMainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        getContentPane().add(settingsMainPanel);

        Box verticalBox = Box.createVerticalBox();
        settingsMainPanel.add(verticalBox);

        final JCheckBox relaxFileHeaderImmediateOriginValidation = new JCheckBox("Relax File Header Immediate Origin/Dest strict validation");
        verticalBox.add(relaxFileHeaderImmediateOriginValidation);
        // Each key string appears both here and in the OK listener; changing one without the other
        // makes OK save a value that this dialog never reads back. The default here is false when
        // nothing is stored.
        relaxFileHeaderImmediateOriginValidation.setSelected(UserSettings.get("relax-file-header-immediate-origin-validation-flag", false));

        final JCheckBox checkboxEnableImportValidation = new JCheckBox("Enable ACH import file validation");
        verticalBox.add(checkboxEnableImportValidation);
        checkboxEnableImportValidation.setSelected(UserSettings.get("import-validation-flag", false));

        final JCheckBox checkboxEnableFullAbaValidation = new JCheckBox("Enable Full ABA Validation");
        verticalBox.add(checkboxEnableFullAbaValidation);

        // With the flag on, the box shows the stored value, defaulting to true, but can be toggled
        // only while ABA validation is active. With the flag off, it stays unselected and
        // disabled.
        if (FeatureFlags.ABA_VALIDATION) {
        	checkboxEnableFullAbaValidation.setSelected(UserSettings.get("ABA-validation-flag", true));
        	// abaValidationActive is read once here, so a later change does not enable or disable
        	// the box while the dialog is open.
        	checkboxEnableFullAbaValidation.setEnabled(ABALookup.abaValidationActive);
        } else {
        	checkboxEnableFullAbaValidation.setEnabled(false);
        }

        final JCheckBox checkboxEnablePartialAbaValidation = new JCheckBox("Enable Partial ABA Validation");
        verticalBox.add(checkboxEnablePartialAbaValidation);
        
        if (FeatureFlags.ABA_VALIDATION_PARTIAL) {
        	checkboxEnablePartialAbaValidation.setSelected(UserSettings.get("ABA-partial-validation-flag", true));
        	checkboxEnablePartialAbaValidation.setEnabled(ABALookup.abaValidationActive);
        } else {
        	checkboxEnablePartialAbaValidation.setEnabled(false);
        }

        final JCheckBox checkboxTreatLastTransAsOFFSET = new JCheckBox("Last transaction (different TYPE) as OFFSET record");
        verticalBox.add(checkboxTreatLastTransAsOFFSET);
        // Unlike the first two options, this one defaults to true.
        checkboxTreatLastTransAsOFFSET.setSelected(UserSettings.get("last-transaction-is-OFFSET-flag", true));

        // Button panel
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        Border emptyBorderButtons = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        buttonPane.setBorder(emptyBorderButtons);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);
        
        // Makes it highlighted and applies the ENTER key to it.
        getRootPane().setDefaultButton(okButton);
        
        okButton.addActionListener((ActionEvent e) -> {
        	log.trace("Settings Dialog -- OK pressed");
        	
        	log.debug("Checked relaxFileHeaderImmediateOriginValidation: {}", relaxFileHeaderImmediateOriginValidation.isSelected());
        	UserSettings.put("relax-file-header-immediate-origin-validation-flag", relaxFileHeaderImmediateOriginValidation.isSelected());

        	log.debug("Checked checkboxEnableImportValidation: {}", checkboxEnableImportValidation.isSelected());
        	UserSettings.put("import-validation-flag", checkboxEnableImportValidation.isSelected());

        	// With the feature flag off, the ABA key is not written, so any stored value survives.
        	// With the flag on but validation inactive, the disabled box still writes its value.
        	// For example, with no stored entry it shows the default true, and OK now stores true.
        	if (FeatureFlags.ABA_VALIDATION) {
	        	log.debug("Checked checkboxEnableFullAbaValidation: {}", checkboxEnableFullAbaValidation.isSelected());
	        	UserSettings.put("ABA-validation-flag", checkboxEnableFullAbaValidation.isSelected());
        	}
        	
        	if (FeatureFlags.ABA_VALIDATION_PARTIAL) {
	        	log.debug("Checked checkboxEnablePartialAbaValidation: {}", checkboxEnablePartialAbaValidation.isSelected());
	        	UserSettings.put("ABA-partial-validation-flag", checkboxEnablePartialAbaValidation.isSelected());
        	}

        	log.debug("Checked checkboxTreatLastTransAsOFFSET: {}", checkboxTreatLastTransAsOFFSET.isSelected());
        	// This is the last value written, so the error table update that follows runs only
        	// after every setting has been stored.
        	UserSettings.put("last-transaction-is-OFFSET-flag", checkboxTreatLastTransAsOFFSET.isSelected());

        	// Update the error panel.
        	AchGui.achTreeFrame.updateErrorTableInvokeLater(null);
        	
        	dispose();
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("Cancel");
        buttonPane.add(cancelButton);

        // Cancel closes the dialog
        cancelButton.addActionListener((ActionEvent e) -> {
        	log.trace("Settings Dialog -- cancel pressed");
        	dispose();
        });

        pack();
        // Center it on top of the parent frame.
        setLocationRelativeTo(AchGui.achTreeFrame);
        setVisible(true);
    }
}
