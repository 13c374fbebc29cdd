/*
 * Modal dialog that collects a URL, bank ID and download code, prefilled from UserSettings. On OK
 * it fetches ABA data, parses it into a list and hands that list to the database client's
 * updateAllData. The constructor builds and shows the dialog itself; because the dialog is modal,
 * setVisible blocks and the constructor returns only after the dialog closes. It repeats
 * BaseDialog's form-row and close logic rather than extending it, and uses only
 * BaseDialog.UserAction. The dialog stays open after any failure, so the user can correct the
 * values and retry.
 */
package com.pelterix.guiproj.ui.dialog.aba;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABAUpdate;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.helpers.CursorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.StopWatch;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.db.DatabaseClient;
import com.pelterix.guiproj.util.db.DatabaseClientFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@Data
public class AbaDialog {

	protected JDialog dialog;
	protected JPanel formPanel;
	private JTextField url_field;
	private JTextField bank_id_field;
	private JTextField download_code_field;
	protected JButton submit_btn;
	protected JButton cancel_btn;
	protected BaseDialog.UserAction userAction = BaseDialog.UserAction.CANCEL;

	private static final long serialVersionUID = 7533594617888725472L;

	public AbaDialog() {
		log.trace("AbaDialog -- constructor...");

		dialog = new JDialog(AchGui.achTreeFrame, "Update ABA Data");
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setMinimumSize(new Dimension(440, 120));
		dialog.getContentPane().setLayout(new BorderLayout());

		// add a default panel
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		dialog.add(mainPanel, BorderLayout.CENTER);

		// Add the form panel
		formPanel = new JPanel();
		mainPanel.add(formPanel);
		// Twelve columns and eight rows. formRow puts labels in column 2 and fields from column 4,
		// so the URL field's span of 9 covers columns 4 to 12, while the span of 7 used by the
		// other fields ends at column 10. Rows 2, 4 and 6 are the pref-height rows holding the
		// fields, separated by 8dlu gaps.
		final FormLayout layout = new FormLayout("15dlu, left:pref, 10dlu, pref, 30dlu, right:pref, 15dlu, 15dlu, 15dlu, 15dlu, 15dlu, 15dlu",
				"15dlu, p, 8dlu, p, 8dlu, p, 15dlu, 15dlu");
		formPanel.setLayout(layout);

		final JLabel label1 = CustomComponents.getCustomLabel("URL");
		url_field = new JTextField();
		url_field.setEditable(true);
		formRow(2, label1, url_field, 9, 1);
		// Previously saved values are restored from UserSettings under the same keys that submit
		// writes.
		String url_value = UserSettings.get("ABA-URL", "https://frbservices.org/EPaymentsDirectory/directories/fedach?format=json");
		url_field.setText(url_value);

		final JLabel label2 = CustomComponents.getCustomLabel("Bank ID");
		bank_id_field = new JTextField();
		bank_id_field.setEditable(true);
		formRow(4, label2, bank_id_field, 7, 1);
		String bank_id_field_value = UserSettings.get("ABA-BANK-ID", "");
		bank_id_field.setText(bank_id_field_value);

		final JLabel label3 = CustomComponents.getCustomLabel("Download Code");
		download_code_field = new JTextField();
		download_code_field.setEditable(true);
		formRow(6, label3, download_code_field, 7, 1);
		String download_code_field_value = UserSettings.get("ABA-COMPANY-CODE", "");
		download_code_field.setText(download_code_field_value);

		// Add the OK and cancel buttons panel
		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		final Border emptyBorderButtons = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		buttonPane.setBorder(emptyBorderButtons);
		dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// Add the OK Button
		final JButton okButton = new JButton("OK");
		buttonPane.add(okButton);
		dialog.getRootPane().setDefaultButton(okButton);
		okButton.addActionListener((event) -> {
			log.trace("Settings Dialog -- OK pressed");
			// The trimmed values are the ones both validated and saved.
			submit(url_field.getText().trim(), bank_id_field.getText().trim(), download_code_field.getText().trim());
		});

		// Add the Cancel Button
		final JButton cancelButton = new JButton("Cancel");
		buttonPane.add(cancelButton);
		cancelButton.addActionListener((event) -> {
			log.trace("Settings Dialog -- cancel pressed");
			closeDialog();
		});

		// pack sizes the dialog to its layout, no smaller than the 440x120 minimum, before it is
		// centred on the main frame.
		dialog.pack();

		dialog.setLocationRelativeTo(AchGui.achTreeFrame);
		
		// Blocks here until the modal dialog is disposed by a successful OK, by Cancel or by the
		// window close button.
		dialog.setVisible(true);
	}

