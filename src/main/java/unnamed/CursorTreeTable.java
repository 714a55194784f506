package unnamed;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The tree of choices of a {@link TreeOptionsDialog}: shows a hand cursor over the check boxes that
 * can be changed, and lets Enter confirm the owning dialog.
 */
@SuppressWarnings("serial")
public class CursorTreeTable extends JXTreeTable {

	public CursorTreeTable(JDialog owner, ChooserModel model) {
		super(model);
		// The root is hidden, so handles are shown to let the top-level nodes open.
		setRootVisible(false);
		setShowsRootHandles(true);
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				// rowAtPoint and columnAtPoint give -1 off the cells, which is checked before
				// asking the model.
				boolean editable = row >= 0 && column >= 0 && isCellEditable(row, column);
				setCursor(Cursor.getPredefinedCursor(editable ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		});
		// The WHEN_FOCUSED map is searched before the table's own Enter binding, so Enter confirms
		// instead of moving to the next row.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "confirm");
		getActionMap().put("confirm", new AbstractAction() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Without an owner or a default button, Enter does nothing.
				JButton button = owner == null ? null : owner.getRootPane().getDefaultButton();
				if (button != null)
					button.doClick();
			}
		});
	}
}
