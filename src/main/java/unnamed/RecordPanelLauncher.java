package unnamed;

/** Opens a record panel on its own, when the panel is started as a program for testing. */
class RecordPanelLauncher implements Runnable {

    @Override
    public void run() {
        try {
            // Any failure to build or show the panel is logged, not thrown out of run.
            RecordPanel frame = new RecordPanel("", null, null);
            frame.setVisible(true);
        } catch (Exception e) {
            Log.LOGGER.error(Log.describe(e));
        }
    }
}
