package unnamed;

/** The kinds of window a view command opens; a window's view name is the name of its kind. */
public enum CommandType {
    /** A panorama window, looking from a scan position (point of view). */
    POV
}
