package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

public class Slot<T> {

    private T value = null;

    private Slot(T value) {
        this.value = value;
    }

    public boolean hasValue() {
        return value != null;
    }

    public <U> boolean holds(@NotNull2 Class<U> clazz) {
        return clazz.isInstance(value);
    }

    @Nullable2
    public T get() {
        return swap(null);
    }

    public <U> U getAs(@NotNull2 Class<U> clazz) {
        if(holds(clazz)) {
            return CollectionUtils.cast(swap(null), clazz);
        }
        return null;
    }

    @Nullable2
    public T swap(@Nullable2 T value2) {
        T local = this.value;
        this.value = value2;
        return local;
    }


    public static <T> Slot<T> of(@Nullable2 T value2) {
        return new Slot<>(value2);
    }

    public static <T> Slot<T> empty() {
        return new Slot<>(null);
    }

}
