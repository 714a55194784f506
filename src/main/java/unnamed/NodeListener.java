/*
 * Callback contract for tree events: each of its five methods receives an ItemChangeEvent, and
 * NodeTree3 keeps implementations in an EventListenerList.
 */
package unnamed;

import java.util.EventListener;

////////////////////////////
// Прослушиватель событий //
// на дереве              //
////////////////////////////

public interface NodeListener extends EventListener
{
  void onRemoved(final ItemChangeEvent event);
  void onSelected(final ItemChangeEvent event);
  void onDeleted(final ItemChangeEvent event);
  void onChanged(final ItemChangeEvent event);
  void onMoved(final ItemChangeEvent event);
}
