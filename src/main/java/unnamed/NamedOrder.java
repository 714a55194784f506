/*
 * Splits a string into a trimmed key and an optional trimmed label, and pairs them with an index
 * that alone decides ordering. indexedFactory hands out instances numbered from a shared counter,
 * so creation order becomes sort order.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 *
 * Key with an optional label, ordered by index.
 */
public class NamedOrder implements Comparable<NamedOrder> {
    public final String key;
    public final String label;
    public final int index;
    final boolean hasLabel;
    /**
     * String.split treats this as a regular expression; the static block decodes it once.
     */
    private static final String separator;

    NamedOrder(String name,int value)
    {
        int[] rc=SceneController2.getFlags();
        // Only the first two pieces are used. split drops trailing empty pieces, so a name that
        // ends in the separator gets no label.
        String[] lines=name.split(NamedOrder.separator);
        int[] rc_delta=rc;
        key=lines[0].trim();
        hasLabel=lines.length>1;
        if(hasLabel)
        {
            String text=lines[1].trim();
            if(rc_delta!=null)
            {
                text="";
            }
            label=text;
        }
        else
        {
            label="";
        }

        index=value;
    }

    @Override
    public int compareTo(NamedOrder o) {
        return Integer.compare(index,o.index);
    }

    static Function<String,NamedOrder> indexedFactory(AtomicInteger data)
    {
        // Each call increments first, so a counter starting at 0 numbers the first instance 1.
        return t -> new NamedOrder(t,data.incrementAndGet());
    }


    // Decodes the separator.
    static
    {
        char[] chars="".toCharArray();
        int pos=0;
        if (chars.length > 0)
        do
        {
            int mask;
            switch(pos%7)
            {
                case 0:mask=114;break;
                case 1:mask=13;break;
                case 2:mask=25;break;
                case 3:mask=126;break;
                case 4:mask=97;break;
                case 5:mask=66;break;
                default:mask=109;break;
            }
            // The masks repeat every seven characters.
            chars[pos]=(char)(chars[pos]^(89^mask));
            pos++;
        } while(pos<chars.length);
        separator=new String(chars).intern();
    }


}
