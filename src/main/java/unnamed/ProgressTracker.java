package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Follows an import: the share of points read and the share of bytes written so far (both from 0
 * to 1), and the input sources that are done.
 */
public class ProgressTracker {
    /**
     * Volatile so readers on other threads see the latest values; the two are written one after
     * the other, so a reader may see one new and one old share.
     */
    private volatile float readProgress;
    private volatile float writeProgress;
    /**
     * A synchronized list, so names can be added while others read it.
     */
    private final List<String> finished = Collections.synchronizedList(new ArrayList<>());

    /** Takes the current shares of points read and of bytes written. */
    public void accept(float readProgress, float writeProgress) {
        this.readProgress = readProgress;
        this.writeProgress = writeProgress;
    }

    /** Notes that the source of the given name has been read to its end. */
    public void markFinished(String name) {
        finished.add(name);
    }

    public float getReadProgress() {
        return readProgress;
    }

    public float getWriteProgress() {
        return writeProgress;
    }

    /** The names of the sources read to their end, in the order they finished. */
    public List<String> getFinished() {
        // The copy is taken under the list's lock so no name is added midway; callers get a
        // snapshot they may change.
        synchronized (finished) {
            return new ArrayList<>(finished);
        }
    }
}
