/*
 * Scoped event holding the item handles before and after a replacement, both public and writable.
 */
package unnamed;

public class ReplaceEvent extends ScopedEvent {

        public Item2 oldHandle, newHandle;

        public ReplaceEvent(Item2 oldHandle, Item2 newHandle, PovWindow scope) {
                super(scope);

                this.oldHandle = oldHandle;
                this.newHandle = newHandle;
        }

}
