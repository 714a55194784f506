package unnamed;

import annotations.NonNull;

/*
 * Holds the shared {@link Session2} instance.
 */
class InstanceHolder {

  @NonNull 
  static final Session2 INSTANCE = new Session2(new InstanceHolder());


  private InstanceHolder() { super(); }
}
