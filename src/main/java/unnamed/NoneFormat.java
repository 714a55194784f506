/*
 * A placeholder CellType for the NONE category that rejects every extension for import and export,
 * cannot write or export, builds no descriptor and has no description. importFile records one
 * metadata entry and reports failure. Its label, display string, metadata pair and single
 * extension come from a table that decodeStrings builds at class load.
 */
package unnamed;

import java.io.File;

import app.math.Matrix4Store;

public final class NoneFormat implements CellType
{
	
	/**
	 * Static initialisers run in textual order, so this must stay above extensions, which reads
	 * entry 1.
	 */
	private static final String[] strings = decodeStrings();
	protected static final AppResources[] extensions = { new AppResources(strings[1]) };

	@Override
	public String getDescription()
	{
		// Returns null rather than empty text, so callers must allow for null.
		return null;
	}

	@Override
	public LocalizedText getFormatInfo()
	{
		return Resources;
	}

	@Override
	public AppResources[] getExtensions()
	{
		return extensions;
	}

	@Override
	public String getLabel()
	{
		return strings[0];
	}

	@Override
	public Category getKind()
	{
		return Category.NONE;
	}

	@Override
	public boolean canWrite()
	{
		return false;
	}

	@Override
	public boolean canExport()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return strings[4];
	}

	@Override
	public boolean supportsItem(FileExtension extension)
	{
		return false;
	}

	@Override
	public boolean acceptsItem(FileExtension extension)
	{
		return false;
	}

	@Override
	public Archive createDescriptor(DocumentSession options)
	{
		return null;
	}

	@Override
	public boolean importFile(File file, SceneObject targetItem, StringListStore metadata, Matrix4Store matrixStore)
	{
		// Adds the key and value from entries 2 and 3, so the metadata gains an entry even though
		// the import reports failure.
		metadata.add(strings[2], strings[3]);
		return false;
	}

	// Rebuilds the string table from its encoded form
	private static String[] decodeStrings()
	{
		// The table is built as in BufferChannel: chunks XORed with key ^ a position-cycled mask,
		// over two sources with different keys.
		String[] table = new String[5];
		int stored = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\b';
		int index = -1;
		int key = 60;
		boolean lastSource = false;
		// Filling first keeps entries that no chunk reaches from being null.
		java.util.Arrays.fill(table, "");
		if (source.length() > 0)
		while (true)
		{
			index++;
			char[] chars = source.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch (pos % 7)
				{
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 24;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 1;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			while (pos < chars.length);
			table[stored++] = new String(chars).intern();
			if ((index += chunkLength) < sourceLength)
			{
				chunkLength = source.charAt(index);
				continue;
			}
			if (lastSource)
			{
				return table;
			}
			source = "";
			sourceLength = "".length();
			chunkLength = ',';
			index = -1;
			key = 27;
			lastSource = true;
		}
		return table;
	}
}
