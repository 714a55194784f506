package unnamed;

import java.nio.file.Path;
import java.util.EventListener;

/**
 * Maps a source path to a target path.
 */
@FunctionalInterface
public interface PathMapper extends EventListener {
	Path map(Path source);

}
