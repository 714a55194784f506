/*
 * Wraps one string as a Keyed record and refuses null. The canonical constructor throws
 * NullPointerException with a message built once by the static initializer.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public record TextValue(String value) implements Keyed {
   private static final String NULL_MESSAGE;

   // decodes the message used when the value is null
   static {
      char[] chars = "".toCharArray();
      int index = 0;
      // Decoding runs only when the stored characters are non-empty.
      if (chars.length > 0)
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 30;
               break;
            case 1:
               mask = 92;
               break;
            case 2:
               mask = 86;
               break;
            case 3:
               mask = 42;
               break;
            case 4:
               mask = 46;
               break;
            case 5:
               mask = 106;
               break;
            default:
               mask = 89;
               break;
         }
         // Each character is XORed with 59 ^ mask, where the mask cycles through seven values by
         // index modulo 7.
         chars[index] = (char) (chars[index] ^ (59 ^ mask));
         index++;
      } while (index < chars.length);
      NULL_MESSAGE = new String(chars).intern();
   }

   public TextValue(@NotNull String value) {
      // A null value fails here with NULL_MESSAGE as the exception message, so no TextValue ever
      // holds null.
      this.value = Objects.requireNonNull(value, NULL_MESSAGE);
   }
}
