package unnamed;

/** What a pick or a mouse listener is about: a click, the pointer hovering, any mouse action, or none in particular. */
public enum MouseAction {
    /**
     * DEFAULT is for no particular action, apart from MOUSE_ANY, which stands for any of them.
     */
    DEFAULT,
    MOUSE_ANY,
    MOUSE_CLICK,
    MOUSE_HOVER
}
