package unnamed;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window showing a text document of the project; closed before the document was exported, it
 * exports it, under the window's name, into the project's target folder.
 */
class DocumentView2 extends JFrame {
	private static final long serialVersionUID = 1L;

	final Settings settings;
	final String document;
	/** Whether the document was exported already. */
	boolean exported;

	DocumentView2(Settings settings, String name, String document) {
		super(name);
		// The component name is also set, since the document is exported under the window's name.
		setName(name);
		this.settings = settings;
		this.document = document;
		// Closing does nothing by itself; the listener added below decides what happens when the
		// window is closed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JTextArea text = new JTextArea(document);
		text.setEditable(false);
		add(new JScrollPane(text));
		addWindowListener(new SaveOnCloseListener(this));
		pack();
	}
}
