package unnamed;

/** Opens a {@link ReservationFrame} on its own (the frame's stand-alone start). */
class AppLauncher3 implements Runnable {

	@Override
	public void run() {
		try {
			// The frame's interface is built before it is shown; any failure in either step is
			// only logged, at debug level.
			ReservationFrame frame = new ReservationFrame("", null, null);
			frame.buildUi();
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}
	}
}
