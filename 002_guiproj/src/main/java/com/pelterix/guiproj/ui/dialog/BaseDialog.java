/*
 * Shared base for modal form dialogs. A subclass builds `dialog` and `formPanel`, then lays out
 * label and field pairs with `formRow`, and the first of those calls also attaches an OK/Cancel
 * button bar. OK records SUBMIT and calls the overridable `submit`, while Cancel records CANCEL
 * and disposes the dialog. `submitAndClose` is the success path a subclass can finish with.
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
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public abstract class BaseDialog {

	protected JDialog dialog;

	protected JPanel formPanel;

	protected JButton submit_btn;

	protected JButton cancel_btn;

	/**
	 * Starts as CANCEL, so a dialog closed from its window frame reads as cancelled; only the OK
	 * listener sets SUBMIT.
	 */
	protected UserAction userAction = UserAction.CANCEL;

	/**
	 * Read by updateDialogValidityFlag to decide whether the OK button is enabled.
	 */
	protected List<JComponent> fields = new ArrayList<>();

	public void showDialog() {
		try {
			dialog.setVisible(true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	@Deprecated
	protected void showDialog(final JDialog dialog) {
		try {
			dialog.setVisible(true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	public void closeDialog() {
		try {
			dialog.dispose();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	@Deprecated
	public void closeDialog(final JDialog dialog) {
		try {
			dialog.dispose();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The label goes in column 2 and the field starts at column 4, spanning colspan columns and
	 * row_span rows. formPanel and dialog must already exist, because the first call also builds
	 * the buttons.
	 */
	protected void formRow(final int row, final JLabel label, final JComponent field, final int colspan, final int row_span) {
		final CellConstraints cc = new CellConstraints();
		formPanel.add(label, cc.xywh(2, row, 1, 1));
		formPanel.add(field, cc.xywh(4, row, colspan, row_span));
		if (submit_btn == null) {
			initButtons();
		}
	}
	
	/**
	 * Places the error label in the field column (4) rather than the label column, so it lines up
	 * with the fields.
	 */
	protected void formErrorFieldRow(final int row, final JLabel label, final int colspan, final int row_span) {
		final CellConstraints cc = new CellConstraints();
		formPanel.add(label, cc.xywh(4, row, colspan, row_span));
	}

	/**
	 * Stops at the first component that has errors and disables OK. With no errors, or an empty
	 * list, OK is enabled if it has been created.
	 */
	public void updateDialogValidityFlag() {
		final Iterator<JComponent> iter = fields.iterator();
		while (iter.hasNext()) {
			final JComponent comp = iter.next();
			if (DialogHelper.componentHasErrors(comp)) {
				submit_btn.setEnabled(false);
				return;
			}
		}
		if (submit_btn != null) {
			submit_btn.setEnabled(true);
		}
	}

	protected void initButtons() {
		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		final Border emptyBorderButtons = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		buttonPane.setBorder(emptyBorderButtons);
		dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
		submit_btn = new JButton("OK");
		buttonPane.add(submit_btn);
		dialog.getRootPane().setDefaultButton(submit_btn);
		// setUserAction is generated by Lombok's @Data. SUBMIT is recorded before submit() runs,
		// so subclass logic can read it.
		submit_btn.addActionListener((event) -> {
			log.trace("Settings Dialog -- OK pressed");
			setUserAction(UserAction.SUBMIT);
			submit();
		});
		cancel_btn = new JButton("Cancel");
		buttonPane.add(cancel_btn);
		cancel_btn.addActionListener((event) -> {
			log.trace("Settings Dialog -- cancel pressed");
			setUserAction(UserAction.CANCEL);
			closeDialog();
		});
	}

	protected void submit() {
		DialogHelper.errorMessage("Submit logic not implemented");
	}

	protected void submitAndClose() {
		if (AchGui.achTreeFrame.getAchFacade() != null && AchGui.achTreeFrame.getAchDocument() != null) {
			AchGui.achTreeFrame.getAchDocument().setModified(true);
		}
		// Deferred with invokeLater, so the success message appears after this event finishes, by
		// which time closeDialog below has already disposed the dialog.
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
