/*
 * A Runnable that creates the demo window when run on the event thread.
 */
package unnamed;

class DemoLauncher implements Runnable {
    @Override
    public void run() {
        new DemoWindow();
    }
}
