package unnamed;

import app.math.PointD3;

/**
 * What a pick in a view is about: the item and point picked, the selection it acts on, the keys
 * and mouse buttons held, and what else the view knows of it.
 */
public class MappingArgs {

	/** The item picked, or null. */
	public SceneObject item;
	/** The selection the pick acts on. */
	public ItemSelection event;
	/** The point picked, in world coordinates, or null. */
	public PointD3 point;
	/** Modifier keys held. */
	public boolean shift, ctrl;
	/** Mouse buttons 1, 2 and 3 held. */
	public boolean eb1, eb2, eb3;
	/** Whether the pick was made on an image (not the 3D scene). */
	public boolean stateImage;
	/** Whether the picked point is to be locked. */
	public boolean lock;
	/** Whether the pick came from the keyboard. */
	public boolean keyboard;
	/** Whether the picked point is kept on the scene node. */
	public boolean eb7;
	/** The ids of the items under the pick. */
	public int[] ids = new int[0];
	/** More about the pick (e.g. the picked part), or null. */
	public Object detail;
	/** The path of the image picked on, or null. */
	public String imgPath;
}
