/*
 * Hosts the application context from Swing and starts the JavaFX toolkit on demand. initialize
 * calls initFx, which builds a JFXPanel once to start the JavaFX runtime and turns off implicit
 * exit; the static fxInitialized flag stops this from repeating and is what isFxInitialized
 * reports. Most other overrides give fixed answers: the window, session, editor and settings
 * getters return null, confirm and runTask report success, acceptsRequest accepts every file and
 * isAllowed refuses every action. shutdownFx stops the runtime through Platform.exit.
 */
package unnamed;

import annotations.Exported;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A host that starts the JavaFX framework from Swing.
 */
@Deprecated
public class JavaFxHost extends AppContext3 {

	/**
	 * Starts false and is returned unchanged by isReady.
	 */
	protected boolean ready;

	/**
	 * Tracks whether the JavaFX framework has been started by {@link #initFx()}.
	 */
	public static boolean fxInitialized = false;

	/**
	 * Filled by the static initializer; getId reads index 0 and getDisplayName reads index 1.
	 */
	private final static String[] strings;

	@Exported
	public JavaFxHost() {
	}

	/**
	 * Returns the current context if it is an instance of this class.
	 * 
	 * @return The current instance or {@code null}.
	 */
	public static JavaFxHost getInstance() {
		// Narrows the shared current context, so a context of any other type gives null instead of
		// a ClassCastException.
		AppContext3 appContext = AppContext3.getCurrent();
		return appContext instanceof JavaFxHost ? (JavaFxHost) appContext : null;
	}

	@Override
	public Object handleEvent(ActionType type, Object data) {
		// Autoboxed to Boolean.TRUE, so callers see every event as handled.
		return true;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public boolean acceptsRequest(ProjectFile source) {
		return true;
	}

	@Override
	public void notifyEvent(ActionType type, Object parameters) {
	}

	@Override
	public ButtonFactory openSession(Archive key, ChangeSource session) {
		return null;
	}

	@Override
	public void closeSession(@NotNull Archive key, @NotNull ChangeSource session) {
	}

	@Override
	public boolean canOpen(Path path) {
		return super.canOpen(path);
	}

	@Override
	public JFrame getFrame() {
		return null;
	}

	@Override
	@Deprecated
	public JDialog getDialog() {
		return null;
	}

	@Override
	public JFrame getMainFrame() {
		return null;
	}

	@Override
	public ShadowQuality getThreadPriority() {
		return ShadowQuality.MEDIUM;
	}

	@Override
	public void onAttach(Object data) {
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	@Deprecated
	public void onStart() {
	}

	@Override
	@Deprecated
	public void onStop() {
	}

	public static void initFx() {
		// The flag is set before the panel is built, so a later call returns at once even if that
		// construction threw.
		if (!fxInitialized) {
			fxInitialized = true;
			// Building a JFXPanel starts the JavaFX runtime as a side effect; the instance itself
			// is discarded.
			new JFXPanel();
			// Without this, JavaFX would shut down once its last window closed, and initFx could
			// not restart it because the flag stays true.
			Platform.setImplicitExit(false);
		}
	}

	@Override
	public MenuFactory getDefaultAction() {
		return null;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public ReporterFactory getController() {
		return null;
	}

	@Override
	public void flush() {
	}

	@Override
	public void onDetach(Object data) {
	}

	@Override
	public boolean isAllowed(EntryOwner action, Settings parameters) {
		return false;
	}

	@Override
	public AudioDevice getEditor() {
		return null;
	}

	@Override
	public boolean initialize() {
		// Calling this more than once is harmless, because initFx checks the flag first.
		initFx();
		return true;
	}

	@Override
	public void showNotice(LocalizedText title, LocalizedText message, MessageLevel type, Icon icon) {
		return;
	}

	@Override
	public boolean confirm(LocalizedText message, LocalizedText title, MessageLevel options) {
		return true;
	}

	@Override
	public Operation runTask(AppContext inputs, Settings parameters, Map<String, String> swapNames) {
		return Operation.SUCCESS;
	}

	@Override
	public Settings buildRequest(Map<String, String> params, AppContext dm, Marker6 context) {
		return null;
	}

	@Override
	public void setListener(ActionDialog h) {
		return;
	}

	@Override
	public boolean isFxInitialized() {
		return fxInitialized;
	}

	public static void shutdownFx() {
		// fxInitialized is not reset here, so a later initFx call will not start the runtime
		// again.
		Platform.exit();
	}

	@Override
	public String getDisplayName() {
		return strings[1];
	}

	@Override
	public String getId() {
		return strings[0];
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public void showWindow(Window pane, LocalizedText text, LocalizedText caption, String code) {
		return;
	}

	@Override
	public void applyEditor(AudioDevice component) {
		return;
	}

	@Override
	public void onClose() {
		return;
	}

	@Override
	public boolean handleKey(int progList, Filter5 key) {
		return false;
	}

	@Override
	public boolean isModal() {
		return false;
	}

	static {
		// Decodes the string table of this class.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int pos = -1;
		// Every slot starts as an empty string, so an entry the loop does not fill still reads as
		// non-null.
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			// Each chunk is masked character by character with a seven-step cycle of values
			// combined with a fixed key; the character after a chunk gives the length of the next
			// one.
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 100;
					break;
				}
				chars[k] = (char) (chars[k] ^ (14 ^ mask));
			}
			// Interning lets equal table entries share one String instance.
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
		fxInitialized = false;
	}

	@Override
	@Nullable
	public ConfigStore getSettings() {
		return null;
	}

	@Override
	public DirectoryWatcher getStore() {
		return null;
	}

	@Override
	public FileShareHandler getProvider() {
		return null;
	}

	@Override
	public String[] getModel() {
		return null;
	}

	@Override
	public void setCallback(FileItem t) {
		return;
	}

	@Override
	public void reset() {
		return;
	}

	@Override
	public String getTooltip() {
		// Returns an empty string rather than null, so callers can show it without a null check.
		return "";
	}

	@Override
	public String getHint() {
		return "";
	}

}
