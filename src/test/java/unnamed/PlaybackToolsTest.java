package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The main window's playback tools, on the parts the window joins (its construction stops on hidden
 * strings before it opens: MainWindow's file filters), so the clock is driven as its tools drive it;
 * run under Xvfb.
 */
class PlaybackToolsTest {

	private static final long HOUR = 3_600_000L;

	/** A clock over the span [start - 1 h, start + 1 h], at start, with the timer window's unit (seconds). */
	private static PlaybackClock clock(long start) {
		PlaybackClock clock = new PlaybackClock(16);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start - HOUR);
		clock.setLowerBound(c);
		c.setTimeInMillis(start + HOUR);
		clock.setUpperBound(c);
		clock.setCurrentTime(new java.util.Date(start));
		clock.seek(new java.util.Date(start));
		clock.setTimeUnit(TimeUnit2.SECONDS);
		return clock;
	}

	/** One tick of the clock, {@code millis} after the last. */
	private static long tick(PlaybackClock clock, long millis) {
		long before = clock.getCurrentTime().getTimeInMillis();
		clock.lastTickMillis = System.currentTimeMillis() - millis;
		clock.run();
		return clock.getCurrentTime().getTimeInMillis() - before;
	}

	@Test
	void clockStartsRunsAtItsSpeedAndDirectionPausesAndStopsAtTheEnd() {
		long start = 1_700_000_000_000L;
		PlaybackClock clock = clock(start);
		long[] played = new long[2];
		clock.addListener(new PlaybackListener() {
			@Override
			public void update(long position, long currentTime) {
				played[0] = position;
				played[1] = currentTime;
			}

			@Override
			public void onDirectionChange(unnamed.ActionEvent direction) {
			}

			@Override
			public void onStop() {
			}
		});
		assertEquals(0, tick(clock, 1000), "a stopped clock stands");

		SelectFlagAction.toggle(clock);
		clock.setSpeed(4);
		long ran = tick(clock, 1000);
		assertTrue(ran >= 4000 && ran < 4200, "4 s a second: " + ran);
		assertEquals(start, played[0]);
		assertEquals(start + ran, played[1]);

		clock.setDirection(unnamed.ActionEvent.BACKWARD);
		ran = tick(clock, 500);
		assertTrue(ran <= -2000 && ran > -2100, "backward: " + ran);

		SelectFlagAction.toggle(clock);
		assertEquals(0, tick(clock, 1000), "paused");

		clock.seek(clock.getLowerBound().getTime());
		SelectFlagAction.toggle(clock);
		assertFalse(clock.isStopped() || clock.isPaused(), "a clock stopped by a seek starts again");
		clock.setSpeed(60);
		clock.setDirection(unnamed.ActionEvent.FORWARD);
		tick(clock, 3 * 60_000);
		assertTrue(clock.isPaused(), "paused once past the end of the span");
	}

	@Test
	void unitChosenInTheTimerWindowsListReachesItsListener() throws Exception {
		String[] units = { "MILLISECONDS", "SECONDS", "MINUTES", "HOURS", "DAY" };
		SliderSpinnerPanel selector = new SliderSpinnerPanel("", units, TimeUnit2.SECONDS.ordinal());
		PlaybackClock clock = new PlaybackClock(16);
		selector.addActionListener(e -> clock.setTimeUnit(TimeUnit2.values()[selector.getValue()]));
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JComboBox<?>) java.util.Arrays.stream(selector.getComponents())
				.filter(c -> c instanceof javax.swing.JComboBox).findFirst().get()).setSelectedIndex(2));
		assertEquals(2, selector.getValue());
		assertEquals(TimeUnit2.MINUTES, clock.getTimeUnit());
		clock.setSpeed(2);
		clock.setCurrentTime(new java.util.Date(0));
		SelectFlagAction.toggle(clock);
		long ran = tick(clock, 1000);
		assertTrue(ran >= 120_000 && ran < 126_000, "2 minutes a second: " + ran);
	}

	@Test
	void qualityChosenInThePreferencesSceneTabIsAppliedOnceAStartReadTheGraphicsSettings() {
		new AppContext3().loadSettings(new java.util.HashMap<>(), AppContext2.getInstance(), null);
		GraphicsSettings before = GraphicsSettings.createFromHardware();
		GraphicsSettings chosen = GraphicsSettings.createFromHardware();
		TextureQuality other = before.getTextureQuality() == TextureQuality.NONE ? TextureQuality.HIGH : TextureQuality.NONE;
		chosen.setAll(other, before.getShadowQuality(), false, before.sampleCount, before.filterLevel);
		try {
			// as ExportPanel applies a choice: in force and kept as the saved settings
			chosen.applySettings(true);
			assertEquals(other, GraphicsSettings.createFromHardware().getTextureQuality());
		} finally {
			before.applySettings(true);
		}
	}

	/** A low shadow quality applied (as ExportPanel applies a choice) is the one the settings are read back with. */
	@Test
	void lowShadowQualityAppliedIsReadBack() {
		new AppContext3().loadSettings(new java.util.HashMap<>(), AppContext2.getInstance(), null);
		GraphicsSettings before = GraphicsSettings.createFromHardware();
		GraphicsSettings chosen = GraphicsSettings.createFromHardware();
		chosen.setAll(before.getTextureQuality(), ShadowQuality.LOW, false, before.sampleCount, before.filterLevel);
		try {
			chosen.applySettings(true);
			assertEquals(ShadowQuality.LOW, GraphicsSettings.createFromHardware().getShadowQuality());
		} finally {
			before.applySettings(true);
		}
	}

	/** A second caller that asks for the renderer's buffers without force is refused, and the holder keeps them. */
	@Test
	void refusedOwnerRequestLeavesTheHolderItsOwnership() {
		Application application = Application.getInstance();
		assertTrue(application.waitForOwner(false, false, "holder"));
		try {
			assertFalse(application.waitForOwner(false, false, "second"));
			assertTrue(application.hasOwner());
		} finally {
			application.clearOwner();
		}
	}

	/**
	 * The preferences' sliders (PreferencesDialog.pushSettings, behind the 3D view's hidden layout key) write into the
	 * viewer settings of the shown root node; the scene draws with the viewer's settings.
	 */
	@Test
	void preferencesWrittenToTheShownRootReachTheScene() {
		ViewerSettings viewer = ViewerSettings.getInstance();
		float before = viewer.getLineWidth();
		try {
			new BaseCalibration().getViewerSettings().setLineWidth(before + 0.25F);
			assertEquals(before + 0.25F, new Face().getLineWidth(), 1e-6);
		} finally {
			viewer.setLineWidth(before);
		}
	}

	@Test
	void alwaysOnTopTogglesTheWindowAndItsButton() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JToggleButton button = new JToggleButton();
			AlwaysOnTopAction action = new AlwaysOnTopAction(frame, "");
			action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
			assertTrue(frame.isAlwaysOnTop());
			assertTrue(button.isSelected());
			action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
			assertFalse(frame.isAlwaysOnTop());
			assertFalse(button.isSelected());
			frame.dispose();
		});
	}
}
