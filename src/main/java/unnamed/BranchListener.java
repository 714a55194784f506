package unnamed;

import java.util.EventListener;

/** Follows the layers (branches) of a {@link Controller2}. */
public interface BranchListener extends EventListener {

	void handle(FileDropEvent event);
}
