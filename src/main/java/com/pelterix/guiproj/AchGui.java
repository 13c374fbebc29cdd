/*
 * Starts the application: it applies license-based feature flags, reads the command-line options,
 * and then either runs a command-line job and exits or opens the Swing interface. The bulk update
 * and validation paths check the license and end the process with System.exit, so nothing after
 * them runs in those modes. On the GUI path an optional ABA database probe runs first. The EULA
 * window is then shown unless the stored setting says otherwise, and MyTree becomes the main
 * window held in achTreeFrame.
 */
package com.pelterix.guiproj;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.util.StatusPrinter2;

import com.pelterix.guiproj.cli.BulkUpdateCLI;
import com.pelterix.guiproj.cli.ValidateFileCLI;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.ui.AboutDialog;
import com.pelterix.guiproj.ui.MyTree;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.db.DatabaseClient;
import com.pelterix.guiproj.util.db.DatabaseClientFactory;
import com.pelterix.guiproj.util.db.DatabaseException;
import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.LoggerFactory;

@Slf4j
public class AchGui {
	/**
	 * Main window, assigned either directly in main or from the EULA Accept handler.
	 */
	public static MyTree achTreeFrame;
	public static BufferedImage logoIcon;
	public static boolean DEVELOPMENT_ENVIRONMENT = false;

