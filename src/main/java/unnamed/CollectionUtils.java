package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Small helpers used all over the program: emptiness tests, null-safe mapping, list building,
 * casts, message and number formatting, and readers of point coordinates.
 */
public final class CollectionUtils {

	/**
	 * One array shared by the whole program; getFlags and indexes hand out this same array, not a
	 * copy.
	 */
	private static int[] flags;

	private CollectionUtils() {
	}

	public static int[] getFlags() {
		return flags;
	}

	public static int[] indexes() {
		return flags;
	}

	public static void setFlags(int[] value) {
		flags = value;
	}

	// ---- emptiness

	/**
	 * True for null and for an empty text, collection, map, array, path, file or message; other
	 * objects are never empty.
	 */
	public static boolean isEmpty(Object value) {
		// Checks run in this order; a type not listed is never empty, whatever it holds.
		if (value == null)
			return true;
		if (value instanceof CharSequence)
			return ((CharSequence) value).length() == 0;
		if (value instanceof Collection)
			return ((Collection<?>) value).isEmpty();
		if (value instanceof Map)
			return ((Map<?, ?>) value).isEmpty();
		if (value.getClass().isArray())
			return Array.getLength(value) == 0;
		// A Path or File counts as empty only when its text is empty, not when nothing exists on
		// disk.
		if (value instanceof Path || value instanceof File)
			return value.toString().isEmpty();
		if (value instanceof Optional)
			return ((Optional<?>) value).isEmpty();
		if (value instanceof LocalizedText)
			return ((LocalizedText) value).isUnresolvedKey();
		return false;
	}

	// Other names of isEmpty used across the program.
	public static boolean isNullOrEmpty(Object value) { return isEmpty(value); }
	public static boolean isEmptyPath(Path path) { return isEmpty(path); }
	public static boolean isUnset(Path path) { return isEmpty(path); }
	public static boolean isMissing(Object value) { return isEmpty(value); }
	public static boolean isInvalid(Object value) { return isEmpty(value); }
	public static boolean isInvalidFile(File file) { return isEmpty(file); }
	/** True when there is no path (null or empty); callers go on only when there is one. */
	public static boolean isValidPath(Path path) { return isEmpty(path); }

	/** True when there are no rows, or every row holds only empty values. */
	public static boolean isEmptyRows(Collection<String[]> rows) {
		// Null values count as empty: rows {"", null} and {""} together give true.
		if (rows == null)
			return true;
		for (String[] row : rows)
			for (String value : row)
				if (value != null && !value.isEmpty())
					return false;
		return true;
	}

	public static boolean hasItems(Collection<?> items) {
		return !isEmpty(items);
	}

	public static boolean isNull(Object value) {
		return value == null;
	}

	/** True for null, empty and whitespace-only text. */
	public static boolean isBlank(CharSequence text) {
		// trim removes every character up to the space character, so tabs and line breaks count as
		// blank too.
		return text == null || text.toString().trim().isEmpty();
	}

	public static boolean isEmptyText(CharSequence text) {
		return isBlank(text);
	}

	/** A missing message; with {@code needText} also one that has no text to show. */
	public static boolean isUnset(LocalizedText text, boolean needText) {
		return text == null || (needText && !text.hasText());
	}

	/** A range that is missing or ends before it starts. */
	public static boolean isInvalidRange(Span range) {
		// A range with end equal to start is valid.
		return range == null || range.getEnd() < range.getStart();
	}

	/** Files not put into archives: hidden files and the desktop's folder files. */
	public static boolean isIgnored(Path path) {
		if (path == null || path.getFileName() == null)
			return true;
		String name = path.getFileName().toString();
		// Any name starting with a dot counts as hidden; the two desktop file names are matched
		// ignoring case.
		return name.startsWith(".") || name.equalsIgnoreCase("Thumbs.db") || name.equalsIgnoreCase("desktop.ini");
	}

	public static <T> T defaultIfNull(T value, T fallback) {
		return value != null ? value : fallback;
	}

	// ---- equality

	/** Null-safe equality; numbers are equal by value, arrays by content. */
	public static boolean equal(Object a, Object b) {
		// Numbers of different types compare as doubles: Integer 1 equals Double 1.0, but two NaN
		// values are not equal.
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		// Two nulls are equal; nested arrays are compared element by element.
		return Objects.deepEquals(a, b);
	}

