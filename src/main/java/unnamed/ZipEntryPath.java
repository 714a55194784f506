/*
 * Pairs a ZipEntry with a Path in one immutable record.
 */
package unnamed;

import java.nio.file.Path;
import java.util.zip.ZipEntry;

public record ZipEntryPath(ZipEntry entry, Path path) {
}
