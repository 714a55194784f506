package unnamed;

public class PickResult2
{
    public ElementKind kind = ElementKind.NONE;
    public int index = -1;
    public PickSpace space = PickSpace.NONE;
    public Object value = null;

    public PickResult2()
    {
    }

    public PickResult2(ElementKind kind, Object detail, PickSpace space)
    {
        this.kind = kind;
        this.space = space;

        switch (kind)
        {
            case VERTEX:
            case EDGE:
            case FACE:
                index = ((Integer)detail).intValue();
                break;
            case DETAIL:
                value = detail;
                break;
        }
    }

    @Override public String toString()
    {
        return
            kind.toString() + labels[0] + index
                + (value != null ? (" " + value.toString()) : "")
                + labels[1] + space.toString()
                + "";
    }

    private static final String[] labels;
    // decodes the label strings chunk by chunk
    static
    {
        String[] out = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int seed = 73;
        int mask = -1;
        int nextEndIndex = '\u0002';
        java.util.Arrays.fill(out, "");
        if (encoded.length() > 0)
        while (true)
        {
            mask++;
            char[] buf = encoded.substring(mask, mask + nextEndIndex).toCharArray();
            int start = 0;
            do
            {
                buf[start] = ((char)(buf[start] ^ (seed ^ (start % 7 == 0 ? 4 : start % 7 == 1 ? 85 : start % 7 == 2 ? 83 : start % 7 == 3 ? 4 : start % 7 == 4 ? 87 : start % 7 == 5 ? 96 : 89))));
                start++;
            }
            while (start < buf.length);

            out[index++] = new String(buf).intern();
            if ((mask += nextEndIndex) < encodedLength)
                nextEndIndex = (int)encoded.charAt(mask);
            else
                break;
        }
        labels = out;
    }

    public boolean sameAs(PickResult2 other)
    {
        if (kind != other.kind)
            return false;
        if (index != other.index)
            return false;
        if (space != other.space)
            return false;
        if (value != other.value)
            return false;
        return true;
    }
}
