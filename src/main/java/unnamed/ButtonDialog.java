package unnamed;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * The dialog that edits an item of the document: it shows an {@link ItemEditPanel} for it and,
 * while it has the focus, hears the model's changes and passes them to the panel. Its button saves the
 * edits to the item and closes it.
 */
public class ButtonDialog extends JDialog implements ModelListener3 {
	private static final long serialVersionUID = 1L;

	protected final MainWindow context;
	protected final Document3 session;
	/** The application context whose model changes the dialog hears while it has the focus. */
	final AppContext3 settings;
	private final ItemEditPanel panel;

	public ButtonDialog(MainWindow context, SceneNode2 item) {
		super(context);
		this.context = context;
		this.session = context.getSession();
		// The settings are the session's store.
		this.settings = session.getStore();
		this.panel = new ItemEditPanel(this, item);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		// The edits are saved before the dialog is disposed. Closing the window any other way
		// doesn't save them.
		ok.addActionListener(e -> {
			panel.saveEdits();
			dispose();
		});
		getContentPane().add(ok, BorderLayout.SOUTH);
		addWindowFocusListener(new WindowFocusHandler2(this));
		// Packed after all parts are added, so the size fits them.
		pack();
	}

	public MainWindow getContext() {
		return context;
	}

	public Document3 getSession() {
		return session;
	}

	public AppContext3 getSettings() {
		return settings;
	}

	public ItemEditPanel getPanel() {
		return panel;
	}

	@Override
	public void handleModelEvent(ModelEvent3 event) {
		// Every model event is passed to the panel unchanged.
		panel.handleModelEvent(event);
	}
}
