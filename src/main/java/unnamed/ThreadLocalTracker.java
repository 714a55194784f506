/*
 * Gives each thread its own value from the supplier, created on that thread's first get, and keeps
 * every value created so far in one list that getInstances returns as is.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class ThreadLocalTracker<T> {
	@NotNull
	protected final List<T> instances = new ArrayList<>();
	@NotNull
	protected final ThreadLocal<T> local;

	ThreadLocalTracker(Supplier<? extends T> supplier) {
		Supplier<? extends T> supplier1 = Objects.requireNonNull(supplier);
		// Runs once per thread on its first get, so the list gains one entry for each thread that
		// calls get.
		local = ThreadLocal.withInitial(() -> {
			T t = supplier1.get();
			instances.add(t);
			return t;
		});
	}

	public T get() {
		return local.get();
	}

	public @NotNull List<T> getInstances() {
		return instances;
	}
}
