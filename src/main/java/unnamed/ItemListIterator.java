/*
 * Presents a list of AbstractTool as a ListIterator of Marker, turning each element into its
 * target through getTarget in next and previous. Index queries and remove go straight to the
 * list's own iterator. set and add always throw UnsupportedOperationException, with messages from
 * the table built in the static initializer.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

class ItemListIterator implements ListIterator<Marker> {
   ListIterator<AbstractTool> delegate;
   private static final String[] MESSAGES;

   // decodes the message table from a packed string of length-prefixed chunks
   static {
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = '!';
      int offset = -1;
      java.util.Arrays.fill(decoded, "");
      // Decoding runs only when the packed string has content.
      if (packed.length() > 0)
      while (true) {
         // Skips the length character in front of each chunk; starting from -1 makes the first
         // chunk begin at index 0.
         ++offset;
         decoded[count++] = decode(packed.substring(offset, offset + chunkLength));
         offset += chunkLength;
         // There is only one packed string here, so reaching its end ends the loop.
         if (offset >= packedLength) {
            break;
         }
         // The character right after a chunk gives the next chunk's length.
         chunkLength = packed.charAt(offset);
      }
      MESSAGES = decoded;
   }

   /**
    * XORs each character with 33 ^ mask, where the mask cycles through seven fixed values by index
    * modulo 7. The result is interned.
    */
   private static String decode(String chunk) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 19;
               break;
            case 1:
               mask = 90;
               break;
            case 2:
               mask = 9;
               break;
            case 3:
               mask = 21;
               break;
            case 4:
               mask = 11;
               break;
            case 5:
               mask = 31;
               break;
            default:
               mask = 39;
               break;
         }
         chars[index] = (char) (chars[index] ^ (33 ^ mask));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   ItemListIterator(List<AbstractTool> makers) {
      // The iterator starts before the first element. remove deletes from the backing list, so
      // that list must support removal.
      this.delegate = makers.listIterator();
   }

   @Override
   public boolean hasNext() {
      return this.delegate.hasNext();
   }

   @Override
   public Marker next() {
      // Returns the element's target marker rather than the tool itself; previous maps the same
      // way.
      return this.delegate.next().getTarget();
   }

   @Override
   public boolean hasPrevious() {
      return this.delegate.hasPrevious();
   }

   @Override
   public Marker previous() {
      return this.delegate.previous().getTarget();
   }

   @Override
   public int nextIndex() {
      return this.delegate.nextIndex();
   }

   @Override
   public int previousIndex() {
      return this.delegate.previousIndex();
   }

   @Override
   public void remove() {
      this.delegate.remove();
   }

   @Override
   public void set(Marker marker) {
      throw new UnsupportedOperationException(MESSAGES[1]);
   }

   @Override
   public void add(Marker marker) {
      throw new UnsupportedOperationException(MESSAGES[0]);
   }
}
