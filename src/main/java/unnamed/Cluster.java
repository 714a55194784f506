package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of points that fell into one cell of a {@link Grid2}, by their indices in the list the grid was
 * filled from.
 */
public class Cluster {
    /** Shared guard table of the obfuscated lookups (see {@link Grid}); null unless set. */
    private static String[] shared;

    /**
     * Duplicates are not checked; the same index can be added twice.
     */
    private final List<Integer> members = new ArrayList<>();
    private final int cell;

    /** An empty group for the cell of the given id. */
    public Cluster(int cell) {
        this.cell = cell;
    }

    /** The id of the cell the points fell into. */
    public int getCell() {
        return cell;
    }

    /**
     * Static, so one table serves every cluster; the last call wins.
     */
    public static void setShared(String[] table) {
        shared = table;
    }

    public static String[] getShared() {
        return shared;
    }

    public void add(int index) {
        members.add(index);
    }

    /** Indices of the points of the cluster. */
    public List<Integer> getMembers() {
        // The live list is returned, so a caller's changes alter the cluster.
        return members;
    }

    public int size() {
        return members.size();
    }
}
