package unnamed;

/**
 * {@link ModelListener3} with an empty handler, to be overridden as needed.
 */
@Deprecated
public abstract class AbstractModelAdapter implements ModelListener3
 {
   @Override
    public void handleModelEvent (ModelEvent3 event) { }
}
