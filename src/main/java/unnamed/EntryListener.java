package unnamed;

/**
 * Where a task that works through many entries (files, rules, records)
 * reports its messages and errors; shown as the task's text line and logged.
 */
public interface EntryListener extends ParserContext {

    default void setMessage(String message) {
        setText(message);
    }

    default void warning(String message) {
        warn(message);
    }

    default void debug(String message) {
        Log.LOGGER.debug(message);
    }

    default void log(LocalizedText message) {
        info(String.valueOf(message));
    }

    default void addError(String message) {
        error(message);
    }

    /** Makes the reported messages visible; reporters that show them at once have nothing left to do. */
    default void publish() {
        flush();
    }
}
