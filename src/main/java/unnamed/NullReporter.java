package unnamed;

/**
 * A reporter for tasks that run without anyone watching: nothing is shown, messages only go to the log (see
 * {@link ParserContext}), and the task is never asked to stop.
 */
public final class NullReporter implements EntryListener {

    /**
     * The reporter holds no state, so one shared instance serves every unwatched task.
     */
    public static final NullReporter INSTANCE = new NullReporter();

    /**
     * Private, so INSTANCE is the only one.
     */
    private NullReporter() {
    }

    /** Nothing shows the text; the default methods of {@link ParserContext} have logged it already. */
    @Override
    public void setText(String text) {
        // no display
    }

    /** @return always true: nobody can cancel an unwatched task */
    @Override
    public boolean setProgress(Float progress) {
        return true;
    }
}
