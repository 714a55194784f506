/*
 * Tracks a step count against a total and reports each move to an optional listener as a percent
 * plus a message. Subclasses supply the total, the rule for changing it and any parent placement.
 * reset, advance and completeAll all go through advanceTo, which is the only method besides the
 * constructor that changes current and sends a percent. notifyListener sends a message with a null
 * percent instead.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;

public abstract class ProgressCounter
{
    protected int current = 0;
    /**
     * Receives the percent, or null for message-only calls, and the status message; when this is
     * null, nothing is notified.
     */
    @Nullable
    protected BiConsumer<Float, LocalizedText> listener = null;
    private static final String progressFormat;

    static
    {
        // the format is stored XOR-encoded
        final int[] mask = {96, 98, 41, 95, 22, 57, 36};
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] ^ (111 ^ mask[i % 7]));
        }
        progressFormat = new String(chars).intern();
    }

    public void reset()
    {
        this.advanceTo(0, ContextKey.EMPTY_TEXT);
    }

    public boolean advance(@Nullable final LocalizedText statusMessage)
    {
        return this.advanceTo(this.getCurrent() + 1, statusMessage);
    }

    public int getCurrent()
    {
        return this.current;
    }

    public float getPercent()
    {
        // Float math: current 3 of total 4 gives 300 / 4 = 75.0.
        return 100.0f * this.getCurrent() / this.getTotal();
    }

    public abstract int getTotal();

    @Override
    public String toString()
    {
        // The format is applied to current, total and percent, in that order.
        return String.format(ProgressCounter.progressFormat,
            this.getCurrent(), this.getTotal(), this.getPercent());
    }

    public void setListener(
        @Nullable final BiConsumer<Float, LocalizedText> listener)
    {
        this.listener = listener;
    }

    @Nullable
    public BiConsumer<Float, LocalizedText> getListener()
    {
        return this.listener;
    }

    public ProgressCounter()
    {
        this.current = 0;
    }

    public boolean notifyListener(@Nullable final LocalizedText statusMessage)
    {
        // Returns false when no listener is set, so callers can tell that the message went
        // nowhere.
        if (this.getListener() == null)
        {
            return false;
        }
        this.getListener().accept(null, statusMessage);
        return true;
    }

    public boolean advanceTo(final int value,
                             @Nullable final LocalizedText statusMessage)
    {
        // Values above total are refused with no change and no notification. Values at or below
        // total are accepted, including moves backwards.
        if (value > this.getTotal())
        {
            return false;
        }
        this.current = value;
        if (this.getListener() != null)
        {
            this.getListener()
                .accept(this.getPercent(), statusMessage);
        }
        return true;
    }

    public abstract boolean extendTotal(final int newTotal);

    public boolean isDone()
    {
        // Uses >= rather than ==, so a current above total also counts as done.
        return this.getCurrent() >= this.getTotal();
    }

    @Nullable
    public abstract Placement getParent();

    /** The range this counter fills; the same as {@link #getParent()}. */
    @Nullable
    public Placement getPlacement()
    {
        return this.getParent();
    }

    /** Sets the number of steps to count. */
    public boolean setTotal(final int total)
    {
        // Can refuse, because it follows extendTotal's rule: in BoundedProgress a total not above
        // current returns false and leaves the total as it was.
        return this.extendTotal(total);
    }

    /** Tells the listener a message without advancing. */
    public void setMessage(@Nullable final LocalizedText statusMessage)
    {
        this.notifyListener(statusMessage);
    }

    @Nullable
    public ProgressCounter getParentTarget()
    {
        final Placement p = this.getParent();
        // Asks the parent placement for its sizing counter; with no parent the result is null.
        return (p == null) ? null : p.getSizing();
    }

    public void completeAll(@Nullable final LocalizedText statusMessage)
    {
        // Jumps straight to total, so isDone becomes true and, for a positive total, the listener
        // sees 100 percent.
        this.advanceTo(this.getTotal(), statusMessage);
    }

    @NotNull
    public ProgressCounter asProgress()
    {
        return this;
    }
}
