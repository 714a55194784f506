package unnamed;

/** Whether a renderer has been activated: it holds its compute context only once it is. */
public enum State2 {
   /**
    * The initial state, in which no compute context is held yet.
    */
   UNACTIVATED,
   ACTIVE
}
