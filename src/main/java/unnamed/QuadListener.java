/*
 * Callbacks for a Quad being added, removed or changed, storable in an EventListenerList.
 */
package unnamed;

import java.util.EventListener;

public interface QuadListener extends EventListener {
	public void onAdded(Quad quad);

	public void onRemoved(Quad quad);

	public void onChanged(Quad quad);
}
