/*
 * Runs the main window of a desktop editor for ACH payment files. The window has a toolbar of
 * clickable icons across the top, a record tree beside a details pane, and a raw-lines table on
 * the right. Tabs at the bottom hold errors, log messages and insights. Loading goes through
 * parseACHFile: it reads the file named by achFilename through AchFacade and checks the LITE
 * limits. Only then does it replace the shared achDocument and queue the error-table, tree and
 * raw-table rebuilds on the event thread. Field edits made in tree dialogs are serialized back
 * into the document by line number through updateRawLinesTableRow. Structural edits are different:
 * they write the file and parse it again through saveAndReloadACH. Many handlers reach this frame
 * as AchGui.achTreeFrame and mix that with direct calls, so both must refer to the same frame and
 * document.
 */
package com.pelterix.guiproj.ui;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.AddendaRecord;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.CORAddendaRecord;
import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.FeatureFlags;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.generators.AchGeneratorType;
import com.pelterix.guiproj.delegate.generators.reasoncodes.CorrectionReasonCodes;
import com.pelterix.guiproj.delegate.generators.reasoncodes.ReturnReasonCodes;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.delegate.model.SecCodesEnum;
import com.pelterix.guiproj.delegate.validation.ACHDocumentValidationService;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.aba.AbaDialog;
import com.pelterix.guiproj.ui.dialog.csv.CsvDialog;
import com.pelterix.guiproj.ui.dialog.generators.GenericFileGeneratorDialog;
import com.pelterix.guiproj.ui.dialog.rawline.BatchControlRawLineDialog;
import com.pelterix.guiproj.ui.dialog.rawline.BatchHeaderRawLineDialog;
import com.pelterix.guiproj.ui.dialog.rawline.FileControlRawLineDialog;
import com.pelterix.guiproj.ui.dialog.rawline.FileHeaderRawLineDialog;
import com.pelterix.guiproj.ui.dialog.rawline.TransactionCTXRawLineDialog;
import com.pelterix.guiproj.ui.dialog.rawline.TransactionGenericRawLineDialog;
import com.pelterix.guiproj.ui.dialog.rawline.TransactionIATRawLineDialog;
import com.pelterix.guiproj.ui.dialog.renumber.RenumberDialog;
import com.pelterix.guiproj.ui.dialog.settings.SettingsDialog;
import com.pelterix.guiproj.ui.dialog.standard.BatchControlDialog;
import com.pelterix.guiproj.ui.dialog.standard.BatchHeaderDialog;
import com.pelterix.guiproj.ui.dialog.standard.FileControlDialog;
import com.pelterix.guiproj.ui.dialog.standard.FileHeaderDialog;
import com.pelterix.guiproj.ui.dialog.standard.TransactionCTXDialog;
import com.pelterix.guiproj.ui.dialog.standard.TransactionDialog;
import com.pelterix.guiproj.ui.dialog.standard.TransactionGenericDialog;
import com.pelterix.guiproj.ui.dialog.standard.addenda.CORAddendaDialog;
import com.pelterix.guiproj.ui.dialog.standard.addenda.GeneralAddendaDialog;
import com.pelterix.guiproj.ui.helpers.ButtonsWithIcons;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CursorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.ui.helpers.DimentionHelper;
import com.pelterix.guiproj.ui.helpers.FontHelper;
import com.pelterix.guiproj.ui.helpers.TreeState;
import com.pelterix.guiproj.ui.model.AddendaNode;
import com.pelterix.guiproj.ui.dialog.reversal.model.BaseNode;
import com.pelterix.guiproj.ui.model.BatchNode;
import com.pelterix.guiproj.ui.model.DetailNode;
import com.pelterix.guiproj.ui.model.FileNode;
import com.pelterix.guiproj.ui.tables.ErrorLinesTable;
import com.pelterix.guiproj.ui.tables.LinesTable;
import com.pelterix.guiproj.util.StopWatch;
import com.pelterix.guiproj.util.UserSettings;
import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;
import com.pelterix.guiproj.util.logback.AuditService;
import com.pelterix.guiproj.util.logback.appender.Appender;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * One frame owns the open document and every view built from it. The build methods assign fields
 * such as treePanel, rawLinesTableModel and errorsTableModel, and later handlers read them, so the
 * construction order inside initView has to hold.
 */
@Slf4j
public class MyTree extends JFrame {
    private static final long serialVersionUID = 5652773046802665471L;
    /**
     * This is the base window title. setWindowTitle appends a license suffix to it, and several
     * log lines start with it.
     */
    private final String APP_WINDOW_TITLE = "ACHgenie";

    /**
     * This is the single open document. It is null before the first successful load, and the close
     * handler and the open, import and CSV handlers test for that. parseACHFile replaces it as a
     * whole and does not edit it in place.
     */
    private ACHDocument achDocument;

    private JPanel mainContainerPanel;

    /**
     * The tree is rebuilt on every load by updateTreeInvokeLater. saveAndReloadACH reads its
     * expansion state just before a reload and applies it to the new instance afterwards.
     */
    private JTree tree;

    /**
     * This panel is created in getTree and holds one of three things: the start message, the
     * current tree, or the major-errors message. parseACHFile removes its contents at the start of
     * each accepted load.
     */
    private JPanel treePanel;

    private JScrollPane treeScrollPane;

    /**
     * Read-only text for the selected tree node. NodeDetailsUpdater writes it, the selection
     * listener blanks it first, and cleanDetailsArea puts back the placeholder text.
     */
    private JTextArea detailsArea;
    /**
     * Backing pane of the Log Messages tab. It is created even when that tab is hidden, and
     * openACH clears it after each load.
     */
    private JTextPane messagesArea;

    private LinesTable linesTable;
    private JPanel table_panel;

    /**
     * The four columns are the 1-based line number as text, a record-type label, the stripped raw
     * line, and a Boolean error flag. loadACHDataToRawLineTable rebuilds the rows from the
     * document lines, and addingPaddingLines appends rows without a rebuild.
     */
    private DefaultTableModel rawLinesTableModel;

    private JScrollPane linesTextAreaScroll;
    /**
     * This pane sits under the raw table and shows the errors of the single clicked line. The
     * raw-edit dialog path clears it once a dialog opens.
     */
    private JTextPane error_message;

    /**
     * The Errors tab is added first and so sits at index 0. The Insights tab is looked up by title
     * because its index depends on whether Log Messages was added.
     */
    private JTabbedPane tabbedPane;
    /**
     * This stays null unless FeatureFlags.INSIGHTS was set when buildBottomPanel ran.
     */
    private BarChartPane barChartPane;

    /**
     * One facade instance, created in the constructor, serves every read, write, recalculation and
     * record edit in this class. Other code reaches it through getAchFacade.
     */
    AchFacade achFacade;

    /**
     * Null until a file is opened; most toolbar actions return immediately while it is null.
     */
    private String achFilename;

    /**
     * Backing rows for the error table; they are cleared before each validation.
     */
    private Vector<Vector<String>> errorDataRows = new Vector<>();

    /**
     * The table for field validation errors. It is fed by updateView with rows taken from the
     * document, not from errorDataRows.
     */
    private ErrorLinesTable errorLinesTable;

    /**
     * The error table's own model, captured right after the table is built. parseACHFile empties
     * it on load, and the double-click handler reads document line numbers from its column 0.
     */
    private DefaultTableModel errorsTableModel;

    /**
     * This text stays until setStatusMessage replaces it during the first load.
     */
    JLabel statusBar = new JLabel("Open an ACH file...");

    /**
     * The toolbar entries are JLabels that act as buttons through mouse listeners. They are fields
     * so that updateTopNavButtons can swap their icons later.
     */
    JLabel importLabel = new JLabel();
    /**
     * Within this class, the three JButton fields are touched only by enableButtons, which sets
     * their enabled state after loads.
     */
    JButton rebalanceButton = new JButton("Re-Balance");
    JLabel rebalanceLabel = new JLabel();

    JButton renumberButton = new JButton("Re-# Batches");
    JLabel renumberLabel = new JLabel();

    JLabel reversalLabel = new JLabel();

    JLabel returnLabel = new JLabel();

    JLabel correctionLabel = new JLabel();

    JLabel reinitiateLabel = new JLabel();

    JLabel reclaimLabel = new JLabel();

    JLabel csvFileLabel = new JLabel();
    JLabel abaUpdateLabel = new JLabel();

    JButton saveButton = new JButton("Save");


    /**
     * The title is set first. achFacade has to be assigned before initView, because in development
     * mode initView already calls parseACHFile, which reads through the facade.
     */
    public MyTree() {
        setWindowTitle();
        achFacade = new AchFacade();
        initView();
    }

    /**
     * Other classes reach the facade through AchGui.achTreeFrame.getAchFacade(). Inside this
     * class, addingPaddingLines and the remove and delete menu actions also call it this way.
     */
    public AchFacade getAchFacade() {
        return this.achFacade;
    }

    /**
     * An invalid or expired license takes precedence over the license type; any other type gets
     * the plain title.
     */
    public void setWindowTitle() {
        // The title is computed only when this method runs, and each branch asks LicenseService
        // again. A license change made later shows in the title only after another call.
        if (LicenseService.getInstance().getType() == LicenseType.INVALID
                || LicenseService.getInstance().isExpired()) {
            setTitle(APP_WINDOW_TITLE + " -- not valid license");
        } else {
            if (LicenseService.getInstance().getType() == LicenseType.LITE) {
                setTitle(APP_WINDOW_TITLE + " -- LITE");
            } else if (LicenseService.getInstance().getType() == LicenseType.ENTERPRISE) {
                setTitle(APP_WINDOW_TITLE + " -- ENTERPRISE");
            } else {
                setTitle(APP_WINDOW_TITLE);
            }
        }
    }

    /**
     * Builds the whole frame in order: sizes, look and feel, the three panel areas, close
     * handling, start message, then pack and show. It ends with status logging and, in development
     * mode, a sample file load.
     */
    private void initView() {
        log.trace(APP_WINDOW_TITLE + " GUI started");

        // This runs first because the DimentionHelper sizes are read below.
        DimentionHelper.initDim();

        try {
            // The defaults source is registered before the look and feel is installed. Both happen
            // before any component is created, so every component picks up the theme.
            FlatLightLaf.registerCustomDefaultsSource("com.pelterix.guiproj.ui.themes");
            UIManager.setLookAndFeel(new FlatLightLaf());
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
            log.error("Exception: ", e);
        }

        // This static setting applies to frames created after the call. This frame was created
        // before it ran.
        JFrame.setDefaultLookAndFeelDecorated(true);

        setResizable(true);

        // The preferred size comes from DimentionHelper, which initDim has just filled, and pack()
        // uses it below.
        setPreferredSize(new Dimension(DimentionHelper.PREF_WINDOW_WIDTH, DimentionHelper.PREF_WINDOW_HEIGHT));

        // EXIT_ON_CLOSE is only the starting value. The window listener below overwrites the close
        // operation on every close request, before the frame applies it.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        mainContainerPanel = new JPanel();

        mainContainerPanel.setLayout(new BorderLayout(2, 2));

        // The toolbar takes PAGE_START. The split pane added next uses the default BorderLayout
        // position, CENTER.
        mainContainerPanel.add(buildTopPanel(), BorderLayout.PAGE_START);

        // Java evaluates arguments left to right, so buildCenterPane (which creates treePanel and
        // the raw table) runs before buildBottomPanel builds the error table and tabs.
        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                buildCenterPane(),
                buildBottomPanel());

        mainSplitPane.setDividerLocation(DimentionHelper.DIVIDER_MAIN_WINDOW);

        mainContainerPanel.add(mainSplitPane);

