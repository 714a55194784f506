package unnamed;

import java.util.function.BiConsumer;

/**
 * Where a long-running task (parsing, import, export, rendering) reports its progress and messages.
 * An implementation shows a text line and a progress value; every message also goes to {@link Log#LOGGER}.
 */
public interface ParserContext {

    /** Shows the given line as the task's current message. */
    void setText(String text);

    /**
     * Shows the progress in percent, or an undetermined progress for null.
     * @return false when the task should stop (cancelled by the user)
     */
    boolean setProgress(Float progress);

    default void info(String message) {
        Log.LOGGER.info(message);
        setText(message);
    }

    /** Shows a message in the current language. */
    default void info(LocalizedText message) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        info(String.valueOf(message));
    }

    default void addMessage(String message) {
        info(message);
    }

    default void report(String message) {
        info(message);
    }

    default void warn(String message) {
        Log.LOGGER.warn(message);
        setText(message);
    }

    default void error(String message) {
        Log.LOGGER.error(message);
        setText(message);
    }

    /** Reports an error in the current language. */
    default void error(LocalizedText message) {
        error(String.valueOf(message));
    }

    default void error(Exception e) {
        Log.LOGGER.error(Log.stackTrace(e));
        // An exception without a message is shown by its toString.
        setText(String.valueOf(e.getMessage() != null ? e.getMessage() : e));
    }

    default void fail(String message) {
        error(message);
    }

    /** Logs a message under the given level (a level name, {@link LogLevel} or key); shown when at least INFO. */
    default void log(Object level, Object message) {
        String text = String.valueOf(message);
        // The level is matched by a part of its upper-cased text. "WARNING" counts as warn, and
        // ERROR or FAIL is tested before WARN. A null level becomes "NULL" and falls through to
        // info.
        String name = String.valueOf(level).toUpperCase();
        if (name.contains("ERROR") || name.contains("FAIL")) {
            error(text);
        } else if (name.contains("WARN")) {
            warn(text);
        } else if (name.contains("DEBUG") || name.contains("TRACE")) {
            // Debug and trace messages are only logged. They never change the shown text.
            Log.LOGGER.debug(text);
        } else {
            info(text);
        }
    }

    /** Logs the message as information. */
    default void log(LocalizedText message) {
        info(message);
    }

    default void log(Throwable t) {
        Log.LOGGER.error(Log.stackTrace(t));
        setText(String.valueOf(t.getMessage() != null ? t.getMessage() : t));
    }

    /** An entry that held nothing to read. */
    default void logEmpty(String message) {
        info(message);
    }

    /** An entry that could not be read. */
    default void logFailure(String message) {
        error(message);
    }

    /** An entry left out on purpose. */
    default void logSkip(String message) {
        warn(message);
    }

    default void advance(float progress) {
        // The result of setProgress is dropped, so a request to stop is not seen here.
        // reportProgress passes it on.
        setProgress(progress);
    }

    default void setProgressValue(float progress) {
        setProgress(progress);
    }

    /** Shows the progress in percent; false when the task should stop. */
    default boolean reportProgress(float progress) {
        return setProgress(progress);
    }

    /** Reports an exception that broke off part of the task. */
    default void reportException(Exception e) {
        error(e);
    }

    /** Progress with an optional message (null keeps the current one). */
    default boolean accept(float progress, String message) {
        // With a float literal, as in accept(50f, "x"), Java picks this overload, which returns
        // the stop request. A null or a Float progress goes to the overload below, which returns
        // nothing.
        if (message != null) {
            setText(message);
        }
        return setProgress(progress);
    }

    /** Progress and message; either may be null to keep the current one. */
    default void accept(Float progress, String message) {
        if (message != null) {
            setText(message);
        }
        // A null progress is skipped, so the progress shown is kept rather than turned
        // undetermined.
        if (progress != null) {
            setProgress(progress);
        }
    }

    /** Names the phase the task has come to. */
    default void setStage(String stage) {
        info(stage);
    }

    /** Shows what the task works on within its phase. */
    default void setDetail(String detail) {
        // A null detail is ignored, so the current text is not blanked.
        if (detail != null) {
            Log.LOGGER.debug(detail);
            setText(detail);
        }
    }

    default void showStatus(String status) {
        setDetail(status);
    }

    /** A reporter for a part of the task: its progress and messages go to the sink (null where not given). */
    default ParserContext delegate(BiConsumer<Float, String> sink) {
        return new ParserContext() {
            @Override
            public void setText(String text) {
                sink.accept(null, text);
            }

            @Override
            public boolean setProgress(Float progress) {
                sink.accept(progress, null);
                // Always true: a part reporter never asks its task to stop, whatever its parent
                // was told.
                return true;
            }
        };
    }

    /** Marks the task complete. */
    default void finish() {
        setProgress(100f);
    }

    /** Writes out what was buffered; reporters that show everything at once have nothing to do. */
    default void flush() {
    }

    /** Starts the report over: its text is cleared. */
    default void reset() {
        // Only the text is cleared. The progress stays where it was.
        setText("");
    }

    /** Switches between running (undetermined progress) and stopped (complete). */
    default void setActive(boolean active) {
        // Null makes the progress undetermined. 100 marks the task complete.
        setProgress(active ? null : 100f);
    }
}
