package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to manage the nodes a scene node is linked with: a table of the linked nodes (a right click on a
 * name removes it, see {@link DeleteRowListener}) and a choice of the other nodes of the document to add.
 */
public class LinkDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** The nodes that can be linked, by name. */
	static final class Registry {
		private final Map<String, SceneNode2> nodes = new LinkedHashMap<>();

		void add(SceneNode2 node) {
			// Nameless nodes cannot be chosen. Of nodes sharing a name, only the first added can
			// be found.
			if (node != null && node.getName() != null)
				nodes.putIfAbsent(node.getName(), node);
		}

		SceneNode2 findNode(String name) {
			return nodes.get(name);
		}

		Iterable<String> names() {
			return nodes.keySet();
		}
	}

	final Document3 context;
	final SceneNode2 item;
	final Registry registry = new Registry();
	final ArrayList<SceneNode2> linkedEntries = new ArrayList<>();
	final ReadOnlyListModel tableModel = new ReadOnlyListModel(this, new Object[0][], new Object[] { "Name" });
	final JTable table = new JTable(tableModel);

	public LinkDialog(String title, Document3 context, SceneNode2 item) {
		this.context = context;
		this.item = item;
		setTitle(title);
		// Being modal, setVisible(true) blocks until OK hides the dialog; only then do
		// getLinkedEntries hold the choice.
		setModal(true);
		// The node being edited is never offered as a link to itself.
		if (context != null)
			for (Object o : context.getItems())
				if (o instanceof SceneNode2 && o != item)
					registry.add((SceneNode2) o);
		// Existing links go into the registry too, so one outside the document can still be found
		// by its name.
		if (item != null)
			for (DataRecord link : item.getLinks())
				if (link instanceof SceneNode2) {
					registry.add((SceneNode2) link);
					addEntry((SceneNode2) link);
				}

		JComboBox<String> choice = new JComboBox<>();
		for (String name : registry.names())
			choice.addItem(name);
		JButton add = new JButton("+");
		// With nothing selected, findNode gives null and addEntry ignores it.
		add.addActionListener(e -> addEntry(registry.findNode((String) choice.getSelectedItem())));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> setVisible(false));

		table.addMouseListener(new DeleteRowListener(this));
		addWindowFocusListener(new ViewFocusListener(this));
		getContentPane().setLayout(new MigLayout("", "[grow][]", "[grow][][]"));
		getContentPane().add(new JScrollPane(table), "span 2, grow, wrap");
		getContentPane().add(choice, "growx");
		getContentPane().add(add, "wrap");
		getContentPane().add(ok, "span 2, right");
		pack();
	}

	private void addEntry(SceneNode2 node) {
		// Null and already linked nodes are ignored, so each node shows once. Table rows match
		// linkedEntries by index.
		if (node == null || linkedEntries.contains(node))
			return;
		linkedEntries.add(node);
		tableModel.addRow(new Object[] { node.getName() });
	}

	/** The nodes linked when the dialog was closed. */
	public ArrayList<SceneNode2> getLinkedEntries() {
		// A copy: changing it doesn't change the dialog's list.
		return new ArrayList<>(linkedEntries);
	}
}
