/*
 * Builds a text summary of a ViewState's selected entries from three label strings unpacked once,
 * when the class loads.
 */
package unnamed;

class SummaryBuilder implements Describable
{
    final ViewState panel;
    private static final String[] labels;

    static
    {
        // decodes the packed label strings, each segment prefixed by its length
        String as[] = new String[3];
        int i = 0;
        String s = "";
        int length = "".length();
        char segmentLength = '\006';
        int start = -1;
        // Slots start as empty strings, so a slot left unfilled reads as empty, not null.
        java.util.Arrays.fill(as, "");
        if (s.length() > 0)
        while(true)
        {
            // start++ steps past a length character; the first segment uses the initial
            // segmentLength, and after each segment the character at start gives the next length,
            // until start reaches the end.
            start++;
            char ac[] = s.substring(start, start + segmentLength).toCharArray();
            int l = 0;
            do
            {
                int key;
                switch(l % 7)
                {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 110;
                    break;
                case 4:
                    key = 79;
                    break;
                case 5:
                    key = 39;
                    break;
                default:
                    key = 9;
                    break;
                }
                // Each character is XORed with 65 combined with a key picked by its position
                // modulo 7.
                ac[l] = (char)(ac[l] ^ (65 ^ key));
                l++;
            } while(l < ac.length);

            String s1 = new String(ac);
            s1 = s1.intern();
            as[i++] = s1;
            if((start += segmentLength) >= length)
                break;
            segmentLength = s.charAt(start);
        }

        labels = as;
    }

    SummaryBuilder(ViewState kn) {
        panel = kn;
    }

    public String describe()
    {
        String s = labels[0];
        s = (new StringBuilder(s)).append(labels[2]).toString();
        // Example: titles A and B give labels[0]+labels[2]+A+labels[1]+B+labels[1], so labels[1]
        // follows every title, the last included.
        for(Entry entry : panel.selection.entries)
        {
            s = (new StringBuilder(s)).append(entry.getTitle()).toString();
            s = (new StringBuilder(s)).append(labels[1]).toString();
        }
        return s;
    }
}
