package unnamed;

/**
 * Priority entry for a tile
 */
class TileQueueEntry
{
	final OctreeNode2 tile;
	public LineWrapper cost;
	public double priority;

	TileQueueEntry(OctreeNode2 tile)
	{
		this.tile = tile;
		this.cost = new LineWrapper();
		this.priority = Double.POSITIVE_INFINITY;
	}

	// true once a priority has been assigned, default=+inf
	public boolean hasFinitePriority()
	{
		return (priority != Double.POSITIVE_INFINITY);
	}


}
