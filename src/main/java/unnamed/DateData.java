/*
 * Holds one point in time as epoch milliseconds. writeData puts it out as a single eight-byte long
 * and shouldWrite reads one long back into it; both return true. The copy constructor carries the
 * time over.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/** A node holding a point in time (creation, survey or change date), stored in milliseconds. */
public class DateData extends TypedData {
    private long millis;

    /**
     * Leaves the time at zero milliseconds, so getDate gives the epoch until setDate or
     * shouldWrite sets it.
     */
    public DateData(@NotNull NodeType type, @Nullable BindingFactory store, long start, long end) {
        super(type, store, start, end);
    }

    public DateData(@NotNull DateData source) {
        super(source);
        this.millis = source.millis;
    }

    @Override
    public DateData copy() {
        return new DateData(this);
    }

    public Date getDate() {
        // A new Date on each call, so changing the returned object leaves this node as it is.
        return new Date(millis);
    }

    public void setDate(@NotNull Date date) {
        this.millis = date.getTime();
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        out.writeLong(millis);
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        millis = in.readLong();
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " " + getDate();
    }
}
