/*
 * Shows an ACH document's batches and transactions as a tree in a modal dialog and lets the user
 * tick transactions one at a time. On OK it hands the ticked ones to the generator that matches
 * the generator type, then offers to save the generated document. Picking a transaction in the
 * tree sets currentTreeNode, and the checkbox, codes dropdown and comment field listeners all
 * write into that node. selectedTreeNodes collects the ticked nodes and decides whether OK is
 * enabled. The codes row is built only for CORRECTION and RETURN when a dropdown is supplied, and
 * the comment row only for CORRECTION.
 */
package com.pelterix.guiproj.ui.dialog.generators;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.AddendaRecord;
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.generators.AchGeneratorType;
import com.pelterix.guiproj.delegate.generators.CorrectionGenerator;
import com.pelterix.guiproj.delegate.generators.ReclaimGenerator;
import com.pelterix.guiproj.delegate.generators.ReinitiateGenerator;
import com.pelterix.guiproj.delegate.generators.ReturnGenerator;
import com.pelterix.guiproj.delegate.generators.ReversalGenerator;
import com.pelterix.guiproj.delegate.generators.SelectedTransactionToCorrect;
import com.pelterix.guiproj.delegate.generators.SelectedTransactionToReturn;
import com.pelterix.guiproj.delegate.generators.SelectedTransactionToReverse;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.ui.dialog.DialogHelper;
import com.pelterix.guiproj.ui.dialog.generators.model.GeneratorDialogTreeNodeBase;
import com.pelterix.guiproj.ui.dialog.generators.model.GeneratorDialogTreeNodeBatch;
import com.pelterix.guiproj.ui.dialog.generators.model.GeneratorDialogTreeNodeFile;
import com.pelterix.guiproj.ui.dialog.generators.model.GeneratorDialogTreeNodeTransaction;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.UserSettings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.CaseUtils;

@Slf4j
public class GenericFileGeneratorDialog extends JDialog {
	
	private static final long serialVersionUID = -917863072633888217L;
	
	/**
	 * One facade instance is handed to whichever generator runs on OK and is also used for the
	 * final write.
	 */
	private AchFacade achFacade = new AchFacade();
	
	/**
	 * Set once in the constructor. It decides the title, which edit rows exist, the
	 * reversal-allowed check, which generator runs and whether the tree is filtered.
	 */
	private AchGeneratorType generatorType;
	
	private JCheckBox selectedTransactionCheckbox;
    /**
     * Holds the same component as codesDropdown.get() and is assigned only when the codes row is
     * built; otherwise it stays null.
     */
    private JComboBox<String> codesDropbox;
	/**
	 * These label and field references stay null unless their row is built, which is why
	 * enableEditPanelControls repeats the build conditions.
	 */
	private JLabel reversalCodeDropboxLabel;
	private JLabel commentLabel;
	private javax.swing.JTextField commentField;
	/**
	 * Enabled only while selectedTreeNodes holds at least one node: ticking enables it and
	 * unticking the last node disables it.
	 */
	private JButton okButton = new JButton("OK");
	
	/**
	 * Holds the last transaction node picked in the tree and stays null until the first pick.
	 * Picking a file or batch node afterwards disables the controls but keeps this reference.
	 */
	private GeneratorDialogTreeNodeBase currentTreeNode=null;
	/**
	 * Ticked nodes in the order they were ticked, which is the order the generators receive them.
	 * Only transaction nodes can get here, because currentTreeNode is only ever assigned
	 * transaction nodes.
	 */
	private List<GeneratorDialogTreeNodeBase> selectedTreeNodes = new ArrayList<GeneratorDialogTreeNodeBase>();
	
	/**
	 * Supplied by the caller. Each node stores the selected index and item text of this combo.
	 */
	private Optional<JComboBox<String>> codesDropdown;
	
	/**
	 * Both fields are assigned before initView because building the view reads them.
	 */
	public GenericFileGeneratorDialog(ACHDocument achDocument, AchGeneratorType generatorType, Optional<JComboBox<String>> codesDropdown) {
		super(AchGui.achTreeFrame);
		
		this.generatorType = generatorType;
		this.codesDropdown = codesDropdown;
		
		initView(achDocument);
	}