	public static boolean areEqual(Object a, Object b) { return equal(a, b); }
	public static boolean equalValues(Object a, Object b) { return equal(a, b); }
	public static boolean valuesEqual(Object a, Object b) { return equal(a, b); }

	/** Whether the text equals the expected one, ignoring surrounding space (and case if asked). */
	public static boolean matches(String text, String expected, boolean ignoreCase) {
		// A null text equals only a null expected value.
		if (text == null || expected == null)
			return text == expected;
		return ignoreCase ? text.trim().equalsIgnoreCase(expected.trim()) : text.trim().equals(expected.trim());
	}

	/**
	 * -0.0 counts as zero; NaN does not, so any NaN gives false.
	 */
	public static boolean allZero(double[] values) {
		for (double v : values)
			if (v != 0)
				return false;
		return true;
	}

	// ---- null-safe mapping

	/** {@code function(value)}, or the fallback when the value or the result is null. */
	public static <T, R> R map(T value, Function<? super T, ? extends R> function, R fallback) {
		if (value == null)
			return fallback;
		// The function is never called with a null value.
		R result = function.apply(value);
		return result != null ? result : fallback;
	}

	public static <T, R> R mapOr(T value, Function<? super T, ? extends R> function, R fallback) {
		return map(value, function, fallback);
	}

	public static <T, R> R mapOrDefault(T value, Function<? super T, ? extends R> function, R fallback) {
		return map(value, function, fallback);
	}

	public static <T, R> R findFirst(T value, Function<? super T, ? extends R> function, R fallback) {
		return map(value, function, fallback);
	}

	/** The largest value of the items, or the fallback when there are none. */
	public static <T> int maxOr(Collection<? extends T> items, ToIntFunction<? super T> function, int fallback) {
		return isEmpty(items) ? fallback : items.stream().mapToInt(function).max().orElse(fallback);
	}

	/** The more restrictive of two states (the later constant); null counts as absent. */
	public static <E extends Enum<E>> E merge(E a, E b) {
		// Both null gives null.
		if (a == null || b == null)
			return a == null ? b : a;
		// Compares by declaration order, so reordering the constants changes which one wins; equal
		// states give a.
		return a.compareTo(b) >= 0 ? a : b;
	}

	/** Both arrays one after the other. */
	public static <T> T[] merge(T[] first, T[] second) {
		// The result has first's runtime array type, so an item of second that doesn't fit it
		// throws ArrayStoreException.
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/** The value inside an Optional, Supplier or reference, or the value itself. */
	public static Object unwrap(Object value) {
		if (value instanceof Optional)
			return ((Optional<?>) value).orElse(null);
		// A Supplier is called on every unwrap, not once.
		if (value instanceof Supplier)
			return ((Supplier<?>) value).get();
		if (value instanceof java.lang.ref.Reference)
			return ((java.lang.ref.Reference<?>) value).get();
		return value;
	}

	// ---- lists

	@SafeVarargs
	public static <T> List<T> listOf(T... items) {
		// Copied into an ArrayList so the result can grow, unlike the fixed-size Arrays.asList.
		return new ArrayList<>(Arrays.asList(items));
	}

	@SafeVarargs
	public static <T> List<T> toList(T... items) {
		return listOf(items);
	}

	@SafeVarargs
	public static <T> List<T> asList(T... items) {
		return listOf(items);
	}

	@SafeVarargs
	public static <T> Collection<T> asCollection(T... items) {
		return listOf(items);
	}

	/** The items as a list of the type the caller wants (e.g. a typed list from a raw array). */
	@SuppressWarnings("unchecked")
	public static <T> List<T> fetch(Object... items) {
		// Unchecked: the items are not tested against T, so a wrong type fails only where an item
		// is used.
		return (List<T>) new ArrayList<>(Arrays.asList(items));
	}

	public static <T> T first(Iterable<T> items) {
		if (items == null)
			return null;
		// Returns the first element even when it is null, so null can't tell an empty iterable
		// from one starting with null.
		for (T item : items)
			return item;
		return null;
	}

	public static <T> T firstOrNull(Iterable<T> items) { return first(items); }
	public static <T> T firstElement(Iterable<T> items) { return first(items); }

	/** The value itself, or the first element of an iterable or array value, that is of the type. */
	public static <T> T firstOfType(Object value, Class<T> type) {
		// isInstance is false for null, so a null value gives null.
		if (type.isInstance(value))
			return type.cast(value);
		if (value instanceof Iterable) {
			for (Object item : (Iterable<?>) value)
				if (type.isInstance(item))
					return type.cast(item);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++)
				if (type.isInstance(Array.get(value, i)))
					return type.cast(Array.get(value, i));
		}
		return null;
	}

