/*
 * Mutable holder pairing a path with its readable and writable flags.
 */
package unnamed;

import java.nio.file.Path;

public class PathInfo {
	public Path					path;
	public boolean				readable;
	public boolean				writable;
}
