/*
 * Draws a 40-cell text bar on standard output, rewritten in place by a leading carriage return;
 * errors end the line, go to standard error and reset the redraw guard.
 */
package unnamed;

import java.io.PrintStream;

/** Shows the progress of a task of the console interface as a line of text that is rewritten in place. */
class ConsoleHandler implements ProgressListener3 {

    private static final int WIDTH = 40;

    final ConsoleUi owner;
    private final PrintStream out = System.out;
    private int lastShown = -1;

    ConsoleHandler(ConsoleUi owner) {
        this.owner = owner;
    }

    @Override
    public void onError(String error) {
        out.println();
        System.err.println(error);
        lastShown = -1;
    }

    @Override
    public void onProgress(double percent) {
        // Clamps to 0..1 before scaling, so 0.5 fills 20 of 40 cells; the printed percentage uses
        // the unclamped value.
        int done = (int) Math.round(Math.max(0, Math.min(1, percent)) * WIDTH);
        if (done == lastShown) {
            return;
        }
        lastShown = done;
        StringBuilder bar = new StringBuilder("\r[");
        for (int i = 0; i < WIDTH; i++) {
            bar.append(i < done ? '#' : ' ');
        }
        bar.append("] ").append(Math.round(percent * 100)).append('%');
        out.print(bar);
        out.flush();
    }

    @Override
    public void onComplete() {
        onProgress(1);
        out.println();
        // Reset so the next task's first update redraws even at the same count.
        lastShown = -1;
    }
}
