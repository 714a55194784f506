/*
 * Holds pending and active node sets, both TreeSets, returned directly so callers change them in
 * place.
 */
package unnamed;

import java.util.Set;
import java.util.TreeSet;

@Deprecated
public class TileSetPair
{
	private Set<OctreeNode2> pending = new TreeSet<>();
	private Set<OctreeNode2> active = new TreeSet<>();

	public Set<OctreeNode2> getPending()
	{
		return pending;
	}

	public Set<OctreeNode2> getActive()
	{
		return active;
	}

}