	/** The list itself, as a list of the type, when all its items are of it; otherwise null. */
	@SuppressWarnings("unchecked")
	public static <T, L extends List<T>> L castList(List<?> list, Class<T> type) {
		if (list == null)
			return null;
		// Null items pass; the list returned is the same instance, not a copy.
		for (Object item : list)
			if (item != null && !type.isInstance(item))
				return null;
		return (L) list;
	}

	public static <T> T cast(Object value, Class<T> type) {
		return cast(value, type, false);
	}

	/** The value as the type; null (or, when {@code strict}, a ClassCastException) when it isn't one. */
	public static <T> T cast(Object value, Class<T> type, boolean strict) {
		// Null passes even when strict.
		if (value == null || type.isInstance(value))
			return type.cast(value);
		if (strict)
			throw new ClassCastException(value.getClass().getName() + " -> " + type.getName());
		return null;
	}

	public static <T> T castTo(Object value, Class<T> type, boolean strict) {
		return cast(value, type, strict);
	}

	/** The component or its nearest enclosing one of the type. */
	public static <T> T findAncestor(Component component, Class<T> type) {
		if (type.isInstance(component))
			return type.cast(component);
		return component == null ? null : type.cast(SwingUtilities.getAncestorOfClass(type, component));
	}

	/** The future, telling the callback (when there is one) once it has completed, normally or not. */
	public static <T> CompletableFuture<T> withCallback(LoadCallback callback, CompletableFuture<T> future) {
		// Without a callback the same future comes back; with one, a new dependent future that
		// completes the same way after done() has run.
		return callback == null ? future : future.whenComplete((value, error) -> callback.done());
	}

