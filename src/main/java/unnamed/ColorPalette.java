/*
 * Parses a palette string into named colors and an index-ordered list of color names, so a
 * position can be turned into a name and then into a color. Numeric keys fill the name list at
 * their positions, and other keys become named colors. The no-argument constructor shares one
 * static default entry. Lookups compare names case-insensitively and fall back to the static
 * default color.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Named colors parsed from a palette string, together with a list of color names that can be looked up by index.
 */
public class ColorPalette
{
	public static Color defaultColor;
	private static NamedColor defaultEntry;
	private static NamedColor[] defaultEntries;
	private NamedColor[] entries; // <name, color>

	@NotNull
	private final List<String> values;
	private int scale;

	private int primaryCount;
	private int secondaryCount;

	private static final String[] strings;

	static
	{
		// encoded string pools: each chunk is XOR-decoded with the pool's key, the next chunk's length follows it
		String[] decoded = new String[10];
		int count = 0;
		String pool = "";
		int poolLength = "".length();
		char chunkLength = '$';
		int pos = -1;
		int key = 66;
		boolean lastPool = false;
		java.util.Arrays.fill(decoded, "");
		if (pool.length() > 0)
		while (true)
		{
			pos++;
			decoded[count++] = decode(pool.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < poolLength)
			{
				chunkLength = pool.charAt(pos);
				continue;
			}
			if (lastPool)
				break;

			pool = "";
			poolLength = "".length();
			chunkLength = '\f';
			pos = -1;
			key = 13;
			lastPool = true;
		}
		strings = decoded;
	}

	/**
	 * Each char is XORed with key ^ mask, where the mask cycles through seven values by position,
	 * and the result is interned.
	 */
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;
		do
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 75;
					break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}

	public ColorPalette()
	{
		primaryCount = 1;
		secondaryCount = 1;

		entries = defaultEntries;

		this.values = new ArrayList<>();
		values.add(defaultEntry.getName());
	}

	public ColorPalette(final String paletteString)
	{
		this.values = new ArrayList<>();

		try
		{
			Map<String, String> colors = Defaults.parseParams(paletteString);
			int primary = Integer.parseInt(colors.get(strings[4]));
			colors.remove(strings[2]);

			scale = 1;
			if (colors.containsKey(strings[3]))
			{
				scale = (int)Float.parseFloat(colors.get(strings[5]));
				colors.remove(strings[5]);
			}

			int colorCount = (colors.size() + 1);

			// secondaryCount always ends up equal to primary. Example: four parameters left after
			// the removals and primary 2 give colorCount 5, primaryCount 3 and secondaryCount 2.
			primaryCount = (colorCount - primary);
			secondaryCount = colorCount - primaryCount;

			// not a bad idea to check our numbers first...
			if (secondaryCount < 0 || primaryCount < 0)
			{
				Log.LOGGER.error(strings[0]);
				return;
			}
			assert primaryCount + secondaryCount == colorCount;

			entries = new NamedColor[primaryCount];

			this.values.clear();

			int index = 0;
			for (Iterator<Map.Entry<String, String>> iterator = colors.entrySet().iterator(); iterator.hasNext(); )
			{
				Map.Entry<String, String> entry = iterator.next();
				if (ColorUtils.isNumeric(entry.getKey()))
				{
					// a numeric key puts its value at that position, padding the gap with nulls
					int pos = Integer.parseInt(entry.getKey());
					if (pos >= values.size())
					{
						for (int i = values.size(); i < pos; i++)
							values.add(null);
					}
					// When pos is below the list size this inserts and shifts later names up one;
					// otherwise the padding above makes pos equal to the size, so it appends.
					// Example: size 1 and key 3 add nulls at 1 and 2, then the value at 3.
					values.add(Integer.parseInt(entry.getKey()), entry.getValue());
					continue;
				}

				String name = entry.getKey().toString();
				Color color = Defaults.parseColor(entry.getValue().toString());

				// The index wraps modulo primaryCount, so with primaryCount 3 a fourth named color
				// overwrites slot 0.
				entries[index++ % primaryCount] = new NamedColor(name, color);
			}
		}
		catch (FileNotFoundException ex)
		{
			// Only FileNotFoundException is caught; a NumberFormatException from the integer
			// parsing above propagates to the caller.
			if (Log.LOGGER != null)
				Log.LOGGER.error(ex.toString());
		}
	}

	public int getScale() { return scale; }

	public String getValueAt(int index)
	{
		// A null slot yields strings[7]; an index outside the list throws.
		return values != null && values.get(index) != null ? values.get(index) : strings[7];
	}

	public Color getColorAt(int index)
	{
		if (values.isEmpty()) return defaultColor;

		// The index wraps modulo the list size, so with three names index 4 reads slot 1.
		index %= values.size();
		String name = values.get(index) != null ? values.get(index).toUpperCase() : strings[8];
		for (int i = 0; i < entries.length; i++)
		{
			if (name.equals(entries[i].getName().toUpperCase()))
				return entries[i].getColor();
		}
		return defaultColor;
	}

	public Color getColorByName(String name)
	{
		if (entries == null) return null;

		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].getName().toUpperCase().equals(name.toUpperCase()))
				return entries[i].getValue();
		}

		// An unknown name is logged and mapped to the default color, while a palette with no
		// entries array returns null above.
		Log.LOGGER.error(strings[1] + name + strings[9]);
		return defaultColor;
	}

	public static boolean isDefaultColor(int r, int g, int b, int a)
	{
		return r == defaultColor.getRed() && g == defaultColor.getGreen() && b == defaultColor.getBlue() && a == defaultColor.getAlpha();
	}

	public static boolean isDefaultColor(Color _col)
	{
		if (_col == null) return true;
		return isDefaultColor(_col.getRed(), _col.getGreen(), _col.getBlue(), _col.getAlpha());
	}

	public int getPrimaryCount() { return primaryCount; }

	public int getSecondaryCount() { return secondaryCount; }

	/**
	 * Must stay below the block that fills strings, because static initializers run in source
	 * order and this one reads strings[6].
	 */
	static
	{
		defaultColor = Palette.GOLD;
		defaultEntry = new NamedColor(strings[6], defaultColor);

		defaultEntries = new NamedColor[] {defaultEntry};
	}
}
