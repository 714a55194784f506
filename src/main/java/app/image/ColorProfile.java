package app.image;

/** Colour profile written into an exported image; UNDEFINED writes none, leaving the viewer's default. */
public enum ColorProfile {
    /**
     * The only constant, so exports never write a profile.
     */
    UNDEFINED
}
