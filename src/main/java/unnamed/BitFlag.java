/*
 * Treats an implementer's ordinal as a bit position to build, test and set masks in int flag sets.
 */
package unnamed;

import org.apache.commons.lang3.mutable.MutableInt;

interface BitFlag {
   int ordinal();

   default int mask() {
      // Ordinal 3 gives mask 1 << 3 = 8.
      return 1 << this.ordinal();
   }

   default boolean hasFlag(int flags) {
      int mask = this.mask();
      return (flags & mask) == mask;
   }

   default void addTo(MutableInt counter) {
      counter.setValue(counter.getValue() | this.mask());
   }
}
