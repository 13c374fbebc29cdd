/*
 * Builds a Swing dialog with four tabs (File Header, Batch Header, Transaction and Batch Control),
 * each holding labelled text fields placed at fixed pixel coordinates. The constructor does all
 * the work: it sizes the window, gives each tab panel a null layout, adds its label and field
 * pairs, and puts the tabbed pane in the centre of the content pane with an OK and Cancel row
 * along the bottom. Text fields are kept as instance fields so their contents stay reachable after
 * construction, while labels and buttons are locals. main shows the dialog on its own.
 */
package com.pelterix.guiproj.ui.dialog.bulk;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * 
 * Dialog to be used by user to give information for a bulk update.
 * Shows File Header, Batch Header, Transaction and Batch Control fields for the end user to enter values
 * to be updated. 
 * 
 *
 */
@SuppressWarnings("serial")
public class BulkUpdate extends JDialog {
	private final JPanel contentPanel = new JPanel();
	/**
	 * Each text field holds the entry for one label on one tab; batchCompanyIdField belongs to
	 * Batch Control and is separate from companyIdField on Batch Header, though both are labelled
	 * "Company ID".
	 */
	private JTextField immediateDestinationField;
	private JTextField immediateOriginField;
	private JTextField immediateDestinationNameField;
	private JTextField companyNameField;
	private JTextField companyIdField;
	private JTextField odfiField;
	private JTextField immediateOriginNameField;
	private JTextField rdfiField;
	private JTextField dfiNumberField;
	private JTextField identificationField;
	private JTextField receivingCompanyNameField;
	private JTextField originDfiField;
	private JTextField batchCompanyIdField;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Shows the dialog standalone; DISPOSE_ON_CLOSE releases the window when the user closes
		// it, and an exception during construction is printed rather than propagated.
		try {
			BulkUpdate dialog = new BulkUpdate();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public BulkUpdate() {
		setTitle("Bulk Update");
		// Places the window 100 pixels from the screen's left and top at 450 by 326 pixels; the
		// widest field row ends at x 257 + 130 = 387, inside that width.
		setBounds(100, 100, 450, 326);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		
		JTabbedPane tabbedPane = new JTabbedPane();
		
		// Passing false turns off double buffering. With the null layout set next, nothing is
		// positioned automatically, so every label and field needs its own setBounds or it keeps a
		// zero size and does not appear.
		JPanel fileHeaderPanel = new JPanel(false);
		tabbedPane.addTab("File Header", null, fileHeaderPanel, "");
		fileHeaderPanel.setLayout(null);
		
		JLabel immediateDestinationLabel = new JLabel("Immediate Destination");
		// Labels sit at x 44 and fields at x 257; a row is centred by placing the 16-pixel label 5
		// pixels below the 26-pixel field, e.g. field at y 26 and label at y 31.
		immediateDestinationLabel.setBounds(44, 31, 143, 16);
		fileHeaderPanel.add(immediateDestinationLabel);
		
		JLabel immediateOriginLabel = new JLabel("Immediate Origin");
		immediateOriginLabel.setBounds(44, 110, 143, 16);
		fileHeaderPanel.add(immediateOriginLabel);
		
		JLabel immediateOriginNameLabel = new JLabel("Immediate Origin Name");
		immediateOriginNameLabel.setBounds(44, 150, 155, 16);
		fileHeaderPanel.add(immediateOriginNameLabel);
		
		immediateDestinationField = new JTextField();
		immediateDestinationField.setBounds(257, 26, 130, 26);
		fileHeaderPanel.add(immediateDestinationField);
		// Under a null layout the 130-pixel width from setBounds decides the size; the column
		// count only sets a preferred width, which no layout manager here reads.
		immediateDestinationField.setColumns(10);
		
		immediateDestinationNameField = new JTextField();
		immediateDestinationNameField.setBounds(257, 64, 130, 26);
		fileHeaderPanel.add(immediateDestinationNameField);
		immediateDestinationNameField.setColumns(10);
		
		immediateOriginField = new JTextField();
		immediateOriginField.setBounds(257, 105, 130, 26);
		fileHeaderPanel.add(immediateOriginField);
		immediateOriginField.setColumns(10);
		
		// Though added after the fields, this label sits in the second row, because position comes
		// from its bounds, not from the order of add calls.
		JLabel immediateDestinationNameLabel = new JLabel("Immediate Destination Name");
		immediateDestinationNameLabel.setBounds(44, 71, 189, 16);
		fileHeaderPanel.add(immediateDestinationNameLabel);
		
		immediateOriginNameField = new JTextField();
		immediateOriginNameField.setBounds(257, 145, 130, 26);
		fileHeaderPanel.add(immediateOriginNameField);
		immediateOriginNameField.setColumns(10);
		
		
		
		JPanel batchHeaderPanel = new JPanel(false);
		batchHeaderPanel.setLayout(null);
		// Uses the same absolute scheme as File Header, with labels at x 48 and fields at x 203.
		tabbedPane.addTab("Batch Header", null, batchHeaderPanel, "");
		
		JLabel companyNameLabel = new JLabel("Company Name");
		companyNameLabel.setBounds(48, 34, 104, 16);
		batchHeaderPanel.add(companyNameLabel);
		
		JLabel companyIdLabel = new JLabel("Company ID");
		companyIdLabel.setBounds(48, 72, 104, 16);
		batchHeaderPanel.add(companyIdLabel);
		
		JLabel odfiLabel = new JLabel("ODFI");
		odfiLabel.setBounds(48, 111, 61, 16);
		batchHeaderPanel.add(odfiLabel);
		
		companyNameField = new JTextField();
		companyNameField.setBounds(203, 29, 130, 26);
		batchHeaderPanel.add(companyNameField);
		companyNameField.setColumns(10);
		
		companyIdField = new JTextField();
		companyIdField.setBounds(203, 69, 130, 26);
		batchHeaderPanel.add(companyIdField);
		companyIdField.setColumns(10);
		
		odfiField = new JTextField();
		odfiField.setBounds(203, 106, 130, 26);
		batchHeaderPanel.add(odfiField);
		odfiField.setColumns(10);
		
		
		
		
		JPanel transactionPanel = new JPanel(false);
		transactionPanel.setLayout(null);
		// Four rows, with labels at x 40 and fields at x 230, fields at y 25, 67, 109 and 155.
		tabbedPane.addTab("Transaction", null, transactionPanel, "");
		
		JLabel rdfiLabel = new JLabel("RDFI");
		rdfiLabel.setBounds(40, 30, 61, 16);
		transactionPanel.add(rdfiLabel);
		
		JLabel dfiNumberLabel = new JLabel("DFI #");
		dfiNumberLabel.setBounds(40, 72, 61, 16);
		transactionPanel.add(dfiNumberLabel);
		
		JLabel identificationLabel = new JLabel("Identification #");
		identificationLabel.setBounds(40, 114, 122, 16);
		transactionPanel.add(identificationLabel);
		
		JLabel receivingCompanyNameLabel = new JLabel("Receiving Company Name");
		receivingCompanyNameLabel.setBounds(40, 160, 166, 16);
		transactionPanel.add(receivingCompanyNameLabel);
		
		rdfiField = new JTextField();
		rdfiField.setBounds(230, 25, 130, 26);
		transactionPanel.add(rdfiField);
		rdfiField.setColumns(10);
		
		dfiNumberField = new JTextField();
		dfiNumberField.setBounds(230, 67, 130, 26);
		transactionPanel.add(dfiNumberField);
		dfiNumberField.setColumns(10);
		
		identificationField = new JTextField();
		identificationField.setBounds(230, 109, 130, 26);
		transactionPanel.add(identificationField);
		identificationField.setColumns(10);
		
		receivingCompanyNameField = new JTextField();
		receivingCompanyNameField.setBounds(230, 155, 130, 26);
		transactionPanel.add(receivingCompanyNameField);
		receivingCompanyNameField.setColumns(10);
		
		
		
		JPanel batchControlPanel = new JPanel(false);
		batchControlPanel.setLayout(null);
		tabbedPane.addTab("Batch Control", null, batchControlPanel, "");
		
		JLabel batchCompanyIdLabel = new JLabel("Company ID");
		batchCompanyIdLabel.setBounds(67, 33, 119, 16);
		batchControlPanel.add(batchCompanyIdLabel);
		
		JLabel originDfiLabel = new JLabel("Origin DFI");
		originDfiLabel.setBounds(67, 72, 119, 16);
		batchControlPanel.add(originDfiLabel);
		
		originDfiField = new JTextField();
		originDfiField.setBounds(198, 67, 130, 26);
		batchControlPanel.add(originDfiField);
		originDfiField.setColumns(10);
		
		// Created after originDfiField but placed above it at y 28, so the on-screen order follows
		// the bounds.
		batchCompanyIdField = new JTextField();
		batchCompanyIdField.setBounds(198, 28, 130, 26);
		batchControlPanel.add(batchCompanyIdField);
		batchCompanyIdField.setColumns(10);
		
		// In the CENTER region the tabbed pane grows and shrinks with the dialog, while the button
		// row in SOUTH keeps its preferred height.
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				// The action command strings let a listener tell the two buttons apart through
				// getActionCommand.
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// As the root pane's default button, OK is activated when the user presses Enter
				// in a text field.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	
	private void buildForm_FileHeader() {
		 
    }
}
