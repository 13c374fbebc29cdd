/*
 * Shows a modal dialog that lists the open ACH document as a tree of file, batches and
 * transactions. The user marks transactions for correction, picks a reason code and adds a
 * comment, and the dialog then generates and saves a correction file. Selecting a transaction node
 * makes it currentTreeNode and loads its saved state into the edit controls. The checkbox,
 * dropdown and comment field write their changes straight back into that node, and the checkbox
 * also adds the node to or removes it from selectedTreeNodes. On OK, each node in that set becomes
 * a ReversalTransaction, ReversalGenerator builds a new document in correction mode, and achFacade
 * writes it to a file picked in a chooser.
 */
package com.pelterix.guiproj.ui.dialog.correction;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.correction.CorrectionReasonCodes;
import com.pelterix.guiproj.delegate.reversal.ReversalGenerator;
import com.pelterix.guiproj.delegate.reversal.model.ReversalTransaction;
import com.pelterix.guiproj.ui.dialog.reversalnew.ReversalTreeCellRenderer;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeBaseNode;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeBatchNode;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeFileNode;
import com.pelterix.guiproj.ui.dialog.reversalnew.model.ReversalTreeTransactionNode;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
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
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Correction2Dialog extends JDialog {
	private static final Logger log = LoggerFactory.getLogger(Correction2Dialog.class);
	
	private static final long serialVersionUID = -917863072633888217L;
	
	/**
	 * Used twice on OK: it is passed to ReversalGenerator, and it writes the generated document to
	 * the chosen file.
	 */
	private AchFacade achFacade;
	private JCheckBox reversalCheckbox;
    private JComboBox reversalCodeDropbox;
    private JLabel reversalCodeDropboxLabel;
	private JLabel commentLabel;
	private JTextField commentField;
	/**
	 * Created when the field is initialised, so initView can disable it and the checkbox listener
	 * can enable it when a transaction is checked or disable it when the selected set empties.
	 */
	private JButton okButton = new JButton("OK");

	
	//holds the current selected Tree Node
	private ReversalTreeBaseNode currentTreeNode = null;
	
	/**
	 * Holds the transaction nodes that are currently checked. Because it is a HashSet, checking
	 * the same node twice keeps one entry, and its size decides when OK is disabled.
	 */
	private Set<ReversalTreeBaseNode> selectedTreeNodes = new HashSet<>();
	
	//------------------------------------------------
	// CONSTRUCTOR
	//------------------------------------------------	
	public Correction2Dialog(AchFacade facade) {
		// The tree is built from the document loaded in the main frame, and the same document
		// object goes to the generator on OK.
		super(AchGui.achTreeFrame);
		achFacade = facade;
		initView(AchGui.achTreeFrame.getAchDocument());
	} 	
	//------------------------------------------------
	// CONSTRUCTOR -- end
	//------------------------------------------------
	
	//------------------------------------------------
	// INITVIEW
	//------------------------------------------------	
	private void initView(ACHDocument document) {
		setModal(true);
		setTitle("Correction");
		getContentPane().setLayout(new BorderLayout());
		setMinimumSize(new Dimension(700,450));
		
		setResizable(true);
		
		// ---------- main panel ---------  
		JPanel treePanel = new JPanel();
		treePanel.setBorder(BorderFactory.createCompoundBorder(
				new EmptyBorder(20, 20, 20, 20), 
				BorderFactory.createTitledBorder("Select transaction(s) to correct")
						));
		treePanel.setLayout(new BorderLayout());
		
		JTree tree = new JTree(getACHTreeModel(document));
		tree.setOpaque(false);
		// With single selection, the edit controls show one node at a time.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new ReversalTreeCellRenderer());
		
		JScrollPane scrollingTreePanel = new JScrollPane(tree);
		scrollingTreePanel.setLayout(new ScrollPaneLayout());
		scrollingTreePanel.setBorder(new EmptyBorder(5,20,5,5));
		
		treePanel.add(scrollingTreePanel);
		
		getContentPane().add(treePanel, BorderLayout.CENTER);

		// tree selection listener
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				log.debug("addTreeSelectionListener --> valueChanged");
				
				// This listener fires on deselection as well. A null last component means nothing
				// is selected, so the controls are disabled and currentTreeNode keeps its previous
				// value.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (selectedNode == null) {
					enableEditPanelControls(false);
					return;
				}
				log.debug("Selected node: " + selectedNode.getUserObject().toString());
				
				//get the nested UserObject from the TreeNode (which is expected to ba a ReversalTreeBaseNode)
				Object obj = selectedNode.getUserObject();
				// Only transaction leaves can be edited; selecting the file or a batch node
				// disables the controls without changing currentTreeNode.
				if(obj instanceof ReversalTreeTransactionNode ) {
					currentTreeNode = (ReversalTreeBaseNode)obj;
					
					log.debug("TreeNode name: " + currentTreeNode.getName());
					
					//** restore the state of the edit fields panel
					reversalCheckbox.setSelected(currentTreeNode.isReversalChecked());
					// Restoring the checkbox fires its item listener only when the checked state
					// flips, and by then currentTreeNode is already the new node. setSelectedIndex
					// also fires the dropdown's action listener, which writes the same index and
					// text back into the node.
					reversalCodeDropbox.setSelectedIndex(currentTreeNode.getReversalCodeIndex());
					
					// A node with no stored comment shows an empty field.
					if(currentTreeNode.getComment() != null)  {
						commentField.setText(currentTreeNode.getComment());
					} else {
						commentField.setText("");
					}
					
					enableEditPanelControls(true);
				}
				else{
					enableEditPanelControls(false);
				}
				
			}

		});
	    
		
		// ------- south side panels ---      
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		JPanel editPanel = new JPanel();
		bottomPanel.add(editPanel, BorderLayout.NORTH);

	    /****** Edit Panel Setup *******/
	    // Column and row specs for the edit panel FormLayout
	    String columns =
    		"20dlu, 2dlu, left:pref, 70dlu, pref, 10dlu, right:pref, 45dlu, 20dlu, 20dlu, 20dlu, 20dlu, 20dlu, " +
    			"20dlu, 30dlu, 20dlu";
	    String rows = 
    		"15dlu, p, " +
		    "18dlu, p, " +
		    "10dlu, p, " +
		    "15dlu"
        ;
	    FormLayout layout = new FormLayout(columns, rows);
	    editPanel.setLayout(layout);
	    CellConstraints cc = new CellConstraints();

	   /********* Outer panel row1 ************/
	   
		//reversal checkbox
	   reversalCheckbox = new JCheckBox("Correct");
	   editPanel.add(reversalCheckbox, cc.xywh(2, 1, 5, 1));
	   // Checking adds currentTreeNode to selectedTreeNodes and enables OK; unchecking removes it
	   // and disables OK once the set is empty. Example: check two transactions, then uncheck one,
	   // and OK stays enabled because the set still holds one node.
	   reversalCheckbox.addItemListener(new ItemListener() {	       
	       public void itemStateChanged(ItemEvent e) {
	           log.debug("Football Checkbox: " + ((e.getStateChange()==ItemEvent.SELECTED) ? "checked" : "unchecked"));

				// Guards against an item event that arrives before any transaction node has been
				// selected.
				if (currentTreeNode == null) {
					log.error("currentTreeNode is NULL. Ensure currentTreeNode is initialized properly.");
					return;
				}

				if (e.getStateChange()==ItemEvent.SELECTED) {
					// update tree node state
					currentTreeNode.setReversalChecked(true);
		
					//add node to selected nodes set (no duplicates)
					if (!selectedTreeNodes.add(currentTreeNode)) {
						// A false return means the node was already in the set, so nothing changes
						// apart from the warning.
						log.warn("CORRECTION -- adding selected node to set failed.");
					}
					
					//enable OK button
					okButton.setEnabled(true);

				} else { 
		           
					//remove node from selected nodes set
					if (!selectedTreeNodes.remove(currentTreeNode)) {
						// A false return means the node was not in the set. This happens, for
						// example, when the checkbox is restored for a newly selected node that
						// was never checked while the previous node was.
						log.warn("CORRECTION -- removing selected node from set failed.");
					}
					
					// restore tree node state
		            currentTreeNode.setReversalChecked(false);

		            //disable OK button - if no nodes selected
		            if (selectedTreeNodes.size() == 0) {
		            	okButton.setEnabled(false);
		            }
		        }
	            // Repaints the tree so the cell renderer redraws nodes with their updated checked
	            // state.
	            tree.repaint();
	       }
	    });
	   
	   /********* Outer panel row2 ************/
	  
	   //reversal code drop-down list label
	   reversalCodeDropboxLabel = new JLabel("Correction Code");
	   editPanel.add(reversalCodeDropboxLabel, cc.xywh(3, 3, 2, 1));
	   //reversal code drop-down list
		reversalCodeDropbox = getReversalReasonDropdown();
	    editPanel.add(reversalCodeDropbox, cc.xywh(7, 3, 10, 1));
		reversalCodeDropbox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.trace("Dropdown selection index: " + reversalCodeDropbox.getSelectedIndex());
				log.trace("Dropdown selection changed: " + reversalCodeDropbox.getSelectedItem());
				
				// The index is stored so the selection can be restored when the node is selected
				// again, and the item text is kept alongside it. Both follow the list order built
				// in getReversalReasonDropdown.
				currentTreeNode.setReversalCodeIndex(reversalCodeDropbox.getSelectedIndex());
				currentTreeNode.setReversalReasonString((String) reversalCodeDropbox.getSelectedItem());
				
				log.trace("reversalCodeDropbox.addActionListener -- DONE.");
			}
		});	   

	   /********* Outer panel row3 ************/

	   //comment field label
	   commentLabel = new JLabel("Comment");
	   editPanel.add(commentLabel, cc.xywh(3, 5, 2, 1));
	   //comment field
	   commentField = new JTextField();
	   CustomComponents.disabledComponent(commentField);
	   editPanel.add(commentField, cc.xywh(7, 5, 4, 1));
	   // Every insert, removal or attribute change copies the field's full text into
	   // currentTreeNode, so the node holds the latest text without a separate save step.
	   commentField.getDocument().addDocumentListener(new DocumentListener() {

		    @Override
		    public void insertUpdate(DocumentEvent e) {
		      log.trace("commentField -- insertUpdate");
		      
		      handleChange(e);
		    }

		    @Override
		    public void removeUpdate(DocumentEvent e) {
		      log.trace("commentField -- removeUpdate");
		      
		      handleChange(e);
		    }

		    @Override
		    public void changedUpdate(DocumentEvent e) {
		      log.trace("commentField -- changedUpdate");
		      
		      handleChange(e);
		    }
		    
		    private void handleChange(DocumentEvent e) {
		    	currentTreeNode.setComment(commentField.getText() );
		    }

		  });

	   /*****************************************************************/
	   
	   //disable edit panel controls
	   enableEditPanelControls(false);

	   /*************/
		// ---------- bottom panel ---------    
	    JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bottomPanel.add(buttonPane, BorderLayout.SOUTH);
		
		//disable okButton - enable when nodes are checked
		okButton.setEnabled(false);
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		// OK turns each checked node into a ReversalTransaction, generates the correction document
		// and asks where to save it.
		okButton.addActionListener(event -> {
			log.trace("Correction OK Pressed...");
			log.trace("Correction selected nodes count: " + selectedTreeNodes.size());
			
			Set<ReversalTransaction> reversalTransactions = new HashSet<>();
	        
	        selectedTreeNodes.forEach(node -> {
	        	// The cast holds because nodes enter selectedTreeNodes only through the checkbox,
	        	// and the checkbox is enabled only for transaction nodes.
	        	ReversalTreeTransactionNode transactionNode = (ReversalTreeTransactionNode) node;
	        	// A node that was never given a comment yields Optional.empty(), while one whose
	        	// field was typed in and then cleared yields an empty string.
	        	Optional<String> comment = Optional.ofNullable(transactionNode.getComment());
		        reversalTransactions.add(new ReversalTransaction(transactionNode.getBatch(),
		        												transactionNode.getBatchDetail(),
		        												transactionNode.getReversalCode(),
		        												comment));
	        });
	        
			try {
				// Generation runs in CORRECTION mode over the whole loaded document and the set of
				// selected transactions; any exception from generating or writing is caught below.
				ReversalGenerator reversalGenerator = new ReversalGenerator(achFacade,ReversalGenerator.ReversalOrCorrection.CORRECTION);
				ACHDocument reverseDoc = reversalGenerator.generateReverseDocument(document,reversalTransactions);
				
				// The chooser opens in the folder saved under selected-folder, or in the user's
				// home directory when that setting is absent.
				String last_location = UserSettings.get("selected-folder",
						FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath());
				JFileChooser jfc = new JFileChooser(new File(last_location));
				
				jfc.setDialogTitle("Save reversal file");
				
				int retoptionVal = jfc.showSaveDialog(this);
				
				// If the user cancels the save chooser, nothing is written, but the dialog still
				// closes.
				if (retoptionVal == JFileChooser.APPROVE_OPTION) {
					File selectedFile = jfc.getSelectedFile();

					log.info("Saving reversal file: {}", selectedFile.getAbsolutePath());
					achFacade.write(reverseDoc, selectedFile.getAbsolutePath());
	        
					log.info("Successfully saved reversal file.");
				}
				
				//close dialog after file operation completes
				dispose();
				
			} catch (Exception e1) {
				// On failure the stack trace is printed and the message is shown, and the dialog
				// stays open because dispose is skipped.
				e1.printStackTrace();
				JOptionPane.showMessageDialog(AchGui.achTreeFrame, e1.getMessage(), "Correction Error",
						JOptionPane.ERROR_MESSAGE);
			}				
			
		});

		//cancel button
		final JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		// Cancel discards every check, code and comment held in the tree nodes, together with the
		// dialog.
		cancelButton.addActionListener(event -> dispose());
		
		pack();
		// The dialog is packed and positioned but not shown here. The caller makes it visible, and
		// because it is modal that call blocks until the dialog is disposed.
		setLocationRelativeTo(AchGui.achTreeFrame);
	}
	//------------------------------------------------
	// INITVIEW -- end
	//------------------------------------------------
	
	
	//----------------------------------------
	//utility methods
	//----------------------------------------
    private void enableEditPanelControls(boolean flag) {
		// Toggles only the edit controls; the OK button is handled separately, according to the
		// selected set.
		reversalCheckbox.setEnabled(flag);
        reversalCodeDropbox.setEnabled(flag);
        reversalCodeDropboxLabel.setEnabled(flag);
		commentLabel.setEnabled(flag);
		commentField.setEnabled(flag);
    }	
    
	/*** BEGIN Stock MutableTreeNode ***/
    @Deprecated
    private DefaultMutableTreeNode getTreeRoot() {

      
      // Builds a fixed tree of placeholder labels: a root with three children, the third of which
      // holds two more.
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ReversalTreeBaseNode("Values"));
      DefaultMutableTreeNode node = 
      new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 1")); root.add(node);
      node = new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 2")); root.add(node);
      DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 3"));
      root.add(leaf);
      ReversalTreeBaseNode tn31 = new ReversalTreeBaseNode("Value 3A");
      node = new DefaultMutableTreeNode(tn31); leaf.add(node);
      node = new DefaultMutableTreeNode(new ReversalTreeBaseNode("Value 3B"));
      leaf.add(node);
      return root;
    } 
	/*** END Stock MutableTreeNode ***/
	    
	//Correction reason drop-down
	private JComboBox<String> getReversalReasonDropdown(){
		// The dropdown lists reason codes in the order CorrectionReasonCodes returns them, and its
		// selected index is what each node stores as its reversal code index.
		List<String> reversalReasonList = CorrectionReasonCodes.getReasonCodesList();
		String[] stringArray = reversalReasonList.toArray( new String[0] );
		JComboBox<String> reversalReasonDropdown = new JComboBox<>( stringArray );
		// disable edit
		reversalReasonDropdown.setEditable(false); 
		return reversalReasonDropdown;
	}
	
	
    /**
     * Builds a three-level tree: the document as root, one child per batch labelled Batch# plus
     * its batch number, and one leaf per detail labelled Trans# plus its line number. Each leaf
     * keeps both its batch and its detail, so OK can build a ReversalTransaction without
     * searching. Example: two batches numbered 1 and 2, with three and one details, give a root
     * with two children holding three leaves and one leaf.
     */
    protected TreeModel getACHTreeModel(ACHDocument document) {
    	/**  File Node **/
    	ReversalTreeFileNode fileNode = new ReversalTreeFileNode("ACH", document);
		DefaultMutableTreeNode department = new DefaultMutableTreeNode(fileNode);
	
		/** Batch Node Iteration **/				 
		List<ACHBatch> batches = document.getBatches();
		for (ACHBatch batch : batches) {
			/** Batch Node Creation **/
			ReversalTreeBatchNode batchNode = 
					new ReversalTreeBatchNode("Batch#" + batch.getBatchHeader().getBatchNumber(), batch);
			DefaultMutableTreeNode batchNodeTreeNode = new DefaultMutableTreeNode(batchNode);
			
			/** Batch Transaction Node Iteration **/
			List<ACHBatchDetail> trans = batch.getDetails();
			for (ACHBatchDetail batchDetail : trans) {
				/** Transaction Node Creation **/
				ReversalTreeTransactionNode detailNodeTreeNode = 
						new ReversalTreeTransactionNode("Trans#" + batchDetail.getDetailRecord().getLineNumber(), batch, batchDetail);
				DefaultMutableTreeNode  batchDetailNode= new DefaultMutableTreeNode(detailNodeTreeNode);
				batchNodeTreeNode.add(batchDetailNode);
			}
			department.add(batchNodeTreeNode);
		}				 
		// A document with no batches gives a tree that holds only the root node.
		return new DefaultTreeModel(department);
	}
	
}
