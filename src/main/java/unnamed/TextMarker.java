/*
 * Builds a readable status line for a marker from its phase, status, weight and value, using text
 * entries read by index from a table decoded once when the class loads. describe joins a heading,
 * a phase word and a status part. It formats the weight for ongoing and successful markers outside
 * texturing, and returns null for statuses it does not describe. getKind always reports 2.
 */
package unnamed;

public class TextMarker extends Marker2 {

    // weight shown as a formatted value in the description
    private double weight;

    /**
     * Filled by the static block below and read by index in describe.
     */
    private static final String[] strings;

    static {
        // the string table is stored in two parts, each chunk prefixed by its length
        String[] decoded = new String[16];
        // Same chunk walk as in TaskScheduler: one pass per part, each chunk's length read from
        // the character just before it, with its own key and first length for each part.
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001b';
        int position = -1;
        int key = 48;
        boolean lastPart = false;
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, key);
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0012';
            position = -1;
            key = 86;
            lastPart = true;
        }
        strings = decoded;
    }

    // xor every char with the key and a mask cycling over seven values
    private static String decode (String chunk, int key) {
        // Same XOR scheme as TaskScheduler's decode but with its own masks; the interned result
        // lets equal entries share one String.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 111;
                    break;
                case 4:
                    mask = 94;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public void setWeight (double weight) {
        this.weight = weight;
    }

    @Override
    public String describe () {
        // A heading followed by a separator entry; each description that is returned starts with
        // these.
        String res = new LocalizedText(
                strings[11]).toString()
                + strings[13];

        // A phase other than the three listed adds no phase word.
        switch (this.mode) {
            case DETECT:
                res += new LocalizedText(
                        (strings[12])).toString() + " ";
                break;

            case PROPAG:
                res += new LocalizedText(
                        (strings[10])).toString() + " ";
                break;

            case TEXTURING:
                res += new LocalizedText(
                        (strings[7])).toString() + " ";
                break;
        }

        switch (this.state) {
            case ONGOING:
                res += " " + new LocalizedText(
                        (strings[0])).toString();
                // Texturing markers get no weight part; for the others the weight is formatted
                // with a table pattern and placed between two entries.
                if (this.mode != Phase.TEXTURING)
                    res += strings[14]
                            + String.format(strings[8],
                                    this.weight) + strings[3];
                // Only a positive value is shown, truncated to an int: 42.7 shows as 42, while the
                // unset -1 and 0 are left out.
                if (this.value > 0) {
                    res += strings[4]
                            + (int) this.value + strings[2];
                }
                break;
            case DONE_SUCCESS:
                res += " " + new LocalizedText(
                        (strings[6])).toString();
                // Same rule as for ongoing markers, but with the success entries and pattern.
                if (this.mode != Phase.TEXTURING)
                    res += strings[9]
                            + String.format(strings[5],
                                    this.weight) + strings[15];
                break;
            case DONE_FAIL:
                // A failed marker shows only its status word, with no weight or value.
                res += " " + new LocalizedText(
                        (strings[1])).toString() + "";
                break;
            default:
                // pending and aborted markers have no description
                return null;
        }

        return res;
    }

    @Override
    public int getKind () {
        return 2;
    }
}
