/*
 * Builds and shows a modal About dialog with the product logo and version. It also takes a pasted
 * license key, checks it through LicenseService and shows the license's user, organization, expiry
 * date and type. The constructor builds the view, then reruns any key saved in UserSettings
 * through processLicenseText, then packs and shows the dialog. Because the dialog is modal,
 * setVisible blocks the constructor until the dialog is disposed. The label fields are shared:
 * clearLicenseLabels, processLicenseText and the two status helpers write into them. Closing the
 * dialog, from the window frame or the Close button, ends the whole application when the current
 * license is INVALID or expired.
 */
package com.pelterix.guiproj.ui;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.FeatureFlags;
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
import java.awt.Image;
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
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutDialog {

	private static final Logger log = LoggerFactory.getLogger(AboutDialog.class);

	private JDialog aboutDialog;
	private JTextArea licenseKeyTextArea;

	/**
	 * These labels are created once and added to the panel only by getLicensePanel. Later calls
	 * only change their text, color or font, so they stay in place.
	 */
	JLabel licenseStatusLabel = new JLabel();
	JLabel userNameLabel = new JLabel();
	JLabel orgLabel = new JLabel();
	JLabel expDateLabel = new JLabel();
	JLabel typeLabel = new JLabel();
	/**
	 * The two feature labels keep fixed text. They are added only if the license reports the
	 * feature as enabled while the view is being built, and a later Verify neither adds nor
	 * removes them.
	 */
	JLabel csv2achLabel = new JLabel("CSV to ACH enabled");
	JLabel auditLoggingLabel = new JLabel("Audit logging enabled");

	private Font dialogFont = FontHelper.getCustomFont(12f);

	public AboutDialog() {
		initView();
		// A blank saved key skips verification and leaves the placeholder labels. A non-blank key
		// is shown in the text area and checked again, which also writes it back to UserSettings
		// through setLicense.
		String licenseBase64String = UserSettings.get("EULA-license-base64-string", "");
		if (!StringUtils.isBlank(licenseBase64String)) {
			licenseKeyTextArea.setText(licenseBase64String);
			processLicenseText(licenseBase64String);
		} else {
			clearLicenseLabels();
		}
		// pack sizes the dialog within the fixed 400x300 bounds. Since the dialog is modal,
		// setVisible returns only after a close handler disposes it.
		aboutDialog.pack();
		aboutDialog.setVisible(true);
	}

	private void initView() {
		// The owner is the main frame, so AchGui.achTreeFrame must already exist when the dialog
		// is constructed.
		aboutDialog = new JDialog(AchGui.achTreeFrame, "About");
		
		aboutDialog.setMaximumSize(new Dimension(400, 300));
		aboutDialog.setMinimumSize(new Dimension(400, 300));
		
		aboutDialog.setResizable(false);

		//main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		aboutDialog.add(mainPanel);
		Border emptyBorderButtons = BorderFactory.createEmptyBorder(20, 0, 20, 0);
		mainPanel.setBorder(emptyBorderButtons);

		// Sets the placeholder texts before the panels are built, so the labels have content when
		// they are first laid out.
		clearLicenseLabels();

		JPanel topPanel = getTopPanel();
		mainPanel.add(topPanel, java.awt.BorderLayout.NORTH);
		
		JPanel licensePanel = getLicensePanel();
		mainPanel.add(licensePanel, java.awt.BorderLayout.CENTER);

		JPanel bottomPanel = getBottomPanel();
		mainPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);		

				
		aboutDialog.setModal(true);
		// With DO_NOTHING_ON_CLOSE, the window frame's close button does nothing by itself, and
		// the listener below decides whether to exit the application or only dispose the dialog.
		aboutDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		/********* WINDOW Listeners ***********************/
		WindowListener[] wLs = aboutDialog.getWindowListeners();
		// Removes every listener already attached, so the one added next is the only code that
		// reacts to window events.
		for (WindowListener wl : wLs) {
			aboutDialog.removeWindowListener(wl);
		}
		aboutDialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// closing with an invalid or expired license exits the application
				if (LicenseService.getInstance().getType() == LicenseType.INVALID || LicenseService.getInstance().isExpired()) {
					AchGui.achTreeFrame.dispose();
					log.info("ACHgenie -- Application FINISHED.");
					System.exit(0);
				}
				// With a valid, unexpired license only the dialog closes. Unlike the Close button,
				// this path does not refresh the main frame's top navigation buttons.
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
			// If the resource is missing, getResource returns null and ImageIO.read throws
			// IllegalArgumentException. That is caught below, so the dialog is still built, only
			// without the logo.
			BufferedImage logoIcon = ImageIO.read(getClass().getResource("/images/logo/achgenie-logo.png"));
			// The image is scaled to exactly 197x40 pixels, whatever its own aspect ratio.
			Image newimg = logoIcon.getScaledInstance(197, 40, java.awt.Image.SCALE_SMOOTH);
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

		String versionNumber = VersionInfo.getVersion();
		JLabel versionLabel = new JLabel(versionNumber);
		versionLabel.setFont(dialogFont);
		logoPanel.add(versionLabel);

		// Website link
		JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		topPanel.add(linkPanel);
		JButton websiteLink = new JButton();
		linkPanel.add(websiteLink);
		websiteLink.setText("www.vendor-site.example");
		// The button has no border, no focus ring and a hand cursor, so it reads as a hyperlink
		// rather than a button.
		websiteLink.setBorderPainted(false);
		websiteLink.setFocusPainted(false);
		websiteLink.setOpaque(false);
		websiteLink.setBackground(Color.decode("#f2f2f2"));
		websiteLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		websiteLink.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
			        Desktop desktop = Desktop.getDesktop();
			        desktop.browse(new URI("https://vendor-site.example/"));
			    } catch(IOException | URISyntaxException ex) {
			        ex.printStackTrace();
			    }

			}
			
		});

		return topPanel;
	}

	private JPanel getLicensePanel() {
		JPanel licensePanel = new JPanel();
		// The layout has two columns, each at least 80dlu or 10dlu wide, or its preferred width if
		// larger. Of its four rows, the second is fixed at 100dlu and the third at 30dlu.
		FormLayout layout = new FormLayout("center:max(80dlu;pref), fill:max(10dlu;pref)", "p, 100dlu, 30dlu, p");	
		licensePanel.setLayout(layout);
		Border emptyBorderButtons = BorderFactory.createEmptyBorder(20, 50, 20, 20);
		licensePanel.setBorder(emptyBorderButtons);

		DefaultFormBuilder builder = new DefaultFormBuilder(layout, licensePanel);

		//license key label
		JLabel licenseKeyLabel = new JLabel("License Key");
		licenseKeyLabel.setFont(dialogFont);
		builder.append(licenseKeyLabel);

		// license text area
		licenseKeyTextArea = new JTextArea(20, 60);
		// Line wrapping lets a long single-line key fit the width of the area without scrolling
		// sideways.
		licenseKeyTextArea.setLineWrap(true);
		
		// Popup menu for paste
		JPopupMenu popup = new JPopupMenu();

	    JMenuItem menuItemPaste = new JMenuItem("Paste");
	    popup.add(menuItemPaste);

		licenseKeyTextArea.setComponentPopupMenu(popup);
		
	    menuItemPaste.addActionListener(new ActionListener() {
	        @Override
			public void actionPerformed(ActionEvent e) {
	        	log.error("clicked PASTE");
	    	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    	    DataFlavor flavor = DataFlavor.stringFlavor;
	    	    // Only plain-text clipboard content is used, and it replaces the whole text area
	    	    // rather than being inserted at the caret.
	    	    if(clipboard.isDataFlavorAvailable(flavor)) {
	    	        try {
	    	            licenseKeyTextArea.setText((String) clipboard.getData(flavor));
	    	        } catch(UnsupportedFlavorException exc) {
	    	        	log.error(exc.getMessage());
	    	        } catch(IOException exc) {
	    	        	log.error(exc.getMessage());
	    	        }
	    	    }
	        }
	    });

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
		verifyKeyBtn.addActionListener((event) -> {
			String licenseText = licenseKeyTextArea.getText();

			// Only the length is logged, so the key text itself stays out of the log.
			log.debug("License string length={}", licenseText.length());

			licenseText = StringUtils.strip(licenseText);
			// Removes carriage returns and line feeds, so a key pasted across several lines
			// becomes one string, for example "ab\r\ncd" becomes "abcd".
			licenseText = licenseText.replaceAll("\r", "").replaceAll("\n", "");


			if (!StringUtils.isBlank(licenseText)) {
				processLicenseText(licenseText);
			} else {
				// A blank entry only resets the labels. It neither changes the saved setting nor
				// reinitializes LicenseService.
				clearLicenseLabels();
			}

			// disable ABA validation for LITE licenses
			if (LicenseService.getInstance().getType() == LicenseType.LITE) {
				// This handler only ever sets the flag to false; nothing here turns ABA validation
				// back on for other license types.
				ABALookup.abaValidationActive = false;
			}
			

			// update any features set by license options
			FeatureFlags.setFeatureFlags();
			
			updateWindowTitle();
			
		});
		
		JPanel licenseDetailsPanel = new JPanel();
		licenseDetailsPanel.setBorder(new EmptyBorder(0,0,0,0));
		licenseDetailsPanel.setLayout(new BoxLayout(licenseDetailsPanel, BoxLayout.Y_AXIS));
		
		licenseDetailsPanel.add(licenseStatusLabel);
		licenseStatusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		licenseDetailsPanel.add(userNameLabel);
		userNameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		licenseDetailsPanel.add(orgLabel);
		userNameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		licenseDetailsPanel.add(expDateLabel);
		expDateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		licenseDetailsPanel.add(typeLabel);
		typeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Checked once, at build time, against the license that LicenseService holds at that
		// moment.
		if (LicenseService.getInstance().getCsv2achEnabled().isPresent() && 
				LicenseService.getInstance().getCsv2achEnabled().get()) {
			csv2achLabel.setFont(dialogFont);
			licenseDetailsPanel.add(csv2achLabel);
			csv2achLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		if (LicenseService.getInstance().getAuditLoggingEnabled().isPresent() && 
				LicenseService.getInstance().getAuditLoggingEnabled().get()) {
			auditLoggingLabel.setFont(dialogFont);
			licenseDetailsPanel.add(auditLoggingLabel);
			auditLoggingLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		
		builder.append(licenseDetailsPanel);
		
		return licensePanel;
	}


	/**
	 * The key is saved before it is checked, so even a key that fails verification replaces the
	 * stored one and is loaded again the next time the dialog opens.
	 */
	private void processLicenseText(String licenseBase64String) {
		setLicense(licenseBase64String);

		String FAILED_VERIFICATION = "Failed Verification";

		try {

			// Both exception types are handled the same way: red status, placeholder labels, a
			// refreshed title and an early return before the license is read.
			LicenseService.initialize(licenseBase64String);

		} catch (IOException e) {
			e.printStackTrace();
			log.error("License verification failed");
			showLicenseErrorStatus(FAILED_VERIFICATION);
			clearLicenseLabels();
			updateWindowTitle();
			return;
		} catch (LicenseServiceException e) {
			e.printStackTrace();
			log.error("License verification failed");
			showLicenseErrorStatus(FAILED_VERIFICATION);
			clearLicenseLabels();
			updateWindowTitle();
			return;
		}

		ACHGenieLicense ntLicense = LicenseService.getInstance();
		// A null license or an INVALID type takes the failure branch, which changes only the
		// status label and the title and leaves the detail labels as they were.
		if (ntLicense != null && ntLicense.getType() != LicenseType.INVALID) {
			Optional<String> user = ntLicense.getUser();
			if (user.isPresent()) {
				log.info("License User: {}", user.get());
				userNameLabel.setText("Licensed User: " + user.get());
				userNameLabel.setFont(dialogFont);
			} else {
				// When the value is missing, only the prefix is shown; the same rule holds for
				// organization and expiry date.
				userNameLabel.setText("Licensed User:");
			}
			Optional<String> organization = ntLicense.getOrganization();
			if (organization.isPresent()) {
				log.info("organization: {}", organization.get());
				orgLabel.setText("Organization: " + organization.get());
				orgLabel.setFont(dialogFont);
			} else {
				orgLabel.setText("Organization:");
			}


			Optional<Date> expiryDate = ntLicense.getExpiryDate();
			if (expiryDate.isPresent()) {
				log.info("License Expiry Date: {}", expiryDate.get().toString());
				
				DateFormatHelper dfh = new DateFormatHelper();
				// Only the date part of the expiry is shown, formatted by DateFormatHelper.
				expDateLabel.setText("Expiration Date: " + dfh.getDateNoTimeAsString(expiryDate.get()));
				expDateLabel.setFont(dialogFont);
			} else {
				expDateLabel.setText("Expiration Date:");
			}
			
			LicenseType type = ntLicense.getType();
			log.info("license type: {}", type);
			typeLabel.setText("License Type: " + type.getTypeName());
			typeLabel.setFont(dialogFont);

			boolean expired = ntLicense.isExpired();
			// An expired license still shows all its details but gets a red status, and closing
			// the dialog will then exit the application.
			if (expired) {
				log.info("License has EXPIRED");
				showLicenseErrorStatus("License has EXPIRED");
				updateWindowTitle();
			} else {
				log.info("License is valid");
				showLicenseValidStatus("Valid license");
			}
		} else { // license not present or not valid
			log.error("License verification failed");
			showLicenseErrorStatus(FAILED_VERIFICATION);
			updateWindowTitle();
		}

	}
	
	private JPanel getBottomPanel() {
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 70, 0));
		Border emptyBorderButtons = BorderFactory.createEmptyBorder(0, 20, 20, 20);
		bottomPanel.setBorder(emptyBorderButtons);

		JButton doneBtn = new JButton("Close");
		bottomPanel.add(doneBtn);
		// Uses the same exit rule as closing the window. Otherwise it refreshes the main frame's
		// top navigation buttons, and an IOException there is logged without stopping the dialog
		// from being disposed.
		doneBtn.addActionListener((event) -> {
			if (LicenseService.getInstance().getType() == LicenseType.INVALID || LicenseService.getInstance().isExpired()) {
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

	/**
	 * Resets texts only, not colors or fonts, so the status label keeps whatever color a status
	 * helper last set.
	 */
	private void clearLicenseLabels() {
		licenseStatusLabel.setText("Contact us to request a license");
		userNameLabel.setText("Licensed User:");
		orgLabel.setText("Organization:");
		expDateLabel.setText("Expriation Date:");
		typeLabel.setText("License Type:");
	}

	private void showLicenseErrorStatus(String status) {
		// Errors are shown in dark red, valid status in green through showLicenseValidStatus; only
		// the valid case also sets the dialog font.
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
	
	/**
	 * Stores the key under the same UserSettings name that the constructor reads, then refreshes
	 * the main window title.
	 */
	private void setLicense(String licenseBase64String) {
		UserSettings.put("EULA-license-base64-string", licenseBase64String);
		updateWindowTitle();
	}
	 
	private void clearLicense() {
		UserSettings.put("EULA-license-base64-string", "");
		updateWindowTitle();
	}

	/**
	 * Delegates to the main frame, which builds its own title.
	 */
	private void updateWindowTitle() {
		AchGui.achTreeFrame.setWindowTitle();
	}
}
