/*
 * Builds and shows a modal dialog with the logo, the version and a website link, a text area to
 * paste and verify a license key, and the resulting license status and details. The constructor
 * first builds the view, then re-verifies any key saved in UserSettings, so the labels reflect the
 * stored license when the dialog opens. Verification saves the key, initializes LicenseService
 * with it and fills the labels from the resulting license. The Verify button also adjusts ABA
 * validation and feature flags. Closing the dialog, by the window button or by Close, exits the
 * whole application when the current license is invalid or expired.
 */
package com.pelterix.guiproj.ui;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.FontHelper;
import com.pelterix.guiproj.util.DateFormatHelper;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.VersionInfo;
import com.pelterix.guiproj.util.license.ACHGenieLicense;
import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseServiceException;
import com.pelterix.guiproj.util.license.LicenseType;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class AboutDialog {

	private JDialog aboutDialog;
	/**
	 * Created inside getLicensePanel, so it is null until initView has run.
	 */
	private JTextArea licenseKeyTextArea;

	/**
	 * These labels exist from construction so clearLicenseLabels can set their text before the
	 * panels that hold them are built.
	 */
	JLabel licenseStatusLabel = new JLabel();
	JLabel userNameLabel = new JLabel();
	JLabel orgLabel = new JLabel();
	JLabel expDateLabel = new JLabel();
	JLabel typeLabel = new JLabel();
	/**
	 * These two labels are added to the details panel only if the license current at build time
	 * enables the matching feature.
	 */
	JLabel csv2achLabel = new JLabel("CSV to ACH enabled");
	JLabel auditLoggingLabel = new JLabel("Audit logging enabled");

	private Font dialogFont = FontHelper.getCustomFont(12f);

	public AboutDialog() {

		// Must come first: it creates the text area and label panels that the lines below write
		// into.
		initView();

		String licenseBase64String = UserSettings.get("EULA-license-base64-string", "");
		// A blank or missing saved key leaves the placeholder texts. Otherwise the key is verified
		// again, which also writes it back to UserSettings.
		if (!StringUtils.isBlank(licenseBase64String)) {
			licenseKeyTextArea.setText(licenseBase64String);
			processLicenseText(licenseBase64String);
		} else {
			clearLicenseLabels();
		}

		aboutDialog.pack();
		// The dialog is modal, so this call blocks until the dialog is disposed, and the
		// constructor returns only after that.
		aboutDialog.setVisible(true);
	}

	private void initView() {
		// The dialog is owned by the main tree frame, which must already exist when the dialog is
		// created.
		aboutDialog = new JDialog(AchGui.achTreeFrame, "About");
		aboutDialog.setMaximumSize(new Dimension(400, 300));
		aboutDialog.setMinimumSize(new Dimension(400, 300));
		aboutDialog.setResizable(false);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		aboutDialog.add(p);

		// Add a top and bottom padding - 20px
		Border emptyBorderButtons = BorderFactory.createEmptyBorder(20, 0, 20, 0);
		p.setBorder(emptyBorderButtons);

		// Labels get their placeholder text before the panels that hold them are built.
		clearLicenseLabels();

		JPanel topPanel = getTopPanel();
		p.add(topPanel, BorderLayout.NORTH);

		JPanel licensePanel = getLicensePanel();
		p.add(licensePanel, BorderLayout.CENTER);

		JPanel bottomPanel = getBottomPanel();
		p.add(bottomPanel, BorderLayout.SOUTH);

		aboutDialog.setModal(true);

		// Closing with the window button does nothing by itself; the listener added below decides
		// whether to dispose the dialog or exit.
		aboutDialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// Any window listeners already registered are removed so only the one below reacts to
		// closing.
		for (WindowListener wl : aboutDialog.getWindowListeners()) {
			aboutDialog.removeWindowListener(wl);
		}

		aboutDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// An invalid or expired license ends the application instead of returning to the
				// main frame. The Close button applies the same rule.
				if (LicenseService.getInstance().getType() == LicenseType.INVALID
						|| LicenseService.getInstance().isExpired()) {
					AchGui.achTreeFrame.dispose();
					System.exit(0);
				}
				aboutDialog.dispose();
			}
		});
	}

	private JPanel getTopPanel() {

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		topPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

		JPanel logoPanel = new JPanel();
		logoPanel.setLayout(new FlowLayout());
		topPanel.add(logoPanel);

		try {
			// getResource returns null when the image is missing, and ImageIO.read then throws
			// IllegalArgumentException. Both failure cases only log, and the dialog opens without
			// a logo.
			BufferedImage logoIcon = ImageIO.read(getClass().getResource("/images/logo/achgenie-logo.png"));
			
			// The logo is always scaled to 197 by 40 pixels, whatever the source size.
			java.awt.Image newimg = logoIcon.getScaledInstance(197, 40, java.awt.Image.SCALE_SMOOTH);
			ImageIcon smallIcon = new ImageIcon(newimg);
			JLabel imgLabel23 = new JLabel();
			imgLabel23.setIcon(smallIcon);
			logoPanel.add(imgLabel23);
			
		} catch (IOException ioe) {
			log.error(ioe.getMessage());
			ioe.printStackTrace();
		} catch (IllegalArgumentException iae) {
			log.error(iae.getMessage());
			iae.printStackTrace();
		}
		
		// The version label is added even when the logo failed to load.
		String versionNumber = VersionInfo.getVersion();
		JLabel versionLabel = new JLabel(versionNumber);
		versionLabel.setFont(dialogFont);
		logoPanel.add(versionLabel);


		// Website Button -----
		JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		topPanel.add(linkPanel);

		JButton websiteLink = new JButton();
		linkPanel.add(websiteLink);
		websiteLink.setText("www.achgenie.com");
		websiteLink.setBorderPainted(false);
		websiteLink.setFocusPainted(false);
		websiteLink.setOpaque(false);
		websiteLink.setBackground(Color.decode("#f2f2f2"));
		websiteLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		websiteLink.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Opens the site in the default browser; I/O and URI errors only print a stack
					// trace.
					Desktop desktop = java.awt.Desktop.getDesktop();
					java.net.URI uri = new java.net.URI("https://achgenie.com/");
					desktop.browse(uri);
				} catch (IOException | URISyntaxException ex) {
					ex.printStackTrace();
				}

			}
		});

		return topPanel;
	}

	private JPanel getLicensePanel() {

		JPanel licensePanel = new JPanel();

		// Column and row sizes are JGoodies dialog units; the builder places the components
		// appended below, in order, into these cells.
		FormLayout layout = new FormLayout("center:max(80dlu;pref), fill:max(10dlu;pref)", "p, 100dlu, 30dlu, p");
		licensePanel.setLayout(layout);

		Border emptyBorderButtons = BorderFactory.createEmptyBorder(20, 50, 20, 20);
		licensePanel.setBorder(emptyBorderButtons);

		DefaultFormBuilder builder = new DefaultFormBuilder(layout, licensePanel);

		JLabel licenseKeyLabel = new JLabel("License Key");
		licenseKeyLabel.setFont(dialogFont);
		builder.append(licenseKeyLabel);

		// ----- licenseKeyTextArea -----
		licenseKeyTextArea = new JTextArea(20, 60);
		// Long lines wrap, so a key without line breaks stays within the visible width.
		licenseKeyTextArea.setLineWrap(true);

		// The context menu has one Paste item, which replaces the whole text area content rather
		// than inserting at the caret.
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItemPaste = new JMenuItem("Paste");
		popup.add(menuItemPaste);
		licenseKeyTextArea.setComponentPopupMenu(popup);
		menuItemPaste.addActionListener(new ActionListener() { // Anonymous class
			@Override
			public void actionPerformed(ActionEvent event) {
				// Paste from clipboard into the text area
				log.error("clicked PASTE");
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				DataFlavor flavor = DataFlavor.stringFlavor;
				// Only text content on the clipboard is pasted; anything else leaves the text area
				// unchanged.
				if (clipboard.isDataFlavorAvailable(flavor)) {
					try {
						String text;
						text = (String) clipboard.getData(flavor);
						licenseKeyTextArea.setText(text);
					} catch (UnsupportedFlavorException exc) {
						log.error(exc.getMessage());
					} catch (IOException exc) {
						log.error(exc.getMessage());
					}
				}

			}
		});

		// This listener only logs the click point at trace level and does not change the text.
		licenseKeyTextArea.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				log.trace("license text area -- mouse clicked position: {}", event.getPoint());
			}
		});

		CustomComponents.normalForeground(licenseKeyTextArea);
		CustomComponents.setFont(licenseKeyTextArea, 12f);

		JScrollPane licenseKeyTextAreaScroll = new JScrollPane(licenseKeyTextArea);
		builder.append(licenseKeyTextAreaScroll);

		JButton verifyKeyBtn = new JButton("Verify");

		builder.append(verifyKeyBtn);

		// Verify reads the text area, cleans the key and runs verification, then refreshes the
		// state that depends on the license.
		verifyKeyBtn.addActionListener((event) -> {

			String licenseText = licenseKeyTextArea.getText();
			log.debug("License string length={}", licenseText.length());

			// trim off leading and trailing whitespace
			licenseText = StringUtils.strip(licenseText);

			// replace any carriage returns or newlines
			licenseText = licenseText.replaceAll("\r", "").replaceAll("\n", "");
			// After stripping and removing line breaks, a key pasted across lines such as "AB\nCD"
			// is verified as "ABCD". A blank result only resets the labels; it does not change the
			// saved key or LicenseService.
			if (!StringUtils.isBlank(licenseText)) {
				processLicenseText(licenseText);
			} else {
				clearLicenseLabels();
			}

			// A LITE license switches off lookups in both ABA validators. This handler never sets
			// the switch back to true.
			if (LicenseService.getInstance().getType() == LicenseType.LITE) {
				ABALookup.abaValidationActive = false;
			}
			// This runs after verification, so the flags are refreshed once LicenseService holds
			// the key just checked.
			com.pelterix.guiproj.FeatureFlags.setFeatureFlags();
			updateWindowTitle();
		});

		JPanel licenseDetailsPanel = new JPanel();
		licenseDetailsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		licenseDetailsPanel.setLayout(new BoxLayout(licenseDetailsPanel, BoxLayout.Y_AXIS));

		licenseDetailsPanel.add(licenseStatusLabel);
		licenseStatusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		licenseDetailsPanel.add(userNameLabel);
		userNameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		licenseDetailsPanel.add(orgLabel);
		orgLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		licenseDetailsPanel.add(expDateLabel);
		expDateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		licenseDetailsPanel.add(typeLabel);
		typeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// Evaluated once, while the panel is built; verifying a different key later neither adds
		// nor removes these labels.
		if (LicenseService.getInstance().getCsv2achEnabled().isPresent()
				&& LicenseService.getInstance().getCsv2achEnabled().get()) {
			csv2achLabel.setFont(dialogFont);
			licenseDetailsPanel.add(csv2achLabel);
			csv2achLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		
		if (LicenseService.getInstance().getAuditLoggingEnabled().isPresent()
				&& LicenseService.getInstance().getAuditLoggingEnabled().get()) {
			auditLoggingLabel.setFont(dialogFont);
			licenseDetailsPanel.add(auditLoggingLabel);
			auditLoggingLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		

		builder.append(licenseDetailsPanel);

		return licensePanel;

	}

	private void processLicenseText(String licenseBase64String) {

		// The key is saved before verification, so even a key that fails becomes the stored key
		// reloaded the next time the dialog opens.
		setLicense(licenseBase64String);

		try {
			// Both exception types lead to the same outcome: placeholder labels, a red "Failed
			// Verification" status and a title refresh.
			LicenseService.initialize(licenseBase64String);
		} catch (IOException e) {
			e.printStackTrace();
			log.error("License verification failed");
			clearLicenseLabels();
			showLicenseErrorStatus("Failed Verification");
			updateWindowTitle();
			return;
		} catch (LicenseServiceException e) {
			e.printStackTrace();
			log.error("License verification failed");
			clearLicenseLabels();
			showLicenseErrorStatus("Failed Verification");
			updateWindowTitle();
			return;
		}

		ACHGenieLicense ntLicense = LicenseService.getInstance();
		// A null instance or an INVALID type stops before any detail label is filled, so the
		// labels keep their earlier text.
		if (ntLicense == null || ntLicense.getType() == LicenseType.INVALID) {
			log.error("License verification failed");
			showLicenseErrorStatus("Failed Verification");
			updateWindowTitle();
			return;
		}

		// Each optional field falls back to its bare label prefix when absent.
		Optional<String> user = ntLicense.getUser();
		if (user.isPresent()) {
			log.info("License User: {}", user.get());
			userNameLabel.setText("Licensed User: " + user.get());
			userNameLabel.setFont(dialogFont);

		} else {
			userNameLabel.setText("Licensed User:");
		}

		Optional<String> org = ntLicense.getOrganization();
		if (org.isPresent()) {
			log.info("organization: {}", org.get());
			orgLabel.setText("Organization: " + org.get());
			orgLabel.setFont(dialogFont);

		} else {
			orgLabel.setText("Organization:");

		}

		Optional<Date> expiryDate = ntLicense.getExpiryDate();
		if (expiryDate.isPresent()) {
			log.info("License Expiry Date: {}", expiryDate.get().toString());
			DateFormatHelper dfh = new DateFormatHelper();
			// The expiry date is shown without a time of day.
			expDateLabel.setText("Expiration Date: " + dfh.getDateNoTimeAsString(expiryDate.get()));
			expDateLabel.setFont(dialogFont);
		} else {
			expDateLabel.setText("Expiration Date:");

		}

		LicenseType type = ntLicense.getType();
		log.info("license type: {}", type);
		typeLabel.setText("License Type: " + type.getTypeName());
		typeLabel.setFont(dialogFont);

		// Expiry is checked after the details are filled, so an expired license still shows its
		// user, organization, date and type, next to a red status.
		boolean expired = ntLicense.isExpired();
		if (expired) {
			log.info("License has EXPIRED");
			showLicenseErrorStatus("License has EXPIRED");
			updateWindowTitle();
			return;
		}

		log.info("License is valid");
		// This is the only path that shows a green status. The title is not refreshed here because
		// setLicense already refreshed it at the start of this method.
		showLicenseValidStatus("Valid license");
	}

	private JPanel getBottomPanel() {

		// Buttons are centered with a 70-pixel horizontal gap.
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 70, 0));

		// Add a bottom padding - 20px
		Border emptyBorderButtons = BorderFactory.createEmptyBorder(0, 20, 20, 20);
		bottomPanel.setBorder(emptyBorderButtons);

		JButton doneBtn = new JButton("Close");
		bottomPanel.add(doneBtn);
		doneBtn.addActionListener((event) -> {
			// Same exit rule as the window-close listener. Otherwise the main frame's top
			// navigation buttons are refreshed before the dialog closes.
			if (LicenseService.getInstance().getType() == LicenseType.INVALID
					|| LicenseService.getInstance().isExpired()) {
				AchGui.achTreeFrame.dispose();
				System.exit(0);
			}
			try {
				AchGui.achTreeFrame.updateTopNavButtons();
			} catch (IOException e) {
				log.error("Failed updateTopNavButtons");
				e.printStackTrace();
			}
			aboutDialog.dispose();

		});

		return bottomPanel;

	}

	private void clearLicenseLabels() {
		// Only the text is reset; the status color stays as the last error or valid status call
		// left it.
		licenseStatusLabel.setText("Contact us to request a license");
		userNameLabel.setText("Licensed User:");
		orgLabel.setText("Organization:");
		expDateLabel.setText("Expiration Date:");
		typeLabel.setText("License Type:");
	}

	private void showLicenseErrorStatus(String status) {
		// Error status is shown in dark red, and valid status in green.
		Color errorRed = new Color(180, 0, 0);
		licenseStatusLabel.setForeground(errorRed);
		licenseStatusLabel.setText(status);
	}

	private void showLicenseValidStatus(String status) {
		Color successGreen = new Color(0, 180, 30);
		licenseStatusLabel.setForeground(successGreen);
		licenseStatusLabel.setText(status);
		licenseStatusLabel.setFont(dialogFont);
	}

	private void setLicense(String licenseBase64String) {
		// This is the same settings key the constructor reads when the dialog opens.
		UserSettings.put("EULA-license-base64-string", licenseBase64String);
		updateWindowTitle();
	}

	@SuppressWarnings("unused")
	private void clearLicense() {
		UserSettings.put("EULA-license-base64-string", "");
		updateWindowTitle();
	}

	private void updateWindowTitle() {
		// The main frame recomputes its own title; this dialog passes no license data to it.
		AchGui.achTreeFrame.setWindowTitle();
	}

}
