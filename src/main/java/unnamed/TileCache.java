/*
 * Keeps a byte budget over loaded octree nodes. add records a node once and adds its byte size.
 * evict takes a batch of nodes with consumed flags and unloads the consumed ones at once. If size
 * is then still at or above limit, it unloads more entries still flagged true until the overshoot
 * is covered. The map value is that flag, and size changes only on add and when a node that still
 * holds data is unloaded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

public class TileCache
{
	public static final boolean DEBUG = false;
	public static final long NANOS_PER_SECOND = 1000000000;
	public static long timeScale = NANOS_PER_SECOND;
	public long limit = 0;// total limit in bytes
	/**
	 * True for nodes recorded by add and false once evict reports them not consumed; only true
	 * entries are removed to meet the limit.
	 */
	private Map<OctreeNode2, Boolean> entries = new HashMap<>();
	public long size = 0; // current size in bytes
	private static TileCache instance;
	private static final String DEBUG_MESSAGE;

	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 7)
			{
				case 0:
					key = 127;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 101;
					break;
				case 4:
					key = 26;
					break;
				case 5:
					key = 63;
					break;
				default:
					key = 104;
					break;
			}
			chars[i] = (char) (chars[i] ^ (6 ^ key));
		}
		DEBUG_MESSAGE = new String(chars).intern();
	}

	// Always returns null
	public static TileCache getInstance()
	{
		return null;
	}

	public TileCache(long limit)
	{
		setLimit(limit);
	}

	public void setLimit(long limit)
	{
		this.limit = limit;
	}

	public void add(OctreeNode2 entry)
	{
		// A repeated add is ignored, so a node's bytes are counted once while it stays in the map.
		if (!entries.containsKey(entry))
		{
			entries.put(entry, true);
			size += entry.getByteSize();
		}
	}

	public void add(OctreeNode2 entry, boolean consumed)
	{
		List<Pair<OctreeNode2, Boolean>> list = new ArrayList<Pair<OctreeNode2, Boolean>>();
		// A one-element batch sends the single node through the same flag handling and limit check
		// as evict.
		list.add(new Pair<>(entry, consumed));
		evict(list);
	}

	/**
	 * Free space if cache size overflows
	 *
	 * @param entries entries paired with their consumed flag
	 */
	public void evict(List<Pair<OctreeNode2, /*is consumed*/Boolean>> entries)
	{
		// An empty batch returns at once, so it never triggers the limit check.
		if (CollectionUtils.isEmpty((Collection) entries))
			return;

		for (Pair<OctreeNode2, Boolean> e : entries)
		{
			final boolean isConsumed = e.getValue();
			final OctreeNode2 entry = e.getKey();
			if (isConsumed)// Clear cache once consumed is reported
			{
				removeEntry(entry);
			}
			else
			{
				this.entries.put(entry, false);
			}
		}
		if (size < limit)
			return;
		List<OctreeNode2> unloadList = new ArrayList<>();
		// Overshoot still to recover: size 120 and limit 100 give 20, and unloading a 15-byte then
		// a 10-byte entry takes it to 5 then -5, which ends the scan.
		long freeSpace = size - limit;
		// Candidates are collected first and removed afterwards, because removing from the map
		// while iterating its entrySet would break the iterator; they come in HashMap order, not
		// by age or size.
		for (Map.Entry<OctreeNode2, Boolean> entrySet : this.entries.entrySet())
		{
			final boolean isConsumed = entrySet.getValue();
			final OctreeNode2 entry = entrySet.getKey();
			if (!isConsumed)
				continue; // skip entries reported as not consumed
			unloadList.add(entry);
			freeSpace -= entry.getByteSize();
			if (freeSpace < 0)
			{
				Log.LOGGER.debug(DEBUG_MESSAGE);
				break;
			}
		}
		for (OctreeNode2 entry : unloadList)
		{// remove entries from cache
			removeEntry(entry);
		}
	}

	private void removeEntry(OctreeNode2 entry)
	{
		entries.remove(entry);
		if (entry.isLoaded())
		{// don't unload twice
			// The size is read while the node still holds its data, before clearData runs.
			final int deltaSize = entry.getByteSize();
			entry.clearData();
			this.size -= deltaSize;
		}

	}

}
