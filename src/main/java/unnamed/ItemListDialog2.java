package unnamed;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** Lists the named points (items) of a scene node: its default one, those of its structure and the user's. */
class ItemListDialog2 extends JDialog {
	private static final long serialVersionUID = 1L;

	ItemListDialog2(Node4 object, Window owner) {
		super(owner);
		setTitle(object.getName());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Lists the items as they are when the dialog is built; later changes do not show.
		add(new JScrollPane(new JList<>(object.getItemList().toArray(new Record2[0]))));
		// Packing before placing centres the dialog on its final size.
		pack();
		setLocationRelativeTo(owner);
	}
}
