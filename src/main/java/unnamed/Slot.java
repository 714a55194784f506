/*
 * Holds one nullable value that reads take out: get and a matching getAs return the value and
 * leave the slot empty. swap stores a replacement and returns the old value. hasValue and holds
 * only inspect the value. Instances come only from of and empty.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Slot<T> {

    private T value = null;

    private Slot(T value) {
        this.value = value;
    }

    public boolean hasValue() {
        return value != null;
    }

    public <U> boolean holds(@NotNull Class<U> clazz) {
        return clazz.isInstance(value);
    }

    @Nullable
    public T get() {
        return swap(null);
    }

    public <U> U getAs(@NotNull Class<U> clazz) {
        if(holds(clazz)) {
            return CollectionUtils.cast(swap(null), clazz);
        }
        // On a type mismatch, the value stays in the slot.
        return null;
    }

    @Nullable
    public T swap(@Nullable T value2) {
        T local = this.value;
        this.value = value2;
        return local;
    }


    public static <T> Slot<T> of(@Nullable T value2) {
        return new Slot<>(value2);
    }

    public static <T> Slot<T> empty() {
        return new Slot<>(null);
    }

}
