/*
 * Modal Swing dialog that edits a Project's title, comment, date, category and patch mode, and
 * moves the project through the DESIGN, COMPILED and PUBLISHED stages. syncWithDesign moves values
 * between the form and the project: true writes the form into the project, false loads the project
 * into the form. Every edit goes through markDirty, and the confirm button commits. The action
 * button either starts an asynchronous publish or copies the output directory, depending on the
 * stage. The fields phase, ready and pending are shared by every step, and updateEnabled turns
 * them into which controls are enabled.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXDatePicker;

public class PublishDialog extends JDialog implements KeyHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * The project being edited; transient, so it is skipped when the dialog is serialized.
	 */
	private transient Project design;
	private JTextField nameField;
	private JTextArea descriptionArea;
	private JXDatePicker datePicker;
	private JComboBox<String> categoryCombo;
	private JButton cancelButton;
	private JButton confirmButton;
	private JButton actionButton;
	/**
	 * Returned by showModal; commitDesign sets it from ready or pending, and finishPublish clears
	 * it.
	 */
	private boolean changed = false;
	/**
	 * Last stage passed to setStage, which also writes it into the project.
	 */
	private ProjectMode stage;
	private JComboBox<String> modeCombo;
	/**
	 * Cached patch mode; getSelectedMode refreshes it from the combo and setMode pushes it back to
	 * the combo.
	 */
	private PatchMode mode;
	/**
	 * 1 while a publish is running (the form is then disabled), 2 after compiling or copying, 0
	 * after a cancel, a revert or a failed publish.
	 */
	private int phase = 0;
	private JLabel statusLabel;
	/**
	 * While true, confirm is enabled and the action button is disabled.
	 */
	private boolean ready = false;
	/**
	 * Unsaved edits; while true, updateEnabled keeps cancel disabled outside phase 1.
	 */
	private boolean pending = false;
	private JButton patchButton;
	/**
	 * The manager's busy flag saved by startPublish and restored by restoreEditing.
	 */
	private boolean previousState;


	/**
	 * Called by every field listener. It raises both flags so confirm stays on and the action
	 * button stays off until a commit. The patch button follows the cached mode, which the mode
	 * combo listener refreshes just before calling this.
	 */
	private void markDirty() {
		pending = true;
		ready = true;
		confirmButton.setEnabled(true);
		actionButton.setEnabled(false);
		patchButton.setEnabled(mode != PatchMode.DISABLED);
	}


	public Project getDesign() {
		return design;
	}


	/**
	 * Creates a dialog to get the information necessary to publish a design
	 * 
	 * @param parent the parent window
	 * @param design {@link Project}
	 */
	public PublishDialog(Window parent, Project design) {
		// Application modal, so setVisible in showModal blocks until the dialog is hidden.
		super(parent, LocalizedText.format(stringTable[23], new Object[0]), ModalityType.APPLICATION_MODAL);
		this.design = design;
		getContentPane().setLayout(new MigLayout("", stringTable[8], stringTable[10]));
		JLabel nameHint = new JLabel(LocalizedText.format(stringTable[32], new Object[0]));
		getContentPane().add(nameHint, stringTable[44]);
		nameField = new JTextField();
		getContentPane().add(nameField, stringTable[9]);
		JLabel descHint = new JLabel(LocalizedText.format(stringTable[64], new Object[0]));
		getContentPane().add(descHint, stringTable[40]);
		descriptionArea = new JTextArea();
		descriptionArea.setFont(descHint.getFont());
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		JScrollPane descriptionPane = new JScrollPane(descriptionArea);
		getContentPane().add(descriptionPane, stringTable[53]);
		JLabel dateHint = new JLabel(LocalizedText.format(stringTable[58], new Object[0]));
		getContentPane().add(dateHint, stringTable[27]);
		datePicker = new JXDatePicker();
		getContentPane().add(datePicker, stringTable[33]);
		JLabel categoryHint = new JLabel(LocalizedText.format(stringTable[18], new Object[0]));
		int[] knownFeatures = PreferencesDialog.getMarkers();
		getContentPane().add(categoryHint, stringTable[51]);
		// Lists the label of each EntryMode except NONE, in ordinal order; getSelectedCategory and
		// setCategory shift the index by one, which only lines up when NONE is ordinal 0.
		Vector<String> entries = new Vector<>(EntryMode.values().length);
		int i = 0;
		EntryMode[] categories = EntryMode.values();
		int length = categories.length;
		// with markers present the first entry is read before the bounds check
		boolean checked = knownFeatures == null;
		while (!checked || i < length) {
			checked = true;
			EntryMode category = categories[i];
			if (category != EntryMode.NONE) {
				entries.add(category.getLabel());
			}
			i++;
		}
		categoryCombo = new JComboBox<>(entries);
		getContentPane().add(categoryCombo, stringTable[0]);
		JLabel modeHint = new JLabel(LocalizedText.format(stringTable[24], new Object[0]));
		getContentPane().add(modeHint, stringTable[59]);
		// Index 0, 1 and 2 are what getSelectedMode and setMode map to DISABLED, DEMO_PATCH and
		// DEMO_HQ_FLATTEN.
		Vector<String> modes = new Vector<>();
		modes.add(LocalizedText.format(stringTable[28], new Object[0]));
		modes.add(LocalizedText.format(stringTable[56], new Object[0]));
		modes.add(LocalizedText.format(stringTable[60], new Object[0]));
		modeCombo = new JComboBox<>(modes);
		getContentPane().add(modeCombo, stringTable[2]);
		JLabel stateHint = new JLabel(LocalizedText.format(stringTable[15], new Object[0]));
		getContentPane().add(stateHint, stringTable[4]);
		statusLabel = new JLabel(stringTable[68]);
		getContentPane().add(statusLabel, stringTable[67]);
		patchButton = new JButton(LocalizedText.format(stringTable[31], new Object[0]));
		getContentPane().add(patchButton, stringTable[35]);
		patchButton.addActionListener((event) -> tryClose());
		confirmButton = new JButton();
		confirmButton.setIcon(IconLoader.loadIconFromDir(stringTable[30], stringTable[42], 12));
		getContentPane().add(confirmButton, stringTable[1]);
		actionButton = new JButton(LocalizedText.format(stringTable[62], new Object[0]));
		getContentPane().add(actionButton, stringTable[13]);
		cancelButton = new JButton();
		cancelButton.setIcon(IconLoader.loadIconFromDir(stringTable[25], stringTable[57], 12));
		getContentPane().add(cancelButton, stringTable[38]);
		// Packing first gives the dialog its size, so centring on the parent uses real dimensions.
		pack();
		setLocationRelativeTo(parent);
		// Loads the project into the fields before listeners are bound, so filling them does not
		// trigger markDirty.
		syncWithDesign(false);
		bindListeners();
		if (Counter.current() != 0) {
			PreferencesDialog.setMarkers(new int[2]);
		}
	}


	/**
	 * Shows patch settings for the selected mode. On acceptance it removes the project from the
	 * manager, marks edits pending, blocks window closing and returns the stage to DESIGN at phase
	 * 0. startPublish stops when this returns false.
	 */
	private boolean tryClose() {
		boolean result = PatchSettingsDialog.showForMode(SwingUtilities.getWindowAncestor(this), getSelectedMode(), false);
		if (result) {
			discardCurrent();
			pending = true;
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			revertToDesign();
			refreshButtons();
			updateEnabled();
		}
		return result;
	}


	/**
	 * Passes the given {@link Project} to {@link ProjectManager#removeProjects}
	 * 
	 * @param design {@link Project}
	 */
	public static void discardDesign(Project design) {
		// Wraps the single project in a list for the manager's bulk removal.
		ProjectManager.instance().removeProjects(Arrays.asList(design), false);
	}


	private void discardCurrent() {
		discardDesign(design);
	}


	/**
	 * Marks the project modified and resets it to DESIGN at phase 0, so it has to be published
	 * again.
	 */
	private void revertToDesign() {
		ready = true;
		design.markModified();
		setStage(ProjectMode.DESIGN, 0);
	}


	/**
	 * The mode combo refreshes the cached mode before markDirty reads it for the patch button.
	 */
	private void bindListeners() {
		UiStyles.addTextChangeListener(nameField, (event) -> markDirty());
		UiStyles.addTextChangeListener(descriptionArea, (event) -> markDirty());
		datePicker.addActionListener((event) -> markDirty());
		categoryCombo.addActionListener((event) -> markDirty());
		modeCombo.addActionListener((event) -> {
			getSelectedMode();
			markDirty();
		});
		confirmButton.addActionListener((event) -> commitDesign());
		actionButton.addActionListener((event) -> handleStageAction());
		cancelButton.addActionListener((event) -> handleCancel());
	}


	/**
	 * changed records whether anything was edited. pending is cleared before the sync so
	 * syncWithDesign sets ready to false, which turns confirm off and the action button on. The
	 * form is written into the project before the project is removed from the manager and
	 * released.
	 */
	private void commitDesign() {
		changed = ready || pending;
		design.markModified();
		pending = false;
		syncWithDesign(true);
		discardCurrent();
		design.release();
	}


	/**
	 * DESIGN starts a publish, COMPILED copies the output to a chosen folder, and PUBLISHED goes
	 * back to COMPILED; each path ends by recomputing enabled states.
	 */
	private void handleStageAction() {
		int[] knownFeatures = PreferencesDialog.getMarkers();
		// the action matches the action button's label for the current stage
		switch (design.getMode()) {
		case DESIGN:
			startPublish();
			if (knownFeatures == null) {
				updateEnabled();
				return;
			}
			// fall through
		case COMPILED:
			publishDirectory();
			if (knownFeatures == null) {
				updateEnabled();
				return;
			}
			markCompiled();
			updateEnabled();
			return;
		case PUBLISHED:
			markCompiled();
			updateEnabled();
			return;
		default:
			updateEnabled();
			return;
		}
	}


	/**
	 * Outside phase 1 this hides the dialog, which returns control from showModal; during a
	 * publish it clears the manager's current project and resets phase to 0.
	 */
	private void handleCancel() {
		int[] knownFeatures = PreferencesDialog.getMarkers();
		if (phase != 1) {
			setVisible(false);
			if (knownFeatures == null) {
				return;
			}
		}
		ProjectManager.instance().clearCurrent();
		phase = 0;
	}


	private void refreshButtons() {
		// labels and icons of the four buttons
		int[] knownFeatures = PreferencesDialog.getMarkers();
		ProjectMode current = getStage();
		String confirmLabel = LocalizedText.format(stringTable[55], new Object[0]);
		// The cancel button gets different wording while a publish is running.
		String cancelLabel = LocalizedText.format(phase != 1 ? stringTable[12] : stringTable[65], new Object[0]);
		int iconSize = 16;
		String action1I;
		ImageIcon action1Icon;
		// Chooses the action button's text and icon: a running label during phase 1, otherwise one
		// per stage.
		resolved: {
			if (phase == 1) {
				action1I = LocalizedText.format(stringTable[5], new Object[0]);
				action1Icon = IconLoader.loadIconFromDir(stringTable[7], stringTable[41], iconSize);
				if (knownFeatures == null) {
					break resolved;
				}
			}
			switch (current) {
			case DESIGN:
				action1I = LocalizedText.format(stringTable[20], new Object[0]);
				action1Icon = IconLoader.loadIconFromDir(stringTable[52], stringTable[16], iconSize);
				if (knownFeatures == null) {
					break resolved;
				}
				// fall through
			case COMPILED:
				action1I = LocalizedText.format(stringTable[36], new Object[0]);
				action1Icon = IconLoader.loadIconFromDir(stringTable[25], stringTable[45], iconSize);
				if (knownFeatures == null) {
					break resolved;
				}
				// fall through
			case PUBLISHED:
				action1I = LocalizedText.format(stringTable[34], new Object[0]);
				action1Icon = IconLoader.loadIconFromDir(stringTable[26], stringTable[22], iconSize);
				if (knownFeatures == null) {
					break resolved;
				}
				// fall through
			default:
				action1I = "";
				action1Icon = IconLoader.loadIconFromDir(stringTable[63], "", iconSize);
			}
		}
		actionButton.setText(action1I);
		actionButton.setIcon(action1Icon);
		confirmButton.setText(confirmLabel);
		cancelButton.setText(cancelLabel);
		// The patch button gets only an icon here; its text was set in the constructor.
		patchButton.setIcon(IconLoader.loadIconFromDir(stringTable[11], stringTable[14], iconSize));
	}


	private EntryMode getSelectedCategory() {
		// Adds one to skip NONE; for example, combo index 0 gives the constant at ordinal 1, and
		// no selection (index -1) gives ordinal 0.
		return EntryMode.values()[categoryCombo.getSelectedIndex() + 1];
	}


	private ProjectMode getStage() {
		return stage;
	}


	/**
	 * Maps the combo index to a mode and stores it in mode as a side effect, so callers that
	 * discard the return value still refresh the cache.
	 */
	private PatchMode getSelectedMode() {
		int[] knownFeatures = PreferencesDialog.getMarkers();
		switch (modeCombo.getSelectedIndex()) {
		case 1:
			mode = PatchMode.DEMO_PATCH;
			if (knownFeatures == null) {
				return mode;
			}
		case 2:
			mode = PatchMode.DEMO_HQ_FLATTEN;
			if (knownFeatures != null) {
				mode = PatchMode.DISABLED;
				return mode;
			}
			return mode;
		default:
			mode = PatchMode.DISABLED;
			return mode;
		}
	}


	/**
	 * The manager flushes its changes only when the mode really changes; the combo is then set to
	 * the matching index.
	 */
	private void setMode(PatchMode newMode) {
		int[] knownFeatures = PreferencesDialog.getMarkers();
		if (mode != newMode) {
			ProjectManager.instance().flushChanges();
		}
		mode = newMode;
		int selected;
		switch (mode) {
		case DEMO_PATCH:
			selected = 1;
			if (knownFeatures == null) {
				break;
			}
		case DEMO_HQ_FLATTEN:
			selected = 2;
			if (knownFeatures == null) {
				break;
			}
		default:
			selected = 0;
			break;
		}
		modeCombo.setSelectedIndex(selected);
	}


	/**
	 * Reports every key event as handled.
	 */
	@Override
	public boolean handleKey(KeyEvent key) {
		return true;
	}


	/**
	 * Shows the publish dialog modal
	 * 
	 * @return boolean - whether changes were applied to the design
	 */
	public boolean showModal() {
		// The window is registered with the tracker only while the blocking modal call is showing
		// it.
		AppContext3.getWindowTracker().register(this);
		setVisible(true);
		AppContext3.getWindowTracker().unregister(this);
		return changed;
	}


	/**
	 * With trusted true, the form is written into the project, and a modified project falls back
	 * to DESIGN at phase 0. Otherwise the project is read into the form and keeps the current
	 * phase. Either way ready ends up equal to pending.
	 */
	private void syncWithDesign(boolean trusted) {
		int[] knownFeatures = PreferencesDialog.getMarkers();
		if (trusted) {
			design.setTitle(nameField.getText());
			design.setComment(descriptionArea.getText());
			design.setDate(datePicker.getDate());
			design.setEntryMode(getSelectedCategory());
			if (design.isModified()) {
				setStage(ProjectMode.DESIGN, 0);
			}
			design.setPatch(getSelectedMode());
			if (knownFeatures == null) {
				ready = pending;
				refreshButtons();
				updateEnabled();
				return;
			}
		}
		nameField.setText(design.getTitle());
		descriptionArea.setText(design.getComment());
		datePicker.setDate(design.getDate());
		// setCategory also writes the category back into the project.
		setCategory(design.getEntryMode());
		mode = design.getPatch();
		setMode(mode);
		setStage(design.getMode(), phase);
		ready = pending;
		refreshButtons();
		updateEnabled();
	}


	private void setCategory(EntryMode category) {
		design.setEntryMode(category);
		// Inverse of getSelectedCategory: ordinal 1 selects combo index 0.
		categoryCombo.setSelectedIndex(category.ordinal() - 1);
	}


	/**
	 * Stores the phase and stage and writes the stage into the project. The status label shows the
	 * stage's label only when this project is the manager's current one.
	 */
	private void setStage(ProjectMode newStage, int newPhase) {
		int[] knownFeatures = PreferencesDialog.getMarkers();
		phase = newPhase;
		stage = newStage;
		design.setMode(stage);
		if (design == ProjectManager.instance().getCurrent()) {
			statusLabel.setText(stage.getLabel());
			if (knownFeatures == null) {
				return;
			}
		}
		statusLabel.setText(LocalizedText.format(stringTable[19], new Object[0]));
	}


	/**
	 * Phase 1 disables the whole dialog. Confirm needs ready; patch needs a mode other than
	 * DISABLED; the action button needs this project to be current and ready to be false.
	 */
	private void updateEnabled() {
		boolean enabled = phase != 1;
		UiStyles.setEnabledRecursively(this, enabled);
		confirmButton.setEnabled(enabled && ready);
		patchButton.setEnabled(enabled && mode != PatchMode.DISABLED);
		actionButton.setEnabled(design == ProjectManager.instance().getCurrent() && enabled && !ready);
		// && binds tighter than ||: cancel works during a publish while the manager is unlocked,
		// or otherwise when no edits are pending.
		cancelButton.setEnabled(phase == 1 && !ProjectManager.instance().isLocked() || enabled && !pending);
	}


	/**
	 * During a running publish it returns a SKIPPED future. It asks for confirmation with the
	 * count of pending items and forces DEMO_HQ_FLATTEN, which needs accepted patch settings and a
	 * commit. It then saves and sets the busy flag, blocks closing, enters phase 1 and writes the
	 * form before publishing.
	 */
	private CompletableFuture<TaskResult> startPublish() {
		if (phase == 1) {
			return CompletableFuture.supplyAsync(() -> {
				return TaskResult.SKIPPED;
			});
		}
		ProjectManager manager = ProjectManager.instance();
		if (manager.isDirty()) {
			Log.LOGGER.error(stringTable[6]);
			manager.prepare(true, true, this);
			manager.clearCurrent();
			manager.reset();
		}
		Set<?> builds = manager.getPendingItems();
		String message = LocalizedText.format(stringTable[61], Integer.valueOf(builds.size()));
		String title = LocalizedText.format(stringTable[3], Integer.valueOf(3));
		int code = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION);
		// Returning null stops the publish.
		if (code == JOptionPane.CANCEL_OPTION) {
			return null;
		}
		if (getSelectedMode() != PatchMode.DEMO_HQ_FLATTEN) {
			setMode(PatchMode.DEMO_HQ_FLATTEN);
			boolean save = tryClose();
			if (!save) {
				return null;
			}
			commitDesign();
		}
		previousState = manager.isBusy();
		manager.setBusy(true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		phase = 1;
		syncWithDesign(true);
		// The publish outcome is handled asynchronously: SUCCESS finishes, any other result
		// cancels. Exceptions are logged and cancel only while phase is below 2, that is before
		// finishPublish moved it on.
		CompletableFuture<TaskResult> result = manager.publish((Set) null).thenApplyAsync((taskRes) -> {
			int[] knownFeatures = PreferencesDialog.getMarkers();
			if (taskRes == TaskResult.SUCCESS) {
				finishPublish();
				if (knownFeatures == null) {
					return taskRes;
				}
			}
			cancelPublish();
			return taskRes;
		}).exceptionally((error) -> {
			Log.LOGGER.error(stringTable[49]);
			Log.LOGGER.error(Log.stackTraceOf(error));
			if (phase < 2) {
				cancelPublish();
			}
			return TaskResult.SKIPPED;
		});
		return result;
	}


	/**
	 * Returns to DESIGN at phase 0 and gives control back to the user.
	 */
	private void cancelPublish() {
		setStage(ProjectMode.DESIGN, 0);
		restoreEditing();
	}


	/**
	 * Moves to COMPILED at phase 2 and clears the edit flags and the modified mark, which enables
	 * the action button for copying. invokeLater runs the optional copy after the current event.
	 */
	private void finishPublish() {
		setStage(ProjectMode.COMPILED, 2);
		pending = false;
		ready = false;
		design.clearModified();
		restoreEditing();
		changed = false;
		String message = LocalizedText.format(stringTable[29], new Object[0]);
		String title = LocalizedText.format(stringTable[21], new Object[0]);
		int result = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			SwingUtilities.invokeLater(() -> {
				publishDirectory();
			});
		}
	}


	/**
	 * Restores the busy flag saved by startPublish, allows closing again, refreshes the buttons
	 * and ends the manager session.
	 */
	private void restoreEditing() {
		ProjectManager.instance().setBusy(previousState);
		discardCurrent();
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		refreshButtons();
		updateEnabled();
		ProjectManager.instance().endSession();
	}


	/**
	 * Refused during phase 1. The form is written first, then the target is chosen and must be
	 * writable.
	 */
	private boolean publishDirectory() {  // copies the output directory to the chosen target
		if (phase == 1) {
			return false;
		}
		syncWithDesign(true);
		Path target = resolvePublishPath();  //选择保存路径
		if (target == null) {  // 选完之后为空跳出
			return false;
		}
		ProjectManager manager = ProjectManager.instance();
		Path patchDir = manager.getOutputDirectory();
		try {
			if (!FileUtil.isWritable(target, true)) {
				return false;
			}
			// The stage is set before copying so the catch block can put it back to COMPILED if
			// the copy fails.
			setStage(ProjectMode.PUBLISHED, 2);
			FileUtils.copyDirectory(patchDir.toFile(), target.toFile());
			manager.setDirectory(target);
			design.setPath(target);
		} catch (Exception ex) {
			setStage(ProjectMode.COMPILED, 2);
			Logger logger = Log.LOGGER;
			StringBuilder sb = new StringBuilder(stringTable[47]);
			sb.append(patchDir);
			sb.append(stringTable[54]);
			sb.append(target);
			logger.error(sb.toString());
			Log.LOGGER.error(Log.stackTraceOf(ex));
			discardCurrent();
			StringBuilder msg = new StringBuilder(stringTable[66]);
			msg.append(target);
			// Message type 0 is JOptionPane.ERROR_MESSAGE.
			JOptionPane.showMessageDialog(null, msg.toString(), "", 0);
			return false;
		}
		refreshButtons();
		String title = stringTable[50];
		String message = stringTable[43];
		Object args = LocalizedText.format(stringTable[48], new Object[] { title, message, target });
		// 0 and 1 are YES_NO_OPTION and INFORMATION_MESSAGE; a yes opens the target folder.
		int result = JOptionPane.showConfirmDialog(null, args, "", 0, 1);
		if (result == JOptionPane.YES_OPTION) {
			Browser.open(target);
		}
		return true;
	}


	/**
	 * Refused during phase 1; otherwise it sets COMPILED at phase 2 and writes the form.
	 */
	private boolean markCompiled() {
		if (phase == 1) {
			return false;
		}
		setStage(ProjectMode.COMPILED, 2);
		syncWithDesign(true);
		return true;
	}


	/**
	 * Shows a file open dialog and returns the chosen path
	 * 
	 * @return {@link Path}
	 */
	public Path resolvePublishPath() {
		// Returns null when the project has no entries, no settings exist, the chooser is
		// cancelled or the result is not a directory.
		List<?> items = design.getEntries();
		if (items.isEmpty()) {
			return null;
		}
		Path path = null;
		Session2 session = Session2.getActive();
		Settings settings = session.getSettings();
		if (settings == null) {
			Log.LOGGER.error(stringTable[46]);
			return null;
		}
		Path defaultDir = settings.getDefaultDirectory();
		Path saveDir = settings.getSaveDirectory();
		// An empty default export directory falls back to the save directory.
		if (CollectionUtils.isEmpty(defaultDir)) {  //如果默认导出路径为空则使用保存路径
			defaultDir = saveDir;
		}
		path = CustomFileChooser.chooseFile(LocalizedText.format(stringTable[17], new Object[0]), defaultDir, this);
		if (path == null) {
			return null;
		}
		try {
			// The project title becomes a subfolder of the chosen path, for example out plus Demo
			// gives out/Demo; if resolving fails, entry 39 of the table is used instead.
			path = path.resolve(design.getTitle());
		} catch (Exception e) {
			Log.LOGGER.error(Log.stackTraceOf(e));
			path = path.resolve(stringTable[39]);
		}
		// A result equal to the save directory gets one more level appended.
		if (path.equals(saveDir)) {
			try {
				path = path.resolve(stringTable[37]);
			} catch (Exception e) {
				Log.LOGGER.error(Log.stackTraceOf(e));
				return null;
			}
		}
		path = AppContext.normalizePath(path);
		if (!FileUtil.isDirectory(path)) { // 判断是否为目录
			path = null;
		}
		return path;
	}


	/**
	 * Shared strings for layout constraints, messages, log text and icon names, looked up by
	 * position.
	 */
	private static final String[] stringTable;
	/**
	 * Same value as entry 37, the name appended in resolvePublishPath.
	 */
	private static final String fallbackName;

	static {
		// Fills the table from length-prefixed segments, each one XOR-decoded; slots that are
		// never filled keep the value set by Arrays.fill.
		String[] table = new String[69];
		int cursor = 0;
		String input = "";
		int length = "".length();
		char lengthDiff = '\024';
		int index = -1;
		int xorStart = 98;
		int xorPhase = -1;
		Arrays.fill(table, "");
		if (input.length() > 0)
		while (true) {
			index++;
			// Takes lengthDiff characters after the current length character.
			String blob = input.substring(index, index + lengthDiff);
			char[] chars = blob.toCharArray();
			int charsLength = chars.length;
			int charIndex = 0;
			// a segment of at most one character is still decoded once
			do {
				int keyFragment;
				switch (charIndex % 7) {
					case 0:
						keyFragment = 42;
						break;
					case 1:
						keyFragment = 110;
						break;
					case 2:
						keyFragment = 47;
						break;
					case 3:
						keyFragment = 116;
						break;
					case 4:
						keyFragment = 3;
						break;
					case 5:
						keyFragment = 18;
						break;
					default:
						keyFragment = 61;
						break;
				}
				// Each character is XORed with xorStart combined with a fragment that repeats
				// every seven positions.
				chars[charIndex] = (char) (chars[charIndex] ^ (xorStart ^ keyFragment));
				charIndex++;
			} while (charIndex < charsLength);
			String decodedSegment = new String(chars).intern();
			table[cursor++] = decodedSegment;
			index += lengthDiff;
			// The character after a segment holds the next segment's length.
			if (index < length) {
				lengthDiff = input.charAt(index);
				continue;
			}
			// xorPhase 0 marks the second block, so reaching its end stops the loop.
			if (xorPhase == 0) {
				break;
			}
			// second block, decoded with another key
			input = "";
			length = "".length();
			lengthDiff = '\b';
			index = -1;
			xorStart = 62;
			xorPhase = 0;
		}
		stringTable = table;
		fallbackName = stringTable[37];
	}
}
