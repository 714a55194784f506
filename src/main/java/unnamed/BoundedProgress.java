/*
 * Counts progress toward a total that must start at one or more and can later be changed, with no
 * enclosing placement.
 */
package unnamed;

public class BoundedProgress extends ProgressCounter
{

    protected int total;
    /**
     * Exception text for a constructor total below one, built once in the static block.
     */
    private static final String overflowMessage;

    static
    {
        // the message is stored XOR-encoded
        final int[] mask = {84, 8, 75, 94, 98, 55, 12};
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            // Each char is XORed with 18 combined with the mask entry at i mod 7, so the mask
            // repeats every seven chars.
            chars[i] = (char) (chars[i] ^ (18 ^ mask[i % 7]));
        }
        overflowMessage = new String(chars).intern();
    }

    public BoundedProgress(final int total)
    {
        if (total < 1)
        {
            throw new IllegalArgumentException(
                BoundedProgress.overflowMessage);
        }
        this.total = total;
    }

    @Override
    public int getTotal()
    {
        return this.total;
    }

    @Override
    public boolean extendTotal(final int newTotal)
    {
        // The total may grow or shrink but must stay strictly above current: with current 5, a new
        // total of 5 is refused and 6 is accepted.
        if (newTotal <= this.getCurrent())
        {
            return false;
        }
        this.total = newTotal;
        return true;
    }

    @Override
    public Placement getParent()
    {
        return null;
    }
}
