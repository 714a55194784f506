package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The window of the item editor: the editor's view of the scene beside the details of the
 * selected item. While the editor sets up, a progress dialog shows; when it is done, a report
 * of the setup is shown.
 */
public class MainFrame4 extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The dialog shown while the editor sets up. */
	final ProgressDialog progressDialog;
	/** The editor showing the items. */
	final ModelEditorPanel controller;
	/** The editor's view of the scene (the map), or null when the window shows no scene. */
	final ModelEditorPanel mapView;
	/** The details of the selected item. */
	final ObjectInfoPanel infoPanel;
	/** The entries of the setup report. */
	final StringListStore report = new StringListStore();
	/** How long the last setup took, in milliseconds. */
	long lastUpdate;
	/** Whether the arrow keys are kept by this window (while it has the focus). */
	volatile boolean arrowKeysLocked;

	private final AppContext3 context;
	private final FilteredItemModel model;
	private long setupStart;

	public MainFrame4(String title, AppContext3 context, boolean showScene) {
		super(title);
		this.context = context;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		progressDialog = new ProgressDialog(this, false);
		controller = new ModelEditorPanel(this, context, showScene);
		// When a scene is shown, the map view is the same object as the controller.
		mapView = showScene ? controller : null;
		infoPanel = new ObjectInfoPanel(title, this, controller);
		model = new FilteredItemModel(context, this, item -> true);
		Object view = controller;
		// The editor is added only when it is a component; the details always go on the east side.
		if (view instanceof Component) {
			getContentPane().add((Component) view, BorderLayout.CENTER);
		}
		getContentPane().add(new JScrollPane(infoPanel), BorderLayout.EAST);
		addWindowFocusListener(new FocusTrackingListener(this));
		// Packed after everything is added, so the size fits the contents.
		pack();
	}

	public FilteredItemModel getModel() {
		return model;
	}

	public boolean isArrowKeysLocked() {
		return arrowKeysLocked;
	}

	/** Shows the progress dialog; the setup time counts from now. */
	public void startSetup() {
		// Taken on the calling thread before the dialog is scheduled. Without a prior startSetup,
		// this stays 0 and lastUpdate becomes the whole current time in milliseconds.
		setupStart = System.currentTimeMillis();
		SwingUtilities.invokeLater(new ShowWindowTask(this));
	}

	/** Sets the progress bar of the setup (on the event thread). */
	public void setProgress(int value) {
		SwingUtilities.invokeLater(new ProgressUpdateTask(this, value));
	}

	/** Hides the progress dialog and shows the report of the setup. */
	public void finishSetup() {
		// Measured before the report task runs, so showing the report is not counted.
		lastUpdate = System.currentTimeMillis() - setupStart;
		SwingUtilities.invokeLater(new SetupTask(this));
	}

	/** Rebuilds the details of the item (on the event thread). */
	public void refreshInfo() {
		SwingUtilities.invokeLater(new RepaintTask3(this));
	}

	/** The editor selected another item. */
	public void selectionChanged() {
		// Not handed to the event thread, unlike refreshInfo.
		infoPanel.setItem(controller.getSelected());
	}

	/** The item changed in the editor. */
	public void itemChanged(Item item) {
		// A null item only refreshes the details.
		if (item != null) {
			model.fireItemModified(item);
		}
		refreshInfo();
	}

	/** Hands the edited items to the document. */
	public void submitItems(List<Item> items) {
		for (Item item : items) {
			submitItem(item);
		}
	}

	/** Hands the edited item to the document. */
	public void submitItem(Item item) {
		// The item is refreshed first, before the model and the context are told of the change.
		item.refresh();
		model.fireItemModified(item);
		context.notifyChanged(item);
		refreshInfo();
	}

	/** Takes the items (chosen from an item's menu) into the document. */
	public void addMenuItems(List<Item> items) {
		submitItems(items);
	}

	/** Shows the item's details, as if the editor had selected it. */
	public void select(Item item) {
		infoPanel.setItem(item);
	}

	/** Deletes the item from the document. */
	public void deleteItem(Item item) {
		item.delete();
		context.removeItem(item);
		model.fireItemModified(item);
		context.notifyChanged(item);
		// The details are cleared whichever item they showed.
		infoPanel.setItem(null);
	}
}
