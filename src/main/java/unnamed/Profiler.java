/*
 * Times the sections of an operation in wall-clock milliseconds and logs one debug report on
 * close, which makes it usable in try-with-resources. The constructor records the start time, and
 * mark or stamp then fill timestamp slots in order up to the capacity fixed at construction. close
 * lists each label with the interval since the previous slot, followed by the total elapsed time.
 * It logs only when debug logging was on when the class loaded and the elapsed time reaches the
 * threshold. name, tokens and the message table are static and shared by every instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Profiler implements AutoCloseable
{
    static boolean                        enabled = false;
    private static final boolean                        ACTIVE  = true;
    
    public static void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    private long                          startTime;
    private long                          elapsed;
    private long                          threshold   = 0;
	private int                           cursor;
    /**
     * Parallel arrays sized at construction; cursor is the next slot that stamp will fill.
     */
    final long[]                          times;
    final String[]                        labels;
	static final boolean                    logging;
    /**
     * Static, so each new Profiler replaces the name that every instance prints on close.
     */
    private static String                               name;
    private static int[]                  tokens;
    private static final String[]         messages;

    static
    {
        // tokens start as a non-null array, so the loop flags in the tag constructor and in close
        // start false unless setTokens(null) is called.
        setTokens(new int[1]);
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        unpack(decoded, 0, "", 9, 21);
        messages = decoded;
        // Fixed at class load; later changes to the debug setting are not picked up.
        logging = Flags.isDebugEnabled();
    }

    // Reads entries from a packed string; every entry after the first is prefixed by its length.
    private static int unpack(String[] target, int index, String packed, int length, int key)
    {
        if (packed.isEmpty())
        {
            return index;
        }
        int pos = 0;
        while (true)
        {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
            {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Seven values repeating by position, combined with the key in unpack.
     */
    private static int mask(int position)
    {
        switch (position % 7)
        {
            case 0:
                return 13;
            case 1:
                return 75;
            case 2:
                return 43;
            case 3:
                return 44;
            case 4:
                return 78;
            case 5:
                return 125;
            default:
                return 88;
        }
    }
    
    public Profiler(String n, int amount)
    {
        name    = n;
        times   = new long[amount];
        reset();
        labels = new String[amount];
        // Each label defaults to its slot index as text, so "0", "1" and so on appear for slots
        // never named.
        Arrays.setAll(labels, Integer::toString);
    }
    
    public void setThreshold(long thr)
    {
        threshold = thr;
    }
    
    private static List<Long> newSyncedList()
    {
        return Collections.synchronizedList(new ArrayList<>());
    }
    
    private Profiler(String n, String ... tags)
    {
        // Sizes both arrays to the number of tags and then replaces the default index labels with
        // the tags.
        this(n, tags.length);
        int[] t = getTokens();
        // Without tokens the first entry is copied before the bounds check.
		boolean b = t == null;
        for (int i = 0; b || i < tags.length; ++i)
        {
            labels[i] = tags[i];
			b = false;
        }
    }
    
    public void reset()
    {
        // Restarts the timing window and reuses the slots from the first one, overwriting earlier
        // stamps.
        startTime	= System.currentTimeMillis();
        cursor		= 0;
    }
    
    public void mark(String tag)
    {
        // Once all slots are filled, further marks are ignored, tag included.
        if (cursor < times.length)
        {
            labels[cursor] = tag;
            stamp();
        }
    }
    
    public void stamp()
    {
        if (cursor < times.length)
        {
            long now = System.currentTimeMillis();
            times[cursor++] = now;
        }
    }
    
    private boolean isSlow()
    {
        // The threshold defaults to 0, so unless it is raised every close with logging on produces
        // a report.
        return elapsed >= threshold;
    }

    @Override
    public void close()
    {
        int[] t = getTokens();
        if (!logging)
        {
            return;
        }
        long now = System.currentTimeMillis();
        elapsed = now - startTime;
        if (!isSlow())
        {
            return;
        }
        StringBuilder sb = new StringBuilder(name);
        long last = startTime;
        // Without tokens the first entry is written before the bounds check.
        boolean b = t == null;
        // Walks every slot up to labels.length, not just those filled up to cursor.
        for (int i = 0; b || i < labels.length; ++i)
        {
            String token = labels[i];
            now = times[i];
            sb.append('\n');
            sb.append(token);
            sb.append(messages[1]);
            // Each interval runs from the previous timestamp, or from the start for the first
            // slot, to this slot's time.
            sb.append(Log.formatInterval(last, now));
            last = now;
			b = false;
        }
        sb.append(messages[0]);
        sb.append(Log.formatDuration(elapsed));
        Log.LOGGER.debug(sb.toString());
    }

    public static void setTokens(int[] i)
    {
        tokens = i;
    }

    public static int[] getTokens()
    {
        return tokens;
    }
}
