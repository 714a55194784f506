package unnamed;

import java.nio.file.Path;

/** Small checks on paths. */
public final class PathUtils {

    private PathUtils() {
    }

    /** Whether the path is missing or empty (the empty path stands for "none chosen"). */
    public static boolean isEmpty(Path path) {
        // Only a truly empty path counts. A path of spaces is not empty here.
        return path == null || path.toString().isEmpty();
    }
}
