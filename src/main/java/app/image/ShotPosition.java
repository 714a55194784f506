package app.image;

/**
 * The place of an image resource in a series of shots, as its name tells ({@link ImageResource#typeOf}):
 * the head, middle or tail of a chain, the start, next, opposite or last shot of a ring or of a
 * second ring, or a standard image that belongs to no series.
 */
public enum ShotPosition {
    /**
     * Declaration order fixes ordinal() and values(); inserting or moving a constant shifts the
     * ordinals of those after it.
     */
    STANDARD,
    CHAIN_HEAD,
    CHAIN_MIDDLE,
    CHAIN_TAIL,
    RING_START,
    RING_NEXT,
    RING_OPPOSITE,
    RING_LAST,
    SECOND_RING_START,
    SECOND_RING_NEXT,
    SECOND_RING_LAST
}
