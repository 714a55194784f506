package app.image;

/** Holds the shared {@link ImageFormatDescriber}, made when it is first asked for. */
final class PopupMouseListener {
    /**
     * Built when this holder class is first used; the JVM initializes it once, even across
     * threads.
     */
    static final ImageFormatDescriber INSTANCE = new ImageFormatDescriber();

    private PopupMouseListener() {
    }
}
