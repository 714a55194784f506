package unnamed;

import org.jogamp.java3d.BranchGroup;

/** A branch of the scene graph made for an attachment, with the value (a picture, a shape, a text) it shows. */
public class Element2 extends BranchGroup {

	private Object value;

	/** The value this element carries (a picture, a shape, a text), or null. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The wire box round the body, in its colour, as a branch carrying the value (the object the body belongs to). */
	public static Element2 of(Node4 body, Picture picture, Object value) {
		// The value is set before the empty-bounds check, so a body without bounds still yields a
		// branch that carries it, just with no lines.
		Element2 node = new Element2();
		node.setValue(value);
		BoundingBox2 box = body == null ? null : body.computeBounds();
		if (!BoundingBox2.isNonEmpty(box))
			return node;
		app.math.PointF3[] c = box.getCorners(true);
		java.awt.Color color = body.getColor() != null ? body.getColor() : java.awt.Color.YELLOW;
		// Corners whose indices differ in one bit are joined, and only from the index without that
		// bit, so each edge is drawn once. With 8 corners the bits 1, 2 and 4 give 12 edges.
		for (int i = 0; i < c.length; i++)
			for (int bit = 1; bit < c.length; bit <<= 1)
				if ((i & bit) == 0 && (i | bit) < c.length)
					LineRenderer.drawLine(node, c[i].x, c[i].y, c[i].z, c[i | bit].x, c[i | bit].y, c[i | bit].z, color,
							"", false, 1f, body.isVisible(), picture, body.isSelected(), false, body.getName());
		return node;
	}
}
