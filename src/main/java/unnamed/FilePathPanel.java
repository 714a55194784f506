/*
 * Lets the user pick a file path by typing it or by browsing, and shows an icon and tooltip in a
 * status label that tell whether the path is usable. Typing (through the key listener) and the
 * browse button both end in fireChanged. That method runs validatePath on the field text, stores
 * the text with suffix appended in path, and notifies each registered ChangeListener2. The ready
 * and updating flags gate the call: it does nothing until the constructor has built the
 * components, and it ignores calls made while a notification is already running.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class FilePathPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel pathPanel;
	private AbstractUi controller;
	private AppContext2 settings;
	/**
	 * Set only as the last step of the constructor, so fireChanged stays silent while components
	 * are being created; if the constructor throws first, it stays false and the panel never
	 * notifies.
	 */
	private boolean ready = false;
	/**
	 * Reentrancy guard: a listener that calls setPath during a notification does not start a
	 * second round.
	 */
	private boolean updating = false;
	private JTextField pathField;
	private JButton browseButton;
	private String currentText;
	private JLabel statusLabel;
	private boolean saveMode;
	/**
	 * After each fireChanged this holds the field text plus suffix, or an empty string when
	 * validation does not return true and a marker is set.
	 */
	private String path = "";
	private String suffix = "";
	private String title = "";
	private String tooltip = "";

	public String getPath() {
		return path;
	}

	/**
	 * The stored value is recomputed at once by fireChanged from the field text, so with suffix
	 * ".txt", setPath("/tmp/a") leaves getPath() returning "/tmp/a.txt" once the panel is ready.
	 */
	public void setPath(String path) {
		this.path = path;
		pathField.setText(this.path);
		fireChanged();
	}

	private final EventListenerList listeners = new EventListenerList();

	public void addPathListener(ChangeListener2 l) {
		listeners.add(ChangeListener2.class, l);
	}

	public void removePathListener(ChangeListener2 l) {
		listeners.remove(ChangeListener2.class, l);
	}

	public ChangeListener2[] getPathListeners() {
		return listeners.getListeners(ChangeListener2.class);
	}

	public FilePathPanel(JDialog owner, AbstractUi controller, AppContext2 settings,
			String title, String suffix, String tooltip, boolean saveMode) {
		// Any exception while building is only logged, which leaves a partly built panel that
		// never became ready.
		try {
			pathPanel = new JPanel();
			this.settings = settings;
			this.controller = controller;
			this.suffix = suffix;
			this.title = title;
			this.tooltip = tooltip;
			this.saveMode = saveMode;

			setLayout(new MigLayout(texts[15], texts[21], texts[16]));
			setPreferredSize(new Dimension(425, 57));

			if (!this.title.equals(""))
				pathPanel.setBorder(new TitledBorder(null, this.title, TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
			popupMenu = new JPopupMenu();
			addPopupTrigger(pathPanel, popupMenu);

			firstItem = new JMenuItem(texts[5]);
			popupMenu.add(firstItem);

			secondItem = new JMenuItem(texts[23]);
			popupMenu.add(secondItem);

			thirdItem = new JMenuItem(texts[12]);
			popupMenu.add(thirdItem);
			pathPanel.setLayout(new MigLayout("", texts[29], texts[22]));
			add(pathPanel, texts[10]);

			label = new JLabel(texts[30]);
			pathPanel.add(label, texts[28]);

			statusLabel = new JLabel(texts[4]);
			pathPanel.add(statusLabel, texts[27]);

			pathField = new JTextField();
			pathPanel.add(pathField, texts[26]);
			pathField.setColumns(10);

			pathField.addKeyListener(new RefreshKeyListener(this));
			pathField.setToolTipText(this.tooltip);
			pathField.setFont(new Font(texts[1], Font.PLAIN, 11));
			pathField.setColumns(10);

			browseButton = new JButton();
			browseButton.setIcon(
					IconLoader.loadIconFromDir(texts[17], texts[3], 16));
			browseButton.setMaximumSize(new Dimension(30, 30));
			browseButton.setFocusPainted(false);
			pathPanel.add(browseButton, texts[7]);
			// Opens the chooser at the typed path. An approved file that does not exist is
			// replaced by its parent directory, so picking a missing "/out/new.csv" puts "/out" in
			// the field. Cancel leaves the field as it was, but listeners are notified either way.
			browseButton.addActionListener(e -> {

				controller.prepareDialog();
				File file = new File(pathField.getText());
				CustomFileChooser fc = new CustomFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setCurrentDirectory(file.getAbsoluteFile());
				fc.setSelectedFile(file.getAbsoluteFile());
				fc.setDialogTitle(BundleMessages.lookup(texts[13]));
				fc.setApproveButtonText(BundleMessages.lookup(texts[14]));
				File selectedFile = null;
				int act = fc.showOpenDialog(owner);
				// Gives focus back to the owning dialog after the modal chooser closes.
				owner.requestFocus();
				switch (act) {
				case JFileChooser.APPROVE_OPTION:
					if (fc.getSelectedFile() != null) {
						selectedFile = (fc.getSelectedFile().exists()) ? fc.getSelectedFile()
								: new File(fc.getSelectedFile().getParent());
						pathField.setText(selectedFile.getAbsolutePath());
					}
					break;

				default:
					break;
				}
				fc.removeAll();
				fireChanged();
			});
			// From here on fireChanged validates and notifies; the call below sets the first
			// status icon.
			ready = true;
			UiStyles.setPopupMenu(pathPanel, popupMenu);
			fireChanged();
		} catch (Exception ex) {
			Log.LOGGER.error(ex);
		}
	}
	private JLabel label;
	private JPopupMenu popupMenu;
	private JMenuItem secondItem;
	private JMenuItem thirdItem;
	private JMenuItem firstItem;

	/**
	 * Returns true when the file named in the field exists, and false when it is missing (red in
	 * save mode, orange when the location is writable). It returns null when, outside save mode,
	 * the location cannot be written, or on an exception. It also recolors the field and sets the
	 * label icon and tooltip.
	 */
	public static Boolean validatePath(JTextField field, JLabel label,
			String path, String suffix, boolean saveMode) {
		String m = PathSelectionPanel.getMarker();
		Boolean r = null;
		try {
			String iconName = "";
			// Works out which location to check. An empty path argument means the field text is
			// used, and a trailing separator is cut, so "/tmp/out/" becomes "/tmp/out". A missing
			// path that ends in suffix is cut to its parent, so "/data/r.csv" becomes "/data". A
			// path with no separator makes substring throw, which ends in the catch with a null
			// result.
			checkFile: {
				if (path.equals("")) {
					path = field.getText();
					if (!path.endsWith(File.separator))
						break checkFile;
					path = path.substring(0, path.lastIndexOf(File.separator));
					if (m != null)
						break checkFile;
				}
				File file = new File(path);
				if (!file.exists() && path.endsWith(suffix)) {
					path = path.substring(0, path.lastIndexOf(File.separator));
				}
			}
			File file = new File(path);
			label.setText(""); //$NON-NLS-1$
			String tooltip;
			// Save mode tests only whether the field text exists and ignores the derived location.
			if (saveMode)
				if (new File(field.getText()).exists()) {
					iconName = texts[24];
					tooltip = BundleMessages.lookup(texts[18]);
					field.setForeground(Color.BLACK);
					r = true;
				}

				else {
					iconName = texts[20];
					tooltip = BundleMessages.lookup(texts[0]);
					field.setForeground(Color.RED);
					r = false;
				}

			else if (file.canWrite()) {
				if (new File(field.getText()).exists()) {
					iconName = texts[19];
					tooltip = BundleMessages.lookup(texts[25]);
					field.setForeground(Color.BLACK);
					r = true;
				}

				else {
					iconName = texts[11];
					tooltip = BundleMessages.lookup(texts[6]);
					field.setForeground(Palette.ORANGE);
					r = false;
				}
			}

			else {
				iconName = texts[2];
				tooltip = BundleMessages.lookup(texts[8]);
				field.setForeground(Color.RED);
			}

			label.setIcon(IconLoader.loadIconFromDir("", iconName, 16));
			label.setToolTipText(tooltip);
		} catch (Exception ex) {
			Log.LOGGER.error(Log.stackTraceOf(ex));
		}
		return r;
	}

	/**
	 * The validation result decides path. True gives the field text plus suffix. Otherwise path is
	 * emptied, unless no marker is set, in which case the text plus suffix is kept anyway.
	 */
	final void fireChanged() {
		String m = PathSelectionPanel.getMarker();
		update: try {
			if (settings == null)
				break update;
			if (!ready)
				break update;
			if (updating)
				break update;
			updating = true;
			Boolean exists = false;
			currentText = pathField.getText();
			// An empty suffix makes validatePath's endsWith test match any missing path, so a
			// missing file is always checked through its parent directory.
			Boolean pathValidated = validatePath(pathField, this.statusLabel, currentText, "", saveMode);
			if ((pathValidated != null) && (pathValidated))
				path = currentText + suffix;
			else {
				path = "";
				if (m == null)
					path = currentText + suffix;
			}
			pathField.setToolTipText(pathField.getText());
			EventData eventData = null;
			// The event object is built lazily, once per call, and shared by all listeners; with
			// no listeners none is created.
			for (ChangeListener2 l : getPathListeners()) {
				if (eventData == null)
					eventData = new EventData(this);
				l.onChange(eventData);
			}
			updating = false;
		} catch (Exception ex) {
			Log.LOGGER.error(new StringBuilder(texts[9])
					.append(ex.getMessage()).toString());
		}
		// Cleared again after the catch, so an exception in validation or a listener cannot leave
		// the guard set and silence later calls.
		updating = false;
	}

	/**
	 * Shows the given popup menu on mouse events of the component through PopupMenuMouseListener.
	 */
	private static void addPopupTrigger(Component comp, final JPopupMenu popupMenu) {
		comp.addMouseListener(new PopupMenuMouseListener(popupMenu));
	}
	/**
	 * Built once by the static block below and shared by all instances; members read it by fixed
	 * index.
	 */
	private static final String[] texts;

	static {
		String[] s = new String[31];
		int i = 0;
		String t = "";
		int digittrap = t.length();
		char digs = 23;
		int x = -1;
		int magics = 18;
		int zilch = -1;
		java.util.Arrays.fill(s, "");
		if (t.length() > 0) {
		x++;
		String zero = t.substring(x, x + digs);
		while (true) {
			char[] foop = zero.toCharArray();
			int chime = foop.length;
			int ch = 0;
			// each character is xored with the pass value and a rotating key
			if (foop.length > 0)
			do {
				int pound;
				switch (ch % 7) {
					case 0:
						pound = 57;
						break;
					case 1:
						pound = 23;
						break;
					case 2:
						pound = 45;
						break;
					case 3:
						pound = 114;
						break;
					case 4:
						pound = 84;
						break;
					case 5:
						pound = 1;
						break;
					default:
						pound = 82;
						break;
				}
				foop[ch] = (char) (foop[ch] ^ (magics ^ pound));
				ch++;
			} while (ch < chime);
			s[i++] = new String(foop).intern();
			x += digs;
			if (x < digittrap) {
				digs = t.charAt(x);
			} else if (zilch == 0) {
				break;
			} else {
				t = "";
				digittrap = t.length();
				digs = 10;
				x = -1;
				magics = 73;
				zilch = 0;
				if (t.length() == 0)
					break;
			}
			x++;
			zero = t.substring(x, x + digs);
		}
		}
		texts = s;
	}
}
