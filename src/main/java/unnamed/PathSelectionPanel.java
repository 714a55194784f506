package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class PathSelectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	public static final int DELAY_MS = 2000;

	private boolean showSubOptions = false;
	private Component owner;
	private JPanel borderPanel;
	private boolean initialized = false;
	private boolean updating = false;
	private JPanel contentPanel;
	private JPanel radioPanel;
	private File applicationDir = null;
	private File projectDir = null;
	private JRadioButton applicationRadio;
	private JRadioButton projectRadio;
	JRadioButton customRadio;
	private JTextField pathField;
	private JButton browseButton;
	private final ButtonGroup radioGroup = new ButtonGroup();
	private String basePath;
	private JPanel pathRow;
	private JLabel statusIcon;
	private boolean checkExists;
	private boolean checkWritable;
	private static String okIcon;
	private static String warnIcon;
	private static String errorIcon;
	private boolean pathIsRelative;
	private Path currentPath = FileUtil.EMPTY_PATH;
	private String relativePath = "";;
	private String title = "";
	private String tooltip = "";
	private JLabel placeholderLabel;
	private String customPath = "";
	private String applicationPath;
	private static final String keyFirst;
	private static final String keySecond;
	private String projectPath = "";
	private boolean useSubPath = false;
	private JLabel customLabel;
	public TitledBorder titledBorder;
