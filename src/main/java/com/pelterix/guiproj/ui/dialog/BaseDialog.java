/*
 * Base for form dialogs: a subclass creates dialog and formPanel, then places label and field
 * pairs with formRow, and the first call also builds the OK/Cancel bar. Components added to fields
 * are checked by updateDialogValidityFlag, which enables OK only when no field reports errors
 * through DialogHelper. OK records SUBMIT and calls submit, which subclasses override;
 * submitAndClose marks the open document modified, reports success and closes. Cancel records
 * CANCEL and disposes the dialog.
 */
package com.pelterix.guiproj.ui.dialog;

import com.pelterix.guiproj.AchGui;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
public abstract class BaseDialog {

    protected static final String REGEX_WHITESPACES_TRAILING = "\\s+$";

    protected JDialog dialog;

    protected JPanel formPanel;

    protected JButton submit_btn;

    protected JButton cancel_btn;

    /**
     * Starts as CANCEL and changes only when a button is pressed, so a dialog closed another way
     * reads as cancelled unless OK was pressed earlier.
     */
    protected UserAction userAction = UserAction.CANCEL;

    @Getter
    @Setter
    protected List<JComponent> fields = new ArrayList<>();

    /**
     * Use instance
     */
    public void showDialog() {
        try {
            dialog.setVisible(true);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    @Deprecated
    protected void showDialog(JDialog dialog) {
        try {
            dialog.setVisible(true);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Use instance
     */
    public void closeDialog() {
        try {
            dialog.dispose();
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    @Deprecated
    public void closeDialog(JDialog dialog) {
        try {
            dialog.dispose();
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Labels go in column 2 and fields start at column 4, so formPanel's layout must define those
     * columns. The button bar is built lazily here, so dialog must already exist before the first
     * row is added.
     */
    protected void formRow(int row, JLabel label, JComponent field, int colspan, int row_span) {

        CellConstraints cc = new CellConstraints();
        formPanel.add(label, cc.xywh(2, row, 1, 1));
        formPanel.add(field, cc.xywh(4, row, colspan, row_span));

        if (submit_btn == null) {
            initButtons();
        }
    }

    /**
     * The error label spans the field column, so the message lines up under the field it belongs
     * to.
     */
    protected void formErrorFieldRow(int row, JLabel label, int colspan, int row_span) {

        CellConstraints cc = new CellConstraints();
        formPanel.add(label, cc.xywh(4, row, colspan, row_span));
    }

    /**
     * Returns at the first field with errors, leaving OK disabled; OK is re-enabled only after
     * every field passes. The null checks cover calls made before the buttons exist.
     */
    public void updateDialogValidityFlag() {

        Iterator<JComponent> iter = this.fields.iterator();
        while (iter.hasNext()) {
            JComponent comp = iter.next();
            if (DialogHelper.componentHasErrors(comp)) {
                if (this.submit_btn != null) {
                    this.submit_btn.setEnabled(false);
                }
                return;
            }
        }

        if (this.submit_btn != null) {
            this.submit_btn.setEnabled(true);
        }
    }

    protected void initButtons() {
        JPanel buttonPane = new JPanel();

        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        Border emptyBorderButtons = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        buttonPane.setBorder(emptyBorderButtons);
        // The bar takes the SOUTH slot of the content pane, so formPanel must sit in another slot
        // or it is replaced.
        dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);

        submit_btn = new JButton("OK");
        buttonPane.add(submit_btn);

        dialog.getRootPane().setDefaultButton(submit_btn);

        submit_btn.addActionListener(event -> {
            log.trace("Settings Dialog -- OK pressed");
            // The action is set before submit runs, so it reads SUBMIT even if submit leaves the
            // dialog open.
            setUserAction(UserAction.SUBMIT);
            submit();

        });

        cancel_btn = new JButton("Cancel");
        buttonPane.add(cancel_btn);

        cancel_btn.addActionListener(event -> {
            log.trace("Settings Dialog -- cancel pressed");
            setUserAction(UserAction.CANCEL);
            closeDialog();
        });
    }

    /**
     * Subclasses override this; the default only shows an error.
     */
    protected void submit() {
        DialogHelper.errorMessage("Submit logic not implemented");
    }

    /**
     * Marks the open document as modified, reports success and closes the dialog.
     */
    protected void submitAndClose() {
        // The modified flag is set only when both facade and document exist; the message and close
        // still happen otherwise.
        if (AchGui.achTreeFrame.getAchFacade() != null && AchGui.achTreeFrame.getAchDocument() != null) {
            AchGui.achTreeFrame.getAchDocument().setModified(true);
        }

        // Queued so the success message shows after this event finishes, once the dialog has been
        // disposed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DialogHelper.successMessage("Successfully submitted");
            }
        });

        closeDialog();
    }

    public enum UserAction {
        SUBMIT, CANCEL
    }
}
