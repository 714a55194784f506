package unnamed;

/** Base for {@link ValueListener} implementations. */
public abstract class EventAdapter implements ValueListener {

	public void handle(Message msg) {

	}
}
