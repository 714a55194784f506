package unnamed;

/** Makes the contexts that tasks report their progress and messages to. */
public final class ComponentFactory {

    private ComponentFactory() {
    }

    /** A context for a task of the given title: its messages go to the log under the title; it keeps the last progress. */
    public static ParserContext create(String title) {
        return new ParserContext() {
            // Volatile: the task may set progress on its own thread while toString reads it on
            // another.
            private volatile Float progress;

            @Override
            public void setText(String text) {
                Log.LOGGER.debug(title + ": " + text);
            }

            @Override
            public boolean setProgress(Float newProgress) {
                progress = newProgress;
                return true;
            }

            @Override
            public String toString() {
                // Null until the first report; e.g. progress 42.0 shows as "title (42.0%)".
                return progress == null ? title : title + " (" + progress + "%)";
            }
        };
    }
}
