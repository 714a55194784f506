/*
 * Opens a web page in the system browser when the listened component is clicked. A static
 * initializer fills a two-entry string table once, when the class loads. On each click,
 * mouseClicked takes entry 0 as the base, looks up entry 1 through BundleMessages, and passes both
 * to UrlBuilder.build. It then hands the resulting URI to Desktop.browse. A malformed URL or a
 * failed browser launch is logged, not thrown.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

class BrowseUrlMouseListener extends MouseAdapter {
    /**
     * Two entries, written only by the static block below and read on every click: index 0 is the
     * base and index 1 is the key for BundleMessages.
     */
    private static final String[] urlParts;

    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        try {
            final String[] parts = urlParts;
            final String base = parts[0];
            final String localized = BundleMessages.lookup(parts[1]);
            final String url = UrlBuilder.build(base, localized, null);
            // Only a bad URI or an I/O failure from the launch is caught; it is logged at error
            // level and the click then has no visible effect.
            Desktop.getDesktop().browse(new URI(url));
        }
        catch (IOException | URISyntaxException ex) {
            Log.LOGGER.error(Log.describe(ex));
        }
    }

    static {
        // decodes the obfuscated string table
        String[] values = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0014';
        int offset = -1;
        // Every slot starts as an empty string, so a slot the loop below does not reach holds ""
        // rather than null.
        java.util.Arrays.fill(values, "");
        if (packed.length() > 0)
        outer:
        while (true) {
            offset++;
            // offset starts at -1, so the first pass takes a chunk from 0 whose length is the
            // initial chunkLength; each later pass first steps past the length char that ended the
            // previous chunk.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            int seed = 51;
            // decodeNext alternates between two steps: XOR one char with seed combined with a mask
            // chosen by its index modulo 7, and test whether the chunk is finished.
            boolean decodeNext = length <= 1;
            while (true) {
                if (decodeNext) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 91;
                            break;
                        case 2:
                            mask = 43;
                            break;
                        case 3:
                            mask = 31;
                            break;
                        case 4:
                            mask = 28;
                            break;
                        case 5:
                            mask = 4;
                            break;
                        default:
                            mask = 24;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                    decodeNext = false;
                    continue;
                }
                if (length <= index) {
                    values[count++] = new String(chars).intern();
                    // After each chunk, offset points at the char giving the next chunk's length;
                    // once it reaches the end of packed, the whole table is filled.
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    break outer;
                }
                decodeNext = true;
            }
        }
        urlParts = values;
    }
}
