/*
 * Holds one boxed Number per variable of an XmlDataSet, read by variable name or index, and prints
 * them as name and value pairs. The four delimiters that toString uses are built once, when the
 * class loads, by running each source string through a position-keyed XOR.
 */
package unnamed;

public class Row {
    final Number[] values;
    final XmlDataSet schema;

    public Row(XmlDataSet schema) {
        this.schema = schema;
        values = new Number[schema.names.size()];
    }

    public Number getValue(String name) {
        // An unknown name gives index -1 from indexOf, so the access throws.
        return values[schema.names.indexOf(name)];
    }

    public Number getValue(int index) {
        return values[index];
    }

    @Override
    public String toString() {
        // rowSize is only the starting capacity; the buffer grows past it.
        final StringBuffer buffer = new StringBuffer(schema.rowSize);
        // Delimiter 2 opens the text, 0 separates pairs, 1 sits between a name and its value, and
        // 3 closes it.
        buffer.append(delimiters[2]);
        for (int i = 0; i < schema.getVariableCount(); i++) {
            if (i > 0)
                buffer.append(delimiters[0]);
            buffer.append(schema.names.get(i));
            buffer.append(delimiters[1]);
            buffer.append(values[i]);
        }
        buffer.append(delimiters[3]);
        return buffer.toString();
    }

    private static final String[] delimiters;
    static {
        // Each source holds length-prefixed segments; the first segment's length is 2.
        String[] sources = {"", ""};
        int[] seeds = {98, 29};
        String[] segments = new String[4];
        int count = 0;
        java.util.Arrays.fill(segments, "");

        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int totalLength = source.length();
            int segmentLength = 2;
            int j = 0;

            // An empty source yields no segments and leaves its slots as filled above.
            if (source.length() > 0)
            while (true) {
                String segment = source.substring(j, j + segmentLength);
                char[] data = segment.toCharArray();
                char[] xored = new char[data.length];

                for(int i = 0; i < data.length; ++i) {
                    char c = data[i];
                    byte k;
                    // The key repeats every 7 characters, counted from the start of the segment
                    // because i restarts for each one, and is combined with the seed of that
                    // source.
                    switch(i % 7) {
                        case 0:
                            k = 31;
                            break;
                        case 1:
                            k = 39;
                            break;
                        case 2:
                            k = 3;
                            break;
                        case 3:
                            k = 43;
                            break;
                        case 4:
                            k = 94;
                            break;
                        case 5:
                            k = 127;
                            break;
                        default:
                            k = 118;
                    }

                    xored[i] = (char)(c ^ (seeds[part] ^ k));
                }

                // Segments fill the array in order across both sources, so more than four in total
                // would overflow it.
                segments[count++] = (new String(xored)).intern();

                j += segmentLength;
                if (j >= totalLength)
                    break;
                // Each later length is the char right after the previous segment, and j++ steps
                // past it; a source of length 2 holds one segment, since j reaches 2 and the loop
                // stops.
                segmentLength = source.charAt(j);
                j++;
            }
        }

        delimiters = segments;
    }
}