	protected void formRow(final int row, final JLabel label, final JComponent field, final int colspan, final int row_span) {
		final CellConstraints cc = new CellConstraints();
		formPanel.add(label, cc.xywh(2, row, 1, 1));
		formPanel.add(field, cc.xywh(4, row, colspan, row_span));
	}

	public void closeDialog() {
		try {
			dialog.dispose();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	private void submit(String url, String bankId, String downloadCode) {
		log.trace("AbaDialog::submit -- invoked...");

		// All three fields are required. Otherwise an error box is shown and nothing is saved or
		// fetched.
		if (StringUtils.isBlank(url) || StringUtils.isBlank(bankId) || StringUtils.isBlank(downloadCode)) {
			DialogHelper.errorMessage("Provide valid values.");
			return;
		}

		// Settings are saved before the fetch, so the entered values are kept even if the update
		// below fails.
		UserSettings.put("ABA-URL", url);
		UserSettings.put("ABA-BANK-ID", bankId);
		UserSettings.put("ABA-COMPANY-CODE", downloadCode);

		try {
			StopWatch stopWatch = new StopWatch();
			log.info(">>> ABA Update StopWatch >>> START {}", stopWatch.getElapsedTime());
			CursorHelper.setCursorWait();

			ABAUpdate abaUpdateReq = new ABAUpdate();
			final String abaString = abaUpdateReq.fetchAbaData(url, bankId, downloadCode);
			log.info(">>> ABA Update StopWatch >>> Fetch complete {}", stopWatch.getElapsedTime());

			List<String> abaList = abaUpdateReq.parseJson(abaString);
			log.info(">>> ABA Update StopWatch >>> Parsing complete {}", stopWatch.getElapsedTime());
			// An empty parse result is reported as a service failure and the database client is
			// never called.
			if (!abaList.isEmpty()) {
				log.info("ABA numbers database update started...");
				Optional<DatabaseClient> dbClient = DatabaseClientFactory.getInstance();
				if (dbClient.isPresent()) {
					dbClient.get().updateAllData(abaList);
				} else {
					// The cursor is reset before the modal error box so no wait cursor shows while
					// the box is open; finally resets it again either way.
					CursorHelper.setCursorNormal();
					log.warn("ABA Update -- No database client available");
					DialogHelper.errorMessage("Unable to access the ABA numbers database");
					return;
				}
				CursorHelper.setCursorNormal();
				log.info("ABA numbers updated: {} ", abaList.size());
				log.info(">>> ABA Update StopWatch >>> END {}", stopWatch.getElapsedTime());
				DialogHelper.successMessage("ABA numbers successfully updated.");
				log.trace("AbaDialog::submit -- Completed all steps. Closing dialog.");

				// Runs only after the modal success box has been dismissed.
				this.closeDialog();
			} else {
				CursorHelper.setCursorNormal();
				log.warn("ABA Update -- No ABA data returned from service");
				DialogHelper.errorMessage("No ABA data returned from service");
			}
		} catch (Exception e) {
			// Any exception from the fetch, the parse or the database update ends here. Its
			// message is shown to the user and the dialog stays open.
			log.error(e.getMessage());
			DialogHelper.errorMessage(e.getMessage());
		} finally {
			CursorHelper.setCursorNormal();
		}
		log.trace("AbaDialog::submit -- completed.");
	}
}
