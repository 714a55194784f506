/*
 * Carries a source path, a target path and an overwrite flag as one immutable record.
 */
package unnamed;

import java.nio.file.Path;

public record FilePair(Path source, Path target, boolean overwrite) {
}
