package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the start file of an imported cloud: its bounds (lowest and highest corner), the most points
 * a block holds, how its files are laid out, the attributes of its points and the properties given
 * (such as the input's name). The stream is closed afterwards.
 */
public final class BlockWriter {

	private BlockWriter() {
	}

	public static void write(BoundingBox2 bounds, OutputStream stream, int blockLimit, LayoutMode layout,
			ImportSettings settings, ObjectProperties properties) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream))) {
			// The order of the writes is the file layout: lowest corner, highest corner, block
			// limit, layout, header flag and header, properties.
			for (app.math.PointD3 corner : new app.math.PointD3[] { bounds.getMin(), bounds.getMax() }) {
				out.writeDouble(corner.x);
				out.writeDouble(corner.y);
				out.writeDouble(corner.z);
			}
			out.writeInt(blockLimit);
			// A missing layout is written as UNDEFINED, so the field is always present.
			out.writeUTF(layout == null ? LayoutMode.UNDEFINED.name() : layout.name());
			AttributeSet header = settings != null ? settings.header : null;
			// The flag tells the reader whether a header follows.
			out.writeBoolean(header != null);
			if (header != null)
				header.write(out);
			// writeUTF refuses text longer than 65535 encoded bytes.
			out.writeUTF(properties == null ? "" : properties.serialize());
		}
	}
}
