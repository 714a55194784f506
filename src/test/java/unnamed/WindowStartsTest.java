package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The starts that open a window open it (run under Xvfb, as CI does). */
class WindowStartsTest
{
	private static Optional<Window> shown(Class<?> type) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			SwingUtilities.invokeAndWait(() -> { });
			Optional<Window> window = Arrays.stream(Window.getWindows())
					.filter(w -> w.isShowing() && type.isInstance(w)).findFirst();
			if (window.isPresent())
				return window;
			Thread.sleep(50);
		}
		return Optional.empty();
	}

	private static void assertOpens(Class<?> type, Runnable start) throws Exception
	{
		start.run();
		Optional<Window> window = shown(type);
		assertTrue(window.isPresent(), type.getSimpleName());
		SwingUtilities.invokeAndWait(() -> window.get().dispose());
	}

	@Test
	void launcherShowsItsPanel() throws Exception
	{
		Launcher.main(new String[0]);
		Optional<Window> frame = shown(javax.swing.JFrame.class);
		assertTrue(frame.isPresent());
		assertTrue(((javax.swing.JFrame) frame.get()).getContentPane().getComponent(0) instanceof LauncherPanel);
		SwingUtilities.invokeAndWait(() -> frame.get().dispose());
	}

	@Test
	void demoWindowOpens() throws Exception
	{
		assertOpens(javax.swing.JFrame.class, () -> DemoWindow.main(new String[0]));
	}

	@Test
	void sliderDialogEndsWhenCancelled() throws Exception
	{
		Thread start = new Thread(() -> SliderDialog.main(new String[0]));
		start.setDaemon(true);
		start.start();
		Optional<Window> dialog = shown(javax.swing.JDialog.class);
		assertTrue(dialog.isPresent());
		// a value set before the pane's own reset on showing is lost and the dialog comes again: cancel that one
		for (long end = System.currentTimeMillis() + 20000; dialog.isPresent() && start.isAlive()
				&& System.currentTimeMillis() < end;)
		{
			JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) dialog.get()).getContentPane().getComponent(0);
			SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.CANCEL_OPTION));
			start.join(250);
			dialog = start.isAlive() ? shown(javax.swing.JDialog.class) : Optional.empty();
		}
		start.join(5000);
		assertFalse(start.isAlive());
	}
}
