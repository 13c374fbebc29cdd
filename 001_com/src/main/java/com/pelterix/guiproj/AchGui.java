/*
 * Starts the desktop application: it creates the license singleton, reads command-line options and
 * lets them override the license type and audit logging before FeatureFlags derives the enabled
 * features from the license. When ABA validation is enabled, it probes the database client and
 * turns ABA lookups off if that fails. It then shows a license agreement window, whose Accept
 * button opens the main MyTree window, or it opens MyTree directly when the agreement was accepted
 * earlier. Last, it traces which line separator the platform uses.
 */
package com.pelterix.guiproj;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.util.StatusPrinter2;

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
     * Main application window, assigned either by the agreement window's Accept handler or
     * directly in main when the agreement was accepted before.
     */
    public static MyTree achTreeFrame;
    public static BufferedImage logoIcon;
    /**
     * Set to true only by the development command-line option, before any feature flags are
     * computed.
     */
    public static boolean DEVELOPMENT_ENVIRONMENT = false;
    

    public static void main(String[] args) throws IOException {

        log.info("ACHgenie === Application STARTED...");
        
        //===========================================================
        //== Singleton we will be using later, initialize ASAP === ==
        LicenseService.getInstance();
        //===========================================================

        CommandLineArguments commandLineArguments = new CommandLineArguments();
        // A parse error or the help option ends the process inside this call, so the code below
        // runs only for valid, non-help arguments.
        commandLineArguments.readArguments(args);
        
        if (commandLineArguments.isDevMode()) {
            DEVELOPMENT_ENVIRONMENT = true;
            System.out.println("\n### DEV Mode ###\n");
            System.out.println(">>> Printing LOGBACK configuration info -- START");

            // The cast assumes logback is the SLF4J backend; StatusPrinter2 then prints logback's
            // own configuration status messages to standard output.
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            new StatusPrinter2().print(lc);

            System.out.println("<<< LOGBACK configuration info -- DONE");
            System.out.println();
        }
        
        // Forced license changes must happen before setFeatureFlags below, because that call reads
        // the license type to choose the lite, standard or enterprise profile.
        if (commandLineArguments.isLiteMode()) {
            log.trace("Forced LITE for development and testing");
            LicenseService.getInstance().setType(LicenseType.LITE);
        }
        
        if (commandLineArguments.isAuditLogging()) {
            log.trace("Enabled AUDIT for development and testing");
            // lite and standard leave AUDIT_LOGGING untouched, so a value forced here survives
            // setFeatureFlags for those license types.
            FeatureFlags.AUDIT_LOGGING = true;
            LicenseService.getInstance().setAuditLoggingEnabled( Optional.ofNullable(true) );
        }

        FeatureFlags.setFeatureFlags();



        // The probe runs only when the license enables ABA validation and lookups are still
        // active. An empty client Optional skips it silently, while any exception turns ABA
        // lookups off for the rest of the run.
        if ( (FeatureFlags.ABA_VALIDATION || FeatureFlags.ABA_VALIDATION_PARTIAL) && ABALookup.abaValidationActive ) {
            try {
                Optional<DatabaseClient> dbClient = DatabaseClientFactory.getInstance();

                if (dbClient.isPresent()) {

                    // The results of these two fixed lookups are only traced and nothing else
                    // reads them, so their effect is to show that the database client answers
                    // queries.
                    String route = "011000015";
                    boolean found = dbClient.get().abaFound(route);
                    if (log.isTraceEnabled()) {
                        log.trace("ABA 011000015: {} ", (found ? "FOUND" : "NOT FOUND"));
                    }

                    String route2 = "129";
                    boolean found2 = dbClient.get().abaFound(route2);
                    if (log.isTraceEnabled()) {
                        log.trace("ABA 129: {}", (found2 ? "FOUND" : "NOT FOUND"));
                    }

                }
            }
            catch (DatabaseException dbException) {
                log.error(dbException.getMessage());
                ABALookup.abaValidationActive = false;
            }
            catch (Exception e) {
                log.error( e.getMessage() );
                ABALookup.abaValidationActive = false;
            }

        }

        // A missing setting defaults to REJECTED, so a first run and an earlier rejection both
        // show the agreement window.
        String eulaAccepted = UserSettings.get("EULA-20210104", "REJECTED");

        if ("REJECTED".equals(eulaAccepted)) {

            JFrame frame = new JFrame("End-User License Agreement");
            frame.setLayout(new BorderLayout(0, 20));

            frame.setPreferredSize(new Dimension(600, 600));

            // Closing the window from its title bar exits without storing a choice, so the
            // agreement appears again at the next start.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setIconImage(logoIcon);

            String resource = "eula.html";
            URL resourceURL = AchGui.class.getClassLoader().getResource(resource);

            JEditorPane eulaArea = new JEditorPane(resourceURL);
            eulaArea.setEditable(false);
            eulaArea.setBorder(
                    BorderFactory.createLineBorder(Color.lightGray, 2));


            JScrollPane scrollPanel = new JScrollPane(eulaArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            Border emptyBorder = BorderFactory.createEmptyBorder(20, 20, 10, 20);

            scrollPanel.setBorder(emptyBorder);
            frame.add(scrollPanel, BorderLayout.CENTER);


            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 60, 0));

            JButton acceptButton = new JButton("Accept");
            buttonPanel.add(acceptButton);
            // Accepting stores the choice so later starts skip this window, and only then builds
            // the main window; MyTree is not created while the agreement is pending.
            acceptButton.addActionListener(event -> {
                UserSettings.put("EULA-20210104", "ACCEPTED");
                frame.dispose();
                achTreeFrame = new MyTree();
            });

            JButton cancelButton = new JButton("Reject");
            buttonPanel.add(cancelButton);
            // Rejecting stores REJECTED and ends the process with exit status 0.
            cancelButton.addActionListener(event -> {
                UserSettings.put("EULA-20210104", "REJECTED");
                frame.dispose();
                log.info("ACHgenie -- Application FINISHED.");
                System.exit(0);
            });

            Border emptyBorderButtons = BorderFactory.createEmptyBorder(5, 20, 30, 20);
            buttonPanel.setBorder(emptyBorderButtons);

            frame.add(buttonPanel, BorderLayout.SOUTH);

            frame.pack();
            // main returns after showing the frame, and the buttons' handlers continue the startup
            // from the event thread.
            frame.setVisible(true);
        }
        else {

            // LITE licenses turn ABA lookups off before the main window is built.
            if (LicenseService.getInstance().getType() == LicenseType.LITE) {
                ABALookup.abaValidationActive = false;
            }

            achTreeFrame = new MyTree();
            // The about dialog opens over the main window when the license is invalid or expired.
            if (LicenseService.getInstance().getType() == LicenseType.INVALID || LicenseService.getInstance().isExpired())
                new AboutDialog();
        }


        // Escape sequences are spelled out so that \n and \r\n read as text in the trace log; any
        // other separator is logged raw between equals signs.
        final String LINE_SEPARATOR = System.getProperty("line.separator");

        if ("\n".equals(LINE_SEPARATOR)) {
            log.trace("LINE_SEPARATOR: \\n");
        }
        else if ("\r\n".equals(LINE_SEPARATOR)) {
            log.trace("LINE_SEPARATOR: \\r\\n");
        }
        else {
            log.trace("LINE_SEPARATOR=" +LINE_SEPARATOR+ "=");
        }


    } //End - main()




}
