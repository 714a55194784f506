package unnamed;

/** A separator line between the entries of a popup menu. */
public class Separator extends MenuAction {

    public Separator() {
        super("", null);
        // Disabled so it cannot be chosen like an entry.
        setEnabled(false);
    }

    @Override
    public boolean isSeparator() {
        return true;
    }

    @Override
    public int getHeight() {
        return GAP * 2;
    }
}
