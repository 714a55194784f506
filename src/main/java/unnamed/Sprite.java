/*
 * Extends the tree node with a transform matrix, a scene, a layer, a title and hidden/root flags,
 * and lets the node be translated through the Transforms helpers. Both translate methods create
 * the transform on first use; getBounds returns an empty point while there is none.
 * describeProperties adds the transform to the inherited property text.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.PointF3;
import app.math.Matrix4Store;

public class Sprite extends Node3 implements Translatable {
	protected Matrix4Store transform;
	protected Archive layer;
	protected Document2 scene;
	protected String title;
	/** Whether the node is left out of the parts read (its children are then read as a group). */
	protected boolean hidden;
	/** Whether the node is the root of a closed tree. */
	protected boolean root;

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	/**
	 * The marker string separates the inherited property segments from the transform description.
	 */
	@Override
	public String describeProperties() {
		return super.describeProperties() +
				marker + Transforms.describe(transform);
	}

	@Override
	public Matrix4Store getTransform() {
		return transform;
	}

	@Override
	public void setTransform(Matrix4Store transform) {
		this.transform = transform;
	}

	@Override
	public boolean translate(float x, float y, float z, boolean arg4) {
		ensureTransform();
		Transforms.translate(transform, x, y, z);
		return true;
	}

	@Override
	public PointF3 getBounds() {
		if (transform == null) {
			return new PointF3();
		}
		return Transforms.getBounds(transform);
	}

	@Override
	public Matrix4Store createNode(
			Matrix4Store filterMode,
			ConfigStore offset,
			boolean invertY,
			boolean transform,
			boolean layer,
			boolean doTranslate
	) {
		// Creating a node from these arguments is not supported and always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean translate(double deltaX,
							 double deltaY,
							 double deltaZ,
							 boolean processRotate) {
		ensureTransform();
		// The transform is created before the interface's default method runs.
		return Translatable.super.translate(deltaX,
				deltaY,
				deltaZ,
				processRotate);
	}

	private void ensureTransform() {
		if (transform == null) {
			transform = Transforms.create();
		}
	}


	public void setScene(Document2 scene) {
		this.scene = scene;
	}

	public void setTitle(String value) {
		title = value;
	}

	public void setLayer(Archive archive) {
		layer = archive;
	}

	/**
	 * Returns the title field, which is separate from the inherited getTitle that reads the
	 * properties.
	 */
	public String getTitle2() {
		return title;
	}

	/**
	 * Reads the layer from the scene rather than the layer field, so the scene must be set first
	 * or this throws NullPointerException.
	 */
	public Archive getLayer() {
		return getScene().getLayer();
	}


	public Document2 getScene() {
		return scene;
	}


	private static final String marker;

	// Decodes the separator string
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 24;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 125;
					break;
			}
			// Each character is XORed with 58 combined with one of seven masks chosen by its
			// position.
			chars[index] = (char) (chars[index] ^ (58 ^ mask));
			index++;
		} while (index < chars.length);
		marker = new String(chars).intern();
	}
}