	public static CompletableFuture<Void> allOf(List<? extends CompletableFuture<?>> futures) {
		// An empty list gives a future that is already complete.
		return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]));
	}

	// ---- enums

	/** The constant of that name (any case, surrounding space ignored), or the fallback. */
	public static <E extends Enum<E>> E toEnum(Class<E> type, String name, E fallback) {
		if (name != null)
			for (E constant : type.getEnumConstants())
				if (constant.name().equalsIgnoreCase(name.trim()))
					return constant;
		return fallback;
	}

	public static <E extends Enum<E>> E parseEnum(Class<E> type, String name, E fallback) {
		return toEnum(type, name, fallback);
	}

	public static <E extends Enum<E>> E valueOfEnum(Class<E> type, String name) {
		return toEnum(type, name, null);
	}

	// ---- numbers

	public static double clamp(double value, double min, double max) {
		// When min is larger than max, min wins.
		return Math.max(min, Math.min(max, value));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** The value moved linearly from one range to another, kept inside the target range. */
	public static double mapRange(double value, double fromMin, double fromMax, double toMin, double toMax) {
		// Example: mapRange(15, 10, 20, 0, 100) gives 50, and 25 gives 100 because t is held at 1.
		double t = clamp((value - fromMin) / (fromMax - fromMin), 0, 1);
		return toMin + t * (toMax - toMin);
	}

	public static double round(double value, int decimals) {
		double scale = Math.pow(10, decimals);
		// Example: round(1.236, 2) scales to 123.6, rounds to 124 and gives 1.24.
		return Math.round(value * scale) / scale;
	}

	/** Parses a number that may use a decimal comma. */
	public static double parseDouble(String text) {
		// Only a single decimal comma is supported: "1,5" gives 1.5, but "1.234,5" becomes
		// "1.234.5" and throws NumberFormatException.
		return Double.parseDouble(text.trim().replace(',', '.'));
	}

	public static Object box(long value) {
		return Long.valueOf(value);
	}

	/** Four bytes, most significant first. */
	public static byte[] intToBytes(int value) {
		// Big-endian: 1 gives {0, 0, 0, 1}.
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	public static int bytesToInt(byte[] bytes) {
		// Reads the first four bytes only; fewer than four throws IndexOutOfBoundsException.
		return ByteBuffer.wrap(bytes, 0, 4).getInt();
	}

	/** Reads the buffer from its position on. */
	public static ByteReader toReader(ByteBuffer buffer) {
		// Reading advances the buffer's position.
		return new ByteReader(new InputStream() {
			@Override
			public int read() {
				// Masked so that byte 0xFF reads as 255 rather than -1, which would mean the end
				// of the stream.
				return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				if (!buffer.hasRemaining())
					return len == 0 ? 0 : -1;
				int n = Math.min(len, buffer.remaining());
				buffer.get(b, off, n);
				return n;
			}
		});
	}

	// ---- text

	/** A {@link MessageFormat} pattern filled with the arguments. */
	public static String format(String pattern, Object... args) {
		// In a MessageFormat pattern a single quote starts quoted text, so an apostrophe must be
		// written as ''.
		return MessageFormat.format(pattern, args);
	}

	public static String formatMessage(String pattern, Object... args) {
		return format(pattern, args);
	}

	/** Like format, but a broken pattern gives the pattern and the arguments instead of failing. */
	public static String formatSafe(String pattern, Object... args) {
		try {
			return format(pattern, args);
		} catch (IllegalArgumentException e) {
			// Example: the broken pattern "{0" with argument 1 gives "{0 [1]".
			return pattern + " " + Arrays.toString(args);
		}
	}

	public static String formatNumber(double value) {
		return formatNumber(value, 3, 0);
	}

	/** The number with at most {@code maxDecimals} and at least {@code minDecimals} decimals. */
	public static String formatNumber(double value, int maxDecimals, int minDecimals) {
		// Pattern "0" means no grouping separators; the decimal separator follows the default
		// locale, and ties round half-even, so 0.125 with two decimals gives "0.12".
		DecimalFormat format = new DecimalFormat("0");
		format.setMaximumFractionDigits(maxDecimals);
		// Capped at the maximum because a larger minimum would raise the maximum as well.
		format.setMinimumFractionDigits(Math.min(minDecimals, maxDecimals));
		return format.format(value);
	}

	public static String format(double value, int maxDecimals, int minDecimals) {
		return formatNumber(value, maxDecimals, minDecimals);
	}

	public static String formatValue(double value) {
		return formatNumber(value, 2, 2);
	}

	/** The value with two decimals followed by the unit. */
	public static String formatValue(double value, Object unit) {
		return formatValue(value) + " " + unit;
	}

	/** A length in metres, with three decimals. */
	public static String formatLength(double metres) {
		return formatNumber(metres, 3, 3);
	}

	public static String formatLength(double value, int decimals, Object unit) {
		return formatNumber(value, decimals, decimals) + " " + unit;
	}

	/** An angle with two decimals followed by its unit. */
	public static String formatAngle(double value, Object unit) {
		return formatValue(value, unit);
	}

	public static String formatPoint(double x, double y, double z, String name) {
		return (name == null ? "" : name) + "(" + formatNumber(x) + ", " + formatNumber(y) + ", " + formatNumber(z) + ")";
	}

	/** A byte count in B, KB, MB or GB. */
	public static String formatBytes(long bytes) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = bytes;
		int unit = 0;
		// Example: 1536 gives "1.5 KB"; 1023 stays "1023 B". Negative counts scale by their size;
		// TB is the largest unit.
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Plain bytes are shown without decimals.
		return formatNumber(value, unit == 0 ? 0 : 1, 0) + " " + units[unit];
	}

	public static String formatSize(long bytes) {
		return formatBytes(bytes);
	}

	public static String toHex(Color color) {
		// Lower-case hex with alpha dropped: Color.RED gives "#ff0000".
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** Text for a cell of an export: no line breaks or tabs, no surrounding space, never null. */
	public static String clean(String text) {
		// A run of tabs and line breaks becomes one space.
		return text == null ? "" : text.replaceAll("[\\t\\r\\n]+", " ").trim();
	}

	/** One line of text: items of a collection joined by commas, runs of space made single. */
	public static String normalize(Object value) {
		if (value == null)
			return "";
		String text = value instanceof Collection
				? ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(", "))
				: value.toString();
		// \s also matches line breaks, so the result is always a single line.
		return text.replaceAll("\\s+", " ").trim();
	}

	public static String join(String separator, Iterable<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			// The separator test uses the builder's length, so leading items with empty text get
			// no separator: ",", ["", "a"] gives "a". A null item appears as "null".
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(item);
		}
		return sb.toString();
	}

	public static String join(String separator, Object[] items) {
		return join(separator, Arrays.asList(items));
	}

	// ---- files

	/**
	 * Makes the folder {@code name} below the directory, emptied first when {@code clean}; returns
	 * it, or null when it can't be made.
	 */
	public static Path prepareDirectory(Path directory, String name, boolean clean) {
		Path dir = directory.resolve(name);
		// Deleted before it is created again, so a clean run starts from an empty folder.
		if (clean)
			FileUtil.deletePath(dir, false);
		return FileUtil.ensureDirectory(dir, true) ? dir : null;
	}

	public static Path createDirectory(Path directory, String name, boolean clean) {
		return prepareDirectory(directory, name, clean);
	}

	public static Path prepareDebugOutput(Path directory, String name, boolean clean) {
		return prepareDirectory(directory, name, clean);
	}

	/** Whether files should be chosen with Swing's chooser rather than the system's dialog (all but macOS). */
	public static boolean useSwingChooser() {
		// The property overrides the platform check; any value other than "true" (any case) gives
		// false.
		String choice = System.getProperty("app.swingChooser");
		if (choice != null)
			return Boolean.parseBoolean(choice);
		// A missing os.name counts as not macOS.
		return !System.getProperty("os.name", "").toLowerCase().contains("mac");
	}

	// ---- coordinates

	/**
	 * A reader that puts the x, y, z of an item of the list into a double[3] and says whether it
	 * could; null when the list is empty or its items hold no coordinates.
	 */
	public static BiPredicate<Object, double[]> coordinateReader(List<?> items) {
		// The kind is judged from the first item only; later items of another kind make the reader
		// return false.
		Object sample = isEmpty(items) ? null : items.get(0);
		if (!(sample instanceof Tuple3d || sample instanceof Tuple3f || sample instanceof Point2 || sample instanceof double[] || sample instanceof float[]))
			return null;
		// xyz must hold at least three values; nothing is written when the reader returns false.
		return (item, xyz) -> {
			if (item instanceof Tuple3d) {
				((Tuple3d) item).get(xyz);
			} else if (item instanceof Tuple3f) {
				Tuple3f t = (Tuple3f) item;
				xyz[0] = t.x;
				xyz[1] = t.y;
				xyz[2] = t.z;
			} else if (item instanceof Point2) {
				Point2 p = (Point2) item;
				xyz[0] = p.getX();
				xyz[1] = p.getY();
				xyz[2] = p.getZ();
			} else if (item instanceof double[] && ((double[]) item).length >= 3) {
				System.arraycopy((double[]) item, 0, xyz, 0, 3);
			} else if (item instanceof float[] && ((float[]) item).length >= 3) {
				float[] f = (float[]) item;
				xyz[0] = f[0];
				xyz[1] = f[1];
				xyz[2] = f[2];
			} else {
				return false;
			}
			return true;
		};
	}

	// Other names of coordinateReader used across the program.
	public static BiPredicate<Object, double[]> positionReader(List<?> items) { return coordinateReader(items); }
	public static BiPredicate<Object, double[]> predicateFor(List<?> items) { return coordinateReader(items); }
	public static BiPredicate<Object, double[]> getPairPredicate(List<?> items) { return coordinateReader(items); }

	/** The points' coordinates one after the other: x0, y0, z0, x1, ... */
	public static double[] toCoordinates(List<? extends Tuple3d> points) {
		// Example: two points give six values.
		double[] result = new double[points.size() * 3];
		for (int i = 0; i < points.size(); i++) {
			Tuple3d p = points.get(i);
			result[3 * i] = p.x;
			result[3 * i + 1] = p.y;
			result[3 * i + 2] = p.z;
		}
		return result;
	}

	/** The flag word with the flag bits set or cleared. */
	public static int applyFlag(int flagWord, int flag, boolean on) {
		// The flag may hold several bits. Example: applyFlag(0b0101, 0b0100, false) gives 0b0001.
		return on ? flagWord | flag : flagWord & ~flag;
	}
}
