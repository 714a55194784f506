/*
 * Holds one project's metadata (title, comment, date, mode, patch, entry mode) and its list of
 * tool entries, and writes them to or reads them from data streams. Changes go through
 * markModified, which sets the modified flag and puts the mode back to DESIGN. release later
 * clears the flag and, for the current project, asks ProjectManager to refresh. Entries are
 * FilterGroup objects tied to a marker: upsertEntry and applyEntry add or change them, and
 * setEntryMode pushes the project-wide mode into each FilterGroup entry that is not NONE. write
 * and read use the same field order, and the static block fills the string table used for the
 * stream header and log messages.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Project {
    /**
     * Stream header text, taken from the same table slot that read expects as the stream's first
     * value.
     */
    public static final String HEADER;
    private String title;
    /**
     * Starts empty, and setComment maps null to empty, so write can always pass it to writeUTF.
     */
    private String comment = "";
    private Date date = new Date();
    private ProjectMode mode = ProjectMode.DESIGN;
    private PatchMode patch = PatchMode.DEMO_PATCH;
    /**
     * Set by markModified and cleared by release or clearModified; release does nothing unless
     * this is true.
     */
    private boolean modified;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String d) {
        this.title = d;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date b) {
        this.date = b;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String obj) {
        this.comment = (obj == null) ? "" : obj;
    }

    public boolean isModified() {
        return this.modified;
    }

    public PatchMode getPatch() {
        return this.patch;
    }

    /**
     * Assigning the same value returns early, so it neither sets the modified flag nor resets the
     * mode.
     */
    public void setPatch(PatchMode b) {
        if (this.patch == b)
            return;
        markModified();
        this.patch = b;
    }

    /**
     * Some data has changed in this project.
     */
    public void markModified() {
        this.modified = true;
        // Any edit also drops the project back to DESIGN mode.
        setMode(ProjectMode.DESIGN);
    }

    /**
     * Clears the modified flag, first asking ProjectManager to refresh if this is its current
     * project.
     */
    public void release() {
        if (!this.modified)
            return;
        ProjectManager projectModifier = ProjectManager.getInstance();
        if (this == projectModifier.getCurrentProject())
            projectModifier.refreshCurrentProject();
        this.modified = false;
    }

    /**
     * Unlike release, clears the flag without notifying ProjectManager.
     */
    public void clearModified() {
        this.modified = false;
    }

    public ProjectMode getMode() {
        return this.mode;
    }

    public void setMode(ProjectMode a) {
        this.mode = a;
    }

    //Entries

    protected EntryMode entryMode = EntryMode.AS_IS;
    /**
     * List of the project's entries.
     */
    private List<AbstractTool> entries = new ArrayList<AbstractTool>();
    /**
     * Returns the live list, so callers' edits change this project directly.
     */
    public List<AbstractTool> getEntries() {
        return entries;
    }

    private Path path = null;

    /**
     * Returns a new list of the FilterGroup entries whose mode is not NONE.
     */
    public List<AbstractTool> getActiveEntries() {
        List<AbstractTool> ret = new ArrayList<>();
        for (AbstractTool ce : entries) {
            if (ce instanceof FilterGroup) {
                FilterGroup f = (FilterGroup) ce;
                if (f.getEntryMode() == EntryMode.NONE)
                    continue;
                ret.add(ce);
            }
        }
        return ret;
    }

    /**
     * Builds the project from a stream in write's layout; markers, when given, resolves entry
     * indices instead of session-wide ids.
     */
    public Project(DataInputStream is, List<Node4> markers) throws Exception {
        read(is, markers);
    }

    public Project(String t) {
        // Uses DEMO_PATCH, which equals the field default, so setPatch does not mark this new
        // project modified.
        initialize(t, "", new Date(), EntryMode.AS_IS, ProjectMode.DESIGN, PatchMode.DEMO_PATCH, new ArrayList(), false);
    }

    /**
     * Creates a copy of the given project.
     */
    public Project(Project p) {
        copyFrom(p);
    }

    /**
     * Rebuilds FilterGroup entries through their copy constructor and clones the date; entries of
     * any other type are dropped.
     */
    public void copyFrom(Project p) {
        List<AbstractTool> clonedGroups = new ArrayList<AbstractTool>(p.getEntries().size());
        for (AbstractTool ce : p.getEntries()) {
            if (ce instanceof FilterGroup)
                clonedGroups.add(new FilterGroup((FilterGroup) ce));
        }

        // Passing true makes release clear any modified flag raised by setPatch during initialize.
        initialize(
                p.getTitle(),
                p.getComment(),
                (Date) p.getDate().clone(),
                p.getEntryMode(),
                p.getMode(),
                p.getPatch(),
                clonedGroups,
                true);
    }

    /**
     * Modified stays set when f differs from the default DEMO_PATCH, because resetModified is
     * false here.
     */
    public Project(String t, String c, Date d, EntryMode i, ProjectMode m, PatchMode f, List<AbstractTool> o) {
        initialize(t, c, d, i, m, f, o, false);
    }

    /**
     * Keeps o itself as the entry list rather than a copy; entries are assigned before
     * setEntryMode so the mode reaches them.
     */
    public void initialize(String t, String c, Date d, EntryMode i, ProjectMode m, PatchMode f, List<AbstractTool> o, boolean resetModified) {
        setTitle(t);
        setComment(c);
        setDate(d);
        this.entries = o;
        setEntryMode(i);
        setMode(m);
        setPatch(f);
        if (resetModified)
            release();
    }

    /**
     * Decoded string table.
     */
    private static final String[] strings;

    /**
     * Writes the header, title, comment, date millis, one byte each for the mode, patch and entry
     * mode ordinals, and the entry count. Then, for each entry, it writes a marker reference
     * followed by the group's own data. Returns false, with the stream partly written, when an
     * entry is not a FilterGroup or has no group.
     */
    boolean write(DataOutputStream os, List<Marker> mtemp) throws IOException {
        os.writeUTF(strings[0]);

        os.writeUTF(this.title);
        os.writeUTF(this.comment);
        os.writeLong(this.date.getTime());
        os.write((byte) this.mode.ordinal());
        os.write((byte) this.patch.ordinal());
        os.write((byte) this.entryMode.ordinal());
        os.writeInt(this.entries.size());
        for (AbstractTool ce : this.entries) {
            Node4 m = ce.getGroup();
            if (m == null || !(ce instanceof FilterGroup)) {
                Log.LOGGER.error(strings[1] + m + strings[10] + ce);
                return false;
            }
            // With no marker list, the reference is the marker id plus its project's session
            // index; otherwise it is the marker's position in mtemp.
            if (mtemp == null) {
                int pi = Session2.getInstance().getProjectIndex(m.getProject());
                // write marker ID and project index
                os.writeLong(m.getId());
                os.writeInt(pi);
            } else {
                int index = mtemp.indexOf(m);
                if (index < 0) {
                    Log.LOGGER.error(strings[6] + m);
                }
                os.writeLong(index);
            }
            ((FilterGroup) ce).write(os);
        }
        return true;
    }

    /**
     * Mirrors write: it rejects a stream whose first string is not the expected header, then reads
     * the fields in the same order.
     */
    private void read(DataInputStream is, List<Node4> markers) throws Exception {
        String magic = is.readUTF();
        if (!strings[8].equals(magic))
            throw new IOException(strings[4] + magic);

        this.title = is.readUTF();
        this.comment = is.readUTF();
        this.date = new Date(is.readLong());
        this.mode = ProjectMode.values()[is.read()];
        this.patch = PatchMode.values()[is.read()];
        // The entry mode byte is range-checked before it indexes values().
        byte es = is.readByte();
        if (es >= EntryMode.values().length)
            throw new IOException(strings[9]);
        setEntryMode(EntryMode.values()[es]);

        // Read entries
        int entrySize = is.readInt();
        Settings st = Session2.getInstance().getComponent(Settings.class);
        // An invalid Settings component is only logged; reading continues.
        if (!st.isValid()) Log.LOGGER.error(strings[3]);
        for (int i = 0; i < entrySize; i++) {
            Node4 marker = null;
            // Without a marker list, each reference goes through the session, from project id to
            // Project2 and then to its ConfigProvider's node for the index. Any missing link
            // leaves marker null and is logged.
            if (markers == null) {
                int markindex = (int) is.readLong();
                int projectId = is.readInt();
                // marker and project id read
                Project2 pr = Session2.getInstance().getProject(projectId);
                if (pr != null) {
                    ConfigProvider provider = pr.getConfigProvider();
                    if (provider != null)
                        marker = provider.getNode(markindex);
                }
                if (marker == null) {
                    Log.LOGGER.error(String.format(strings[5], markindex, projectId));
                }
            } else {
                marker = markers.get((int) is.readLong());
            }
            if (marker == null)
                continue; // skip
            // The FilterGroup constructor reads the entry's own data from the stream.
            FilterGroup c = new FilterGroup((Marker) marker, marker.getProject(), is);
            entries.add(c);
            // Entries whose mode differs from the project's are kept but logged, unless they are
            // NONE.
            if (c.getEntryMode() == EntryMode.NONE)
                continue;
            if (c.getEntryMode() != getEntryMode())
                Log.LOGGER.error(strings[7] + c.getEntryMode() + strings[2] + getEntryMode());
        }
    }


    @Override
    public String toString() {
        return this.title + "\t" + this.comment + "\t" + this.date + "\t" + this.entries.size();
    }

    /**
     * Upserts the entry, optionally reverts ProjectManager, and applies the change only when this
     * is the current project. The entry is still updated when false is returned for a project that
     * is not current.
     */
    public boolean applyEntry(Marker m, Project2 sid, EntryMode mode, boolean revert) {
        UpdateType change = upsertEntry(m, sid, mode);
        ProjectManager projectModifier = ProjectManager.getInstance();
        if (change == UpdateType.NONE)
            return false;
        if (revert)
            projectModifier.revert();
        if (projectModifier.getCurrentProject() != this) return false;
        projectModifier.applyChange(findEntry(m), change);
        return true;
    }


    /**
     * Entries already at NONE keep it, so disabled entries stay disabled when the project-wide
     * mode changes.
     */
    public void setEntryMode(EntryMode entryMode) {
        this.entryMode = entryMode;
        for (AbstractTool ce : this.entries) {
            if (ce instanceof FilterGroup) {
                FilterGroup group = (FilterGroup) ce;
                if (group.getEntryMode() == entryMode || group.getEntryMode() == EntryMode.NONE)
                    continue;
                group.setEntryMode(entryMode);
            }
        }
    }

    public EntryMode getEntryMode() {
        return this.entryMode;
    }

    /**
     * Matches the first entry whose target equals marker. For example, an existing AS_IS entry
     * asked for NONE becomes NONE, stays in the list and yields MODIFY. With no match, NONE yields
     * NONE, and any other mode appends a new FilterGroup and yields ADD.
     */
    protected UpdateType upsertEntry(Marker marker, Project2 project, EntryMode mode) {
        for (AbstractTool ce : this.entries) {
            FilterGroup group = (FilterGroup) ce;
            if (!ce.getTarget().equals(marker))
                continue;
            if (group.getEntryMode() == mode)
                return UpdateType.NONE;
            group.setEntryMode(mode);
            return UpdateType.MODIFY;
        }

        if (mode == EntryMode.NONE) {
            return UpdateType.NONE;
        }

        FilterGroup entry = new FilterGroup(marker, project, mode);
        this.entries.add(entry);
        return UpdateType.ADD;
    }

    /**
     * Compares groups by identity, not equals.
     */
    public boolean containsItem(Node4 item) {
        for (AbstractTool ce : this.entries) {
            if (ce.getGroup() == item)
                return true;
        }
        return false;
    }

    /**
     * Looks up by the identity of entry's group rather than by entry itself, so NONE also means
     * not present.
     */
    public EntryMode findMode(FilterGroup entry) {
        for (AbstractTool ce : this.entries) {
            if (ce instanceof FilterGroup) {
                FilterGroup g = (FilterGroup) ce;
                if (g.getGroup() == entry.getGroup())
                    return g.getEntryMode();
            }
        }

        return EntryMode.NONE;
    }

    /**
     * Matches target with equals and returns null when nothing matches.
     */
    public FilterGroup findEntry(Marker m) {
        for (AbstractTool ce : this.entries) {
            if (ce.getTarget().equals(m))
                return (FilterGroup) ce;
        }

        return null;
    }

    public void setPath(Path p) {
        this.path = p;
    }

    // Decodes the string table: each segment is prefixed by its length and XOR-masked.
    static {
        String[] decoded = new String[11];
        int count = 0;
        String str = "";
        int st = str.length();
        int s = 4;
        int i = -1;
        int key = 32;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        // Each pass takes s characters starting after i, XORs each one with key combined with a
        // mask cycling through seven values, and stores the interned result. The character after
        // the segment gives the next length.
        if (str.length() > 0)
        while (true) {
            i++;
            String key1 = str.substring(i, i + s);
            char[] k = key1.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                k[j] ^= (key ^ mask);
                j++;
            } while (j < k.length);

            decoded[count++] = new String(k).intern();
            i += s;
            if (i < st) {
                s = str.charAt(i);
                continue;
            }
            // When the first block runs out, the loop switches once to a second block with its own
            // key and first length, then stops after it.
            if (secondBlock)
                break;
            str = "";
            st = str.length();
            s = 30;
            i = -1;
            key = 90;
            secondBlock = true;
        }
        // HEADER is set only after the table is filled, since it reads slot 8.
        strings = decoded;
        HEADER = strings[8];
    }

}
