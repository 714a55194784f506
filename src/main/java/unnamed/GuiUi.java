package unnamed;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The user interface of a start with a display: its run opens the main window. Starts without a
 * display, or that ask for the console, use {@link ConsoleUi} or the bare {@link AbstractUi}.
 */
public class GuiUi extends AbstractUi {

	/** Whether the start can have windows: there is a display and no console option was given. */
	public static boolean accepts(String[] argv) {
		return !GraphicsEnvironment.isHeadless() && (argv == null || ConsoleUi.fromArgs(argv) == null);
	}

	@Override
	public Operation run(AppContext2 context, Settings settings, Map<String, String> parameters) {
		try {
			// invokeAndWait builds the window on the event thread and blocks until it is shown, so
			// ready is set only after the window exists.
			SwingUtilities.invokeAndWait(() -> {
				setDocumentView(new DocumentView(null, this));
				MainWindow window = new MainWindow(this, getIconSettings());
				setMainWindow(window);
				addWindow(window);
				window.setVisible(true);
			});
		} catch(InterruptedException e) {
			// invokeAndWait clears the interrupt flag when it throws, so it is set again for
			// callers further up.
			Thread.currentThread().interrupt();
			return Operation.FAILED;
		} catch(InvocationTargetException e) {
			// The cause is what the window-building code threw; the wrapping exception adds
			// nothing.
			Log.LOGGER.error(Log.stackTrace(e.getCause()));
			return Operation.FAILED;
		}
		setReady(true);
		AppLauncher.handleApp(this);
		return Operation.SUCCESS;
	}
}
