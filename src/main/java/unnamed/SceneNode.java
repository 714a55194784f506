/*
 * Deprecated holder of a scene node's state (transform, position, pick target, parent, selection
 * and lock flags), kept mostly in public fields, with a text dump for debugging. The labels used
 * by toString, describe and the debug logs come from a string table decoded in the static
 * initializer, which also sets defaultName. toString passes a fixed list of table keys to
 * describe, which turns each key into a key/value line.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Transform3D;

@Deprecated
public class SceneNode {
	public SceneNode()
	{

	}

	/**
	 * Assigned from the string table at the end of the static initializer.
	 */
	public static final String defaultName;

	public int[] ids = null;
	public Object userData = null;
	public boolean enabled = false;
	private @Nullable Node4 parent = null;
	public Object tag = null;
	public Annotation source = null;
	public Transform3D transform = new Transform3D();
	public PointD3 position = new PointD3();
	private @Nullable PickNode target = null;
	public PointD3 origin = null;
	public String label = null;
	public Object extra = null;
	public Vec3d geometry = null;
	public MapMarker flags = new MapMarker(null);
	public double offsetX = 0.0;
	public double offsetY = 0.0;
	public double scale = 1;
	public boolean locked = false;
	public boolean active = true;
	public boolean selected = false;
	/** The detail of the last pick, the point it was locked at (or null), and how far along the ray a pick reaches. */
	public Object detail = null;
	public PointD3 lockedPoint = null;
	public double range = Double.MAX_VALUE;

	public Node4 group;

	public SceneObject link = null;

	private PickRequest incoming = new PickRequest();

	private PickRequest outgoing = new PickRequest();

	public PickRequest incoming() {
		return incoming;
	}

	public PickRequest outgoing() {
		return outgoing;
	}

	public @Nullable Node4 getParent() {
		return parent;
	}


	public @Nullable PointD3 parentPosition() {
		// Reads the position of the pick target's node and returns a new point built from it, or
		// null when no target is set.
		if (null != getTarget())
			return new PointD3(getTarget().getNode().getPosition());
		return null;
	}

	public @Nullable PickNode getTarget() {
		return target;
	}

	public SceneNode setTarget(PickNode parentNode) {
		if (AudioDevice.debug && parentNode != null) {
			Log.LOGGER.debug(strings[17] + parentNode);
		}
		// A null argument clears the target. Otherwise a new PickNode is built from the argument,
		// so the caller's instance is not stored.
		target = (null != parentNode) ? new PickNode(parentNode) : null;
		return this;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		// These table entries are the keys, in this order, and each resulting line is prefixed
		// with another table entry.
		for (String line : describe(new String[] { 
			strings[2], strings[11], strings[21], strings[7], strings[16], strings[6], strings[4], strings[18], strings[9] })) {
			builder.append(strings[22]);
			builder.append(line);
		}
		return builder.toString();
	}

	public List<String> describe(String[] keys) {
		List<String> lines = new ArrayList<>();
		for (String key : keys) {
			// Each value starts as a default table entry. It is kept when the key matches no
			// branch or when the object the branch would read is null.
			String value = strings[14];
			if (key.equals(strings[12])) {
				if (source != null) {
					value = source.getMetadata().getText();
				}
			} else if (key.equals(strings[15])) {
				if (link != null) {
					value = link.getText();
				}
			} else if (key.equals(strings[5])) {
				value = Boolean.toString(locked);
			} else if (key.equals(strings[20])) {
				value = Boolean.toString(selected);
			} else if (key.equals(strings[24])) {
				if (group != null) {
					value = group.getText();
				}
			} else if (key.equals(strings[8])) {
				if (getTarget() != null) {
					value = getTarget().toString();
				}
			} else if (key.equals(strings[1])) {
				if (incoming != null) {
					value = incoming.toString();
				}
			} else if (key.equals(strings[25])) {
				if (outgoing != null) {
					value = outgoing.toString();
				}
			} else if (key.equals(strings[19])) {
				if (flags != null) {
					value = flags.toString();
				}
			} else if (key.equals(strings[13])) {
				value = this.position.toString();
			} else if (key.equals(strings[10])) {
				Node4 parent = getParent();
				if(parent != null)
				{
					value = parent.getText();
				}
			}
			// The empty middle element puts two spaces between key and value. For example, key a
			// and value b give "a  b".
			lines.add(String.join(" ", key, "", value));
		}
		return lines;
	}

	public boolean hasFlags() {
		// With no flags the node reports none instead of throwing.
		if (flags == null)
			return false;
		return flags.isReady();
	}

	public boolean hasParent() {
		return (parent != null);
	}
	
	public void setParent(@Nullable Node4 newParent) {
		this.parent = newParent;
		if (AudioDevice.debug) {
			if (newParent != null) {
				// The field was already updated above, so this instanceof check tests the new
				// parent.
				if (parent instanceof Annotation) {
					Annotation parent1 = (Annotation) parent;
					Log.LOGGER.error(strings[3] + parent1.getMetadata().getText());
				} else {
					Log.LOGGER.error(strings[0] + newParent.getTitle());
				}
			} else {
				Log.LOGGER.error(strings[23]);
			}
		}
	}

	private static final String[] strings;

	static {
		// Decodes the string table from two packed literals of length-prefixed chunks.
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0011';
		int index = -1;
		int key = 89;
		boolean lastPart = false;
		// Every slot is filled first, so all 26 entries are non-null even if fewer chunks are
		// decoded.
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			index++;
			// index starts at -1, so the first chunk begins at 0 with the preset length. After
			// that, index sits on a length character, and the increment steps past it.
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 105;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 45;
					break;
				}
				// Each character is XOR-ed with the current key combined with a mask chosen by its
				// position modulo seven. The second literal uses a different key and a different
				// first length.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			index += chunkLength;
			// If a length character follows, it sets the next chunk's length. Otherwise the loop
			// switches once to the second literal and stops after that literal is also used up.
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0013';
			index = -1;
			key = 45;
		}
		strings = decoded;
		// defaultName needs the finished table, so it is assigned last in this block.
		defaultName = strings[10];
	}

}
