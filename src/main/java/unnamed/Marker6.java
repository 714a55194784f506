package unnamed;

/** The context a request is built in (see {@link AppContext3#buildRequest}). */
public interface Marker6 {
}
