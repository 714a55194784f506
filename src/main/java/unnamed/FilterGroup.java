package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A project entry that takes a group (its target) into the project under an {@link EntryMode};
 * {@link EntryMode#NONE} leaves the group out. Written to and read from project files.
 */
public class FilterGroup extends AbstractTool {

    private EntryMode entryMode;

    public FilterGroup(Marker target, Project2 project, EntryMode mode) {
        super(target, project);
        // A null mode is stored as NONE, so entryMode is never null and canApply and describe can
        // use it directly.
        this.entryMode = mode == null ? EntryMode.NONE : mode;
        setEnabled(true);
    }

    /** A copy of the entry. */
    public FilterGroup(FilterGroup other) {
        // The delegating call sets the mode and enables the copy; copyStateFrom then brings over
        // the state the base class keeps.
        this(other.getTarget(), other.getView(), other.entryMode);
        copyStateFrom(other);
    }

    /** Reads the entry as {@link #write(DataOutputStream)} wrote it. */
    public FilterGroup(Marker target, Project2 project, DataInputStream in) throws IOException {
        super(target, project);
        // One byte, the ordinal that write put there; at end of stream read gives -1, which fails
        // the range check.
        int mode = in.read();
        if (mode < 0 || mode >= EntryMode.values().length)
            throw new IOException("bad entry mode " + mode);
        entryMode = EntryMode.values()[mode];
        setEnabled(in.readBoolean());
    }

    public void write(DataOutputStream out) throws IOException {
        // The ordinal goes into the file, so reordering EntryMode's constants changes what
        // existing files mean.
        out.write((byte) entryMode.ordinal());
        out.writeBoolean(isEnabled());
    }

    public EntryMode getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(EntryMode mode) {
        this.entryMode = mode == null ? EntryMode.NONE : mode;
    }

    @Override
    public boolean canApply() {
        return isEnabled() && entryMode != EntryMode.NONE;
    }

    @Override
    public AbstractTool withTarget(Marker target) {
        // Unlike the copy constructor, only the mode and the enabled flag go to the entry for the
        // new target.
        FilterGroup copy = new FilterGroup(target, getView(), entryMode);
        copy.setEnabled(isEnabled());
        return copy;
    }

    @Override
    protected String describe(boolean alert) {
        // For example "group none (off)" for a disabled NONE entry when alert is set.
        return getName() + " " + entryMode.name().toLowerCase() + (alert && !isEnabled() ? " (off)" : "");
    }

    @Override
    protected String getName() {
        return "group";
    }

    /** The entry's values by name: "mode", "enabled". */
    @Override
    public Object lookup(String id) {
        // A null id throws NullPointerException; unknown ids give null.
        switch (id) {
            case "mode":
                return entryMode;
            case "enabled":
                return isEnabled();
            default:
                return null;
        }
    }
}
