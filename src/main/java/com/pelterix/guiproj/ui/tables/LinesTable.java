package com.pelterix.guiproj.ui.tables;

import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Read-only table with four model columns: number, type, line and a hidden error flag. Error rows
 * are drawn in a separate colour.
 */
public class LinesTable extends JTable {
	private static final long serialVersionUID = 1L;
	
	private final int NUMBER_COLUMN = 0;
	private final int TYPE_COLUMN = 1;
	private final int LINE_COLUMN = 2; 
	private final int ERROR_FLAG_COLUMN = 3; // Used to carry the information if the Line has an error to be displayed in a different color

	public LinesTable(final DefaultTableModel tableModel) {
		super(tableModel);
	    getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
	    getTableHeader().setForeground(Color.WHITE);
	    this.setDefaultRenderer(Object.class, new LinesTable.MyRenderer());
	    this.setRowHeight(26);
	    this.setDefaultEditor(Object.class, null);
	    this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	    
	    // Now setup the columns
		// Setup the line numbers column
	    this.getColumnModel().getColumn(NUMBER_COLUMN).setWidth(30); 
	    this.getColumnModel().getColumn(NUMBER_COLUMN).setMinWidth(25); 
	    this.getColumnModel().getColumn(NUMBER_COLUMN).setMaxWidth(50); 

	    // Setup the Type column
		this.getColumnModel().getColumn(TYPE_COLUMN).setWidth(160); 
		this.getColumnModel().getColumn(TYPE_COLUMN).setMinWidth(140); 
		this.getColumnModel().getColumn(TYPE_COLUMN).setMaxWidth(180);
		
		// The ErrorFlagColumn contains information to derive if a line is in error or not. It is not shown in the UI
		// setMaxWidth the column to 0
		this.getColumnModel().getColumn(ERROR_FLAG_COLUMN).setMinWidth(0);
		this.getColumnModel().getColumn(ERROR_FLAG_COLUMN).setMaxWidth(0);
		
		// Setup the fonts
		
		CustomComponents.setFont(this, 14f);
		CustomComponents.setFont(this.getTableHeader(), 16f);
	}
	
	public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
    	Component comp = super.prepareRenderer(renderer, row, col);
    	// Every row needs a non-null flag here, else equals throws NullPointerException. Only
    	// Boolean true marks an error; the string "true" does not.
    	Object errorFieldvalue = getModel().getValueAt(row, ERROR_FLAG_COLUMN);
        // Unselected rows keep the background MyRenderer gave them.
        if( this.getSelectedRow() == row) {
        	if( errorFieldvalue.equals(true)) {
        		comp.setBackground(ColorHelper.COLOR_ERROR_LINE_SELECTED);
        	} else {
        		comp.setBackground(ColorHelper.COLOR_LIGHT_GREY);
        	}
        }
        return comp;
    }
    
    class MyRenderer implements TableCellRenderer {
    		
    	@Override
    	public Component getTableCellRendererComponent(JTable table, Object value, 
    			boolean isSelected, boolean hasFocus, int row, int column) {
    		// A new text field is built for every cell painted.
    		JTextField editor = new JTextField();
    		if (value != null) editor.setText(value.toString());
    		if(column == NUMBER_COLUMN) {
    			editor.setHorizontalAlignment(SwingConstants.CENTER);
    		}
    		
    		// Background color based on whether this is an error line or not
    		Object errorFieldvalue = getModel().getValueAt(row, ERROR_FLAG_COLUMN);
    		if( errorFieldvalue.equals(true)) {
    			// error line.
    			editor.setBackground(new Color(255, 228, 179));
    		} 
    		return editor;
    	}
    }
    
}
