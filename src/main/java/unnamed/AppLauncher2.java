/*
 * Runnable that opens a new TimerFrame; any failure is logged at debug level and not rethrown.
 */
package unnamed;

class AppLauncher2 implements Runnable {

	@Override
	public void run() {
		try {
			new TimerFrame(null, null, "").setVisible(true);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}
	}
}
