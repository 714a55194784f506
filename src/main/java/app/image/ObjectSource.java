/*
 * Wraps an object that is already available as an empty image source: no fetcher, no model, with
 * the object held as the attachment.
 */
package app.image;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ObjectSource extends ImageSource2<Object> {

   public ObjectSource(@NotNull Object o) {
      // Passing NO_FETCHER makes isEmpty() true, which ImageRequest.build relies on to read the
      // attachment.
      super(ImageSource2.NO_FETCHER, null, Objects.requireNonNull(o, ObjectSource.nullMessage));
   }

   private static final String nullMessage;

   static {
      // Decodes the XOR-masked message text.
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 88;
               break;
            case 1:
               mask = 50;
               break;
            case 2:
               mask = 86;
               break;
            case 3:
               mask = 124;
               break;
            case 4:
               mask = 46;
               break;
            case 5:
               mask = 104;
               break;
            default:
               mask = 23;
               break;
         }
         // Each char is XORed with 89 combined with a mask cycling through seven values by
         // position.
         chars[i] = (char) (chars[i] ^ (89 ^ mask));
      }
      nullMessage = new String(chars).intern();
   }
}
