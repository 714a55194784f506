package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * A label that moves: in the scrolling phase its text runs from right to left, in the
 * blending phase its colour swings between the two colours of its gradient. A
 * {@link ColorCycleThread} drives it while it runs.
 */
public class ColorCycleComponent extends JLabel {

    private static final long serialVersionUID = 1L;

    /** The text runs from right to left. */
    public static final int PHASE_SCROLL = 3;
    /** The colour swings between the gradient's colours. */
    public static final int PHASE_BLEND = 4;

    /**
     * Volatile so that changes show up across the threads that set, step and paint the label.
     */
    volatile boolean running;
    volatile int phase = PHASE_BLEND;
    volatile int shift;
    volatile GradientPaint gradient;
    volatile long delay = 50;
    private ColorCycleThread thread;

    public ColorCycleComponent(String text, Color from, Color to) {
        super(text);
        gradient = new GradientPaint(0, 0, from, 0, 0, to);
        setForeground(from);
    }

    public void setPhase(int phase) {
        this.phase = phase;
        // Restarts the motion so a new phase begins from its start.
        shift = 0;
    }

    /** Milliseconds between two steps. */
    public void setDelay(long delay) {
        // At least 1 ms, so the loop never runs without a pause.
        this.delay = Math.max(1, delay);
    }

    public synchronized void start() {
        // Synchronized with stop, so a second start while running starts no second thread.
        if (running) {
            return;
        }
        running = true;
        thread = new ColorCycleThread(this);
        // Daemon, so a running label does not keep the program alive.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (phase != PHASE_SCROLL || getText() == null) {
            super.paintComponent(g);
            return;
        }
        FontMetrics fm = g.getFontMetrics(getFont());
        // One cycle is the label's width plus the text's width; at least 1 so the modulo never
        // divides by zero.
        int width = Math.max(1, getWidth() + fm.stringWidth(getText()));
        // Example: label 100 wide, text 40 wide: shift 0 puts the text just right of the edge, 139
        // leaves 1 pixel of it showing, 140 starts over.
        int x = getWidth() - (shift % width);
        g.setColor(getForeground());
        g.setFont(getFont());
        // The baseline that centres the text vertically.
        g.drawString(getText(), x, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
    }
}
