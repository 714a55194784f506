/*
 * EventSink base whose onEvent ignores every event, so subclasses override only what they need.
 */
package unnamed;

public abstract class AbstractEventSink implements EventSink {
    // NoOp default implementation
    @Override
    public void onEvent(Event2 event) {}
}
