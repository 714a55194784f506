/*
 * Wraps a failure, tagged with an int id, in one checked exception whose message comes from a
 * three-entry table decoded once in the static block. Each constructor picks its own table entry,
 * formats it with the id and sets a cause.
 */
package app.image;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import unnamed.CollectionUtils;

final class AsyncTaskException extends Exception {
    private static final String[] MESSAGES;

    // Decodes the packed string table with key 78.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0019';
        int position = -1;

        // Prefilled so every slot holds a non-null string even if fewer chunks are stored.
        java.util.Arrays.fill(decoded, "");
        while (true) {
            if (packed.length() == 0) { MESSAGES = decoded; break; }
            position++;
            // position is pre-incremented to skip the length character before each chunk.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                char mask;
                switch (index % 7) {
                    case 0:
                        mask = 'S';
                        break;
                    case 1:
                        mask = 'Q';
                        break;
                    case 2:
                        mask = 'Z';
                        break;
                    case 3:
                        mask = 'o';
                        break;
                    case 4:
                        mask = '.';
                        break;
                    case 5:
                        mask = 'R';
                        break;
                    default:
                        mask = 'j';
                }

                // Each char is XORed with the fixed key and a mask that repeats every seven
                // positions.
                chars[index] = (char) (chars[index] ^ 78 ^ mask);
                ++index;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            // The character after a chunk gives the next chunk's length; decoding stops once
            // position reaches packedLength.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            MESSAGES = decoded;
            break;
        }
    }

    public AsyncTaskException(int id, TimeoutException te) {
        // Keeps the TimeoutException itself as the cause.
        super(CollectionUtils.formatMessage(MESSAGES[1], new Object[]{id}), te);
    }

    public AsyncTaskException(int id, ExecutionException ee) {
        // Unwraps the ExecutionException so the cause is the exception it carries.
        super(CollectionUtils.formatMessage(MESSAGES[0], new Object[]{id}), ee.getCause());
    }

    public AsyncTaskException(int id, Exception e) {
        // Also uses e.getCause(), not e itself, as the cause.
        super(CollectionUtils.formatMessage(MESSAGES[2], new Object[]{id}), e.getCause());
    }
}
