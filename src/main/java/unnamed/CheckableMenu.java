package unnamed;

/** A menu entry that can carry a check mark and act on a target object. */
public interface CheckableMenu {

    void setChecked(boolean checked);

    /**
     * Sets the object the entry acts on; any type is taken.
     */
    void setContext(Object target);
}
