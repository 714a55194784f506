/*
 * A mutable value of index, offset and enabled flag behind the ColorPreset interface. Every
 * constructor sets the fields through the setters. resolve looks through the PresetKind constants
 * for one with the same three values and returns it, or returns this object when none matches.
 * toString returns the fixed NAME whatever the fields hold.
 */
package unnamed;

public final class ColorState implements ColorPreset {
   private int index;
   private int offset;
   private boolean enabled;
   private static final String NAME;

   static {
      // decodes the obfuscated name in place
      char[] chars = "".toCharArray();
      int index = 0;
      if (chars.length > 0)
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 37;
               break;
            case 1:
               mask = 77;
               break;
            case 2:
               mask = 48;
               break;
            case 3:
               mask = 72;
               break;
            case 4:
               mask = 74;
               break;
            case 5:
               mask = 5;
               break;
            default:
               mask = 111;
               break;
         }
         chars[index] = (char) (chars[index] ^ (71 ^ mask));
      } while (++index < chars.length);
      NAME = new String(chars).intern();
   }

   public ColorState() {
      // The defaults are index 4, offset 0, enabled.
      this(4, 0, true);
   }

   public ColorState(int index, int offset, boolean enabled) {
      this.setIndex(index);
      this.setOffset(offset);
      this.setEnabled(enabled);
   }

   /** The state of a level given as a slider value. */
   public ColorState(double level, int offset, boolean enabled) {
      // Math.round rounds half up, so a level of 2.5 gives index 3 and 2.4 gives index 2. The long
      // result is cast to int.
      this((int) Math.round(level), offset, enabled);
   }

   /**
    * Copies by reading p's getters, so a null p throws a NullPointerException.
    */
   public ColorState(ColorPreset p) {
      this.setIndex(p.getIndex());
      this.setOffset(p.getOffset());
      this.setEnabled(p.isEnabled());
   }

   @Override
   public int getIndex() {
      return this.index;
   }

   @Override
   public void setIndex(int index) {
      this.index = index;
   }

   @Override
   public int getOffset() {
      return this.offset;
   }

   @Override
   public void setOffset(int offset) {
      this.offset = offset;
   }

   @Override
   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public String toString() {
      return NAME;
   }

   @Override
   public ColorPreset resolve() {
      int[] markers = PreferencesDialog.getMarkers();
      PresetKind[] kinds = PresetKind.values();
      // With null markers the bound is checked before every element. With non-null markers the
      // first pass skips the check and reads kinds[0] directly. From the second pass on,
      // checkBounds stays true.
      boolean checkBounds = markers == null;
      int i = 0;

      while (true) {
         if (checkBounds) {
            if (i >= kinds.length) {
               return this;
            }
         }

         // Each PresetKind constant is used as a ColorPreset, so it is compared through the same
         // three getters.
         ColorPreset p = kinds[i];
         boolean indexMatch = p.getIndex() == this.getIndex();
         boolean offsetMatch = p.getOffset() == this.getOffset();
         boolean enabledMatch = p.isEnabled() == this.isEnabled();

         // The first constant in declaration order that matches wins. For example, a default
         // ColorState (4, 0, true) resolves to the first constant with index 4, offset 0 and
         // enabled true.
         if (indexMatch && offsetMatch && enabledMatch) {
            return p;
         }

         ++i;
         checkBounds = true;
      }
   }
}
