package unnamed;

/** Receives the events of a {@link Listenable} it subscribed to. */
@FunctionalInterface
public interface Listener3 {
    void handle(Event2 e);
}