private static String marker;
private static final String[] strings;
	static {
		String[] uids = new String[41];
		int uidsCount = 0;
		setMarker("");

		String uidsData = "";
		int uidsLength = uidsData.length();
		char partLength = '\u000e';
		int position = -1;
		int key = 43;
		boolean secondBlock = false;
		java.util.Arrays.fill(uids, "");
		if (uidsData.length() > 0)
		while (true) {
			position++;
			char[] chars = uidsData.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			do {
				int encoding;
				switch (charIndex % 7) {
				case (0): encoding = 112; break;
				case (1): encoding = 2; break;
				case (2): encoding = 18; break;
				case (3): encoding = 66; break;
				case (4): encoding = 32; break;
				case (5): encoding = 79; break;
				default: encoding = 24; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ encoding));
				charIndex++;
			} while (charIndex < chars.length);
			uids[uidsCount++] = new String(chars).intern();
			position += partLength;
			if (position < uidsLength) {
				partLength = uidsData.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// the second block is decoded with another key
			uidsData = "";
			uidsLength = uidsData.length();
			partLength = '\u000e';
			position = -1;
			key = 68;
			secondBlock = true;
		}
		strings = uids;
		keyFirst = strings[15];
		keySecond = strings[16];
		okIcon = strings[4];
		warnIcon = strings[20];
		errorIcon = strings[37];
	}

	public boolean exists4() {
		if (CollectionUtils.isValidPath(getCurrentPath())) {
			return false;
		} else {
			return Files.exists(getCurrentPath());
		}
	}

	public boolean isEmptyDirectory() {
		Path path = getCurrentPath();
		if (CollectionUtils.isValidPath(path)) {
			File dir = path.toFile();
			if (dir.isDirectory() && dir.list().length == 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isRelative() {
		return pathIsRelative;
	}

	public void setUseSubPath(boolean on) {
		useSubPath = on;
	}

	public void setDirectories(String applicationDir, String projectDir) {
		if (applicationDir != null) {
			this.applicationDir = new File(applicationDir);
		}
		if (projectDir != null) {
			this.projectDir = new File(projectDir);
		}
	}

	public Path getCurrentPath() {
		return currentPath;
	}
	@Deprecated
	public void setPathText(String value) {

		currentPath = Paths.get(value);
		this.pathField.setText(value);
		refresh();
		if (Counter.current() != 0) {
			setMarker("");
		}
	}


	public void setPath(@NotNull Path value) {
			currentPath = value;
			this.pathField.setText(currentPath.toString());
			refresh();

	}

	public PathMode getMode() {
		if (pathField.getText().equals(applicationPath)) {
			return PathMode.APPLICATION;
		} else if (pathField.getText().equals(projectPath)) {
			return PathMode.PROJECT;
		} else {
			return PathMode.CUSTOM;
		}
	}

	private Path readPathField() {
		return Paths.get(pathField.getText());
	}

	public void setMode(PathMode mode) {
	    boolean inspect = PathSelectionPanel.getMarker() != null;
		if (mode.equals(PathMode.APPLICATION)) {
			applicationRadio.setSelected(true);
			if (inspect) {
				return;
			}
		}
		if (mode.equals(PathMode.PROJECT)) {
			projectRadio.setSelected(true);
			if (inspect) {
				return;
			}
		}
		if (mode.equals(PathMode.CUSTOM)) {
			customRadio.setSelected(true);
		}
	}

	public void addPathListener(ChangeListener2 listener) {
		this.listenerList.add(ChangeListener2.class, listener);
	}

	public void removePathListener(ChangeListener2 listener) {
		this.listenerList.remove(ChangeListener2.class, listener);
	}

	public void addPathResolver(PathMapper listener) {
		listenerList.add(PathMapper.class, listener);
	}

	public void removePathResolver(PathMapper listener) {
		listenerList.remove(PathMapper.class, listener);
	}

	public ChangeListener2[] getPathListeners() {
		return listenerList.getListeners(ChangeListener2.class);
	}

	public void updateStatus(boolean valid, String title, String tooltip) {

		EventQueue.invokeLater(() -> {
		            try {
		                String icon = valid ? okIcon : errorIcon;
		                statusIcon.setIcon(new ImageIcon(ResourceLoader.getPrefixedUrl(icon)));
		                statusIcon.setToolTipText(tooltip);

		                TitledBorder border = (TitledBorder) borderPanel.getBorder();

		                if (border != null) {
		                    Color color = valid ? Color.GREEN.darker() : Color.RED;
		                    border.setTitle(title);
		                    border.setTitleColor(color);
		                }
		                borderPanel.validate();
		                borderPanel.updateUI();
		            } catch (Exception e) {
		                Log.LOGGER.error(e);
		            }
		 });
	}

	private void onPathChanged(ChangeEvent evt) {
		Path path = pathIsRelative ? currentPath : readPathField();
		Path resolved = resolvePath(path);
		if (!resolved.equals(path)) {
			setPath(resolved);
		}
	}

	public PathSelectionPanel(Component component, String applicationDir, String projectDir, String thetitle,
			String subPath, String theTooltip, boolean showAppOption, boolean exists, boolean writable) {
		try {
			borderPanel = new JPanel();
			if (applicationDir != null) {
				this.applicationDir = new File(applicationDir);
			}
			if (projectDir != null) {
				this.projectDir = new File(projectDir);
			}
			owner = component;
			relativePath = subPath;
			this.title = thetitle;
			tooltip = theTooltip;
			checkExists = exists;
			checkWritable = writable;
			setLayout(new MigLayout(strings[36], strings[12], strings[13]));
			setPreferredSize(new Dimension(425, 58));

			if (!this.title.equals("")) {
				titledBorder = new TitledBorder(null, this.title, TitledBorder.LEADING, TitledBorder.TOP, null, null);

				borderPanel.setBorder(titledBorder);
			}

			borderPanel.setLayout(new MigLayout(strings[16], strings[15], strings[35]));
			add(borderPanel, strings[7]);

			contentPanel = new JPanel();
			borderPanel.add(contentPanel, strings[34]);
			contentPanel.setLayout(new MigLayout(strings[16], strings[15], strings[0]));

			radioPanel = new JPanel();

			radioPanel.setBorder(null);
			contentPanel.add(radioPanel, strings[21]);
			radioPanel.setLayout(new MigLayout(strings[16], strings[27], strings[35]));

			placeholderLabel = new JLabel("");
			radioPanel.add(placeholderLabel, strings[39]);

			customRadio = new JRadioButton(BundleMessages.lookup(strings[3]));
			customRadio.setSelected(true);
			radioGroup.add(customRadio);
			customRadio.addActionListener((arg0) -> {
				if (!customPath.equals("")) {
					pathField.setText(customPath);
				}
				refresh();
			});
			customRadio.setEnabled(false);
			applicationRadio = new JRadioButton(BundleMessages.lookup(strings[26]));
			radioGroup.add(applicationRadio);
			applicationRadio.addActionListener((e) -> {
				refresh();
			});
			applicationRadio.setVisible(showAppOption);
			projectRadio = new JRadioButton(BundleMessages.lookup(strings[33]));
			projectRadio.setSelected(true);
			radioGroup.add(projectRadio);
			projectRadio.addActionListener((evt) -> {
				refresh();
			});
			radioPanel.add(projectRadio, strings[38]);
			radioPanel.add(applicationRadio, strings[31]);
			customRadio.setAlignmentX(Component.CENTER_ALIGNMENT);
			radioPanel.add(customRadio, strings[8]);
			customLabel = new JLabel(BundleMessages.lookup(strings[32]));
			radioPanel.add(customLabel, strings[30]);
			radioPanel.setVisible(showSubOptions);
			pathRow = new JPanel();
			contentPanel.add(pathRow, strings[29]);

			pathRow.setLayout(new MigLayout(strings[16], strings[10], strings[35]));

			statusIcon = new JLabel(strings[17]);
			pathRow.add(statusIcon, strings[40]);
			pathField = new JTextField();
			pathRow.add(pathField, strings[23]);
			pathField.setColumns(10);
			UiStyles.addTextChangeListener(pathField, this::onPathChanged);
			pathField.addKeyListener(new OptionKeyListener(PathSelectionPanel.this));

			pathField.setToolTipText(tooltip);
			pathField.setFont(new Font(strings[18], Font.PLAIN, 11));
			pathField.setColumns(10);

			browseButton = new JButton();
			Icon icon2 = IconLoader.loadIconFromDir(strings[11], strings[24], 24);
			browseButton.setIcon(icon2);
			browseButton.setMaximumSize(new Dimension(30, 30));
			browseButton.setFocusPainted(false);

			pathRow.add(browseButton, strings[5]);

			browseButton.addActionListener((e) -> {
				File file = new File(pathField.getText());
				CustomFileChooser chooser = new CustomFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				chooser.setCurrentDirectory(file.getAbsoluteFile());
				chooser.setSelectedFile(file.getAbsoluteFile());
				chooser.setDialogTitle(BundleMessages.lookup(strings[9]));
				chooser.setApproveButtonText(BundleMessages.lookup(strings[6]));

				int result = chooser.showOpenDialog(owner);
				if (owner != null) {
					owner.requestFocus();
				}

				switch (result) {
				case JFileChooser.APPROVE_OPTION:
					if (chooser.getSelectedFile() != null) {
						File target = chooser.getSelectedFile().exists() ? chooser.getSelectedFile()
								: new File(chooser.getSelectedFile().getParent());
						pathField.setText(target.getAbsolutePath());
						customPath = pathField.getText();
					}
					break;
				default:
					break;
				}
				chooser.removeAll();
				chooser = null;
				file = null;
				if (!customRadio.isSelected()) {
					customRadio.setSelected(true);
				}
				refresh();
			});

			initialized = true;
			refresh();

		} catch (Exception e) {
			Log.LOGGER.error(e);
		}
	}

	public static Boolean validateField(JTextField pathField, JLabel statusIcon, String path, String subPath,
			boolean exists, boolean writable) {
	    boolean inspect = PathSelectionPanel.getMarker() != null;
		Boolean valid = null;
		try {
			String suffix = subPath;
			String value = path;
			// a path taken from the field is only trimmed of its trailing separator
			boolean checkParent = true;
			if (value.equals("")) {
				value = pathField.getText();
				checkParent = false;
				if (value.endsWith(File.separator)) {
					value = value.substring(0, value.lastIndexOf(File.separator));
					checkParent = !inspect;
				}
			}
			File file = new File(value);
			if (checkParent && !file.exists() && suffix != null && !(suffix.equals("") && value.endsWith(suffix))) {
				value = value.substring(0, value.lastIndexOf(File.separator));
			}

			file = new File(value);
			String iconName = "";
			String message = "";

			statusIcon.setText("");
			if (exists) {
				if (new File(pathField.getText()).exists()) {
					iconName = okIcon;
					message = BundleMessages.lookup(strings[2]);
					pathField.setForeground(statusIcon.getForeground());

					valid = true;
				} else {
					iconName = errorIcon;
					message = BundleMessages.lookup(strings[14]);
					pathField.setForeground(Color.RED);

					valid = false;
				}
			} else {
				if (file.toString().equals("")
						|| file.getParent() == null || !new File(file.getParent()).canWrite()) {
					// no writable parent: the result stays null
					iconName = errorIcon;
					message = BundleMessages.lookup(strings[28]);
					pathField.setForeground(Color.RED);
				} else {
					if (new File(pathField.getText()).exists()) {
						pathField.setForeground(Color.BLACK);

						iconName = okIcon;
						message = BundleMessages.lookup(strings[19]);

						valid = true;
					} else {
						pathField.setForeground(Palette.ORANGE);

						iconName = warnIcon;
						message = BundleMessages.lookup(strings[25]);

						valid = false;
					}
				}
			}

			Icon icon = IconLoader.loadIconFromDir(strings[22], iconName, 14);
			statusIcon.setIcon(icon);
			statusIcon.setToolTipText(message);

		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}
		return valid;
	}

	final void refresh() {
	    boolean inspect = PathSelectionPanel.getMarker() != null;
		try {
			if (!initialized || updating) {
				updating = false;
				return;
			} else {
				updating = true;
			}
			Boolean valid = false;
			pathIsRelative = false;
			applicationRadio.setEnabled(true);
			projectRadio.setEnabled(true);
			customRadio.setEnabled(true);

			String _sub = "";
			String _path = "";
			String _subPath = useSubPath ? relativePath + File.separator + projectDir.getName() : relativePath;
			if(!inspect) {
				_subPath = relativePath;
			}
            		if (applicationRadio.isSelected()) {
				basePath = applicationDir.getAbsolutePath();
				_sub = _subPath;
				applicationPath = basePath + _sub;
				pathField.setText(applicationPath);
			}
			if ((projectRadio.isSelected())) {
				basePath = projectDir.getAbsolutePath();
				_sub = relativePath;
				projectPath = basePath + _sub;
				pathField.setText(projectPath);
			}
			if (customRadio.isSelected()) {
				customPath = pathField.getText();
				basePath = pathField.getText();
				if (applicationDir != null && basePath.toLowerCase().startsWith(applicationDir.getAbsolutePath().toLowerCase())) {
					_subPath = basePath.substring(applicationDir.getAbsolutePath().length());
					_path = applicationDir.getAbsolutePath();
					_sub = _subPath;
					basePath = _path;
					if (!inspect) {
						_sub = "";
					}
				} else {
					
					_sub = "";
				}
			}

			valid = validateField(pathField, statusIcon, basePath, _sub, checkExists, checkWritable);

			boolean accepted = checkExists ? valid : valid != null;
			if (!accepted) {
				currentPath = FileUtil.EMPTY_PATH;
				pathIsRelative = false;
			}
			if (accepted || !inspect) {
				currentPath = Paths.get(basePath, _sub);

				pathIsRelative = true;
			}
			pathField.setToolTipText(pathField.getText());
			EventData eventObject = null;

			for (ChangeListener2 listener : getPathListeners()) {
				if (eventObject == null) {
					eventObject = new EventData(PathSelectionPanel.this);
				}
				listener.onChange(eventObject);
			}
			updating = false;
		} catch (Exception e) {
			Log.LOGGER.error(strings[1] + e.getMessage());
		}

		updating = false;
	}

	private Path resolvePath(Path path) {
	    boolean inspect = PathSelectionPanel.getMarker() != null;
		Path out = path;
		PathMapper[] listeners = listenerList.getListeners(PathMapper.class);
		boolean checkBounds = inspect;
		int index = 0;
		while (true) {
			if (checkBounds && index >= listeners.length) {
				break;
			}
			out = listeners[index].map(out);
			index++;
			checkBounds = true;
		}
		return out;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		titledBorder.setTitle(title);
	}

	public String getSubPath() {
		return relativePath;
	}

	public void setSubPath(String subPath) {
		this.relativePath = subPath;
	}

	public static void setMarker(String marker) {
		PathSelectionPanel.marker = marker;
	}

	public static String getMarker() {
		return marker;
	}
}
