/*
 * Makes one table column show and edit its cells as buttons: the instance installs itself as both
 * renderer and editor of the column and listens to the table's mouse events. Rendering reuses one
 * button and editing reuses another, so each call resets that button's look before returning it. A
 * click on the editor button stops editing and then runs the supplied action with the model row as
 * the command string. Whenever TableIndexMode.getIndexMode() returns non-null, both paths show
 * icons as text and drop selection colours and the focus border.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/*
Renders and edits a table column as buttons. One button is used for rendering,
another one for editing; clicking the editor button fires the given action with
the model row index as command.
*/
public class ButtonCellEditor extends AbstractCellEditor implements
		TableCellRenderer, TableCellEditor, ActionListener, MouseListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Table this editor is bound to; used to find the editing row, to check which editor is active
	 * and to stop editing.
	 */
	private JTable table;
	private Action action;
	private int mnemonic;
	/**
	 * Border the editor button had when created; the renderer falls back to it for cells that are
	 * unfocused or drawn in index mode.
	 */
	private Border defaultBorder;
	private javax.swing.border.Border focusBorder;

	private JButton rendererButton;
	private JButton editorButton;
	/**
	 * Last value handed to the editor, returned unchanged by getCellEditorValue since a button
	 * click does not alter the cell.
	 */
	private Object value;
	/**
	 * Set on a press while this editor is active, so the matching release knows it must stop
	 * editing.
	 */
	private boolean pressed;

	public ButtonCellEditor(final JTable table, final Action action,final int column){
		super();

		this.table = table;
		this.action = action;

		this.rendererButton = new JButton();
		this.editorButton = new JButton();
		this.editorButton.setFocusPainted(false);
		this.editorButton.addActionListener(this);
		// Must run before setFocusBorder on the next line, otherwise the focus border would be
		// saved as the default one.
		this.defaultBorder = this.editorButton.getBorder();

		setFocusBorder(new LineBorder(Color.BLUE));

		final TableColumnModel columnModel = table.getColumnModel();
		// getColumn takes an index into the column model, that is the view order of columns, not a
		// model column index.
		columnModel.getColumn(column).setCellRenderer(this);
		columnModel.getColumn(column).setCellEditor(this);
		// Listening on the table rather than on the button lets a release over any cell end an
		// edit that began in this column.
		table.addMouseListener(this);
	}

	public Border getFocusBorder() {
		return this.focusBorder;
	}

	public void setFocusBorder(final javax.swing.border.Border focusBorder) {
		this.focusBorder = focusBorder;
		// The editor button keeps this border permanently, while the renderer applies it only to a
		// focused cell.
		this.editorButton.setBorder(focusBorder);
	}

	public int getMnemonic(){
		return this.mnemonic;
	}

	public void setMnemonic(int mnemonic) {
		this.mnemonic = mnemonic;
		this.rendererButton.setMnemonic(mnemonic);
		this.editorButton.setMnemonic(mnemonic);
	}

	@Override
	public Component getTableCellEditorComponent(
			final JTable table,
			final Object value,
			final boolean isSelected,
			final int row,
			final int column){
	
		final Counter[] indexMode = TableIndexMode.getIndexMode();
		
		// With a null value the button is cleared; without an index mode it returns early,
		// otherwise it falls through to the same assignment below, so both branches end alike.
		if( value == null ){
			this.editorButton.setText("");
			this.editorButton.setIcon(null);
			
			if( null == indexMode ){				
				this.value = value;
				return this.editorButton;
			}
		}else if( value instanceof Icon ){
			this.editorButton.setText("");
			// For example, an Icon value shows as a picture normally, but with an index mode
			// active its toString() text replaces it.
			this.editorButton.setIcon((Icon)value);
			if( indexMode != null ){
				this.editorButton.setText(value.toString());
				this.editorButton.setIcon(null);
			}
		}else{
			this.editorButton.setText(value.toString());
			this.editorButton.setIcon(null);
		}
		
		this.value = value;

		return this.editorButton;
	}

	@Override
	public Object getCellEditorValue(){
		return this.value;
	}

	@Override
	public Component getTableCellRendererComponent(
		final JTable table,
		final Object value,
		final boolean isSelected,
		final boolean hasFocus,
		final int row,
		final int column)
	{
		final Counter[] indexMode = TableIndexMode.getIndexMode();

		// Selection colours apply only when no index mode is active; with one, a selected cell is
		// painted like an unselected one.
		if( isSelected ){
			this.rendererButton.setForeground(table.getSelectionForeground());
			this.rendererButton.setBackground(table.getSelectionBackground());
			
			if( indexMode != null ){				
				this.rendererButton.setForeground(table.getForeground());
				// The background comes from the look and feel default under the key built in the
				// static block, not from the table.
				this.rendererButton.setBackground(UIManager.getColor(backgroundKey));
			}
		}else{
			this.rendererButton.setForeground(table.getForeground());
			this.rendererButton.setBackground(UIManager.getColor(backgroundKey));
		}	

		// Likewise the focus border is shown only when no index mode is active.
		if( hasFocus ){
			this.rendererButton.setBorder(this.focusBorder);
			
			if( indexMode != null ){				
				this.rendererButton.setBorder(this.defaultBorder );	
			}
		} else {
			this.rendererButton.setBorder(this.defaultBorder);
		}
		
		if( value == null ){
			this.rendererButton.setText("");
			this.rendererButton.setIcon(null);
			
			if( null == indexMode ){				
				return this.rendererButton;
			}
		}else if( value instanceof Icon ){
			this.rendererButton.setText("");
			this.rendererButton.setIcon((Icon)value);
			if( indexMode != null ){
				this.rendererButton.setText(value.toString());
				this.rendererButton.setIcon(null);
			}
		}else{
			this.rendererButton.setText(value.toString());
			this.rendererButton.setIcon(null);
		}

		return this.rendererButton;
	}

	@Override
	public void actionPerformed(final ActionEvent e){
		// The row is read and converted before fireEditingStopped, because once editing stops the
		// table no longer reports an editing row; the conversion maps a sorted or filtered view
		// row back to the model.
		final int row = this.table.convertRowIndexToModel(this.table.getEditingRow());
		this.fireEditingStopped();

		// Invoke the Action
		final ActionEvent event = new ActionEvent(
			this.table,
			ActionEvent.ACTION_PERFORMED,
			String.valueOf(row));
		// The source is the table and the command carries the model row, e.g. "3" for model row 3.
		this.action.actionPerformed(event);
	}

	// When the mouse is pressed the editor is invoked. If you then then drag the mouse
	// to another cell before releasing it, the editor is still active. Make sure editing is
	// stopped when the mouse is released
	@Override
	public void mousePressed(final MouseEvent e){
		if( this.table.isEditing() && this.table.getCellEditor() == this ){
			this.pressed = true;
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e){		
		if( this.pressed && this.table.isEditing() ){			
			// Stops whichever editor is active at release time, which is still this one when the
			// press started here.
			this.table.getCellEditor().stopCellEditing();
		}

		this.pressed = false;
	}

	@Override
	public void mouseClicked(final MouseEvent e){}

	@Override
	public void mouseEntered(final MouseEvent e) {}

	@Override
	public void mouseExited(final MouseEvent e) {}

	/**
	 * UIManager key for the button background, built once when the class loads.
	 */
	private static final String backgroundKey;

	// Decodes the UIManager key of the button background colour.
	static{
		final char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do{
			final int mask;
			// Each character is XORed with a fixed constant combined with a mask chosen by its
			// position modulo 7.
			switch( index % 7 ){
			case 0: mask = 97; break;
			case 1: mask = 72; break;
			case 2: mask = 80; break;
			case 3: mask = 32; break;
			case 4: mask = 48; break;
			case 5: mask = 73; break;
			default: mask = 85; break;
			}
			chars[index] = (char)(chars[index] ^ (102 ^ mask));
			index++;
		}while( index < chars.length );
		backgroundKey = new String(chars).intern();
	}
}