	public static void main(String[] args) throws IOException {
		// Ensure LicenseService has a valid instance before testing for it
		LicenseService.getInstance();

		// Runs before the arguments are read, so the -LITE override below changes the license type
		// seen by later checks in main but not the flags set here.
		FeatureFlags.setFeatureFlags();

		CommandLineArguments commandLineArguments = new CommandLineArguments();
		commandLineArguments.readArguments(args);

		if (commandLineArguments.isLiteMode()) {
			log.trace("Forced LITE for development and testing");
			LicenseService.getInstance().setType(LicenseType.LITE);
		}

		if (commandLineArguments.isAuditLogging()) {
			log.trace("Enabled AUDIT for development and testing");
			FeatureFlags.AUDIT_LOGGING = true;
			LicenseService.getInstance().setAuditLoggingEnabled(Optional.ofNullable(true));
		}

		if (commandLineArguments.isBulkUpdate()) {
			// INVALID, expired and LITE licenses are turned away; after the message the process
			// exits with status 0, not an error code.
			if (LicenseService.getInstance().getType() == LicenseType.INVALID || LicenseService.getInstance().isExpired() || LicenseService.getInstance().getType() == LicenseType.LITE ) {
				System.out.println("\n");			
				System.out.println("ACH bulk update requires a valid ENTERPRISE license.\n");
				
				if (LicenseService.getInstance().isExpired()) {
					System.out.println("Current license has expired.\n");					
				} else if (LicenseService.getInstance().getType() == LicenseType.LITE) {
					System.out.println("Current license is LITE.\n");
				}
				System.out.println("\n");
				
				System.exit(0);
			}
					
			BulkUpdateCLI bulkCLI = new BulkUpdateCLI();
			try {
				bulkCLI.process(commandLineArguments.getConfigDataFilename(), 
								commandLineArguments.getInputFilename(), 
								commandLineArguments.getOutputFilename());
				
			} catch (Exception e) {
				log.error("Exception occured: " + e.getMessage());
				// Any failure in the bulk job ends with status -1; success falls through to exit 0
				// below.
				System.exit(-1);
			}
			
			System.exit(0);
		}

		// Reached only without -b, since every bulk branch exits; CommandLineArguments already
		// required an input file, while the output name may still be null here.
		if (commandLineArguments.isValidateFile()) {
			if (LicenseService.getInstance().getType() == LicenseType.INVALID || LicenseService.getInstance().isExpired() || LicenseService.getInstance().getType() == LicenseType.LITE ) {
				System.out.println("\n");			
				System.out.println("ACH file validation requires a valid ENTERPRISE license.\n");
				
				if (LicenseService.getInstance().isExpired()) {
					System.out.println("Current license has expired.\n");					
				} else if (LicenseService.getInstance().getType() == LicenseType.LITE) {
					System.out.println("Current license is LITE. Enterprise license is required.\n");
				}
				System.out.println("\n");
				
				System.exit(0);
			}

			ValidateFileCLI validateCLI = new ValidateFileCLI();
			try {
				// The process exit status is the value returned by ValidateFileCLI.process.
				System.exit ( validateCLI.process(commandLineArguments.getInputFilename(), commandLineArguments.getOutputFilename()) );
				
			} catch (Exception e) {
				log.error("Exception occured: " + e.getMessage());
				System.exit(-1);
			}
			
		}

		if (commandLineArguments.isDevMode()) {
			AchGui.DEVELOPMENT_ENVIRONMENT = true;
			
			// Print LogBack status
			LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
			StatusPrinter2 sp = new StatusPrinter2();		
			sp.print(lc);
		}

		// Probes the lookup database with two ABA values and only logs whether each is found. An
		// empty client Optional skips the lookups silently. If obtaining the client or either
		// lookup throws, ABA validation is switched off through ABALookup.abaValidationActive.
		if (FeatureFlags.ABA_VALIDATION || FeatureFlags.ABA_VALIDATION_PARTIAL) {
			if (ABALookup.abaValidationActive) {
				try {
					Optional<DatabaseClient> dbClient = DatabaseClientFactory.getInstance();
					if (dbClient.isPresent()) {
						boolean found = dbClient.get().abaFound(
								/* ABA */ "011000015");
						log.trace("ABA 011000015: {} ", found ? "FOUND" : "NOT FOUND");

						boolean found2 = dbClient.get().abaFound(
								/* ABA */ "129");
						log.trace("ABA 129: {}", found2 ? "FOUND" : "NOT FOUND");
					}
				} catch (DatabaseException e) {
					log.error(e.getMessage());
					ABALookup.abaValidationActive = false;
				} catch (Exception e) {
					log.error(e.getMessage());
					ABALookup.abaValidationActive = false;
				}
			}
		}

		// A missing setting reads as REJECTED, so a first run shows the agreement; any stored
		// value other than REJECTED skips the window.
		String eulaAccepted = UserSettings.get("EULA-20210104", "REJECTED");

		if ("REJECTED".equals(eulaAccepted)) {
			JFrame frame = new JFrame("End-User License Agreement");
			frame.setLayout(new BorderLayout(0, 20));
			frame.setPreferredSize(new Dimension(600, 600));
			// Closing the window without choosing exits the application.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(logoIcon);

			String resource = "eula.html";
			URL resourceURL = AchGui.class.getClassLoader().getResource(resource);

			JEditorPane eulaArea = new JEditorPane(resourceURL);
			eulaArea.setEditable(false);
			eulaArea.setBorder(BorderFactory.createLineBorder(Color.lightGray, 2));

			JScrollPane scrollPanel = new JScrollPane(eulaArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			Border emptyBorder = BorderFactory.createEmptyBorder(20, 20, 10, 20);
			scrollPanel.setBorder(emptyBorder);

			frame.add(scrollPanel, BorderLayout.CENTER);

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 60, 0));
			JButton accept_btn = new JButton("Accept");
			buttonPanel.add(accept_btn);
			// Accept records the choice so later starts skip this window, then opens the main
			// window.
			accept_btn.addActionListener(event -> {
				UserSettings.put("EULA-20210104", "ACCEPTED");
				frame.dispose();
				achTreeFrame = new MyTree();
			});
			JButton cancel_btn = new JButton("Reject");
			buttonPanel.add(cancel_btn);
			// Reject stores REJECTED and exits, so the agreement appears again on the next start.
			cancel_btn.addActionListener(event -> {
				UserSettings.put("EULA-20210104", "REJECTED");
				frame.dispose();
				System.exit(0);
			});
			Border emptyBorderButtons = BorderFactory.createEmptyBorder(5, 20, 30, 20);
			buttonPanel.setBorder(emptyBorderButtons);

			frame.add(buttonPanel, BorderLayout.SOUTH);

			frame.pack();
			frame.setVisible(true);

		} else {
			// LITE licenses keep ABA lookups off even if the probe above left them active.
			if (LicenseService.getInstance().getType() == LicenseType.LITE) {
				ABALookup.abaValidationActive = false;
			}

			achTreeFrame = new MyTree();
			
			// Invalid or expired licenses get the About dialog on top of the already created main
			// window.
			if (LicenseService.getInstance().getType() == LicenseType.INVALID || LicenseService.getInstance().isExpired()) {
				// After main frame is opened, show the about dialog
				new AboutDialog();
			}
		}

		// Logs the platform line separator in escaped form so it is readable in the trace output.
		String LINE_SEPARATOR = System.getProperty("line.separator");
		if ("\n".equals(LINE_SEPARATOR)) {
			log.trace("LINE_SEPARATOR: \\n");
		} else if ("\r\n".equals(LINE_SEPARATOR)) {
			log.trace("LINE_SEPARATOR: \\r\\n");
		} else {
			log.trace("LINE_SEPARATOR=" + LINE_SEPARATOR + "=");
		}

	}

}
