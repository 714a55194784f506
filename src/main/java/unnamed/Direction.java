/*
 * Four constants; fromOrdinal maps 0 to U through 3 to T, and any other index throws.
 */
package unnamed;

public enum Direction {
   U,
   V,
   W,
   T;

   private static final Direction[] VALUES = new Direction[]{U, V, W, T};

   public static Direction fromOrdinal(int ordinal) {
      return values()[ordinal];
   }
}
