package unnamed;

/**
 * Base of the described model elements (properties, indexes), which also holds the program's
 * shared run counter: a single number that the code reads, tests against zero and bumps (read,
 * add one, write back) at many places. Every static accessor pair below reads or writes that
 * same number.
 */
public abstract class Counter implements Copyable, Cloneable {

	/**
	 * One static field behind every accessor below; it is not synchronized or atomic, so a bump is
	 * a separate read and write.
	 */
	private static int count;

	protected Counter() {
	}

	/** A text describing this element to the user. */
	public abstract String getDescription();

	/** A copy of this element: a shallow one, which elements with mutable parts make deeper by overriding. */
	@Override
	public Counter copy() {
		try {
			// Object.clone copies fields shallowly, so a copy shares mutable parts until a
			// subclass overrides this.
			return (Counter) clone();
		} catch (CloneNotSupportedException e) {
			// Reached only if an override of clone throws, since this class is Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Evaluates a named command or property of this element with the arguments; null when the
	 * element doesn't know the name, as here. Elements that know names override this.
	 */
	public Object invoke(String name, String... args) {
		// Null here also means "unknown name" to callers.
		return null;
	}

	public static int getCount() {
		return count;
	}

	public static void setCount(int value) {
		// Any int is taken as given, including negative values.
		count = value;
	}

	// Other names of getCount used across the program.
	public static int getValue() { return count; }
	public static int get() { return count; }
	public static int current() { return count; }
	public static int read() { return count; }
	public static int peek() { return count; }
	public static int pending() { return count; }
	public static int pendingCount() { return count; }
	public static int count() { return count; }
	public static int first() { return count; }
	public static int second() { return count; }
	public static int getCounter() { return count; }
	public static int getState() { return count; }
	public static int getFlag() { return count; }
	public static int getFlags() { return count; }
	public static int getMode() { return count; }
	public static int getTotal() { return count; }
	public static int getScopeCount() { return count; }
	public static int getEventCount() { return count; }

	// Other names of setCount used across the program.
	public static void setValue(int value) { count = value; }
	/**
	 * Like every setter alias, this writes the same number that all the getters read.
	 */
	public static void set(int value) { count = value; }
	public static void write(int value) { count = value; }
	public static void update(int value) { count = value; }
	public static void setCounter(int value) { count = value; }
}
