package unnamed;

/** Selects the whole text of the key field once focus has settled, so typing replaces it. */
class EditorSelectAllTask implements Runnable {
    private final PlaceholderFocusListener listener;

    EditorSelectAllTask(final PlaceholderFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Selects the whole key field of the listener's host; running it again only selects the
        // text again.
        PlaceholderFocusListener.getHost(listener).keyField.selectAll();
    }
}