	/**
	 * Builds the tree panel in the centre, then the edit panel and buttons in the south. pack and
	 * setLocationRelativeTo run last, so sizing and centring take every added component into
	 * account.
	 */
	private void initView(ACHDocument document) {
		setModal(true);
		setTitle(generatorType.getActionNoun());
		
		this.getContentPane().setLayout(new BorderLayout());
		this.setMinimumSize(new Dimension(700,450));
		this.setResizable(true);
		
		JPanel treePanel = new JPanel();
		treePanel.setBorder(BorderFactory.createCompoundBorder(
				new EmptyBorder(20, 20, 20, 20),
				BorderFactory.createTitledBorder("Select transaction(s) to "+generatorType.getActionVerb())));
		treePanel.setLayout(new BorderLayout());
		
		// The tree is built from the document and, for REINITIATION, filtered down to eligible
		// transactions.
		final JTree tree = new JTree(getACHTreeModel(document));
		tree.setOpaque(false);
		// With single selection, getLastSelectedPathComponent is the one node that the edit
		// controls apply to.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		 // Making tree cells to be drawn with custom component renderer:
		tree.setCellRenderer(new GeneratorsTreeCellRenderer());
		
		JScrollPane scrollingTreePanel = new JScrollPane(tree);
		scrollingTreePanel.setLayout(new ScrollPaneLayout());
		scrollingTreePanel.setBorder(new EmptyBorder(5, 20, 5, 5));
		treePanel.add(scrollingTreePanel);

		this.getContentPane().add(treePanel, BorderLayout.CENTER);
		
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				log.trace("addTreeSelectionListener --> valueChanged");
			    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			    // The selection becomes null when it is cleared, for example when a selected path
			    // is collapsed away.
			    if (selectedNode == null) {
			    	return;
			    }
			    
			    log.debug("Selected node: "+selectedNode.getUserObject().toString());
			    
			    Object obj = selectedNode.getUserObject();
			    
			    if (obj instanceof GeneratorDialogTreeNodeTransaction)
			    {
				    // Assigned before the controls are updated, so the dropdown and document
				    // listeners fired by setSelectedIndex and setText write into this node and not
				    // into the previously selected one.
				    currentTreeNode = (GeneratorDialogTreeNodeBase) obj;

				    log.debug("TreeNode name: "+currentTreeNode.getName());
				    
				    // setSelected fires no ActionEvent, so restoring the tick here does not add
				    // the node to selectedTreeNodes a second time.
				    selectedTransactionCheckbox.setSelected(currentTreeNode.isTransactionChecked());
				    
			    	if( ( generatorType == AchGeneratorType.CORRECTION || generatorType == AchGeneratorType.RETURN ) && getCodesDropdown().isPresent() ) {//use proper reason code to support retrun code type generators
					    // setSelectedIndex fires the combo's action listener, which copies the
					    // index and item text back into this same node.
					    codesDropdown.get().setSelectedIndex(currentTreeNode.getReversalCodeIndex());
				    }
				    
				    if (generatorType == AchGeneratorType.CORRECTION) {
				    	if (currentTreeNode.getComment()!=null) {
				    		// setText first removes the old text and then inserts the new text.
				    		// The document listener therefore stores the final text in the node,
				    		// and an empty field leaves it as "".
				    		commentField.setText(currentTreeNode.getComment());
				    	} else {
				    		commentField.setText("");
				    	}
				    }
				    enableEditPanelControls(true);
			    }
				else
				{
					// File and batch nodes can't be ticked, so every edit control is disabled for
					// them.
					enableEditPanelControls(false);
				}
			}
		});
		// ----------------------------------------------------------------------
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		
		JPanel editPanel = new JPanel();
		bottomPanel.add(editPanel,BorderLayout.NORTH);
		
		// Sixteen columns and seven rows. The checkbox sits in row 1 across columns 2–6, the codes
		// row in row 3 and the comment row in row 5. Labels span columns 3–4; the dropdown spans
		// 7–16 and the text field 7–10.
		String columns = 
				"20dlu, 2dlu, left:pref, 70dlu, pref, 10dlu, right:pref, 45dlu, " +
				"20dlu, 20dlu, 20dlu, 20dlu, 20dlu, 20dlu, 30dlu, 20dlu";
		
		String rows = 
				"15dlu, " +
				"p, 18dlu, " +
				"p, 10dlu, " +
				"p, 15dlu";
		
		FormLayout layout = new FormLayout(columns, rows);
		editPanel.setLayout(layout);		
		
		CellConstraints cc = new CellConstraints(); 
		
		selectedTransactionCheckbox = new JCheckBox(generatorType.getActionVerb().toUpperCase());
		editPanel.add(selectedTransactionCheckbox,cc.xywh(2, 1, 5, 1));
        // Adding ActionListener to the <check box>
		selectedTransactionCheckbox.addActionListener(e -> {
			log.trace(">>> selectedTransactionCheckbox: " + (selectedTransactionCheckbox.isSelected() ? "checked" : "unchecked"));
			
			// Only a guard: the checkbox is disabled until a transaction has been picked, which
			// sets this field.
			if (currentTreeNode == null) {
				
				log.error("currentTreeNode is NULL. Ensure currentTreeNode is initialized properly.");
				return;
				
			} else if (selectedTransactionCheckbox.isSelected()) {
				
				log.trace("selectedTransactionCheckbox.isSelected()");
				
				// Check if the transaction allows reversal if this is a REVERSAL request
				if (currentTreeNode instanceof GeneratorDialogTreeNodeTransaction) {
					GeneratorDialogTreeNodeTransaction transTreeNode = (GeneratorDialogTreeNodeTransaction) currentTreeNode;
					// The detail record's numeric transaction code is looked up to decide whether
					// a reversal is allowed.
					int transCodeInt = transTreeNode.getBatchDetail().getDetailRecord().getTransactionCode();
					
					TransactionCodeData transCode = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCodeInt);
					log.debug("Trans Code: "+transCode.toString());
					
					if (generatorType == AchGeneratorType.REVERSAL) { // request is for a REVERSAL
						log.debug("Attempting a REVERSAL");
						// When rejected, the tick is undone and the method returns before the node
						// is marked or added. The list and OK state stay unchanged.
						if (transCode.isReversalAllowed() == false) {
							log.debug("REVERSAL is NOT allowed");
							selectedTransactionCheckbox.setSelected(false);
							DialogHelper.errorMessage("Reversal not allowed for reversal transaction code.");
							return;
						}
						log.debug("REVERSAL is allowed");
					}
				}
				
				currentTreeNode.setTransactionChecked(true);
				
				// Add this transaction to the list of selected
				boolean ret = selectedTreeNodes.add(currentTreeNode);
				// List.add always returns true for an ArrayList, so this error branch can't be
				// reached with the list used here.
				if (!ret) {
					log.error(generatorType.getActionNoun()+" -- selecting node failed.");
				}

				okButton.setEnabled(true); // Enable the OK button when a selection is made
				
			} else {
				log.trace("else OF selectedTransactionCheckbox.isSelected()");
				
				// Remove this transaction from the list of selected
				boolean ret = selectedTreeNodes.remove(currentTreeNode);
				if (!ret) {
					log.error(generatorType.getActionNoun()+" -- unselecting node failed.");
				}
				
				currentTreeNode.setTransactionChecked(false);
				
				// OK stays enabled while any other ticked node remains.
				if (selectedTreeNodes.size() == 0) {
					okButton.setEnabled(false); // Disable the OK button if no nodes are selected
				}
			}
			
			// Repaint the tree to reflect changes in the checkbox state
			tree.repaint();
			
		});
		
		// for non-return, the editPanel would not have the reversal code row/cell
		if ( ( generatorType == AchGeneratorType.CORRECTION || generatorType == AchGeneratorType.RETURN ) && getCodesDropdown().isPresent() ) {//use proper reason code to support retrun code type generators
			// With true and no delimiters, CaseUtils splits on whitespace, capitalises each word
			// and joins them, so a noun of "notification of change" would read
			// "NotificationOfChange".
			String camelCaseActionNoun = CaseUtils.toCamelCase(generatorType.getActionNoun(), true, null);
			reversalCodeDropboxLabel = new JLabel(camelCaseActionNoun+" Code");
			editPanel.add(reversalCodeDropboxLabel, cc.xywh(3, 3, 2, 1));
			
			codesDropbox = codesDropdown.get();
			editPanel.add(codesDropbox, cc.xywh(7, 3, 10, 1));
		    codesDropbox.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
					log.trace("Dropdown selection index: "+codesDropbox.getSelectedIndex());
					log.trace("Dropdown selection changed: "+codesDropbox.getSelectedItem());
					// Stores both the index, used to restore the selection later, and the visible
					// item text. There is no null check: the combo starts disabled and is enabled
					// only after a transaction is picked.
					currentTreeNode.setReversalCodeIndex(codesDropbox.getSelectedIndex());
					currentTreeNode.setReversalReasonString((String) codesDropbox.getSelectedItem());
					log.trace("reversalCodeDropbox.addActionListener -- DONE.");
		        }
		    });
		}
		
		if (generatorType == AchGeneratorType.CORRECTION) {
			commentLabel = new JLabel("New value");
			editPanel.add(commentLabel, cc.xywh(3, 5, 2, 1));
			commentField = new javax.swing.JTextField();
			CustomComponents.disabledComponent(commentField);
			editPanel.add(commentField, cc.xywh(7, 5, 4, 1));
			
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

			    // Every insert or removal copies the whole current text into the selected node, so
			    // the node always matches the field.
			    private void handleChange(DocumentEvent e) {
			    	currentTreeNode.setComment(commentField.getText());
			    }
			});
		}
		
		// This call has to come after the optional rows are built, because enableEditPanelControls
		// touches their components.
		enableEditPanelControls(false); // must initially disable these controls until something is selected
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bottomPanel.add(buttonPane, BorderLayout.SOUTH);
		
		// OK button
		okButton.setEnabled(false);
		okButton.setActionCommand("OK");
	    buttonPane.add(okButton);
	    // Enter triggers OK through the default button, but only while OK is enabled.
	    getRootPane().setDefaultButton(okButton);
	    
	    // Builds the generator input for the current type, generates a new document from the
	    // source document, asks where to save it, writes it and closes. Any exception is shown in
	    // a message box, and the dialog stays open with its ticks intact.
	    okButton.addActionListener(event -> {
	    	log.trace(generatorType.getActionNoun()+" -- OK Pressed...");
	    	log.trace(generatorType.getActionNoun()+" -- selected nodes count: "+selectedTreeNodes.size());
	    	try {
	    		// generate the output file
	    		ACHDocument returnDoc = null;
	    		
	    		if (generatorType == AchGeneratorType.RETURN) {

					List<SelectedTransactionToReturn> reversalTransactions = new ArrayList();
					
					selectedTreeNodes.forEach(node -> {
						// The cast holds because only transaction nodes ever reach
						// selectedTreeNodes.
						GeneratorDialogTreeNodeTransaction transactionNode = (GeneratorDialogTreeNodeTransaction) node;
						Optional<String> comment = Optional.ofNullable(transactionNode.getComment());
						// The return input carries the batch, the detail and the code chosen for
						// that node.
						reversalTransactions.add(new SelectedTransactionToReturn(
								transactionNode.getBatch(),
								transactionNode.getBatchDetail(),
								transactionNode.getReversalCode()
							)
						);
					});
	    			
	    			log.info("Start generating {}",generatorType.getActionNoun());
	    			
	    			ReturnGenerator generator = new ReturnGenerator(achFacade);
	    			returnDoc = generator.generateDocument(document, reversalTransactions);
	    			
	    			log.info("Finished generating {}",generatorType.getActionNoun());
					
	    		} else if (generatorType == AchGeneratorType.CORRECTION) {
	    			
					List<SelectedTransactionToCorrect> reversalTransactions = new ArrayList();
					
					selectedTreeNodes.forEach(node -> {
						GeneratorDialogTreeNodeTransaction transactionNode = (GeneratorDialogTreeNodeTransaction) node;
						Optional<String> comment = Optional.ofNullable(transactionNode.getComment());
						// The correction input also carries the "New value" text, wrapped as an
						// Optional. It is empty if the field was never touched for that node.
						reversalTransactions.add(new SelectedTransactionToCorrect(
								transactionNode.getBatch(),
								transactionNode.getBatchDetail(),
								transactionNode.getReversalCode(),
								comment
							)
						);
					});
	    			
	    			log.info("Start generating {}",generatorType.getActionNoun());
	    			
	    			CorrectionGenerator generator = new CorrectionGenerator(achFacade);
			    	returnDoc = generator.generateDocument(document, reversalTransactions);

			    	log.info("Finished generating {}",generatorType.getActionNoun());
					
	    		} else if (generatorType == AchGeneratorType.REVERSAL) {

					// REVERSAL, REINITIATION and RECLAIM all pass only the batch and detail; codes
					// and comments are not used by these types.
					List<SelectedTransactionToReverse> reversalTransactions = new ArrayList();
					
					selectedTreeNodes.forEach(node -> {
						GeneratorDialogTreeNodeTransaction transactionNode = (GeneratorDialogTreeNodeTransaction) node;
						reversalTransactions.add(new SelectedTransactionToReverse(
								transactionNode.getBatch(),
								transactionNode.getBatchDetail()
							)
						);
					});
	    			
	    			log.info("Start generating {}",generatorType.getActionNoun());
	    			
	    			ReversalGenerator generator = new ReversalGenerator(achFacade);
			    	returnDoc = generator.generateDocument(document, reversalTransactions);
			    	
	    			log.info("Finished generating {}",generatorType.getActionNoun());
					
	    		} else if (generatorType == AchGeneratorType.REINITIATION) {

					List<SelectedTransactionToReverse> reversalTransactions = new ArrayList();
					
					selectedTreeNodes.forEach(node -> {
						GeneratorDialogTreeNodeTransaction transactionNode = (GeneratorDialogTreeNodeTransaction) node;
						reversalTransactions.add(new SelectedTransactionToReverse(
								transactionNode.getBatch(),
								transactionNode.getBatchDetail()
							)
						);
					});
	    			
	    			log.info("Start generating {}",generatorType.getActionNoun());
	    			
			    	ReinitiateGenerator generator = new ReinitiateGenerator(achFacade);
			    	returnDoc = generator.generateDocument(document, reversalTransactions);
			    	
	    			log.info("Finished generating {}",generatorType.getActionNoun());

	    		} else if (generatorType == AchGeneratorType.RECLAIM) {
					
					List<SelectedTransactionToReverse> reversalTransactions = new ArrayList();
					
					selectedTreeNodes.forEach(node -> {
						GeneratorDialogTreeNodeTransaction transactionNode = (GeneratorDialogTreeNodeTransaction) node;
						reversalTransactions.add(new SelectedTransactionToReverse(
								transactionNode.getBatch(),
								transactionNode.getBatchDetail()
							)
						);
					});
	    			
	    			log.info("Start generating {}",generatorType.getActionNoun());
	    			
			    	ReclaimGenerator generator = new ReclaimGenerator(achFacade);
			    	returnDoc = generator.generateDocument(document, reversalTransactions);
			    	
	    			log.info("Finished generating {}",generatorType.getActionNoun());
					
				} else {
					log.error("Unknow generator type");
				}
	    		
	    		// Display a save-file dialog
			    String last_location = UserSettings.get("selected-folder", FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath());
			    JFileChooser jfc = new JFileChooser(new File(last_location));
			    jfc.setDialogTitle("Save "+generatorType.getActionNoun()+" file");
			    
			    // If the chooser is cancelled, nothing is written, but the dialog is still
			    // disposed below and the generated document is dropped.
			    int returnValue = jfc.showSaveDialog(this);
			     
			    // If a file has been selected, write the content to it
			    if (returnValue == JFileChooser.APPROVE_OPTION) {
			        File selectedFile = jfc.getSelectedFile();
			        
			        log.info("Saving generated {} file: {}", generatorType.getActionNoun(), selectedFile.getAbsolutePath());
			        // The absolute path is passed as given, so a name typed without an extension
			        // is written exactly as typed.
			        achFacade.write(returnDoc, selectedFile.getAbsolutePath());
			        log.info("Successfully saved.");
			    }
	    		
	    		
	    		// Close the dialog
	    		dispose();
			} catch (Exception e) {
				// Reached before dispose, so a failed generation or write leaves the dialog open
				// for another try.
				log.error(e.getMessage());
				e.printStackTrace();
				JOptionPane.showMessageDialog(AchGui.achTreeFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
    	});
		
	    // CANCEL Button
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.setActionCommand("Cancel");
	    buttonPane.add(cancelButton);
	    // Cancel closes without generating. Ticks live only in this dialog's tree nodes, which are
	    // rebuilt for each new dialog.
	    cancelButton.addActionListener((event) -> {
				// discard all activity
				dispose();
			});
		
	    // pack the dialog to ensure all components are sized correctly
		this.pack();
		
		// Now center the dialog relative to the parent frame
		this.setLocationRelativeTo(AchGui.achTreeFrame); 

	}
	
	/**
	 * Uses the same conditions that decided which rows were built, so it never touches a label,
	 * combo or field that stayed null.
	 */
	private void enableEditPanelControls(boolean flag) {
		selectedTransactionCheckbox.setEnabled(flag);
		if (( generatorType == AchGeneratorType.CORRECTION || generatorType == AchGeneratorType.RETURN )) {
			if (getCodesDropdown().isPresent()) {
				reversalCodeDropboxLabel.setEnabled(flag);
				codesDropdown.get().setEnabled(flag);
			}
		}
		if (generatorType == AchGeneratorType.CORRECTION) {
			commentLabel.setEnabled(flag);
			commentField.setEnabled(flag);
		}
	}

	/**
	 * Builds a fixed sample tree of plain base nodes with no document data.
	 */
	@Deprecated
	private DefaultMutableTreeNode getTreeRoot() {
		// Create the nodes.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new GeneratorDialogTreeNodeBase("Values"));
		
		root.add(new DefaultMutableTreeNode(new GeneratorDialogTreeNodeBase("Value 1")));
		root.add(new DefaultMutableTreeNode(new GeneratorDialogTreeNodeBase("Value 2")));
		DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(new GeneratorDialogTreeNodeBase("Value 3"));
		root.add(leaf);
		
		GeneratorDialogTreeNodeBase tn31 = new GeneratorDialogTreeNodeBase("Value 3A");
		leaf.add(new DefaultMutableTreeNode(tn31));
		leaf.add(new DefaultMutableTreeNode(new GeneratorDialogTreeNodeBase("Value 3B")));
		return root;
	}
	
	private Optional<JComboBox<String>> getCodesDropdown() {
		return codesDropdown;
    }
	
	/**
	 * The root wraps the whole document. Each batch becomes a child labelled by its batch number,
	 * and each kept detail becomes a leaf labelled by its line number. A batch node is added even
	 * when every one of its transactions is skipped.
	 */
	protected TreeModel getACHTreeModel(ACHDocument document) {
		log.info("Building tree for ACH generator {}",generatorType.getActionNoun());
		
		GeneratorDialogTreeNodeFile fileeNode = new GeneratorDialogTreeNodeFile("ACH",document);
		DefaultMutableTreeNode department = new DefaultMutableTreeNode(fileeNode);
		
		List<ACHBatch> batches = document.getBatches();
		for (ACHBatch batch : batches) {
			GeneratorDialogTreeNodeBatch batchNode = new GeneratorDialogTreeNodeBatch("Batch#" + batch.getBatchHeader().getBatchNumber(),batch);
			DefaultMutableTreeNode batchNodeTreeNode = new DefaultMutableTreeNode(batchNode);
			List<ACHBatchDetail> trans = batch.getDetails();
			for (ACHBatchDetail batchDetail : trans) {
				// Logged for every detail, including ones the filter below skips.
				log.info("Transaction trace number {}", batchDetail.getDetailRecord().getTraceNumber());
				
				// for Reinitiate, include this transaction only if it has a "return 01 or 09" reason code Addenda
				if (generatorType == AchGeneratorType.REINITIATION) {
					// A detail is kept only if it has exactly one addenda, that addenda is a
					// ReturnAddendaRecord, and its reason code is R01 or R09. For example, an R02
					// return is skipped, and so is a detail with two addenda even when one is R01.
					List<AddendaRecord> addendaList = batchDetail.getAddendaRecords();
					if (addendaList != null && addendaList.size() == 1) {
						AddendaRecord addenda = addendaList.get(0);
						if (addenda instanceof ReturnAddendaRecord) {
							ReturnAddendaRecord returnAddendaRecord = (ReturnAddendaRecord) addenda;
							String returnReasonCode = returnAddendaRecord.getReturnReasonCode();
							if ("R01".equals(returnReasonCode) ||  "R09".equals(returnReasonCode)) {
								// do nothing, we're good to include this
							} else {
								log.warn("Return reason code {} is NOT R01 or R09. SKIPPING this transaction...",returnReasonCode);
								continue;
							}
						} else {
							log.warn("Addenda is not a return addenda. SKIPPING this transaction...");
							continue;
						}
					} else {
						log.warn("No Addenda for this transaction. SKIPPING this transaction...");
						continue;
					}
				}
				GeneratorDialogTreeNodeTransaction detailNodeTreeNode = new GeneratorDialogTreeNodeTransaction("Trans#" +
						batchDetail.getDetailRecord().getLineNumber(),batch, batchDetail);
				DefaultMutableTreeNode batchDetailNode = new DefaultMutableTreeNode(detailNodeTreeNode);
				batchNodeTreeNode.add(batchDetailNode);
			}
			department.add(batchNodeTreeNode);
		}
		// A new model is built per dialog, so tick state never carries over between dialogs.
		return new DefaultTreeModel(department);
	}
	

}
