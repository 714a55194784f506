package unnamed;

/**
 * Where a task that works through many entries (files, rules, records)
 * reports its messages and errors; shown as the task's text line and logged.
 */
public interface EntryListener extends ParserContext {

    default void setMessage(String message) {
        // Each of these defaults passes the message on to the matching reporting method of the
        // parser context.
        setText(message);
    }

    default void warning(String message) {
        warn(message);
    }

    default void debug(String message) {
        // Debug messages only go to the log and are never shown on the task's text line.
        Log.LOGGER.debug(message);
    }

    default void log(LocalizedText message) {
        // A null message is logged as the text "null".
        info(String.valueOf(message));
    }

    default void addError(String message) {
        error(message);
    }

    default void addInfo(String message) {
        info(message);
    }

    /** Reports the failure with its stack trace. */
    default void addException(Throwable failure) {
        error(Log.stackTrace(failure));
    }

    /** Makes the reported messages visible; reporters that show them at once have nothing left to do. */
    default void publish() {
        flush();
    }

    /** The tags of the entry, by which the list of notifications can be filtered; none unless it has some. */
    default java.util.Collection<String> getKeywords() {
        return java.util.Collections.emptyList();
    }

    /** The panel that shows the entry as a notification; by default its text on a line. */
    default javax.swing.JPanel render(DisplayMode mode) {
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.add(new javax.swing.JLabel(String.valueOf(this)), java.awt.BorderLayout.CENTER);
        // Its width comes from the display mode; its height is the label's preferred height.
        panel.setPreferredSize(new java.awt.Dimension(mode.getWidth(), panel.getPreferredSize().height));
        return panel;
    }
}
