/*
 * Builds and shows a modal renumber dialog for one ACHDocument, with all three record-type
 * checkboxes selected at first. Pressing OK hands the document and the three checkbox states to a
 * new AchFacade under a wait cursor, then reports success or an IOException and disposes the
 * dialog. Cancel or closing the window disposes it without renumbering. Because the dialog is
 * modal and made visible at the end of the constructor, the constructor returns only after the
 * dialog is closed.
 */
package com.pelterix.guiproj.ui.dialog.renumber;

import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.helpers.CursorHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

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
 * The RenumberDialog is used to get the three renumber options. These options are checkboxes for the three
 * main ACH record types (batch, transaction and addenda). These checkboxes are used to determine which record types
 * should have their record count re-calculated.
 * The AchFacade performs the renumbering for this dialog.
 */
@Slf4j
public class RenumberDialog extends JDialog {
	private static final long serialVersionUID = 7533594617888725472L;

	public RenumberDialog(ACHDocument achDocument) {
        super(AchGui.achTreeFrame);

        this.setTitle("Renumber");
        this.setModal(true);
        // Closing the window disposes the dialog just as Cancel does, so no renumbering takes
        // place.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setMinimumSize(new Dimension(400, 150));

        JPanel renumberMainPanel = new JPanel(new BorderLayout());
        renumberMainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        this.getContentPane().add(renumberMainPanel);

        Box verticalBox = Box.createVerticalBox();
        renumberMainPanel.add(verticalBox);

        // The checkboxes are final so the OK listener can read their states when it fires.
        final JCheckBox checkboxBatches = new JCheckBox("Renumber batches");
        checkboxBatches.setSelected(true);
        verticalBox.add(checkboxBatches);

        final JCheckBox checkboxTransactions = new JCheckBox("Renumber transactions");
        checkboxTransactions.setSelected(true);
        verticalBox.add(checkboxTransactions);
        
        final JCheckBox checkboxAddendas = new JCheckBox("Renumber addendas");
        checkboxAddendas.setSelected(true);
        verticalBox.add(checkboxAddendas);

        // Button panel
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        Border emptyBorderButtons = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        buttonPane.setBorder(emptyBorderButtons);
        this.getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);

        // Makes it highlighted and applies the ENTER key to it.
        this.getRootPane().setDefaultButton(okButton);

        okButton.addActionListener((ActionEvent e) -> {
            log.trace("Renumber Dialog -- OK pressed");

            log.trace("Checked checkboxBatches: {}", checkboxBatches.isSelected());
            log.trace("Checked checkboxTransactions: {}", checkboxTransactions.isSelected());
            log.trace("Checked checkboxAddendas: {}", checkboxAddendas.isSelected());

            // The listener runs on the Swing event thread and the renumber call runs inside it, so
            // the wait cursor stays up for the whole call.
            try {
                CursorHelper.setCursorWait();

                AchFacade achFacade = new AchFacade();
                achFacade.renumber(
                		achDocument,
                		checkboxBatches.isSelected(), 
                		checkboxTransactions.isSelected(), 
                		checkboxAddendas.isSelected());

                DialogHelper.successMessage("Renumbering successful");
            }
            catch (IOException ex) {
            	// Only IOException is handled here. Any other exception still restores the cursor
            	// through finally but skips the dispose call, leaving the dialog open.
            	CursorHelper.setCursorNormal();

                log.error("Renumber failed -- " + ex.getMessage());
                DialogHelper.errorMessage("Renumber failed -- " + ex.getMessage());
                ex.printStackTrace();
            }
            finally {
		        CursorHelper.setCursorNormal();
	        }
            // Reached both after success and after a reported IOException, so the dialog closes in
            // either case.
            dispose();
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("Cancel");
        buttonPane.add(cancelButton);

        // Cancel closes the dialog
        cancelButton.addActionListener((ActionEvent e) -> {
            log.trace("Renumber Dialog -- CANCEL pressed");
            dispose();
        });

        this.pack();
        //  Center it on top of the parent frame.
        this.setLocationRelativeTo(AchGui.achTreeFrame);
        // Because the dialog is modal, this call blocks until a button or the window close
        // disposes it.
        this.setVisible(true);
    }

}
