package unnamed;

import org.jetbrains.annotations.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.poi.ss.formula.eval.NotImplementedException;

import app.math.PointD3;
import app.math.Vec3d;

public abstract class AbstractIndex extends Counter
{
	public static final String               defaultName;
	public static IndexKind                  indexKind;
	protected            String              label = strings[9];
	public static final int                  STATE_ONE = 0x00000001;
	public static final int                  STATE_TWO = 0x00000002;
	public static final int                  KIND_ONE = 0x00000001;
	public static final int                  KIND_TWO = 0x00000002;
	public static final int                  KIND_THREE = 0x00000003;
	protected           Map<String,CheckNode> entries = new HashMap<>();
	protected static final String[]          columnNames;
	private static      String[]             names;
	private static final String[]            strings;
	
	public String getLabel()
	{
		return this.label;
	}
	
	protected CheckNode findEntry(final String string)
	{
		return this.entries.get(string);
	}
	
	public abstract Settings getQuery();
	
	@Deprecated
	public Settings getQueryCompat()
	{
		return getQuery();
	}
	
	public abstract void rebuild();
	
	public abstract String getDescription();
	
	public abstract boolean isReady();
	
	@Deprecated
	public abstract Filter4 getStatistics();
	
	public abstract void populate(final List<AbstractTool> list, final List<AbstractTool> list2, final List<Point2> list3, final boolean b, final int n, final Function<? super Point2, Point2> function, final int n2);
	
	public abstract Point2 createItem(final PointD3 originD, final Vec3d vec3d, final double n, final double n2, final float n3, final boolean b, final int n4, final int n5, final Item2 item2, final boolean b2, final List<AbstractTool> list, final CombineMode combineMode, final List<AbstractTool> list2, final Predicate<Point2> predicate);
	
	public boolean save(final Path path) throws IOException {
		return saveEntries(path, this.entries);
	}
	
	public static boolean saveEntries(final Path path, final Map<String,CheckNode> map) throws IOException {
		final File file = path.toFile();
		if (file.exists()) {
			if (!file.isDirectory()) {
				return false;
			}
		} else if (!file.mkdirs()) {
			return false;
		}
		final File file2 = path.resolve(AbstractIndex.strings[8]).toFile();
		if (!file2.exists() && !file2.createNewFile()) {
			return false;
		}
		try (final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file2))) {
			final List<String> keys = new ArrayList<>(map.keySet());
			Collections.sort(keys);
			final Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				final String value = iterator.next();
				final Integer intValue = map.get(value).value;
				bufferedWriter.write(value + AbstractIndex.strings[7] + intValue + "\n");
			}
		}
		return true;
	}
	
	public static void setNames(final String[] names) {
		AbstractIndex.names = names;
	}
	
	public static String[] getNames() {
		return AbstractIndex.names;
	}
	
	public int getEntryValue(final String string)
	{
		return this.entries.getOrDefault(string, new CheckNode(-1, "")).value;
	}
	
	static {
		// decodes the string table: two encoded parts, each a run of length-prefixed chunks
		final String[] decoded = new String[12];
		int count = 0;
		setNames(new String[2]);
		String data = "";
		int length = "".length();
		char chunkLength = '\t';
		int index = -1;
		int mask = 44;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			++index;
			final char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				final int key;
				switch (pos % 7) {
					case 0:
						key = 44;
						break;
					case 1:
						key = 76;
						break;
					case 2:
						key = 72;
						break;
					case 3:
						key = 47;
						break;
					case 4:
						key = 13;
						break;
					case 5:
						key = 118;
						break;
					default:
						key = 72;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (mask ^ key));
				++pos;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < length) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = "".length();
			chunkLength = '\u0004';
			index = -1;
			mask = 111;
			lastPart = true;
		}
		strings = decoded;
		defaultName = strings[6];
		indexKind = IndexKind.SPATIALINDEX;
		columnNames = new String[] { strings[2], strings[11], strings[1], strings[5], strings[3], strings[4], strings[10] };
	}
	
	public boolean setProgressListener(@Nullable final Consumer<Float> consumer)
	{
		throw new NotImplementedException(strings[0]);
	}
}
