package unnamed;

/** Opens the column export window (run on the event thread). */
class MainLauncher2 implements Runnable {

    @Override
    public void run() {
        try {
            ColumnExportFrame frame = new ColumnExportFrame();
            // The table model is built before the window is shown; failures are logged with their
            // stack trace.
            frame.buildTableModel();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }
}
