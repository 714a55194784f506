package unnamed;

import java.util.List;

/**
 * A root of the scene that a {@link RenderTask} draws: the model it belongs to, the part of the view it
 * covers and its octree nodes.
 */
public interface SceneItem
{
	/** @return  the model the item belongs to */
	Project2 getModel();

	/** @return  the angular width (x) and height (y) the item covers, in radians; null when it has no extent */
	Coordinate2 getExtent();

	/**
	 * @param boxes  true for the nodes standing for the boxes of its groups, false for its leaves
	 * @return  the nodes of the item
	 */
	List<OctreeNode2> getNodes(boolean boxes);
}
