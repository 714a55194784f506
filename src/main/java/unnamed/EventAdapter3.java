/*
 * Abstract ModelListener2 base whose onEvent does nothing and overrides the interface's kind-based
 * dispatch.
 */
package unnamed;

public abstract class EventAdapter3 implements ModelListener2 {
   @Override
   public void onEvent(ModelEvent2 event) {
   }
}
