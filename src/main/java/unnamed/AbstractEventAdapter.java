package unnamed;

/**
 * {@link EventHandler} with an empty handler, to be overridden as needed.
 */
public abstract class AbstractEventAdapter implements EventHandler 
{
    @Override
    public void handleEvent (DispatchEvent event) { }
}
