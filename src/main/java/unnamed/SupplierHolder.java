/*
 * Pairs a supplier of Project2 objects with two public flags. getItem calls the supplier on every
 * call, so whether it returns a fresh or a shared object depends on the supplier.
 */
package unnamed;

import java.util.function.Supplier;

public class SupplierHolder
{

    private final Supplier<? extends Project2> supplier;

    /**
     * Both flags are plain mutable fields that nothing in this class reads.
     */
    public boolean enabled;

    public boolean persistent;

    public SupplierHolder(final Supplier<? extends Project2> supplier,
                          final boolean enabled, final boolean persistent)
    {
        this.supplier = supplier;
        this.enabled = enabled;
        this.persistent = persistent;
    }

    public Project2 getItem()
    {
        return this.supplier.get();
    }

}
