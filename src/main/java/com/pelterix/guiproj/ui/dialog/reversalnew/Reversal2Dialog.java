/*
 * Shows the main frame's document as a file, batch and transaction tree, lets the user tick
 * transactions and pick a reason code for each, then builds a reversal document from them and
 * writes it to a chosen file. Selecting a transaction in the tree sets currentTreeNode and loads
 * its flag and code index into the checkbox and dropdown. The listeners on those controls write
 * edits back to that node. Ticked nodes are gathered in selectedTreeNodes, which also decides
 * whether OK is enabled. OK turns that set into ReversalTransaction objects, passes them with the
 * document to ReversalGenerator, and saves the result through the facade.
 */
package com.pelterix.guiproj.ui.dialog.reversalnew;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.reversal.ReversalGenerator;
import com.pelterix.guiproj.delegate.reversal.ReversalReasonCodes;
import com.pelterix.guiproj.delegate.reversal.model.ReversalTransaction;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeBaseNode;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeBatchNode;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeFileNode;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeTransactionNode;
import com.pelterix.guiproj.util.UserSettings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Reversal2Dialog extends JDialog {

  private static final Logger log = LoggerFactory.getLogger(Reversal2Dialog.class);
  private static final long serialVersionUID = -917863072633888217L;

  private AchFacade achFacade;
  private JCheckBox reversalCheckbox;
  private JComboBox reversalCodeDropbox;
  private JLabel reversalCodeDropboxLabel;

  private JButton okButton = new JButton("OK");

  /**
   * Transaction node last selected in the tree, and null until the first such selection. It is not
   * reset when a batch is selected or the selection is cleared; the edit controls are only
   * disabled then.
   */
  private ReversalTreeBaseNode currentTreeNode = null;

  /**
   * Nodes whose checkbox is ticked. OK is enabled when a node is added, and disabled when removals
   * leave the set empty.
   */
  private Set<ReversalTreeBaseNode> selectedTreeNodes = new HashSet<>();

  /**
   * Both the owner frame and the document come from the static AchGui.achTreeFrame, so that frame
   * and its document must exist before this dialog is built.
   */
  public Reversal2Dialog(AchFacade facade) {

    super(AchGui.achTreeFrame);

    this.achFacade  = facade;
    initView(AchGui.achTreeFrame.getAchDocument());
  }

  private void initView(ACHDocument document) {

    setModal(true);
    setTitle("Reversal");

    this.getContentPane().setLayout(new BorderLayout());

    this.setMinimumSize(new Dimension(700, 450));

    this.setResizable(true);

    // UPPER TREE PANEL
    JPanel treePanel = new JPanel();
    treePanel.setBorder(BorderFactory.createCompoundBorder(
        new EmptyBorder(20, 20,20,20),
        BorderFactory.createTitledBorder("Select transaction(s) to reverse")));

    treePanel.setLayout(new BorderLayout());

    // The tree is built once from the document here, so later changes to the document are not
    // reflected in it.
    JTree tree = new JTree(getACHTreeModel(document));

    tree.setOpaque(false);
    // Single selection means every edit applies to exactly one node, the one held in
    // currentTreeNode.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setCellRenderer(new ReversalTreeCellRenderer());

    JScrollPane scrollingTreePanel = new JScrollPane(tree);
    scrollingTreePanel.setLayout(new ScrollPaneLayout());
    scrollingTreePanel.setBorder(new EmptyBorder(5, 20,5, 5));

    treePanel.add(scrollingTreePanel);

    this.getContentPane().add(treePanel, BorderLayout.CENTER);

    tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

      @Override
      public void valueChanged(TreeSelectionEvent e) {
        log.debug("addTreeSelectionListener --> valueChanged");
        // getLastSelectedPathComponent returns null when the selection is cleared. The cast holds
        // because getACHTreeModel builds every node as a DefaultMutableTreeNode.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        // selection was cleared
        if (selectedNode == null) {
          enableEditPanelControls(false);
          return;
        }
        log.debug("Selected node: " + selectedNode.getUserObject().toString());
        Object obj = selectedNode.getUserObject();
        // Only transaction leaves are editable; the file root and batch nodes disable the
        // controls.
        if (obj instanceof ReversalTreeTransactionNode) {
          // currentTreeNode is assigned before the controls are updated. The next two calls can
          // fire the checkbox and dropdown listeners, and those listeners must write this node's
          // own values back to this node, not to the previously selected one.
          currentTreeNode = (ReversalTreeBaseNode) obj;
          log.debug("TreeNode name: " + currentTreeNode.getName());
          reversalCheckbox.setSelected(currentTreeNode.isReversalChecked());
          // The stored index must lie within -1 to list size minus one, otherwise setSelectedIndex
          // throws IllegalArgumentException.
          reversalCodeDropbox.setSelectedIndex(currentTreeNode.getReversalCodeIndex());

          enableEditPanelControls(true);

        } else {
          enableEditPanelControls(false);
        }
      }
    });

    // BOTTOM PANEL
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BorderLayout());
    this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    // EDIT SUB-PANEL
    JPanel editPanel = new JPanel();
    bottomPanel.add(editPanel, BorderLayout.NORTH);

    // The layout has 16 columns and 7 rows in dialog units. The xywh constraints below count
    // columns and rows from 1 in these lists, so the checkbox's xywh(2, 1, 5, 1) spans columns 2
    // to 6 of the first row.
    String columns = "20dlu, 2dlu, left:pref, 70dlu, pref, 10dlu, right:pref, 45dlu, 20dlu, 20dlu, 20dlu, 20dlu, 20dlu, 20dlu, 30dlu, 20dlu" ;
    String rows = "15dlu, p, 18dlu, p, 10dlu, p, 15dlu" ;
    FormLayout layout = new FormLayout(columns, rows) ;
    editPanel.setLayout(layout);

    CellConstraints cc = new CellConstraints();

    reversalCheckbox = new JCheckBox("Reverse");
    editPanel.add(reversalCheckbox, cc.xywh(2, 1, 5, 1)) ;

    reversalCheckbox.addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
          log.debug("Football Checkbox: "
              + ((e.getStateChange()==ItemEvent.SELECTED) ? "checked" : "unchecked"));
          // This guard covers a state change that arrives before any transaction has been
          // selected.
          if (currentTreeNode == null) {
            log.error("currentTreeNode is NULL. Ensure currentTreeNode is initialized properly.");
            return;
          }

          if (e.getStateChange() == ItemEvent.SELECTED) {
            currentTreeNode.setReversalChecked(true);

            // Selecting an already ticked node in the tree re-fires this branch through
            // setSelected. In that case add returns false and the warning is expected.
            if (!selectedTreeNodes.add(currentTreeNode)) {
              log.warn("REVERSAL -- adding selected node to set failed.");
            }
            okButton.setEnabled(true);
          }
          else {
            if (!selectedTreeNodes.remove(currentTreeNode)) {
              log.warn("REVERSAL -- removing selected node from set failed.");
            }
            currentTreeNode.setReversalChecked(false);
            // Unticking the last node leaves the set empty, so OK is disabled. For example, tick
            // two nodes, then untick one: OK stays enabled until the second is unticked as well.
            if (selectedTreeNodes.size() == 0) {
              okButton.setEnabled(false);
            }
          }

          // Redraws the tree cells so they reflect the node's changed flag.
          tree.repaint();

       }
    });

    reversalCodeDropboxLabel = new JLabel("Reversal Code");
    editPanel.add(reversalCodeDropboxLabel, cc.xywh(3, 3, 2, 1)) ;

    reversalCodeDropbox = getReversalReasonDropdown();
    editPanel.add(reversalCodeDropbox, cc.xywh(7, 3, 10, 1)) ;
    reversalCodeDropbox.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        log.trace("Dropdown selection index: " + reversalCodeDropbox.getSelectedIndex());
        log.trace("Dropdown selection changed: " + reversalCodeDropbox.getSelectedItem());
        // There is no null check here. This relies on the dropdown staying disabled until a
        // transaction selection has set currentTreeNode.
        currentTreeNode.setReversalCodeIndex(reversalCodeDropbox.getSelectedIndex());
        // Both the index and the text are stored: the index restores the dropdown on reselection,
        // and the text is the visible reason.
        currentTreeNode.setReversalReasonString((String)reversalCodeDropbox.getSelectedItem());

        log.trace("reversalCodeDropbox.addActionListener -- DONE.");
      }
    });

    // Nothing is selected at startup, so the edit controls start disabled.
    enableEditPanelControls(false);

    // BOTTOM BUTTONS PANEL
    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
    bottomPanel.add(buttonPane, BorderLayout.SOUTH);

    // OK button
    okButton.setEnabled(false);
    okButton.setActionCommand("OK");
    buttonPane.add(okButton);
    // Enter triggers OK, but only while OK is enabled.
    getRootPane().setDefaultButton(okButton);

    okButton.addActionListener(event -> {
      log.trace("Reversal OK Pressed...");

      log.trace("Reversal selected nodes count: " + selectedTreeNodes.size());

      Set<ReversalTransaction> reversalTransactions = new HashSet<>();

      selectedTreeNodes.forEach(node -> {
            // The cast holds because nodes enter the set only through the checkbox, which is
            // enabled only when a transaction node is selected.
            ReversalTreeTransactionNode transactionNode = (ReversalTreeTransactionNode)node;
            reversalTransactions.add(new ReversalTransaction(transactionNode.getBatch(),
                transactionNode.getBatchDetail(), transactionNode.getReversalCode(), Optional.empty()));
          }
      );

      try {
        ReversalGenerator reversalGenerator =
            new ReversalGenerator(achFacade, ReversalGenerator.ReversalOrCorrection.REVERSAL);

        ACHDocument reverseDoc = reversalGenerator.generateReverseDocument(document, reversalTransactions);

        // The chooser starts in the folder saved under the "selected-folder" setting, falling back
        // to the user's home directory. This handler does not write the setting back.
        String last_location = UserSettings.get("selected-folder",
            FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath());

        JFileChooser jfc = new JFileChooser(new File(last_location));
        jfc.setDialogTitle("Save reversal file");

        int returnValue = jfc.showSaveDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
          File selectedFile = jfc.getSelectedFile();
          log.info("Saving reversal file: {}", selectedFile.getAbsolutePath());

          this.achFacade.write(reverseDoc, selectedFile.getAbsolutePath());

          log.info("Successfully saved reversal file.");
        }
        // The dialog closes whether the user saved or cancelled the chooser. Cancelling the
        // chooser therefore discards the generated document.
        this.dispose();
      } catch (Exception e1) {
        e1.printStackTrace();
        JOptionPane.showMessageDialog(AchGui.achTreeFrame, e1.getMessage(),
            "Reversal Error", JOptionPane.ERROR_MESSAGE);
      }

    });

    JButton cancelButton = new JButton("Cancel");
    cancelButton.setActionCommand("Cancel");
    buttonPane.add(cancelButton);

    // Closes the dialog without generating anything.
    cancelButton.addActionListener(event -> this.dispose());

    // pack sizes the dialog to its content, then the dialog is centred over the main frame.
    pack();
    setLocationRelativeTo(AchGui.achTreeFrame);
  }

  /**
   * Enables or disables the checkbox, dropdown and label together. The checkbox can only change
   * nodes while it is enabled.
   */
  private void enableEditPanelControls(boolean flag) {
    reversalCheckbox.setEnabled(flag);
    reversalCodeDropbox.setEnabled(flag);
    reversalCodeDropboxLabel.setEnabled(flag);
  }

  /**
   * Builds a fixed sample tree: a "Values" root with three children, the third of which has two
   * children of its own.
   */
  @Deprecated
  private DefaultMutableTreeNode getTreeRoot() {

    // create the root node

    DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ReversalTreeBaseNode("Values"));

    // create the child nodes

    root.add(new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 1")));
    root.add(new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 2")));

    DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 3"));
    root.add(leaf);

    ReversalTreeBaseNode tn31 = new ReversalTreeBaseNode("Value 3A");
    leaf.add(new DefaultMutableTreeNode(tn31));
    leaf.add(new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 3B")));

    return root;
  }

  /**
   * The dropdown items follow the order of ReversalReasonCodes.getReasonCodesList, and the code
   * index stored on each node refers to that order. The items are not editable.
   */
  private JComboBox<String> getReversalReasonDropdown() {
    List<String> reversalReasonList = ReversalReasonCodes.getReasonCodesList();
    String[] stringArray = reversalReasonList.toArray(new String[0]);
    JComboBox<String> reversalReasonDropdown = new JComboBox<String>(stringArray);
    reversalReasonDropdown.setEditable(false);

    return reversalReasonDropdown;
  }

  /**
   * Builds a three-level tree. The root is a file node labelled "ACH", with one child per batch
   * and one leaf per detail under its batch. Each transaction node keeps both its batch and its
   * detail, which the OK handler reads to build its ReversalTransaction objects.
   */
  protected TreeModel getACHTreeModel(ACHDocument document) {

    ReversalTreeFileNode fileeNode = new ReversalTreeFileNode("ACH", document);
    DefaultMutableTreeNode department = new DefaultMutableTreeNode(fileeNode);

    List<ACHBatch> batches = document.getBatches();
    for (ACHBatch batch : batches) {

      // The label uses the batch header number, so batch number 1 appears as "Batch#1".
      ReversalTreeBatchNode batchNode = new ReversalTreeBatchNode("Batch#" + batch.getBatchHeader().getBatchNumber(), batch);
      DefaultMutableTreeNode batchNodeTreeNode = new DefaultMutableTreeNode(batchNode);

      List<ACHBatchDetail> trans = batch.getDetails();

      for (ACHBatchDetail batchDetail : trans) {
        ReversalTreeTransactionNode detailNodeTreeNode = new ReversalTreeTransactionNode("Trans#"+
            batchDetail.getDetailRecord().getLineNumber(), batch, batchDetail);
        DefaultMutableTreeNode batchDetailNode = new DefaultMutableTreeNode(detailNodeTreeNode);
        batchNodeTreeNode.add(batchDetailNode);
      }

      department.add(batchNodeTreeNode);
    }

    // DefaultTreeModel treats any node with no children as a leaf, so a batch without details is
    // shown as a leaf.
    DefaultTreeModel treeModel = new DefaultTreeModel(department);
    return treeModel;

  }

}
