/*
 * Refreshes its owning factory when that factory's own observable notifies, and ignores updates
 * from any other Observable.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * An observer to support appearance updating
 */
class OwnerObserver implements Observer {
  final AppearanceBase owner;

  OwnerObserver(AppearanceBase owner) {
    this.owner = owner;
  }

  @Override
  public void update(Observable o, Object arg) {
    if(o == owner.observable) {
      owner.refresh();
    }
  }
}
