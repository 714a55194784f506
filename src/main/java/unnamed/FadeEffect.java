package unnamed;

import java.util.Objects;

/**
 * A view fading in or out over a given time. The effect is timed, not driven: once started, the renderer
 * asks it for the opacity to draw with at each frame.
 */
public class FadeEffect {
    private final PovWindow window;
    private final FadeMode mode;
    private final long durationMillis;
    /**
     * -1 means not started. volatile lets the renderer's thread see a start made on another
     * thread.
     */
    private volatile long startMillis = -1L;

    /**
     * @param window   the window whose view fades
     * @param mode     {@link FadeMode#FADE_IN} or {@link FadeMode#FADE_OUT}
     * @param duration length of the fade, in milliseconds
     * @param startNow whether the fade starts at once, rather than on {@link #start()}
     */
    public FadeEffect(PovWindow window, FadeMode mode, int duration, boolean startNow) {
        // Any other mode, null included, is refused here.
        if (mode != FadeMode.FADE_IN && mode != FadeMode.FADE_OUT)
            throw new IllegalArgumentException(String.valueOf(mode));
        this.window = Objects.requireNonNull(window);
        this.mode = mode;
        // At least 1 ms, so getOpacity never divides by zero; zero or a negative duration fades at
        // once.
        this.durationMillis = Math.max(1, duration);
        if (startNow) start();
    }

    /** Starts the fade (again) from its beginning. */
    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public boolean isStarted() {
        return startMillis >= 0;
    }

    /** Whether the fade has started and not yet ended. */
    public boolean isRunning() {
        return isStarted() && System.currentTimeMillis() - startMillis < durationMillis;
    }

    /** Opacity of the view now, 0 (invisible) to 1; before the start, the opacity the fade starts from. */
    public float getOpacity() {
        // For example, at 250 ms of a 500 ms fade, progress is 0.5. Past the end, it stays at 1.
        double progress = isStarted() ? Math.min(1.0, (System.currentTimeMillis() - startMillis) / (double) durationMillis) : 0.0;
        return (float) (mode == FadeMode.FADE_IN ? progress : 1.0 - progress);
    }

    public PovWindow getWindow() {
        return window;
    }

    public FadeMode getMode() {
        return mode;
    }
}