        // The handler reads the frame through AchGui.achTreeFrame rather than this, so that static
        // field must already refer to this frame by the time a close is requested.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                // JFrame applies its default close operation after the window listeners return, so
                // the value set here decides how this close ends. DISPOSE_ON_CLOSE closes the
                // window and DO_NOTHING_ON_CLOSE keeps it open. A loaded but unmodified document
                // closes the window.
                log.info("Request closing application...");
                if (AchGui.achTreeFrame.getAchDocument() == null) {
                    log.info(APP_WINDOW_TITLE + " -- Application FINISHED.");
                    AchGui.achTreeFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                } else {
                    boolean modified = AchGui.achTreeFrame.getAchDocument().isModified();
                    log.debug("modified = " + modified);
                    if (modified) {
                        // YES_NO_OPTION can also return CLOSED_OPTION when the prompt itself is
                        // dismissed. Only YES_OPTION closes, so dismissing the prompt keeps the
                        // window open, the same as No.
                        int resp = JOptionPane.showConfirmDialog(AchGui.achTreeFrame,
                                "Are you sure you want to exit?",
                                "Document Modified",
                                JOptionPane.YES_NO_OPTION);
                        if (resp == JOptionPane.YES_OPTION) {
                            log.info("Close application -- YES");
                            AchGui.achTreeFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                        } else {
                            log.info("Close application -- NO");
                            AchGui.achTreeFrame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                        }
                    } else {
                        AchGui.achTreeFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    }
                }
            }
        });

        // This placeholder stays in the tree panel until the first accepted load, when
        // parseACHFile calls treePanel.removeAll().
        JTextArea treeStartMessage = new JTextArea("Select file to analyze...");
        treeStartMessage.setEditable(false);
        // treePanel is created by getTree() inside buildCenterPane(), so this line must run after
        // the split pane above has been built.
        treePanel.add(treeStartMessage);

        // The main panel goes into the frame's content pane, at the default CENTER position.
        add(mainContainerPanel);

        // pack() lays out the frame at its preferred size. setLocationRelativeTo(null) then
        // centres it on the screen.
        pack();
        setLocationRelativeTo(null);

        // The window is shown before any file loads, so the development-mode sample load below
        // runs against a visible frame and can show dialogs over it.
        setVisible(true);

        // In development mode one message is written at each level from error to trace, which
        // shows which levels the logging setup lets through.
        if (AchGui.DEVELOPMENT_ENVIRONMENT) {
            log.error("Error");
            log.warn("Warm");
            log.info("Info");
            log.debug("Debug");
            log.trace("Trace");
        }
        // Validation is reported as enabled only when a full or partial ABA flag is set and
        // ABALookup also reports it active. Any other combination logs a warning.
        if ((FeatureFlags.ABA_VALIDATION || FeatureFlags.ABA_VALIDATION_PARTIAL) && ABALookup.abaValidationActive) {
            log.info("ABA validation is enabled");
        } else {
            log.warn("ABA validation is disabled");
        }

        // A fixed relative path is loaded in development mode. parseACHFile only logs a failure to
        // read it, so the window then stays on the start message.
        if (AchGui.DEVELOPMENT_ENVIRONMENT) {
            achFilename = "../ach-data-files/demo-correction/ach-pos.txt";

            if (achFilename != null) {
                parseACHFile();
            }
        }
    }

    /**
     * Builds the toolbar row as icon labels separated by fixed-width struts and divider images,
     * then attaches one mouse listener per label. A failed icon load only logs, and that label
     * stays without an icon but still clickable.
     */
    private JPanel buildTopPanel() {
        JPanel topPanel = new JPanel(new BorderLayout(0, 0));
        topPanel.setBackground(ColorHelper.CUSTOM_GRAY);

        JPanel topWestPanel = new JPanel();
        topWestPanel.setBackground(ColorHelper.CUSTOM_GRAY);
        topWestPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        try {
            // The window icon is read from the classpath and scaled to 24 by 24 pixels with smooth
            // scaling before it is set on the frame.
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/logo/logo-icon.png"));
            Image logoImage = bfimage.getScaledInstance(24, 24, Image.SCALE_SMOOTH);
            this.setIconImage(logoImage);
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }

        JLabel logoLabel = new JLabel();
        logoLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            ImageIcon logoImageIcon = new ImageIcon(ButtonsWithIcons.getLogoButtonImage());
            logoLabel.setIcon(logoImageIcon);
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(logoLabel);
        // The struts give fixed pixel gaps between icons, from 15 to 30 pixels, so the toolbar
        // spacing does not change with the window width.
        topWestPanel.add(Box.createHorizontalStrut(30));

        JLabel fileLabel = new JLabel();
        fileLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            fileLabel.setIcon(new ImageIcon(ButtonsWithIcons.getFileButtonImage()));
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(fileLabel);
        topWestPanel.add(Box.createHorizontalStrut(30));

        JLabel saveLabel = new JLabel();
        saveLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            saveLabel.setIcon(new ImageIcon(ButtonsWithIcons.getSaveButtonImage()));
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(saveLabel);
        topWestPanel.add(Box.createHorizontalStrut(24));

        importLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            importLabel.setIcon(ButtonsWithIcons.getImportImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(importLabel);
        topWestPanel.add(Box.createHorizontalStrut(16));

        csvFileLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            csvFileLabel.setIcon(ButtonsWithIcons.getCsvFileImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(csvFileLabel);
        topWestPanel.add(Box.createHorizontalStrut(16));

        // Divider images split the toolbar into groups: file actions, then rebalance and renumber,
        // then the generators, then ABA update and settings.
        JLabel lineLabel1 = new JLabel();
        try {
            lineLabel1.setIcon(new ImageIcon(ButtonsWithIcons.getLineButtonImage()));
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(lineLabel1);
        topWestPanel.add(Box.createHorizontalStrut(18));

        rebalanceLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            rebalanceLabel.setIcon(ButtonsWithIcons.getRebalanceImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(rebalanceLabel);
        topWestPanel.add(Box.createHorizontalStrut(20));

        renumberLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            renumberLabel.setIcon(ButtonsWithIcons.getRenumberImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(renumberLabel);
        topWestPanel.add(Box.createHorizontalStrut(18));

        JLabel lineLabel2 = new JLabel();
        try {
            lineLabel2.setIcon(new ImageIcon(ButtonsWithIcons.getLineButtonImage()));
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(lineLabel2);
        topWestPanel.add(Box.createHorizontalStrut(18));

        reversalLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            reversalLabel.setIcon(ButtonsWithIcons.getReversalImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(reversalLabel);
        topWestPanel.add(Box.createHorizontalStrut(18));

        returnLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            returnLabel.setIcon(ButtonsWithIcons.getReturnImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(returnLabel);
        topWestPanel.add(Box.createHorizontalStrut(18));

        correctionLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            correctionLabel.setIcon(ButtonsWithIcons.getCorrectionImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(correctionLabel);
        topWestPanel.add(Box.createHorizontalStrut(18));

        // Adding the same panel to WEST again, here and below, re-adds one component at one
        // position, so it still appears once in the toolbar.
        topPanel.add(topWestPanel, BorderLayout.WEST);

        reinitiateLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            reinitiateLabel.setIcon(ButtonsWithIcons.getReinitiateImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(reinitiateLabel);
        topWestPanel.add(Box.createHorizontalStrut(15));

        topPanel.add(topWestPanel, BorderLayout.WEST);

        reclaimLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            reclaimLabel.setIcon(ButtonsWithIcons.getReclaimImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(reclaimLabel);
        topWestPanel.add(Box.createHorizontalStrut(15));

        topPanel.add(topWestPanel, BorderLayout.WEST);

        JLabel lineLabel3 = new JLabel();
        try {
            lineLabel3.setIcon(new ImageIcon(ButtonsWithIcons.getLineButtonImage()));
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(lineLabel3);
        topWestPanel.add(Box.createHorizontalStrut(18));

        abaUpdateLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            abaUpdateLabel.setIcon(ButtonsWithIcons.getAbaFileImageIcon());
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(abaUpdateLabel);
        topWestPanel.add(Box.createHorizontalStrut(18));

        JLabel settingsLabel = new JLabel();
        settingsLabel.setCursor(CursorHelper.HAND_CURSOR);
        try {
            settingsLabel.setIcon(new ImageIcon(ButtonsWithIcons.getSettingsButtonImage()));
        } catch (IOException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        topWestPanel.add(settingsLabel);

        topPanel.add(topWestPanel, BorderLayout.WEST);

        // validate() lays out the frame's component tree as built so far, before the listeners are
        // attached.
        validate();

        // Clicking the logo opens the about dialog. Its constructor is expected to show itself,
        // since the result is not kept.
        logoLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                new AboutDialog();
            }
        });

        fileLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.trace("File button pressed...");
                // The license is checked before anything else, so with an invalid or expired
                // license no file can be opened.
                if (LicenseService.getInstance().getType() == LicenseType.INVALID
                        || LicenseService.getInstance().isExpired()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Valid license is required to open file",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }

                // A failed save cancels the open; answering No discards the unsaved changes.
                if (getAchDocument() != null && getAchDocument().isModified()) {
                    log.trace("Document is modified... present save question dialog.");

                    int resp = JOptionPane.showConfirmDialog(AchGui.achTreeFrame,
                            "Do you want to save?",
                            "Document Modified",
                            JOptionPane.YES_NO_OPTION);
                    if (resp == JOptionPane.YES_OPTION) {
                        log.info("Requested to save changes...");
                        boolean saveResult = AchGui.achTreeFrame.saveACH();
                        if (!saveResult) {
                            return;
                        }
                    } else {
                        log.info("Discarded changes.");
                    }
                }
                // The last used folder is stored under "selected-folder" and defaults to the home
                // directory. It is updated only after a file is chosen.
                String last_location = UserSettings.get("selected-folder",
                        FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath());
                // The chooser starts in the remembered folder and is placed over the clicked
                // label.
                JFileChooser jfc = new JFileChooser(new File(last_location));
                int returnValue = jfc.showOpenDialog(event.getComponent());
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = jfc.getSelectedFile();
                    log.debug("Selected file: " + selectedFile.getAbsolutePath());
                    // The old name and document are kept so a failed load can be undone.
                    // parseACHFile leaves achDocument untouched when the read or a LITE limit
                    // check fails, and achFilename is then restored here.
                    String previousFilename = achFilename;
                    ACHDocument previousDocument = getAchDocument();
                    achFilename = selectedFile.getAbsolutePath();
                    // The folder is remembered before the load starts, so a file that fails to
                    // load still changes where the next chooser opens.
                    UserSettings.put("selected-folder", selectedFile.getParent());
                    parseACHFile();
                    // An unchanged document reference is treated as a failed load, and the old
                    // file name is put back so save and the tools keep targeting the file still on
                    // screen.
                    if (getAchDocument() == previousDocument) {
                        achFilename = previousFilename;
                    }
                }
            }
        });

        saveLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (achFilename == null) {
                    return;
                }
                // The wait cursor covers the write, the padding and the flag reset. It is set back
                // to normal after either result.
                CursorHelper.setCursorWait();
                // long-running operation
                if (AchGui.achTreeFrame.saveACH()) {
                    // Display a success message on the event dispatch thread after Save completes
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.successMessage("Successfully saved.");
                        }
                    });
                    // Padding rows are added and the modified flag cleared only after a successful
                    // write. The success dialog is queued with invokeLater, so it shows after this
                    // handler has reset the cursor.
                    addingPaddingLines();
                    AchGui.achTreeFrame.getAchDocument().setModified(false);
                } else {
                    // saveACH has already shown its own dialog with the exception text. This
                    // message is shown in addition to that one.
                    DialogHelper.errorMessage("Failed to save.");
                }
                CursorHelper.setCursorNormal();
            }
        });

        importLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.trace("Import button pressed...");
                // The checks run in order: an open file, a valid license, the IMPORT flag,
                // optional validity, then unsaved changes. The first check that fails shows its
                // message and ends the handler.
                if (achFilename == null) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Open an ACH before importing.",
                            "Import",
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (LicenseService.getInstance().getType() == LicenseType.INVALID
                        || LicenseService.getInstance().isExpired()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Valid license is required to import",
                            "Import",
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (!FeatureFlags.IMPORT) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Enterprise license is required to import",
                            "Import",
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // This check applies only when the "import-validation-flag" setting is on.
                if (UserSettings.get("import-validation-flag", false)
                        && !getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Import is not supported\nfor files with major errors.",
                            "Import",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Import requires saving first, because it ends with saveAndReloadACH, which
                // writes the whole document. Declining the save, or a failed save, cancels the
                // import.
                if (getAchDocument() != null && getAchDocument().isModified()) {
                    log.trace("Document is modified... present save question dialog.");

                    int resp = JOptionPane.showConfirmDialog(AchGui.achTreeFrame,
                            "Save before importing?\n(Saving is required)",
                            "Document Modified",
                            JOptionPane.YES_NO_OPTION);
                    if (resp == JOptionPane.YES_OPTION) {
                        log.info("Requested to save changes...");
                        boolean saveResult = AchGui.achTreeFrame.saveACH();
                        if (!saveResult) {
                            log.error("Save failed");
                            JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                                    "Save failed",
                                    "Save",
                                    JOptionPane.ERROR_MESSAGE);
                            // import does not proceed when the save fails
                            return;
                        }
                    } else {
                        log.info("Declined to save... Import discarded.");
                        return;
                    }
                }
                // This uses the same remembered folder as opening a file, and updates it once an
                // import file is chosen.
                String last_location = UserSettings.get("selected-folder",
                        FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath());
                JFileChooser jfc = new JFileChooser(new File(last_location));
                jfc.setDialogTitle("Import file");

                int returnValue = jfc.showOpenDialog(event.getComponent());
                File selectedImportFile = null;
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    selectedImportFile = jfc.getSelectedFile();
                    log.debug("Selected IMPORT file: " + selectedImportFile.getAbsolutePath());
                    UserSettings.put("selected-folder", selectedImportFile.getParent());

                    // A failed read shows the exception text. The open document is left as it was,
                    // since nothing has been merged yet.
                    ACHDocument importDocument = null;
                    try {
                        importDocument = achFacade.read(selectedImportFile.getAbsolutePath());
                    } catch (FileNotFoundException fnfe) {
                        log.error(fnfe.getMessage());
                        fnfe.printStackTrace();
                        JOptionPane.showMessageDialog(AchGui.achTreeFrame, fnfe.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
                        return;
                    } catch (IOException ioe) {
                        log.error(ioe.getMessage());
                        ioe.printStackTrace();
                        JOptionPane.showMessageDialog(AchGui.achTreeFrame, ioe.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    try {
                        // The imported content is merged into the open document, which is then
                        // written and reloaded.
                        achFacade.importAchFile(getAchDocument(), importDocument, AchGui.DEVELOPMENT_ENVIRONMENT);
                        // The success message is shown before the write and reload.
                        // saveAndReloadACH reports its own write failure and returns false instead
                        // of throwing, so this catch sees merge errors only.
                        DialogHelper.successMessage("Imported Succefully\n\nPerform Rebalance and Renumber");
                        log.trace("Before saving...");
                        saveAndReloadACH();
                        log.trace("After saving...");
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(AchGui.achTreeFrame, e.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
                    }
                    return;
                }
                // This line is reached only when the chooser returns something other than
                // APPROVE_OPTION, for example when it is cancelled.
                log.info("Import file selection aborted");
            }
        });

        // Rebalance recalculates the control totals of the whole document in memory, marks it
        // modified, and refreshes the error and raw tables. The user still has to save to write
        // the result.
        rebalanceLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (achFilename == null) {
                    return;
                }
                if (!FeatureFlags.REBALANCE) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Rebalance is not supported in LITE version.",
                            "Not Supported",
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // Rebalance and the other document tools below require a document without major
                // errors.
                if (!getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Rebalance is not supported\nfor files with major errors.",
                            "Rebalance",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                try {
                    CursorHelper.setCursorWait();
                    // long-running operation
                    updateAllCalculatedValues();
                    // set to Normal cursor promptly after large task completes
                    CursorHelper.setCursorNormal();
                    // The recalculated values exist only in memory until saved, so the document is
                    // flagged as modified.
                    AchGui.achTreeFrame.getAchDocument().setModified(true);
                    // Passing null turns off the stopwatch traces. Both refreshes are queued on
                    // the event thread and run after this handler, in the order they were queued.
                    updateErrorTableInvokeLater(null);
                    loadACHDataToRawLineTableInvokeLater();
                    // Display a success message on the event dispatch thread after Rebalance completes
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.successMessage("Successfully Balanced:\n - Balances (Debits and Credits)\n- Transaction and Addenda Count\n- Hash values\n- Batch Count\n- Block Count");
                        }
                    });
                    // The audit entry is written only when updateAllCalculatedValues returned
                    // without throwing.
                    AuditService.auditChange("Rebalanced file");
                } catch (Exception e) {
                    CursorHelper.setCursorNormal();
                    log.error("Rebalance failed -- " + e.getMessage());
                    DialogHelper.errorMessage("Rebalance failed -- " + e.getMessage());
                } finally {
                    // set to Normal following the task that may have generated an exception
                    CursorHelper.setCursorNormal();
                }
            }
        });

        // Renumbering is done inside RenumberDialog on the live document. This handler only gates
        // access and refreshes the view afterwards.
        renumberLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (achFilename == null) {
                    return;
                }
                if (!FeatureFlags.RENUMBER) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Renumber Batches is not supported in LITE version.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }

                if (!getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Renumber Batches is not supported\nfor files with major errors.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }

                try {
                    // The raw table refresh below is queued right after this constructor returns.
                    new RenumberDialog(getAchDocument());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The raw-table refresh and the audit entry run only when the dialog did not throw.
                loadACHDataToRawLineTableInvokeLater();
                AuditService.auditChange("Renumbered file");
            }
        });

        returnLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (achFilename == null) {
                    return;
                }
                if (!FeatureFlags.RETURN) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Return is not supported in LITE version.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                if (!getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Return is not supported\nfor files with major errors.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                // The dialog gets the live document. A failure while building or showing it is
                // only printed, and the user sees nothing.
                try {
                    List<String> reversalReasonList = ReturnReasonCodes.getReasonCodesList();
                    // toArray(new String[0]) returns a new array of the list's size holding the
                    // codes in list order, which becomes the dropdown's item order.
                    String[] stringArray = reversalReasonList.toArray(new String[0]);
                    JComboBox<String> codesDropdown = new JComboBox<>(stringArray);
                    codesDropdown.setEditable(false);
                    // The return generator gets the return reason codes as a fixed, non-editable
                    // list; the correction generator below gets the correction codes.
                    GenericFileGeneratorDialog dialog = new GenericFileGeneratorDialog(getAchDocument(), AchGeneratorType.RETURN, Optional.ofNullable(codesDropdown));
                    // JFrame.DISPOSE_ON_CLOSE is the inherited WindowConstants value. It releases
                    // the generator dialog when the user closes it.
                    dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    dialog.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        reversalLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (achFilename == null) {
                    return;
                }
                if (!FeatureFlags.REVERSE) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Reversal is not supported in LITE version.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                if (!getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Reversal is not supported\nfor files with major errors.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                try {
                    // Reversal takes no reason code.
                    GenericFileGeneratorDialog dialog = new GenericFileGeneratorDialog(getAchDocument(), AchGeneratorType.REVERSAL, Optional.empty());
                    dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    dialog.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same gating as Return and Reversal. This handler has no try block, so an exception while
        // building the dialog reaches the event dispatch thread.
        correctionLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.trace("Correction dialog button pressed...");
                if (achFilename == null) {
                    return;
                }
                if (!FeatureFlags.NOC) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "NOC is not supported in LITE version.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                if (!getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "NOC is not supported\nfor files with major errors.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                List<String> reversalReasonList = CorrectionReasonCodes.getReasonCodesList();
                String[] stringArray = reversalReasonList.toArray(new String[0]);
                JComboBox<String> codesDropdown = new JComboBox<>(stringArray);
                codesDropdown.setEditable(false);
                GenericFileGeneratorDialog dialog = new GenericFileGeneratorDialog(getAchDocument(), AchGeneratorType.CORRECTION, Optional.ofNullable(codesDropdown));
                dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });

        reinitiateLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.trace("Reinitiate dialog button pressed...");
                if (achFilename == null) {
                    return;
                }
                if (!FeatureFlags.REINITIATE) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Reinitiate is not supported in this version.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                if (!getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Reinitiate is not supported\nfor files with major errors.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                List<String> reversalReasonList = CorrectionReasonCodes.getReasonCodesList();
                String[] stringArray = reversalReasonList.toArray(new String[0]);
                JComboBox<String> codesDropdown = new JComboBox<>(stringArray);
                codesDropdown.setEditable(false);
                // The reinitiation generator receives no reason-code list.
                GenericFileGeneratorDialog dialog = new GenericFileGeneratorDialog(getAchDocument(), AchGeneratorType.REINITIATION, Optional.empty());
                dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });

        reclaimLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.trace("Reinitiate dialog button pressed...");
                if (achFilename == null) {
                    return;
                }
                // Reclaim is gated by the same REINITIATE flag and shows the same messages.
                if (!FeatureFlags.REINITIATE) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Reinitiate is not supported in this version.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                if (!getAchDocument().isValid()) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Reinitiate is not supported\nfor files with major errors.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                List<String> reversalReasonList = CorrectionReasonCodes.getReasonCodesList();
                String[] stringArray = reversalReasonList.toArray(new String[0]);
                JComboBox<String> codesDropdown = new JComboBox<>(stringArray);
                codesDropdown.setEditable(false);
                // RECLAIM uses the same generator dialog class, with no reason codes.
                GenericFileGeneratorDialog dialog = new GenericFileGeneratorDialog(getAchDocument(), AchGeneratorType.RECLAIM, Optional.empty());
                dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });

        // The CSV dialog needs a file open and the CSV2ACH flag. Unsaved changes are offered for
        // saving first.
        csvFileLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.debug("CSV button pressed...");
                if (achFilename == null) {
                    return;
                }
                if (!FeatureFlags.CSV2ACH) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Enterprise license is required for CSV feature.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                if (!FeatureFlags.CSV2ACH) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Enable CSV feature in license key.",
                            "CSV not Enabled",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                // Unlike import, answering No here still opens the CSV dialog, and the unsaved
                // changes stay in memory.
                if (getAchDocument() != null && getAchDocument().isModified()) {
                    log.trace("Document is modified... present save question dialog.");
                    int resp = JOptionPane.showConfirmDialog(AchGui.achTreeFrame,
                            "Do you want to save?",
                            "Document Modified",
                            JOptionPane.YES_NO_OPTION);
                    if (resp == JOptionPane.YES_OPTION) {
                        log.info("Requested to save changes...");
                        boolean saveResult = AchGui.achTreeFrame.saveACH();
                        if (!saveResult) {
                            return;
                        }
                    } else {
                        log.info("Discarded changes.");
                    }
                }
                // A failure building the CSV dialog logs only the exception message and is not
                // shown to the user.
                try {
                    new CsvDialog();
                } catch (Exception e) {
                    log.error("Error: {}", e.getMessage());
                }
            }
        });

        abaUpdateLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.debug("Update ABA button pressed...");
                // ABA update needs no open file; only the feature flag is checked.
                if (FeatureFlags.ABA_UPDATE == false) {
                    JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                            "Enterprise license is required for ABA update feature.",
                            "Not Supported",
                            JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                try {
                    new AbaDialog();
                } catch (Exception e) {
                    log.error("Error: {}", e.getMessage());
                }
            }
        });

        settingsLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Failures opening settings are printed and logged with their stack trace, and no
                // dialog is shown.
                try {
                    new SettingsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("Exception: ", e);
                }
            }
        });


        return topPanel;
    }

    /**
     * Pads the document through the facade and mirrors the padding in the raw table without
     * rebuilding it. The save handler calls it only after a successful write.
     */
    private void addingPaddingLines() {
        // The line count is taken before padding is added, so the new rows are numbered after the
        // last existing line. Example: 37 lines and 3 needed gives rows 38, 39 and 40. Nothing is
        // added when 0 are needed.
        int currentNumberOfLines = getAchFacade().getNumberOfLines(getAchDocument());
        int paddingLinesNeeded = getAchFacade().paddingLinesNeeded(getAchDocument());
        if (paddingLinesNeeded > 0) {
            getAchFacade().addPaddingLines(getAchDocument());
            for (int i = 1; i <= paddingLinesNeeded; i++) {
                Integer currentIndex = currentNumberOfLines + i;
                // Each new row follows the four table columns: the line number as text, the
                // Padding label, the padding string, and false for errors.
                rawLinesTableModel.addRow(new Object[]{
                        currentIndex.toString(),
                        "Padding",
                        ACHDocument.PADDING_STRING,
                        false
                });
            }
            // A single notification after all rows are added, rather than one per row. It runs
            // only when padding was added.
            rawLinesTableModel.fireTableDataChanged();
        }
    }

    /**
     * Recalculates balances, counts, block count, hash and batch count through the facade. A throw
     * at any step stops the rest and reaches the caller, which reports it.
     */
    private void updateAllCalculatedValues() throws Exception {
        // The steps run in a fixed order; the counts, block count and hash are recalculated after
        // the balance step, so they see whatever it changed.
        achFacade.adjustFileBalances(getAchDocument());
        achFacade.calculateTransAndAddendaCount(getAchDocument(), true);
        achFacade.updateBlockCount(getAchDocument());
        achFacade.calculateFileHash(getAchDocument(), true);
        achFacade.updateBatchCount(getAchDocument());
    }

    /**
     * Creates treePanel, which later code fills. Horizontal scrolling is turned off.
     */
    private JScrollPane getTree() {
        // treePanel uses BorderLayout, so the one component added later (message or tree) fills
        // the whole viewport.
        treePanel = new JPanel();
        treePanel.setLayout(new BorderLayout());
        JScrollPane tree_scroll = new JScrollPane(treePanel);
        tree_scroll.setLayout(new ScrollPaneLayout());
        tree_scroll.setAutoscrolls(false);
        // With horizontal scrolling off, the tree gets the viewport width and rows wider than that
        // are clipped. The vertical bar appears only when needed.
        tree_scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        tree_scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        return tree_scroll;
    }

    /**
     * Builds the raw-lines table and the critical error pane under it. A single click shows the
     * line's errors and a double-click opens a raw edit dialog for the line.
     */
    private JPanel buildRawLinesTablePanel() {
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());

        // The columns are added one by one in the order that loadACHDataToRawLineTable and
        // addingPaddingLines fill their rows.
        rawLinesTableModel = new DefaultTableModel();
        rawLinesTableModel.addColumn("#");
        rawLinesTableModel.addColumn("Type");
        rawLinesTableModel.addColumn("Raw Lines");
        rawLinesTableModel.addColumn("Errors");

        linesTable = new LinesTable(rawLinesTableModel);
        linesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Table rows are 0-based, so row holds the 1-based document line number used by
                // the lookups below.
                int row = linesTable.rowAtPoint(event.getPoint()) + 1;
                if (event.getClickCount() == 2) {
                    // when double clicked - invoke new dialog and populate based on line parsed
                    log.trace("double clicked " + row);

                    Vector<String> lines = getAchDocument().getLines();
                    // The document's lines are indexed from 0. Example: a double-click on the
                    // third table row gives row 3 and reads lines.get(2).
                    String rawline = lines.get(row - 1);
                    if (StringUtils.isNotBlank(rawline) && rawline.length() > 0) {
                        launchRawEditDialog(rawline, row);
                    }

                } else {
                    // only on click(s)
                    log.trace("clicked " + row);
                    if (getAchDocument() != null) {
                        // The same 1-based row number is used to look up the errors recorded for
                        // that document line.
                        List<String> errorList = getAchDocument().getErrorListForLine(row);
                        // A null list means the line has no recorded errors, and the error pane is
                        // cleared.
                        if (errorList != null) {
                            String errors = "";
                            log.error("errors: " + errorList.toString());
                            for (String error : errorList) {
                                // Each message is followed by the platform line separator, so two
                                // errors show as two lines in the pane.
                                errors = errors.concat(error + System.lineSeparator());
                            }
                            showError(errors);
                        } else {
                            cleanError();
                        }
                    }
                }
            }
        });

        linesTextAreaScroll = new JScrollPane(linesTable);
        detailsPanel.add(linesTextAreaScroll, BorderLayout.CENTER);

        JPanel errorPanel = new JPanel();
        errorPanel.setBackground(ColorHelper.CUSTOM_GRAY);
        errorPanel.setLayout(new BorderLayout());
        JLabel label = new JLabel("Raw Line Critical Error");
        label.setFont(FontHelper.getCustomFont(14f).deriveFont(Font.BOLD));
        label.setForeground(Color.lightGray);
        label.setBorder(new EmptyBorder(4, 8, 4, 0));

        errorPanel.add(label, BorderLayout.NORTH);

        error_message = new JTextPane();

        error_message.setEditable(false);
        JScrollPane error_scroll_pane = new JScrollPane(error_message);
        // The error pane gets a preferred size of 600 pixels wide and ERROR_MESSAGE_HEIGHT tall.
        error_scroll_pane.setPreferredSize(new Dimension(600, DimentionHelper.ERROR_MESSAGE_HEIGHT));
        errorPanel.add(error_scroll_pane);

        detailsPanel.add(errorPanel, BorderLayout.PAGE_END);
        return detailsPanel;
    }

    /**
     * Builds the Errors tab: a two-column table with a Copy All popup, and a double-click that
     * opens the raw edit dialog for the document line named in the row.
     */
    private JPanel buildErrorLinesTablePanel() {
        JPanel errorLinesPanel = new JPanel();
        errorLinesPanel.setLayout(new BorderLayout());

        Vector<String> columnNames = new Vector<>();
        columnNames.addElement("Line #");
        columnNames.addElement("Error Detail");

        // errorDataRows and the two column names are passed to ErrorLinesTable, and its model is
        // then taken from the table.
        errorLinesTable = new ErrorLinesTable(errorDataRows, columnNames);

        // this is needed to update the table
        errorsTableModel = (DefaultTableModel) errorLinesTable.getModel();

        // create table with data
        JScrollPane errorlinesTextAreaScroll = new JScrollPane(errorLinesTable);
        errorLinesPanel.add(errorlinesTextAreaScroll, BorderLayout.CENTER);

        JPopupMenu popup = new JPopupMenu();

        JMenuItem menuItemCopyAll = new JMenuItem("Copy All");
        popup.add(menuItemCopyAll);

        errorLinesTable.setComponentPopupMenu(popup);

        menuItemCopyAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.error("clicked COPY ALL");


                // Copy All takes its text from the document's field validation rows, not from the
                // table model, and puts it on the system clipboard.
                StringSelection selection = new StringSelection(getErrorDataRowsAsString());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // A null owner means no callback is made when another application later takes over
                // the clipboard.
                clipboard.setContents(selection, null);
            }
        });


        errorLinesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                log.trace("error lines table -- mouse clicked position: {}", event.getPoint());
                // The 0-based view row is turned into a 1-based value, which the lookup below
                // subtracts one from again.
                int row = errorLinesTable.rowAtPoint(event.getPoint()) + 1;
                log.trace("error lines table -- mouse clicked on row: {}", row);
                if (event.getClickCount() == 2) {
                    // when double clicked - invoke new dialog and populate based on line parsed
                    log.trace("error lines table -- double clicked row: {}", row);

                    // the first column holds the line number in the document
                    String documentLineNumberString = (String) errorsTableModel.getValueAt(row - 1, 0);
                    // Column 0 must hold plain numeric text, or parseInt throws.
                    int documentLineNumber = Integer.parseInt(documentLineNumberString);
                    log.trace("line of document: " + documentLineNumber);

                    Vector<String> lines = getAchDocument().getLines();
                    // The value in column 0 is a 1-based document line number, so one is
                    // subtracted to index the lines vector.
                    String rawline = lines.get(documentLineNumber - 1);
                    launchRawEditDialog(rawline, documentLineNumber);

                }
            }
        });
        return errorLinesPanel;
    }

    /**
     * Chooses the raw-line dialog by the record type digit at the start of the line. Addenda lines
     * get only a hint message, and padding lines nothing.
     */
    private void launchRawEditDialog(String rawline, int row) {
        if (StringUtils.isNotBlank(rawline) && rawline.length() > 0) {
            // which kind of line
            if (StringUtils.startsWith(rawline, "1")) {
                new FileHeaderRawLineDialog(rawline, row);
                // The critical error pane under the raw table is cleared after a dialog is opened
                // for the line.
                cleanError();
            } else if (StringUtils.startsWith(rawline, "5")) {
                new BatchHeaderRawLineDialog(rawline, row);
                cleanError();
            } else if (StringUtils.startsWith(rawline, "6")) {
                String headerRawline = rawline;
                int headerRow = row;

                Vector<String> lines = getAchDocument().getLines();
                // find the previous Batch Header record
                while (!StringUtils.startsWith(headerRawline, "5")) {
                    headerRawline = lines.get(--headerRow - 1);
                }

                SecCodesEnum secCodeEnum = SecCodesEnum.UNKNOWN;
                // The SEC code sits at characters 51 to 53 of the batch header (0-based 50 to 52),
                // so the header line found above must be at least 53 characters long.
                String secString = headerRawline.substring(50, 53);
                log.trace("SEC as string: {}", secString);
                if (StringUtils.isNotBlank(secString)) {
                    // fromName maps the three SEC characters to an enum value. A blank field keeps
                    // UNKNOWN.
                    secCodeEnum = SecCodesEnum.fromName(secString);
                }
                // create dialog based on SEC code
                if (secCodeEnum == SecCodesEnum.CTX) {
                    new TransactionCTXRawLineDialog(rawline, row);
                } else if (secCodeEnum == SecCodesEnum.IAT) {
                    new TransactionIATRawLineDialog(rawline, row);
                } else {
                    new TransactionGenericRawLineDialog(rawline, row);
                }

                cleanError();
            } else if (StringUtils.startsWith(rawline, "7")) {
                // Addenda lines show a hint pointing to the tree and leave the error pane
                // unchanged.
                log.info("Addenda RAW line editing dialog not implemented yet");
                JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                        "Edit Addenda using Tree control.",
                        "Hint",
                        JOptionPane.INFORMATION_MESSAGE);
            } else if (StringUtils.startsWith(rawline, "8")) {
                new BatchControlRawLineDialog(rawline, row);
                cleanError();
            } else if (!StringUtils.startsWith(rawline, "99")) {
                // padding lines (starting with 99) get no dialog
                if (StringUtils.startsWith(rawline, "9")) {
                    new FileControlRawLineDialog(rawline, row);
                    cleanError();
                } else {
                    log.error("Unexpected first character in line");
                }
            }
        }
    }

    /**
     * Builds the Node Details pane: a bold header label over a read-only text area that the tree
     * selection listener fills.
     */
    private JPanel buildDetailPanel() {
        JPanel lineEndPanel = new JPanel();
        lineEndPanel.setBackground(ColorHelper.CUSTOM_GRAY);
        lineEndPanel.setLayout(new BorderLayout());

        JLabel label = new JLabel("Node Details");
        label.setFont(FontHelper.getCustomFont(14f).deriveFont(Font.BOLD));
        label.setForeground(Color.lightGray);
        label.setBorder(new EmptyBorder(4, 8, 4, 0));

        lineEndPanel.add(label, BorderLayout.NORTH);

        detailsArea = new JTextArea();
        detailsArea.setEditable(false);
        CustomComponents.setFont(detailsArea, 12F);
        JScrollPane scroll = new JScrollPane(detailsArea);
        lineEndPanel.add(scroll, BorderLayout.CENTER);
        return lineEndPanel;
    }

    private JSplitPane buildCenterPane() {
        // getTree() runs first because it creates treePanel, which initView uses.
        treeScrollPane = getTree();
        JPanel detail_panel = buildDetailPanel();
        table_panel = buildRawLinesTablePanel();

        JSplitPane detailSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScrollPane, detail_panel);
        // The tree gets the top of the left column down to DIVIDER_POS, and the node details get
        // the rest.
        detailSplitPane.setDividerLocation(DimentionHelper.DIVIDER_POS);

        JSplitPane centerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, detailSplitPane, table_panel);
        // TREE_WIDTH sets the width of the left column. The raw-lines table fills the remaining
        // width on the right.
        centerSplit.setDividerLocation(DimentionHelper.TREE_WIDTH);
        return centerSplit;
    }

    /**
     * Builds the bottom area: the tab pane in the centre and a status bar line under it.
     */
    private JPanel buildBottomPanel() {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setBackground(ColorHelper.CUSTOM_GRAY);

        bottomPanel.setLayout(new BorderLayout());

        // tab pane
        tabbedPane = new JTabbedPane();
        // The Errors tab is always tab 0. Log Messages and Insights follow it only when their
        // feature flags are set.
        JPanel errorsPanel = buildErrorLinesTablePanel();
        tabbedPane.addTab("Errors", null, errorsPanel,
                "Errors");

        messagesArea = new JTextPane();
        messagesArea.setEditable(false);
        CustomComponents.setFont(messagesArea, 12F);
        // The messages area and its scroll pane are created even when LOG_MESSAGES is off, so
        // getMessagesArea returns a pane after construction in either case.
        JScrollPane bottomScrollPane = new JScrollPane(messagesArea);
        if (FeatureFlags.LOG_MESSAGES) {
            tabbedPane.addTab("Log Messages", null, bottomScrollPane,
                    "Log Messages");
        }
        if (FeatureFlags.INSIGHTS) {
            // barChartPane exists only when INSIGHTS is set; every other use of it checks the same
            // flag.
            barChartPane = new BarChartPane();
            // The chart starts in its no-batch state until a batch node is selected.
            barChartPane.noBatch();
            CustomComponents.setFont(barChartPane.getBarChartArea(), 12F);
            JScrollPane barChartScrollPane = new JScrollPane(barChartPane.getBarChartArea());
            tabbedPane.addTab("Insights", null, barChartScrollPane,
                    "Insights");
        }

        // The preferred height of the bottom panel is MESSAGE_HEIGHT and its width matches the
        // window's preferred width.
        bottomPanel.setPreferredSize(new Dimension(DimentionHelper.PREF_WINDOW_WIDTH, DimentionHelper.MESSAGE_HEIGHT));
        bottomPanel.add(tabbedPane, BorderLayout.CENTER);

        JPanel statusBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        statusBarPanel.setBackground(ColorHelper.CUSTOM_GRAY);
        statusBar.setForeground(Color.LIGHT_GRAY);

        statusBarPanel.add(statusBar);
        bottomPanel.add(statusBarPanel, BorderLayout.SOUTH);

        return bottomPanel;
    }

    /**
     * Loads achFilename into a new document and refreshes all views. Errors are logged and never
     * thrown to the caller.
     */
    public void parseACHFile() {
        if (AchGui.DEVELOPMENT_ENVIRONMENT) {
            log.info("=== Started reading ACH file ===");
        }
        if (achFilename == null) {
            log.warn("No achFilename provided");
            return;
        }
        try {
            ACHDocument tempDocument = null;
            // setStatusMessage paints at once, so this text appears before the blocking read
            // begins.
            setStatusMessage("Loading file... ");
            CursorHelper.setCursorWait();
            // stopwatch for use with event logging
            StopWatch stopWatch = new StopWatch();
            try {
                tempDocument = achFacade.read(achFilename);
            } catch (FileNotFoundException fnfe) {
                log.error(fnfe.getMessage());
                fnfe.printStackTrace();
                // On a read failure the three buttons are disabled, while achDocument and its
                // tables still hold the previous file.
                enableButtons(false);
                CursorHelper.setCursorNormal();
                return;
            } catch (IOException ioe) {
                log.error(ioe.getMessage());
                ioe.printStackTrace();
                enableButtons(false);
                CursorHelper.setCursorNormal();
                return;
            }

            if (AchGui.DEVELOPMENT_ENVIRONMENT) {
                // store the intermediate stopwatch message
                log.trace(">>> StopWatch >>> After reading file: {}", stopWatch.getElapsedTime());
            }

            // LITE limits use a strict greater-than, so a file with exactly the batch limit, or
            // exactly the transaction limit, still loads.
            if (LicenseService.getInstance().getType() == LicenseType.LITE
                    && tempDocument.getBatchCount() > LicenseType.LITE.getBatchLimit()) {
                log.info("Number of Batches: {}", tempDocument.getBatchCount());
                String msg = "LITE batch limit of " + LicenseType.LITE.getBatchLimit() + " has been exceeded.";
                log.warn(msg);
                log.warn("--- ACH file read HALTED ---");
                JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                        msg,
                        "LITE Version", JOptionPane.ERROR_MESSAGE);
                enableButtons(false);
                CursorHelper.setCursorNormal();
                return;
            } else {
                log.info("Number of Batches: " + tempDocument.getBatchCount());
            }

            // The transaction count is read once and reused for the limit check and the final
            // status line.
            int transactionCount = tempDocument.getTransactionCount();
            if (LicenseService.getInstance().getType() == LicenseType.LITE
                    && (transactionCount > LicenseType.LITE.getTransactionLimit())) {
                log.info("Number of Transanctions: {}", transactionCount);
                String msg = "LITE transaction limit of " + LicenseType.LITE.getTransactionLimit() + " has been exceeded.";
                log.warn(msg);
                log.warn("--- ACH file read HALTED ---");
                JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                        msg,
                        "LITE Version", JOptionPane.ERROR_MESSAGE);
                enableButtons(false);
                CursorHelper.setCursorNormal();
                return;
            } else {
                log.info("Number of Transanctions: " + transactionCount);
            }

            // The document is replaced only after the read and both LITE limit checks pass. Every
            // earlier return leaves the previously loaded document and its tables in place.
            setAchDocument(tempDocument);

            if (rawLinesTableModel != null) {
                // setRowCount(0) empties the raw table here. The table is filled again later by
                // the queued load.
                rawLinesTableModel.setRowCount(0);
            }

            // The line error pane and the details area are reset so no text from the previous file
            // stays visible.
            cleanError();
            cleanDetailsArea();

            if (errorsTableModel != null) {
                errorsTableModel.setRowCount(0);
            }
            // removeAll drops the start message, the old tree, or the old error message, whichever
            // the panel held.
            treePanel.removeAll();

            // The panel is revalidated and repainted straight away, so the emptied panel shows
            // even though the new tree is added later.
            invalidateComponent(treeScrollPane);

            if (AchGui.DEVELOPMENT_ENVIRONMENT) {
                // store the intermediate stopwatch message
                log.trace(">>> StopWatch >>> before building TREE and ERRORS table:{}", stopWatch.getElapsedTime());
            }

            // An invalid document gets no tree, only an error message in the tree panel. The error
            // rows are cleared, and the buttons are still enabled.
            if (getAchDocument().isValid()) {
                log.info("=== ACH file read successfully ===");
                setStatusMessage("Loading FILE: " + achFilename);

                // Building the error table and the tree is queued on the event thread; the status
                // line below is set before either has run.
                updateErrorTableInvokeLater(stopWatch);
                updateTreeInvokeLater(stopWatch);

                setStatusMessage("FILE: " + achFilename + "  ||  Batches: " + getAchDocument().getBatchCount() + " || Transactions: " + transactionCount);
                AuditService.auditChange(">>> File opened: " + achFilename);
            } else {
                log.warn("--- ACH file read with ERRORS ---");
                setStatusMessage(" ERRORS laoding ACH file: " + achFilename);
                JTextArea text = new JTextArea("ACH file has major errors.\nPlease resolve errors, then reload.");
                text.setFont(FontHelper.getCustomFont(16f));
                text.setForeground(Color.red);
                treePanel.add(text);
                // On this path enableButtons(true) is called directly, because no tree is queued,
                // and the tree task is what enables them on the valid path.
                enableButtons(true);
                // The error rows are cleared here without queuing validation, so the Errors tab
                // has nothing to list for a file with major errors.
                errorDataRows.clear();
                if (errorsTableModel != null) {
                    errorsTableModel.fireTableDataChanged();
                }
            }

            if (AchGui.DEVELOPMENT_ENVIRONMENT) {
                // store the intermediate stopwatch message
                log.trace(">>> StopWatch >>> after building TREE and ERRORS table: {}", stopWatch.getElapsedTime());
            }

            if (AchGui.DEVELOPMENT_ENVIRONMENT) {
                // store the intermediate stopwatch message
                log.trace(">>> StopWatch >>> before RAW LINES: {}", stopWatch.getElapsedTime());
            }
            // The raw-line table is queued for valid and invalid documents alike, so the lines of
            // a file with major errors can still be seen and opened in raw dialogs.
            loadACHDataToRawLineTableInvokeLater();
            if (AchGui.DEVELOPMENT_ENVIRONMENT) {
                // store the intermediate stopwatch message
                log.trace(">>> StopWatch >>> after RAW LINES: {}", stopWatch.getElapsedTime());
            }

        } catch (Exception e) {
            // Any other exception, including one after setAchDocument, disables the buttons. By
            // then achDocument may already hold the new document.
            log.error(e.getMessage());
            e.printStackTrace();
            enableButtons(false);
        }
        // This reset runs after a normal finish and after the general catch. The early returns
        // above reset the cursor themselves.
        CursorHelper.setCursorNormal();
    }

    /**
     * Affects only the three button fields; the toolbar labels check achFilename themselves.
     */
    public void enableButtons(boolean flag) {
        rebalanceButton.setEnabled(flag);
        renumberButton.setEnabled(flag);
        saveButton.setEnabled(flag);
    }

    /**
     * Queues validation of the current document and a refresh of the error table on the event
     * thread. stopWatch may be null, which only turns off the timing traces.
     */
    public void updateErrorTableInvokeLater(StopWatch stopWatch) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // If no file has been chosen, the queued task does nothing.
                if (achFilename == null) {
                    // early return
                    return;
                }
                if (AchGui.DEVELOPMENT_ENVIRONMENT && stopWatch != null) {
                    // store the intermediate stopwatch message
                    log.trace(">>> StopWatch >>> before clearing ERRORS table: {}", stopWatch.getElapsedTime());
                }
                // The backing rows are emptied before validation, so rows from an earlier run
                // cannot mix with the new results.
                errorDataRows.clear();
                if (AchGui.DEVELOPMENT_ENVIRONMENT && stopWatch != null) {
                    // store the intermediate stopwatch message
                    log.trace(">>> StopWatch >>> before validating... {}", stopWatch.getElapsedTime());
                }
                // A new validation service is created for each run, and the run validates whatever
                // achDocument holds when the task executes.
                ACHDocumentValidationService validationService = new ACHDocumentValidationService();
                try {
                    // If validation throws, a dialog is shown, but the table is still refreshed
                    // from whatever rows the document holds.
                    validationService.validate(getAchDocument(), AchGui.DEVELOPMENT_ENVIRONMENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error(e.getMessage());
                    log.error("Exception: ", e);
                    DialogHelper.errorMessage(e.getMessage());
                }
                if (AchGui.DEVELOPMENT_ENVIRONMENT && stopWatch != null) {
                    // store the intermediate stopwatch message
                    log.trace(">>> StopWatch >>> after validating... {}", stopWatch.getElapsedTime());
                }
                // show the field validation errors (line number and message)
                errorLinesTable.updateView(getAchDocument().getFieldValidationErrorRows());
                if (AchGui.DEVELOPMENT_ENVIRONMENT && stopWatch != null) {
                    // store the intermediate stopwatch message
                    log.trace(">>> StopWatch >>> after updating ERRORS table: {}", stopWatch.getElapsedTime());
                }
            }
        });
    }

    /**
     * parseACHFile queues this after updateErrorTableInvokeLater, and invokeLater tasks run in the
     * order they were queued, so the tree is built after validation.
     */
    public void updateTreeInvokeLater(StopWatch stopWatch) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (AchGui.DEVELOPMENT_ENVIRONMENT && stopWatch != null) {
                    // store the intermediate stopwatch message
                    log.trace(">>> StopWatch >>> before building TREE: {}", stopWatch.getElapsedTime());
                }
                // The tree field is replaced on every load; listeners belong to the new instance.
                tree = buildTree(getAchDocument());
                tree.setBorder(new EmptyBorder(5, 10, 5, 5));
                // Added to the BorderLayout panel at CENTER by default, replacing nothing, since
                // parseACHFile emptied the panel.
                treePanel.add(tree);
                invalidateComponent(treeScrollPane);
                // On the valid-file path, the buttons are enabled only once the tree is in place.
                enableButtons(true);
                if (AchGui.DEVELOPMENT_ENVIRONMENT && stopWatch != null) {
                    // store the intermediate stopwatch message
                    log.trace(">>> StopWatch >>> after building TREE: {}", stopWatch.getElapsedTime());
                }
            }
        });
    }

    /**
     * Builds the hierarchy file > batch > entry > addenda. Batch nodes are labelled with the batch
     * number, entry nodes with the entry's line number.
     */
    public JTree buildTree(ACHDocument document) {
        // stopwatch for use with event logging
        StopWatch stopWatch_buildTree = new StopWatch();

        // The root's user object is a FileNode that carries the document, so the listeners can
        // reach the file header and file control from it.
        FileNode baseNode = new FileNode("ACH", document);
        DefaultMutableTreeNode department = new DefaultMutableTreeNode(baseNode);

        if (AchGui.DEVELOPMENT_ENVIRONMENT) {
            // store the intermediate stopwatch message
            log.trace(">>> StopWatch -- buildTree >>> {}", stopWatch_buildTree.getElapsedTime());
        }

        List<ACHBatch> batches = document.getBatches();
        for (ACHBatch batch : batches) {
            // Batch nodes are named by the batch number in their header. Two batches with the same
            // number therefore show the same label.
            BatchNode batchNode = new BatchNode("Batch#" + batch.getBatchHeader().getBatchNumber(), batch);
            DefaultMutableTreeNode batchNodeTreeNode = new DefaultMutableTreeNode(batchNode);

            List<ACHBatchDetail> trans = batch.getDetails();
            for (ACHBatchDetail batchDetail : trans) {
                // Each detail node keeps its owning batch, which the Remove and Append Addenda
                // actions use to update the batch control count.
                DetailNode detailNodeTreeNode = new DetailNode(batch, batchDetail, "Trans#" + batchDetail.getDetailRecord().getLineNumber());
                DefaultMutableTreeNode batchDetailNode = new DefaultMutableTreeNode(detailNodeTreeNode);

                List<AddendaRecord> addendaList = detailNodeTreeNode.getBatchDetail().getAddendaRecords();
                for (Iterator<AddendaRecord> addendaIter = addendaList.iterator(); addendaIter.hasNext(); ) {
                    AddendaRecord addendaRecord = addendaIter.next();

                    AddendaNode addendaNode = new AddendaNode("Addenda", addendaRecord);
                    batchDetailNode.add(new DefaultMutableTreeNode(addendaNode));
                    // Linking the addenda node to its entry lets the Delete action pass both the
                    // record and its owner to deleteAddenda.
                    addendaNode.setTrans(batchDetail);

                    if (addendaRecord instanceof GeneralAddendaRecord) {
                        log.trace("Looking for errors in GeneralAddendaRecord");
                        GeneralAddendaRecord record = (GeneralAddendaRecord) addendaRecord;
                    }
                    if (addendaRecord instanceof CORAddendaRecord) {
                        log.trace("Looking for errors in CORAddendaRecord");
                        CORAddendaRecord record = (CORAddendaRecord) addendaRecord;
                    }
                }
                batchNodeTreeNode.add(batchDetailNode);
            }
            department.add(batchNodeTreeNode);
        }

        if (AchGui.DEVELOPMENT_ENVIRONMENT) {
            // store the intermediate stopwatch message
            log.trace(">>> StopWatch -- buildTree >>> after creating TREE: {}", stopWatch_buildTree.getElapsedTime());
        }
        // JTree uses the root as given, and the nodes are displayed using their user objects'
        // toString.
        JTree tree = new JTree(department);

        // double-click does not expand or collapse nodes
        tree.setToggleClickCount(0);

        // Single selection is needed because every handler reads the one node from
        // getLastSelectedPathComponent.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // One mouse listener builds a right-click menu for each node type and opens edit dialogs
        // on a double-click. Menus are rebuilt on every click, so their items reflect the license
        // and batch state at that moment.
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    int x = e.getX();
                    int y = e.getY();
                    // The row nearest the click is selected first, so that
                    // getLastSelectedPathComponent() returns the node that was right-clicked
                    // rather than the earlier selection.
                    int row = tree.getClosestRowForLocation(e.getX(), e.getY());
                    tree.setSelectionRow(row);
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                    if (selectedNode == null) {
                        return;
                    }
                    Object obj = selectedNode.getUserObject();
                    if (obj == null) {
                        return;
                    }
                    if (obj instanceof BatchNode) {
                        log.trace("RIGHT mouse clicked on BATCH NODE");
                        // Enterprise items are added to the popup only on an ENTERPRISE license,
                        // so LITE users see only Batch Control.
                        BatchNode batchNode = (BatchNode) obj;
                        JPopupMenu popup = new JPopupMenu();
                        JMenuItem menuItem = new JMenuItem("Batch Control");
                        popup.add(menuItem);
                        ACHBatch batch = batchNode.getAchBatch();
                        // BALANCE Batch is offered only on an ENTERPRISE license, for a batch that
                        // is not balanced and has at least one entry.
                        if (LicenseService.getInstance().getType() == LicenseType.ENTERPRISE) {
                            if (!batch.isBalancedBatch() && batch.getDetails().size() > 0) {
                                JMenuItem menuItemAddBalanceRecord = new JMenuItem("BALANCE Batch");
                                popup.addSeparator();
                                popup.add(menuItemAddBalanceRecord);
                                menuItemAddBalanceRecord.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        log.trace("Clicked on menuItemAddBalanceRecord");
                                        // Tree actions that end in saveAndReloadACH are refused
                                        // while the document has unsaved changes. That call writes
                                        // the whole document, and this check keeps pending edits
                                        // from being written as a side effect.
                                        if (getAchDocument().isModified()) {
                                            DialogHelper.errorMessage("Save document before adding balance record");
                                        } else {
                                            try {
                                                // The balance entry is added and the totals are
                                                // recalculated in memory. A throw from either call
                                                // ends the action before saveAndReloadACH runs.
                                                achFacade.addBalanceTransaction(getAchDocument(), batch);
                                                updateAllCalculatedValues();
                                            } catch (Exception e1) {
                                                log.error(e1.getMessage());
                                                e1.printStackTrace();
                                                JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                                                        "Balancing batch FAILED",
                                                        "ERROR",
                                                        JOptionPane.ERROR_MESSAGE);
                                                return;
                                            }
                                            log.trace("Before saving menuItemBalanceBatch");
                                            saveAndReloadACH();
                                            log.trace("After saving menuItemBalanceBatch");
                                        }
                                    }
                                });
                            }
                        }
                        if (LicenseService.getInstance().getType() == LicenseType.ENTERPRISE) {
                            JMenuItem menuItemAppendADDENDA = new JMenuItem("Bulk Append ADDENDA");
                            popup.addSeparator();
                            popup.add(menuItemAppendADDENDA);
                            menuItemAppendADDENDA.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    log.trace("Clicked on menuItemAppendADDENDA");
                                    if (AchGui.achTreeFrame.getAchDocument().isModified()) {
                                        DialogHelper.errorMessage("Save document before bulk append Addenda");
                                    } else {
                                        try {
                                            // The batch is read again from the node when the item
                                            // is chosen, not when the menu was built.
                                            ACHBatch batch = batchNode.getAchBatch();
                                            List<ACHBatchDetail> transList = batch.getDetails();
                                            // Only entries with no addenda get one. Each added
                                            // record gets sequence 1, the entry's addenda
                                            // indicator is set to 1, and the batch control count
                                            // rises by one when present. Example: 5 entries, 2 of
                                            // which already have addenda, gives 3 new records and
                                            // a count 3 higher.
                                            for (ACHBatchDetail transaction : transList) {
                                                List<AddendaRecord> addendaList = transaction.getAddendaRecords();
                                                log.trace("addenda list item count: " + addendaList.size());
                                                if (addendaList.size() == 0) {
                                                    log.trace("addenda list is empty... Let us append an ADDENDA record");
                                                    GeneralAddendaRecord addendaRecord = new GeneralAddendaRecord();
                                                    addendaRecord.setAddendaSequenceNumber(1);
                                                    // The trace number is 15 digits, and what follows
                                                    // the first 8 is the entry sequence. Example:
                                                    // "123456780000042" gives "0000042", stored as 42.
                                                    String sequenceNumber = transaction.getDetailRecord().getTraceNumber().substring(8);
                                                    // Long.valueOf drops leading zeros from the sequence
                                                    // text. A non-numeric remainder throws and ends up
                                                    // in the catch below.
                                                    addendaRecord.setEntryDetailSequenceNumber(Long.valueOf(sequenceNumber));
                                                    // Only when the license organization matches the
                                                    // name below is the entry's identification number
                                                    // copied into the new addenda, cut to
                                                    // LengthChecker.A_INFORMATION.max() characters.
                                                    if (LicenseService.getInstance().organization.isPresent()) {
                                                        if ("Acme Remittance Ltd".equals(LicenseService.getInstance().organization.get())) {
                                                            // copy the transaction identification number into the new addenda
                                                            log.trace("Copying transaction identification for Acme Remittance Ltd");
                                                            Optional<String> comment = ACHDetailRecordFacade.getIdentificationNumber(Optional.ofNullable(transaction.getDetailRecord()));
                                                            if (comment.isPresent()) {
                                                                final String commentTrimmed = StringUtils.left(comment.get(), LengthChecker.A_INFORMATION.max());
                                                                addendaRecord.setPaymentRelatedInformation(commentTrimmed);
                                                            }
                                                        }
                                                    }
                                                    addendaList.add(addendaRecord);
                                                    short addendaFlag = (short) 1;
                                                    // The indicator is set to 1 because the entry now
                                                    // has one addenda record.
                                                    transaction.getDetailRecord().setAddendaRecordIndicator(addendaFlag);
                                                    // The count is raised only when a batch control
                                                    // exists and its count is not null. A null count
                                                    // stays null.
                                                    if (batch.getBatchControl() != null) {
                                                        if (batch.getBatchControl().getEntryAddendaCount() != null) {
                                                            batch.getBatchControl().setEntryAddendaCount(batch.getBatchControl().getEntryAddendaCount() + 1);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e1) {
                                            log.error(e1.getMessage());
                                            e1.printStackTrace();
                                            JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                                                    "Bulk append ADDENDA failed",
                                                    "ERROR",
                                                    JOptionPane.ERROR_MESSAGE);
                                            // Before the action the document had no unsaved
                                            // changes, so the file on disk matches its state
                                            // before the click, and parsing it again drops the
                                            // partial appends.
                                            parseACHFile();
                                            return;
                                        }
                                        log.trace("Before saving menuItemBulkAppendADDENDA");
                                        // This runs only when every append succeeded; after an
                                        // exception the saved file is reloaded instead.
                                        saveAndReloadACH();
                                        log.trace("After saving menuItemBulkAppendADDENDA");
                                    }
                                }
                            });
                        }
                        // The popup is shown before the Batch Control listener is attached. The
                        // listener only has to be in place before the user picks the item.
                        popup.show(tree, x, y);

                        menuItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                log.trace("Batch Control Menu Item Clicked");

                                BatchControl batchControl = batchNode.getAchBatch().getBatchControl();
                                if (batchControl != null) {
                                    BatchControlDialog dialog = new BatchControlDialog(batchControl);

                                    dialog.showDialog();
                                    BaseDialog.UserAction userAction = dialog.getUserAction();
                                    log.trace("User action: " + userAction.toString());
                                    // The user action is read right after showDialog returns. Only
                                    // SUBMIT writes the edited control back to its line.
                                    if (userAction == BaseDialog.UserAction.SUBMIT) {

                                        try {
                                            String batchControlAsString = achFacade.getBatchControlString(batchControl);
                                            log.debug("Batch Control as String=" + batchControlAsString);
                                            log.debug("Line number for Batch Control: " + batchControl.getLineNumber());
                                            // The edited control is serialized and written to its
                                            // own line, and updateRawLinesTableRow then refreshes
                                            // the raw table and the errors.
                                            updateRawLinesTableRow(batchControl.getLineNumber(), batchControlAsString);
                                        } catch (IOException ex) {
                                            // If serialization throws, only a log entry is made,
                                            // and the raw line keeps its old text.
                                            log.error(ex.getMessage());
                                            ex.printStackTrace();
                                        }

                                    }
                                } else {
                                    log.error("Batch Control is NULL");
                                }
                            }
                        });
                    } else if (obj instanceof FileNode) {
                        log.trace("RIGHT clicked on FILE NODE");
                        FileNode fileNode = (FileNode) obj;
                        JPopupMenu popup = new JPopupMenu();
                        JMenuItem menuItem = new JMenuItem("File Control");
                        popup.add(menuItem);
                        popup.show(tree, x, y);
                        menuItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                log.trace("File Control Menu Item Clicked");

                                // If the node or its document is missing, only an error is logged
                                // and no dialog opens.
                                if (fileNode != null && fileNode.getAchDocument() != null) {
                                    // The dialog edits this FileControl object in place; on SUBMIT
                                    // it is serialized back to its raw line.
                                    FileControl fileControl = fileNode.getAchDocument().getFileControl();
                                    FileControlDialog dialog = new FileControlDialog(fileControl);

                                    dialog.showDialog();
                                    BaseDialog.UserAction userAction = dialog.getUserAction();
                                    log.trace("User action: " + userAction.toString());
                                    if (userAction == BaseDialog.UserAction.SUBMIT) {

                                        try {
                                            String fileControlAsString = achFacade.getFileControlString(fileControl);
                                            log.debug("File Control as String=" + fileControlAsString);
                                            log.debug("Line number for File Control: " + fileControl.getLineNumber());
                                            updateRawLinesTableRow(fileControl.getLineNumber(), fileControlAsString);
                                        } catch (IOException ex) {
                                            log.error(ex.getMessage());
                                            ex.printStackTrace();
                                        }
                                    }
                                } else {
                                    log.error("File Control is NULL");
                                }
                            }
                        });
                    } else if (obj instanceof DetailNode) {
                        log.trace("On DETAIL NODE");
                        DetailNode dn = (DetailNode) obj;
                        JPopupMenu popup = new JPopupMenu();
                        // no REMOVE for the balancing offset record
                        // nor when it is the only transaction in the batch
                        if (!dn.getBatchDetail().isBalanacedOffsetRecord()) {
                            // Remove is added only when the batch holds more than one entry.
                            if (dn.getBatch() != null && dn.getBatch().getDetails() != null && dn.getBatch().getDetails().size() > 1) {
                                JMenuItem menuItemRemove = new JMenuItem("Remove");
                                popup.add(menuItemRemove);
                                menuItemRemove.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        log.debug("RIGHT clicked on REMOVE DETAIL NODE");
                                        if (AchGui.achTreeFrame.getAchDocument().isModified()) {
                                            DialogHelper.errorMessage("Save document before removing a node.");
                                        } else {
                                            // obj is the same user object as dn, captured when the
                                            // menu was built.
                                            DetailNode node = (DetailNode) obj;
                                            log.info("Removing DETAIL NODE: {}", node.getName());
                                            // The detail record is removed through the facade,
                                            // which gets the document, the entry and its batch.
                                            // The file is then written and parsed again.
                                            AchGui.achTreeFrame.getAchFacade().removeDetailRecord(getAchDocument(), node.getBatchDetail(), node.getBatch(), AchGui.achTreeFrame.getAchDocument());
                                            log.trace("Before saving menuItemRemove");
                                            saveAndReloadACH();
                                            log.trace("After saving menuItemAppendADDENDA");
                                        }
                                    }
                                });
                            }
                        }
                        // Append Addenda is added for every entry, including the balancing offset
                        // record and entries in single-entry batches.
                        JMenuItem menuItemAppendAddenda = new JMenuItem("Append Addenda");
                        popup.add(menuItemAppendAddenda);
                        popup.show(tree, x, y);
                        menuItemAppendAddenda.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                log.debug("RIGHT clicked on APPEND ADDENDA");
                                if (AchGui.achTreeFrame.getAchDocument().isModified()) {
                                    DialogHelper.errorMessage("Save document before appending an addenda.");
                                } else {
                                    try {
                                        DetailNode node = (DetailNode) obj;

                                        List<AddendaRecord> addendaList = node.getBatchDetail().getAddendaRecords();
                                        log.trace("addenda list item count: " + addendaList.size());
                                        GeneralAddendaRecord addendaRecord = new GeneralAddendaRecord();
                                        // The new sequence number follows the entry's own
                                        // addenda: an entry with none gets sequence 1.
                                        addendaRecord.setAddendaSequenceNumber(addendaList.size() + 1);
                                        // The entry sequence comes from the trace number after its
                                        // first 8 characters, the same way as in Bulk Append.
                                        String sequenceNumber = node.getBatchDetail().getDetailRecord().getTraceNumber().substring(8);
                                        addendaRecord.setEntryDetailSequenceNumber(Long.valueOf(sequenceNumber));
                                        addendaRecord.setPaymentRelatedInformation("Example addenda");
                                        // This uses the entry's own add method, which the Bulk
                                        // Append path does not.
                                        node.getBatchDetail().addAddendaRecord(addendaRecord);
                                        short addendaFlag = (short) 1;
                                        node.getBatchDetail().getDetailRecord().setAddendaRecordIndicator(addendaFlag);
                                        if (node.getBatch().getBatchControl() != null) {
                                            if (node.getBatch().getBatchControl().getEntryAddendaCount() != null) {
                                                node.getBatch().getBatchControl().setEntryAddendaCount(node.getBatch().getBatchControl().getEntryAddendaCount() + 1);
                                            }
                                        }
                                    } catch (Exception e1) {
                                        log.error(e1.getMessage());
                                        e1.printStackTrace();
                                        JOptionPane.showMessageDialog(AchGui.achTreeFrame,
                                                "Append ADDENDA failed",
                                                "ERROR",
                                                JOptionPane.ERROR_MESSAGE);
                                    }
                                    log.trace("Before saving menuItemAppendADDENDA");
                                    saveAndReloadACH();
                                    log.trace("After saving menuItemAppendADDENDA");
                                }
                            }
                        });
                    } else if (obj instanceof AddendaNode) {
                        log.trace("On ADDENDA NODE");
                        AddendaNode an = (AddendaNode) obj;
                        JPopupMenu popup = new JPopupMenu();
                        JMenuItem menuItemDelete = new JMenuItem("Delete");
                        popup.add(menuItemDelete);
                        popup.show(tree, x, y);
                        menuItemDelete.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                log.debug("RIGHT clicked on DELETE ADDENDA NODE");
                                if (AchGui.achTreeFrame.getAchDocument().isModified()) {
                                    DialogHelper.errorMessage("Save document before deleting an addenda");
                                } else {
                                    log.info("Removing ADDENDA NODE: {}", an.getName());
                                    // The facade removes the addenda from its entry, and the file
                                    // is then written and parsed again, so the tree and tables
                                    // come back from disk.
                                    AchGui.achTreeFrame.getAchFacade().deleteAddenda(getAchDocument(), an.getAddendaRecord(), an.getTrans(), AchGui.achTreeFrame.getAchDocument());
                                    saveAndReloadACH();
                                }
                            }
                        });
                    }
                }
                // A double-click opens the edit dialog for the selected node. On SUBMIT the record
                // is serialized again and written to its raw line by line number.
                if (e.getClickCount() == 2) {
                    log.trace("** double clicked **");
                    // A double-click reuses the selection made by the first click of the pair, so
                    // the node under the cursor is the one edited.
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                    if (selectedNode == null) {
                        return;
                    }
                    Object obj = selectedNode.getUserObject();
                    if (obj == null) {
                        return;
                    }
                    if (obj instanceof DetailNode) {
                        DetailNode dn = (DetailNode) obj;
                        if (dn != null) {
                            BatchHeader bh = dn.getBatch().getBatchHeader();
                            // The SEC code is read from the parsed batch header object, not from
                            // the raw line as the raw-line path does.
                            String sec = bh.getStandardEntryClassCode();
                            SecCodesEnum secCodeEnum = SecCodesEnum.UNKNOWN;
                            if (StringUtils.isNotBlank(sec)) {
                                secCodeEnum = SecCodesEnum.fromName(sec);
                            }
                            TransactionDialog dialog;
                            // create dialog based on SEC code
                            if (secCodeEnum == SecCodesEnum.CTX) {
                                dialog = new TransactionCTXDialog(dn.getBatchDetail());
                            } else {
                                dialog = new TransactionGenericDialog(dn.getBatchDetail());
                            }
                            dialog.showDialog();
                            BaseDialog.UserAction userAction = dialog.getUserAction();
                            log.trace("User action: " + userAction.toString());
                            if (userAction == BaseDialog.UserAction.SUBMIT) {
                                // The details pane is refreshed from the edited entry before its
                                // raw line is rewritten.
                                NodeDetailsUpdater.writeNodeDetail(detailsArea, dn.getBatchDetail());
                                try {
                                    EntryDetail transaction = dn.getBatchDetail().getDetailRecord();
                                    String transactionAsString = achFacade.getTransactionString(transaction);
                                    log.debug("transaction as String=" + transactionAsString);
                                    log.debug("Line number for transaction: " + transaction.getLineNumber());
                                    updateRawLinesTableRow(transaction.getLineNumber(), transactionAsString);
                                } catch (IOException ex) {
                                    log.error(ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (obj instanceof BatchNode) {
                        BatchNode bn = (BatchNode) obj;
                        BatchHeader bh = bn.getAchBatch().getBatchHeader();
                        // Only a GeneralBatchHeader has an edit dialog; double-clicking other
                        // header types does nothing.
                        if (bh instanceof GeneralBatchHeader) {
                            BatchHeaderDialog dialog = new BatchHeaderDialog(bn.getAchBatch());
                            dialog.showDialog();
                            BaseDialog.UserAction userAction = dialog.getUserAction();
                            log.trace("User action: " + userAction.toString());
                            if (userAction == BaseDialog.UserAction.SUBMIT) {

                                NodeDetailsUpdater.writeBatchHeader(detailsArea, bn.getAchBatch());
                                try {
                                    BatchHeader batchHeader = bn.getAchBatch().getBatchHeader();
                                    String batchHeaderAsString = achFacade.getBatchHeaderString(batchHeader);
                                    log.debug("File Header as String=" + batchHeaderAsString);
                                    log.debug("Line number for File Header: " + batchHeader.getLineNumber());
                                    updateRawLinesTableRow(batchHeader.getLineNumber(), batchHeaderAsString);
                                } catch (IOException ex) {
                                    log.error(ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (obj instanceof AddendaNode) {
                        AddendaNode addenda = (AddendaNode) obj;
                        AddendaRecord record = addenda.getAddendaRecord();
                        if (record == null) {
                            log.error("addenda record object is NULL.");
                            return;
                        }
                        // General and COR addenda have edit dialogs. Any other addenda type, such
                        // as a return addenda, only logs a warning on a double-click.
                        if (record instanceof GeneralAddendaRecord) {
                            log.trace("addenda object of type --> GeneralAddendaRecord");
                            GeneralAddendaRecord addendaRecord = (GeneralAddendaRecord) record;
                            GeneralAddendaDialog dialog = new GeneralAddendaDialog(addendaRecord);

                            dialog.showDialog();
                            BaseDialog.UserAction userAction = dialog.getUserAction();
                            log.trace("User action: " + userAction.toString());
                            if (userAction == BaseDialog.UserAction.SUBMIT) {

                                try {
                                    String addendaAsString = achFacade.getAddendaString(addendaRecord);
                                    log.debug("generalAddendaRecord as String=" + addendaAsString);
                                    log.debug("Line number for generalAddendaRecord: " + addendaRecord.getLineNumber());
                                    updateRawLinesTableRow(addendaRecord.getLineNumber(), addendaAsString);
                                } catch (IOException ex) {
                                    log.error(ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            if (record instanceof CORAddendaRecord) {
                                log.trace("addenda object of type --> CORAddendaRecord");
                                CORAddendaRecord addendaRecord = (CORAddendaRecord) record;
                                CORAddendaDialog dialog = new CORAddendaDialog(addendaRecord);

                                dialog.showDialog();
                                BaseDialog.UserAction userAction = dialog.getUserAction();
                                log.trace("User action: " + userAction.toString());
                                if (userAction == BaseDialog.UserAction.SUBMIT) {

                                    try {
                                        String addendaAsString = achFacade.getAddendaString(addendaRecord);
                                        log.debug("generalAddendaRecord as String=" + addendaAsString);
                                        log.debug("Line number for generalAddendaRecord: " + addendaRecord.getLineNumber());
                                        updateRawLinesTableRow(addendaRecord.getLineNumber(), addendaAsString);
                                    } catch (IOException ex) {
                                        log.error(ex.getMessage());
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                log.warn("addenda object type not matched: " + record.getClass().getName());
                            }
                        }
                    } else if (obj instanceof FileNode) {
                        FileNode node = (FileNode) obj;
                        FileHeader header = node.getAchDocument().getFileHeader();
                        // The dialog edits the document's FileHeader object. On SUBMIT its
                        // serialized form replaces the header's line.
                        FileHeaderDialog dialog = new FileHeaderDialog(header);

                        dialog.showDialog();
                        BaseDialog.UserAction userAction = dialog.getUserAction();
                        log.trace("User action: " + userAction.toString());
                        if (userAction == BaseDialog.UserAction.SUBMIT) {
                            // document is the one this tree was built from, captured by the
                            // listener.
                            NodeDetailsUpdater.writeFileNodeDetails(detailsArea, document);
                            try {
                                String fileHeaderAsString = achFacade.getFileHeaderString(header);
                                log.debug("File Header as String=" + fileHeaderAsString);
                                log.debug("Line number for File Header: " + header.getLineNumber());
                                updateRawLinesTableRow(header.getLineNumber(), fileHeaderAsString);
                            } catch (IOException ex) {
                                log.error(ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // This listener runs on every selection change, including the one made by a right-click,
        // so right-clicking also refreshes the details and the raw-table selection.
        tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                log.trace("addTreeSelectionListener --> valueChanged");

                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

                if (selectedNode == null) {
                    return;
                }
                if (selectedNode.getUserObject() == null) {
                    return;
                }
                log.debug("Selected node: " + selectedNode.getUserObject().toString());

                // The details area is blanked first, so a node type that writes nothing leaves it
                // empty.
                detailsArea.setText("");
                Object obj = selectedNode.getUserObject();

                // A selected BaseNode resets the Insights tab to its no-batch view.
                if (obj instanceof BaseNode) {
                    log.trace("Base Node -- selected");
                    log.trace("clicked a non-batch header node");
                    if (FeatureFlags.INSIGHTS) {
                        barChartPane.noBatch();
                        JScrollPane barChartScrollPane = new JScrollPane(barChartPane.getBarChartArea());
                        // The Insights tab index depends on whether the Log Messages tab is
                        // present, so it is looked up by title.
                        tabbedPane.setComponentAt(tabbedPane.indexOfTab("Insights"), barChartScrollPane);
                    }
                }
                if (obj instanceof FileNode) {
                    FileNode fn = (FileNode) obj;
                    ACHDocument document = fn.getAchDocument();
                    // setActiveLine selects the file header's row in the raw-lines table.
                    setActiveLine(document.getFileHeader().getLineNumber());
                    NodeDetailsUpdater.writeFileNodeDetails(detailsArea, document);
                    log.trace("clicked a non-batch header node");
                    if (FeatureFlags.INSIGHTS) {
                        barChartPane.noBatch();
                        JScrollPane barChartScrollPane = new JScrollPane(barChartPane.getBarChartArea());
                        tabbedPane.setComponentAt(tabbedPane.indexOfTab("Insights"), barChartScrollPane);
                    }
                }
                if (obj instanceof BatchNode) {
                    log.trace("clicked a batch header node");
                    final BatchNode bn = (BatchNode) obj;
                    BatchHeader bh = bn.getAchBatch().getBatchHeader();
                    setActiveLine(bh.getLineNumber());
                    // Details are written only for a GeneralBatchHeader. Other header types leave
                    // the area blank, though their raw row is still selected.
                    if (bh instanceof GeneralBatchHeader) {
                        NodeDetailsUpdater.writeBatchHeader(detailsArea, bn.getAchBatch());
                    }
                    if (FeatureFlags.INSIGHTS) {
                        // The chart is filled in a later event-thread task, so the selection
                        // change is handled without waiting for the chart.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The chart is drawn only for batches with at most 400 entries;
                                // larger batches show the limit message instead.
                                if (bn.getAchBatch().getDetails().size() <= 400) {
                                    barChartPane.fillData(bn.getAchBatch());
                                    JScrollPane barChartScrollPane = new JScrollPane(barChartPane.getBarChartArea());
                                    tabbedPane.setComponentAt(tabbedPane.indexOfTab("Insights"), barChartScrollPane);
                                } else {
                                    barChartPane.limitBatch();
                                    JScrollPane barChartScrollPane = new JScrollPane(barChartPane.getBarChartArea());
                                    tabbedPane.setComponentAt(tabbedPane.indexOfTab("Insights"), barChartScrollPane);
                                }
                            }
                        });
                    }
                }
                if (obj instanceof DetailNode) {
                    DetailNode dn = (DetailNode) obj;
                    setActiveLine(dn.getBatchDetail().getDetailRecord().getLineNumber());
                    log.trace("------ Trans details ------ ");
                    log.trace("Trans RECORD: " + dn.getBatchDetail().getDetailRecord().getRecord());
                    log.trace("Trans Code: " + dn.getBatchDetail().getDetailRecord().getTransactionCode().intValue());
                    log.trace("Trans DFI: " + dn.getBatchDetail().getDetailRecord().getReceivingDfiIdentification());
                    log.trace("Trans Trace # " + dn.getBatchDetail().getDetailRecord().getTraceNumber());
                    // This assumes the entry amount is a BigDecimal. toPlainString prints it
                    // without exponent notation.
                    log.trace("Trans Amount: " + dn.getBatchDetail().getDetailRecord().getAmount().toPlainString());
                    log.trace("--------------------------- ");
                    NodeDetailsUpdater.writeNodeDetail(detailsArea, dn.getBatchDetail());
                    log.trace("clicked a non-batch header node");
                    if (FeatureFlags.INSIGHTS) {
                        barChartPane.noBatch();
                        JScrollPane barChartScrollPane = new JScrollPane(barChartPane.getBarChartArea());
                        tabbedPane.setComponentAt(tabbedPane.indexOfTab("Insights"), barChartScrollPane);
                    }
                }
                if (obj instanceof AddendaNode) {
                    AddendaNode an = (AddendaNode) obj;
                    AddendaRecord addendaRecord = an.getAddendaRecord();
                    setActiveLine(addendaRecord.getLineNumber());

                    log.trace("------ Addenda " + an.getName() + "-------");
                    log.trace("Addenda RECORD: " + addendaRecord.getRecord());
                    log.trace("Addenda line number: " + addendaRecord.getLineNumber());
                    log.trace("Addenda type code: " + addendaRecord.getAddendaTypeCode());
                    log.trace("Addenda record type code: " + addendaRecord.getRecordTypeCode());
                    log.trace("--------------------------- ");
                    // Details are written for general, correction and return addenda. Other
                    // addenda types log a warning and leave the area blank.
                    if (addendaRecord instanceof GeneralAddendaRecord) {
                        GeneralAddendaRecord r = (GeneralAddendaRecord) addendaRecord;
                        NodeDetailsUpdater.writeAddendaDetail(detailsArea, r);
                    } else if (addendaRecord instanceof CORAddendaRecord) {
                        CORAddendaRecord r = (CORAddendaRecord) addendaRecord;
                        NodeDetailsUpdater.writeAddendaDetail(detailsArea, r);
                    } else if (addendaRecord instanceof ReturnAddendaRecord) {
                        ReturnAddendaRecord r = (ReturnAddendaRecord) addendaRecord;
                        NodeDetailsUpdater.writeAddendaDetail(detailsArea, r);
                    } else {
                        log.warn("Addenda type " + addendaRecord.getClass().getName() + " not supported yet");
                    }
                    log.trace("clicked a non-batch header node");
                    if (FeatureFlags.INSIGHTS) {
                        barChartPane.noBatch();
                        JScrollPane barChartScrollPane = new JScrollPane(barChartPane.getBarChartArea());
                        tabbedPane.setComponentAt(tabbedPane.indexOfTab("Insights"), barChartScrollPane);
                    }
                }
            }
        });
        // The renderer keeps the default text and selection colours and removes only the icons.
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            private static final long serialVersionUID = 10L;

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                          boolean selected, boolean expanded, boolean isLeaf, int row,
                                                          boolean focused) {
                Component c = super.getTreeCellRendererComponent(tree, value, selected,
                        expanded, isLeaf, row, focused);
                // Drops the default folder and leaf icons on every node.
                setIcon(null);
                return c;
            }
        });
        // The hand cursor is shown over the whole tree.
        tree.setCursor(new Cursor(Cursor.HAND_CURSOR));
        return tree;
    }

    /**
     * Replaces one line of the document by its 1-based number. Both refreshes are queued on the
     * event thread and run in order: first the raw table, then revalidation and the error table.
     */
    public void updateRawLinesTableRow(int lineNumber, String rawLineString) {
        // first update the document
        achFacade.updateLine(getAchDocument(), lineNumber, rawLineString);
        // next update the raw lines table
        loadACHDataToRawLineTableInvokeLater();
        // finally update the error table... the error will have gone away or will have changed to something else
        updateErrorTableInvokeLater(null);
    }

    private void showError(String errors) {
        try {
            // The pane is emptied first, so the insert at the document's end amounts to replacing
            // the whole text.
            error_message.setText("");
            // Replaces the pane's text with the errors, styled with Appender.ERROR_ATT.
            error_message.getDocument().insertString(error_message.getDocument().getLength(), errors, Appender.ERROR_ATT);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    private void cleanError() {
        // This clears the line-error pane under the raw table. It is used on reload, on an
        // error-free click, and after a raw dialog opens.
        error_message.setText("");
    }

    private void cleanDetailsArea() {
        // The placeholder text is shown until a tree node is selected.
        detailsArea.setText("Select tree node...");
    }

    public void setActiveLine(int lineNumber) {
        if (linesTable != null) {
            // Converts the 1-based line number to a 0-based table row and selects column 1 (Type).
            linesTable.changeSelection(lineNumber - 1, 1,
                    false, false);
        }
    }

    /**
     * Revalidates and repaints the given component.
     *
     * @param component the component to refresh
     */
    private void invalidateComponent(JComponent component) {
        // revalidate queues a new layout and repaint schedules a redraw. Both are needed after
        // panel contents change.
        component.revalidate();
        component.repaint();
    }

    /**
     * Defers the rebuild to the event thread, so callers may run it from any thread and it runs
     * after tasks queued before it.
     */
    public void loadACHDataToRawLineTableInvokeLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                loadACHDataToRawLineTable();
            }
        });
    }

    /**
     * Rebuilds every raw-table row from the document lines, marking lines that have errors. Any
     * failure is logged, and the table keeps whatever rows were added before it.
     */
    public void loadACHDataToRawLineTable() {
        try {
            if (rawLinesTableModel != null) {
                // The data vector is cleared directly, and the table is notified once at the end
                // through fireTableDataChanged.
                rawLinesTableModel.getDataVector().removeAllElements();
            }
            Vector<String> lines = getAchDocument().getLines();
            Integer countInteger = 1;
            String type;

            for (String line : lines) {
                // Lines are stripped before the type check and before display, so leading
                // whitespace does not hide the record type.
                line = StringUtils.strip(line);
                // A line whose first character matches none of the tests, including an empty line,
                // is labelled Unknown.
                type = "Unknown";
                if (StringUtils.startsWith(line, "1")) {
                    type = "File Header";
                } else if (StringUtils.startsWith(line, "5")) {
                    type = "+ Batch Header";
                } else if (StringUtils.startsWith(line, "6")) {
                    type = "== Transaction";
                } else if (StringUtils.startsWith(line, "7")) {
                    type = "--- Addenda";
                } else if (StringUtils.startsWith(line, "8")) {
                    type = "- Batch Control";
                } else if (StringUtils.startsWith(line, "99")) {
                    type = "Padding";
                } else if (StringUtils.startsWith(line, "9")) {
                    type = "File Control";
                }

                if (rawLinesTableModel != null) {
                    // countInteger is the 1-based line number, matching the numbering used by
                    // lineHasErrors.
                    rawLinesTableModel.addRow(new Object[]{countInteger.toString(), type, line, (Boolean) getAchDocument().lineHasErrors(countInteger)});
                }

                // Lines with errors are also written to the debug log, one line each.
                if (getAchDocument().lineHasErrors(countInteger)) {
                    log.debug("Line " + countInteger + " has errors!");
                }
                countInteger++;
            }

            if (rawLinesTableModel != null) {
                rawLinesTableModel.fireTableDataChanged();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for a blank name. Otherwise it returns true once parseACHFile returns;
     * that method logs its own load failures instead of throwing them.
     */
    public boolean openACH(final String filenameToOpen) {
        if (StringUtils.isBlank(filenameToOpen)) {
            log.error("blank filename passed to openACH");
            return false;
        }
        achFilename = filenameToOpen;
        try {
            parseACHFile();
            // The Log Messages pane is cleared after the load, so it starts empty for the new
            // file.
            getMessagesArea().setText("");
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Exception: ", e);
            return false;
        }
    }

    /**
     * Returns false when no file name is set, or when the write throws, in which case a dialog is
     * shown. Only a successful write is audited.
     */
    public boolean saveACH() {
        if (achFilename == null) {
            log.warn("saveACH -- empty file name");
            return false;
        }
        try {
            // The document is written to the same path it was opened from, since achFilename is
            // the only path used.
            achFacade.write(getAchDocument(), achFilename);
        } catch (Exception e) {
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(AchGui.achTreeFrame, e.getMessage(), "Document save failed", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        log.info("ACH saved successfuly");
        AuditService.auditChange("<<< File saved: " + achFilename);
        return true;
    }

    /**
     * Writes the current document and then parses it again from disk. Returns false when no file
     * name is set, when the write fails, or when anything else throws.
     */
    public boolean saveAndReloadACH() {
        try {
            if (achFilename == null) {
                return false;
            }
            try {
                // The write goes to achFilename, so the following parse reads back exactly what
                // was just written.
                achFacade.write(getAchDocument(), achFilename);
            } catch (Exception e) {
                log.error(e.getMessage());
                e.printStackTrace();
                JOptionPane.showMessageDialog(AchGui.achTreeFrame, e.getMessage(), "Document save failed", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The expansion state is read from the current tree before parseACHFile replaces it.
            String state_str = TreeState.getExpansionState(tree);

            // parseACHFile replaces achDocument only when the read and the LITE limit checks pass.
            // Otherwise the document that was just written stays loaded.
            parseACHFile();
            // parseACHFile builds the new tree later on the EDT; restore onto it after that.
            SwingUtilities.invokeLater(() -> TreeState.setExpansionState(tree, state_str));
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            return false;
        }

    }

    public JTextPane getMessagesArea() {
        return messagesArea;
    }

    private String getErrorDataRowsAsString() {
        StringBuffer sb = new StringBuffer("");

        // The text is built from the document's current field validation rows, each with the line
        // number first and the message second.
        if (!getAchDocument().getFieldValidationErrorRows().isEmpty()) {
            // Each non-empty row becomes the line number, a comma, and the message in double
            // quotes, for example 14,"Amount invalid". A blank message leaves just the number and
            // the comma.
            for (Vector<String> errorDataRow : getAchDocument().getFieldValidationErrorRows()) {
                if (!errorDataRow.isEmpty()) {
                    // A non-empty row must hold at least two entries, because get(1) is read for
                    // the message.
                    sb.append(errorDataRow.get(0) + ",");
                    if (StringUtils.isNotBlank(errorDataRow.get(1))) {
                        // put in quotes due to comma in line
                        sb.append("\"" + errorDataRow.get(1) + "\"");
                    }
                    sb.append(System.lineSeparator());
                }
            }
        }
        return sb.toString();
    }

    public void setStatusMessage(String message) {
        statusBar.setText(message);
        // paint right away so the message shows before long-running work
        statusBar.paintImmediately(statusBar.getVisibleRect());
    }

    /**
     * Reloads the icons of the eight feature labels. The first IOException stops the method and
     * leaves the remaining labels unchanged. The reinitiate, reclaim and fixed labels keep their
     * icons.
     */
    public void updateTopNavButtons() throws IOException {
        importLabel.setIcon(ButtonsWithIcons.getImportImageIcon());
        rebalanceLabel.setIcon(ButtonsWithIcons.getRebalanceImageIcon());
        renumberLabel.setIcon(ButtonsWithIcons.getRenumberImageIcon());
        returnLabel.setIcon(ButtonsWithIcons.getReturnImageIcon());
        reversalLabel.setIcon(ButtonsWithIcons.getReversalImageIcon());
        correctionLabel.setIcon(ButtonsWithIcons.getCorrectionImageIcon());

        csvFileLabel.setIcon(ButtonsWithIcons.getCsvFileImageIcon());
        abaUpdateLabel.setIcon(ButtonsWithIcons.getAbaFileImageIcon());
    }

    public ACHDocument getAchDocument() {
        return achDocument;
    }

    /**
     * This replaces the reference only and refreshes no view. parseACHFile clears and refreshes
     * the views itself after calling it.
     */
    public void setAchDocument(ACHDocument achDocument) {
        this.achDocument = achDocument;
    }
}
