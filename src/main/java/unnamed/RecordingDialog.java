/*
 * Builds and drives a Swing dialog that records audio from a chosen input device into a file. The
 * constructor lays out the device combo box, path selector, progress panel and three mode buttons,
 * then shows the dialog. Button clicks call handlers that create or release a single
 * CaptureSession and move the dialog through RecordState values. updateForState is the one place
 * that maps the current state onto widget enablement and selection. The capture's progress
 * callback returns the dialog to READY once it reports 100.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class RecordingDialog extends JDialog {
	/**
	 * Used as an empty filler when building file names by concatenation.
	 */
	private static final String EMPTY = "";
	protected static final String DEFAULT_TEXT;
	private final JPanel contentPanel = new JPanel();

	private PathSelectionPanel fileSelector;
	private JComboBox<String> deviceComboBox;
	private CaptureSession captureSession;

	private final ButtonGroup modeGroup = new ButtonGroup();
	private AbstractButton finishButton = new JButton();
	private AbstractButton pauseButton = new JToggleButton();
	private AbstractButton recordButton = new JToggleButton();

	
	/**
	 * The dialog starts in READY; updateForState(null) in the constructor applies this value to
	 * the widgets.
	 */
	private RecordState state = RecordState.READY;
	/**
	 * Maps each device name shown in the combo box back to its device; devices with the same name
	 * collapse into one entry, the last one put.
	 */
	private Map<String, AudioDevice> devicesByName = new HashMap<>();
	private ProgressPanel progressBar = new ProgressPanel();


	protected static final String EXTENSION;
	protected static final String EXTENSION_WITH_DOT;

	private static final String[] STRINGS;

	// Decodes the string table used by this dialog
	static {
		// All slots start as empty strings, so any index the loop does not reach holds "" rather
		// than null.
		String[] decoded = new String[49];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first segment; each later segment's length is read from the character just
		// before it.
		int segmentLength = '#';
		int key = 53;
		boolean lastBlock = false;
		int position = -1;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			// Skips the length character that precedes every segment after the first.
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 97;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 60;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 109;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			segmentLength = '\r';
			position = -1;
			key = 15;
			lastBlock = true;
		}
		STRINGS = decoded;
		// The three constants are taken from fixed slots of the decoded table.
		EXTENSION_WITH_DOT = decoded[38];
		EXTENSION = decoded[7];
		DEFAULT_TEXT = decoded[3];
	}

	public RecordingDialog(Window parent) {
		super(parent);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// Size is set before setLocationRelativeTo so the placement is computed from the final
		// dimensions.
		setSize(new Dimension(650, 530));
		if (parent != null) {
			setLocationRelativeTo(parent);
		}
		getContentPane().setLayout(new MigLayout("", STRINGS[33], STRINGS[1]));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, STRINGS[25]);
		contentPanel.setLayout(new MigLayout("", STRINGS[22], STRINGS[45]));

		//React to focus changes of this dialog's window
		addWindowFocusListener(new WindowFocusHandler(this));
		
		//Input choose panel
		JPanel inputPanel = new JPanel();
		inputPanel.setBorder(new TitledBorder(null, STRINGS[15], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(inputPanel, STRINGS[29]);
		inputPanel.setLayout(new MigLayout("", STRINGS[43], STRINGS[2]));

		inputPanel.add(new JLabel(STRINGS[39]), STRINGS[46]);

		// Filling the map first means the combo box lists names in HashMap key order, not in the
		// order the context returns devices.
		for(AudioDevice device : AbstractUi.getContext().getAudioDevices().toArray(new AudioDevice[0])) {
			devicesByName.put(device.getName(), device);
		}
		DefaultComboBoxModel model = new DefaultComboBoxModel(devicesByName.keySet().toArray(new String[0]));
		deviceComboBox = new JComboBox<>(model);
		// Turns the chosen name back into a device and forwards it to any running capture.
		deviceComboBox.addActionListener(e -> selectDevice(devicesByName.get(deviceComboBox.getSelectedItem())));
		inputPanel.add(deviceComboBox, STRINGS[16]);



		//File choose panel
		Project2 project = Session2.invert().getProject();
		// Default output location is resolved against the current project's path resolver and is
		// also shown as the initial path text.
		String defaultPath = AppContext.instance().getPathResolver(project).resolve(STRINGS[35]).toString();
		fileSelector = new PathSelectionPanel(this, null, null, STRINGS[40], defaultPath, STRINGS[6],
				false, false, true);
		fileSelector.setTitle(STRINGS[0]);
		fileSelector.setPathText(defaultPath);
		contentPanel.add(fileSelector, STRINGS[14]);
		
		JPanel infoPanel = new JPanel();
		contentPanel.add(infoPanel, STRINGS[48]);
		infoPanel.setLayout(new MigLayout("", STRINGS[4], STRINGS[27]));
		infoPanel.add(progressBar, STRINGS[29]);
		progressBar.setInfoText(STRINGS[10]);
		progressBar.setControlsVisible(false);
		progressBar.setProgressValue(0);
		
		//Button panel
		JPanel buttonPanel = new JPanel();
		FlowLayout fl_buttonPanel = (FlowLayout) buttonPanel.getLayout();
		fl_buttonPanel.setVgap(0);
		fl_buttonPanel.setHgap(0);
		contentPanel.add(buttonPanel, STRINGS[44]);



		
		
		JPanel modePanel = new JPanel();
		modePanel.setBorder(new TitledBorder(null, STRINGS[42], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonPanel.add(modePanel);
		
		modeGroup.add(recordButton);
		recordButton.setBounds(new Rectangle(2, 2, 2, 2));
		modePanel.add(recordButton);
		recordButton.setPreferredSize(new Dimension(100, 100));
		recordButton.setToolTipText(STRINGS[5]);
		recordButton.setIcon(IconLoader.loadIconFromDir(STRINGS[34], STRINGS[28], 100));
		recordButton.setSelectedIcon(IconLoader.loadIconFromDir(STRINGS[31], STRINGS[19], 100));
		recordButton.addActionListener(e -> toggleRecord());


		modeGroup.add(pauseButton);
		pauseButton.setBounds(new Rectangle(2, 2, 2, 2));
		modePanel.add(pauseButton);
		pauseButton.setPreferredSize(new Dimension(100, 100));
		pauseButton.setToolTipText(STRINGS[23]);
		pauseButton.setIcon(IconLoader.loadIconFromDir(STRINGS[31], STRINGS[47], 100));
		pauseButton.setSelectedIcon(IconLoader.loadIconFromDir(STRINGS[31], STRINGS[26], 100));
		pauseButton.addActionListener(e -> pauseRecording());


		modeGroup.add(finishButton);
		finishButton.setBounds(new Rectangle(2, 2, 2, 2));
		modePanel.add(finishButton);
		finishButton.setPreferredSize(new Dimension(100, 100));
		finishButton.setToolTipText(STRINGS[37]);
		finishButton.setIcon(IconLoader.loadIconFromDir(STRINGS[31], STRINGS[8],100));
		finishButton.setPressedIcon(IconLoader.loadIconFromDir(STRINGS[31], STRINGS[12],100));
		finishButton.addActionListener(e -> finishRecording());



		JPanel buttonPanel2 = new JPanel();
		getContentPane().add(buttonPanel2, STRINGS[9]);
		buttonPanel2.setLayout(new MigLayout("", STRINGS[17], STRINGS[41]));
		
		JButton okButton = new JButton(STRINGS[11]);
		okButton.setActionCommand(STRINGS[32]);
		okButton.addActionListener(e -> stopAndClose());

		buttonPanel2.add(okButton, STRINGS[18]);

		// Null keeps the READY state from the field and only refreshes the widgets.
		updateForState(null);

		// The dialog becomes visible as soon as construction ends.
		setVisible(true);
	}

	/**
	 * Only switches an existing session, and only when the device differs; with no session the
	 * combo selection is read later by startRecording.
	 */
	private void selectDevice(AudioDevice device) {
		if(captureSession != null && !captureSession.getDevice().equals(device)){
			captureSession.setDevice(device);
		}
	}

	/**
	 * A null argument reapplies the current state. The pause button is hidden at every call,
	 * whatever the state.
	 */
	private void updateForState(RecordState state) {
		if(state!=null) this.state = state;

		pauseButton.setVisible(false);

		switch (this.state) {
			// Resets progress and buttons, then recurses into READY, so REINITIALIZING is never
			// left as the stored state.
			case REINITIALIZING:
				progressBar.setProgressValue(0);
				progressBar.setControlsVisible(false);
				recordButton.setEnabled(false);
				pauseButton.setEnabled(false);
				finishButton.setEnabled(false);
				recordButton.setSelected(false);
				pauseButton.setSelected(false);
				finishButton.setSelected(false);
				updateForState(RecordState.READY);
				break;
			case READY:
				deviceComboBox.setEnabled(true);
				fileSelector.setEnabled(true);
				recordButton.setEnabled(true);
				pauseButton.setEnabled(false);
				finishButton.setEnabled(false);
				recordButton.setSelected(false);
				pauseButton.setSelected(false);
				finishButton.setSelected(false);
				break;
			case RECORDING:
				recordButton.setEnabled(true);
				// Keeps the record button showing its selected icon even if it is later disabled.
				recordButton.setDisabledIcon(recordButton.getSelectedIcon());
				pauseButton.setEnabled(true);
				finishButton.setEnabled(true);
				recordButton.setSelected(true);
				pauseButton.setSelected(false);
				finishButton.setSelected(false);
				fileSelector.setEnabled(false);
				break;
			case PAUSED:
				recordButton.setEnabled(true);
				pauseButton.setEnabled(false);
				finishButton.setEnabled(true);
				recordButton.setSelected(false);
				pauseButton.setSelected(true);
				finishButton.setSelected(false);
				break;
			case FINALIZING:
				progressBar.setVisible(true);
				progressBar.setInfoVisible(true);
				// Disables all three mode buttons and the device combo; the path selector keeps
				// whatever enablement it had.
				setControlsEnabled(false);
				recordButton.setDisabledIcon(recordButton.getIcon());
				recordButton.setSelected(false);
				pauseButton.setSelected(false);
				finishButton.setSelected(false);
				break;
			default:
				Log.LOGGER.error(STRINGS[13]);
		}

		// Revalidate and repaint after every transition so visibility and icon changes appear at
		// once.
		revalidate();
		repaint();
	}

	/**
	 * When starting fails, clearing the group stops the toggle button from staying pressed without
	 * a capture running.
	 */
	private void toggleRecord() {
		if(startRecording()){
			updateForState(RecordState.RECORDING);
		}else{
			modeGroup.clearSelection();
		}
	}

	/**
	 * Start a new recording
	 * return true if recording started, else false
	 */
	private boolean startRecording() {
		// Picks the target path in one of three ways: a directory gets a fresh numbered name
		// inside it, an existing file gets a numbered sibling, and a new path is forced to the
		// recording extension. Returns false without recording if the path has no extension or a
		// session already exists.
		File file;
		String concat = EMPTY;
		int fileConcat = 0;
		Path selectedFile = fileSelector.getCurrentPath();
		if(selectedFile.toFile().isDirectory()){
			// Numbering tries no suffix first, then 1, 2 and so on: concat is set after each name
			// is built, so the third try uses suffix 2.
			do {
				fileConcat++;
				file = new File (selectedFile.toString() + EMPTY + STRINGS[21] + concat + EMPTY + STRINGS[24].toLowerCase());
				concat = EMPTY + fileConcat;
			} while (file.exists());
			selectedFile = Paths.get(file.toString());
		}

		else if(selectedFile.toFile().exists()){
			fileConcat = 0;
			concat = EMPTY;
			do {
				fileConcat++;
				file = new File(
						FilenameUtils.getFullPath(selectedFile.toString()) + EMPTY + FilenameUtils.getBaseName(selectedFile.toString()) + concat + STRINGS[36]);
				concat = EMPTY + fileConcat;
			} while (file.exists());
			selectedFile = Paths.get(file.toString());
		}

		else if(!FilenameUtils.getExtension(selectedFile.toString()).equalsIgnoreCase(EXTENSION)) {
			// A path such as "take" with no extension is refused with an error dialog rather than
			// given one.
			if (EMPTY.equals(FilenameUtils.getExtension(selectedFile.toString()))) {
				JOptionPane.showMessageDialog(this, STRINGS[30], STRINGS[20], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// A different extension is replaced, so "take.foo" becomes "take" followed by
			// EXTENSION_WITH_DOT.
			selectedFile = Paths.get(FilenameUtils.getFullPath(selectedFile.toString())
					+ FilenameUtils.getBaseName(selectedFile.toString())
					+ EXTENSION_WITH_DOT);
		}

		// The capture reports progress through this callback; at 100 or more the dialog resets
		// through REINITIALIZING back to READY.
		final Consumer<Float> progressUpdater = bytesRead -> {
			progressBar.setProgress(bytesRead);
			if(bytesRead >= 100) {
				updateForState(RecordState.REINITIALIZING);
			}
		};

		// A new session is made only when none exists; otherwise the method returns false and
		// toggleRecord clears the button selection.
		if(captureSession==null) {
			captureSession = new CaptureSession(devicesByName.get(deviceComboBox.getSelectedItem().toString()), progressUpdater);
			return captureSession.start(selectedFile);
		}

		return false;
	}

	private void finishRecording() {
		// Selection is cleared before releasing, so the buttons are unpressed even when release
		// fails and the state stays as it was.
		modeGroup.clearSelection();
		if(releaseSession()){
			updateForState(RecordState.FINALIZING);
		}
	}

	/**
	 * The session reference is dropped only on a successful release, so a failed release leaves
	 * the same session in place for another try.
	 */
	private boolean releaseSession(){
		if(captureSession.release()){
			captureSession = null;
			return true;
		}
		return false;
	}

	/**
	 * Switches the widgets to PAUSED; the result of canResume is not used.
	 */
	private void pauseRecording() {
		updateForState(RecordState.PAUSED);
		canResume();
	}
	
	private boolean canResume() {
		return false;
	}
	
	
	
	/**
	 * Sets the state field directly without updateForState, releases any session ignoring the
	 * result, and hides the dialog instead of disposing it.
	 */
	private void stopAndClose() {
		state = RecordState.READY;
		if(captureSession !=null){
			captureSession.release();
		}
		this.setVisible(false);
	}

	/**
	 * Toggle gui components enabled/disabled state
	 */
	private void setControlsEnabled(boolean enabled) {
		// Walks every button in the mode group, which holds the record, pause and finish buttons.
		Enumeration<AbstractButton> elements = modeGroup.getElements();
		while (elements.hasMoreElements()){
			elements.nextElement().setEnabled(enabled);
		}
		deviceComboBox.setEnabled(enabled);
	}

}
