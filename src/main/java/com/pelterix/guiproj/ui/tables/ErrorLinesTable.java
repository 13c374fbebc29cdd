/*
 * Shows error rows in a read-only two-column table (line number, error text) with alternating row
 * shades and a highlighted selected row. Clicking a row reads its line-number cell and passes it
 * to the shared tree frame's setActiveLine. updateView swaps in new rows under the column names
 * kept from construction. It then reapplies the line column's widths and the header font, because
 * replacing the data vector rebuilds the table's columns.
 */
package com.pelterix.guiproj.ui.tables;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.ui.helpers.ColorHelper;
import com.pelterix.guiproj.ui.helpers.CustomComponents;
import com.pelterix.guiproj.util.StopWatch;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ErrorLinesTable extends JTable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept so that updateView can pass the same header names to setDataVector each time it loads
	 * new rows.
	 */
	Vector<String> columnNames;
	public static final int LINE_COLUMN = 0;
	public static final int ERROR_COLUMN = 1;
	
	public ErrorLinesTable(final Vector<? extends Vector<String>> rowData, 
				final Vector<String> columnNames) {
		super(rowData, columnNames);
		this.columnNames = columnNames;
	    getTableHeader().setBackground(ColorHelper.CUSTOM_BLUE);
	    getTableHeader().setForeground(Color.WHITE);
	    initView();
	}
	
    private void initView() {
        this.setDefaultRenderer(Object.class, new MyRenderer());
        this.setRowHeight(26);
        // With no default editor for Object cells, a click selects the row instead of starting an
        // edit.
        this.setDefaultEditor(Object.class, null);
    	this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent event) {
        	  log.trace("error line clicked");
        	  int selectedRow = getSelectedRow();
        	  log.trace("Row selected: " + selectedRow);
        	  // getSelectedRow is -1 when no row is selected, so a click outside any row does
        	  // nothing.
        	  if (selectedRow < 0) return;
        	  String rawLineNumber = getModel().getValueAt(selectedRow, LINE_COLUMN).toString();
        	  log.trace("value at selected row=" + rawLineNumber);
        	  // Integer.valueOf throws NumberFormatException if the cell does not hold a plain
        	  // integer.
        	  AchGui.achTreeFrame.setActiveLine(Integer.valueOf(rawLineNumber));
          }
        } );
    }
    
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
    	Component comp = super.prepareRenderer(renderer, row, col);
        // This runs after the renderer has set the even or odd shade, so the selected row's colour
        // replaces it. The renderer itself ignores isSelected.
        if( this.getSelectedRow() == row) {
       		comp.setBackground(ColorHelper.COLOR_ERROR_LINE_SELECTED);
       	}
         return comp;
     }
     
    class MyRenderer implements TableCellRenderer {
     
     @Override
     public Component getTableCellRendererComponent(JTable table, Object value, 
             boolean isSelected, boolean hasFocus, int row, int column) {
           // A new text field is built for every cell paint, so no state carries over between
           // cells.
           JTextField editor = new JTextField();
           if (value != null) editor.setText(value.toString());
           
         	// Rows 0, 2, 4… get the even shade and rows 1, 3, 5… get the odd shade.
         	if(row % 2 == 0) {
         		editor.setBackground(ColorHelper.COLOR_ERROR_LINE_BACKGROUND_EVEN);
            } else {
         		editor.setBackground(ColorHelper.COLOR_ERROR_LINE_BACKGROUND_ODD);
            }
            if(column == LINE_COLUMN) {
         		editor.setHorizontalAlignment(SwingConstants.CENTER);
            }
         	return editor;
     }
  }
    
    public void updateView(Vector<Vector<String>> errorRows) {
        StopWatch stopWatch = new StopWatch();
        DefaultTableModel errorsTableModel = (DefaultTableModel) this.getModel();
        if(errorsTableModel != null) {
            if(AchGui.DEVELOPMENT_ENVIRONMENT) 
            	log.trace(">>> StopWatch >>> before setDataVector {}", stopWatch.getElapsedTime());
            errorsTableModel.setDataVector(errorRows, columnNames);
            if(AchGui.DEVELOPMENT_ENVIRONMENT)
            	log.trace(">>> StopWatch >>> after setDataVector {}", stopWatch.getElapsedTime());
            
        	// The widths are set after setDataVector because the column objects it creates start
        	// from default widths.
        	this.getColumnModel().getColumn(LINE_COLUMN).setWidth(90); 
        	this.getColumnModel().getColumn(LINE_COLUMN).setMinWidth(30); 
        	this.getColumnModel().getColumn(LINE_COLUMN).setMaxWidth(150); 
            if(AchGui.DEVELOPMENT_ENVIRONMENT) 
            	log.trace(">>> StopWatch >>> after setWidth of table columns: {}", stopWatch.getElapsedTime());
            
            CustomComponents.setFont(this.getTableHeader(), 16f);
            if(AchGui.DEVELOPMENT_ENVIRONMENT)
            	log.trace(">>> StopWatch >>> after setFont for table header: {}", stopWatch.getElapsedTime());

            // Notifies listeners again after the widths and font are applied, so the table
            // repaints with them.
            errorsTableModel.fireTableDataChanged();
            if(AchGui.DEVELOPMENT_ENVIRONMENT) 
            	log.trace(">>> StopWatch >>> after fireTableDataChanged {}", stopWatch.getElapsedTime());
        }
    }
}
