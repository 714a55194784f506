/*
 * Runs a fixed list of lines, taken from the static messages table, through a regular expression
 * and prints a match result for each. main builds a checker on the default pattern, and printAll
 * prints a header with the pattern text and line count, then one result per line from printMatch.
 * The static block must fill messages before any other code here runs. A static int buffer is
 * shared by all instances: the static block sets it to null, the constructor may replace it, and
 * main and printMatch read it.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternChecker {
    /** Pattern that each line is matched against. */
    private Pattern pattern;

    /**
     * Shared by every instance; null after class initialisation until setBuffer or the constructor
     * assigns it.
     */
    private static int[] buffer;

    /**
     * Holds 34 entries; all text printed by this class, including the format strings, comes from
     * here.
     */
    private static final String[] messages;

    public static void setBuffer(int[] buf) { buffer = buf; }
    public static int[] getBuffer() { return buffer; }

    // ── Constructor ─────────────────────────────────────────────────────────

    /** Creates a PatternChecker with the default pattern. */
    public PatternChecker() {
        this(Node3.namePattern);
    }

    /** Creates a PatternChecker with a custom pattern. */
    public PatternChecker(Pattern pat) {
        int[] savedBuf = getBuffer();
        this.pattern = pat;
        // When Counter reports a non-zero count, the shared buffer is replaced by a fresh
        // five-slot array for every later reader.
        if (Counter.getCount() != 0) {
            int[] recvBuf = new int[5];
            setBuffer(recvBuf);
        }
    }

    // ── Entry point ─────────────────────────────────────────────────────────

    public static void main(String[] args) {
        // Captured before the constructor runs, so the check at the end sees the buffer as it was
        // before this checker could replace it.
        int[] savedBuf = getBuffer();

        PatternChecker checker = new PatternChecker();

        // Holds 63 entries, several indices repeated; printAll reports that count in its header.
        checker.printAll(new String[]{
                messages[1],
                messages[9],
                messages[24],
                messages[13],
                messages[10],
                messages[15],
                messages[31],

                messages[2],
                messages[32],
                messages[5],
                messages[15],
                messages[7],
                messages[23],

                messages[15],
                messages[7],
                messages[6],
                messages[26],
                messages[21],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[28],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[19],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[29],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[11],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[17],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[16],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[18],

                messages[15],
                messages[7],
                messages[6],
                messages[12],
                messages[25],

                messages[15],
                messages[27],

                messages[22],

                messages[20],
                messages[4]
        });

        // Counter is incremented once per run, and only when a buffer was already set when main
        // began.
        if (savedBuf != null) {
            Counter.setCount(Counter.getCount() + 1);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private void printAll(String[] lines) {
        System.out.println(messages[33]);
        int[] savedBuf = getBuffer();
        // messages[30] is formatted with the pattern text first and the number of lines second.
        System.out.println(String.format(messages[30], pattern.toString(), lines.length));
        System.out.println(messages[8]);
        for (String line : lines) {
            printMatch(line);
        }
        System.out.println(messages[14]);
    }

    private void printMatch(String line) {
        int[] savedBuf = getBuffer();
        Matcher matcher = pattern.matcher(line);
        // matches() needs the whole line to fit the pattern, not just a part of it.
        if (matcher.matches()) {
            System.out.println(String.format(messages[3], line));
            // With no shared buffer a matching line gets only the messages[3] output; with a
            // buffer set it also falls through to the messages[0] output below, while a
            // non-matching line gets messages[0] alone.
            if (savedBuf == null) {
                return;
            }
        }
        System.out.println(String.format(messages[0], line));
    }

    // Decodes the packed message table: two packed parts, each a run of length-prefixed segments.
    static {
        // Slots are filled with empty strings first, so unused entries are never null.
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 27;
        setBuffer(null);
        // Starts one before the text because the loop increments first; the first segment then
        // spans characters 0 to 26 for the initial length of 27.
        int position = -1;
        int key = 23;
        boolean secondPart = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                // Each character is XORed with the key combined with a mask that cycles through
                // seven values by index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                // The character just after a segment gives the next segment's length; the
                // increment at the top of the loop then skips past it.
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first part, the loop restarts on a second packed part with its own initial
            // length of 13 and key of 51, and ends after that part.
            packed = "";
            packedLength = packed.length();
            segmentLength = 13;
            position = -1;
            key = 51;
            secondPart = true;
        }
        messages = decoded;
    }
}
