/*
 * Bundles a source node, payload, scene-graph branch, time span, picture and bounds; getValue and
 * setValue forward to the payload, returning null or doing nothing while it is unset.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class Attachment {
	public Node4 source = null;

	public Element2 payload = null;

	public BranchGroup branch = null;

	public long startTime;
	public long endTime;

	public Picture picture = null;

	public BoundingBox2 bounds = null;

	public void setValue(Object value) {
		if (this.payload != null) {
			this.payload.setValue(value);
		}
	}

	public Object getValue() {
		return (this.payload != null ? this.payload.getValue() : null);
	}
}
