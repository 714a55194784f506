package unnamed;

/** Opens a {@link HelpFrame} on its own (the frame's stand-alone start). */
class HelpAppLauncher implements Runnable {

	@Override
	public void run() {
		try {
			new HelpFrame().setVisible(true);
		} catch (Exception e) {
			// A failure to open the frame is only logged at debug level and is not passed on.
			Log.LOGGER.debug(Log.describe(e));
		}
	}
}
