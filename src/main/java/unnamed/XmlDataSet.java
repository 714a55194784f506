/*
 * Describes one XML-defined dataset: its row offset and length come from attributes, and each
 * element child of a nested element becomes a BufferChannel with its name. Rows and samples are
 * read from SegmentReaders given in channel order. Iteration opens an ArchiveSource through the
 * context and falls back to a ColumnIterator if opening fails.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDataSet implements Iterable<Column2> {
	/**
	 * variables and names are parallel arrays: index n is the same channel in both and in the
	 * SegmentReader arrays.
	 */
	final BufferChannel[] variables;
	protected final List<String> names;
	public final Row template;
	int rowSize;
	long length;
	long offset;
	final ArchiveContext context;

	public long getLength() {
		return this.length;
	}

	public XmlDataSet(final ArchiveContext context, final Element element) throws IOException {
		this.context = context;

		// Long.parseLong throws NumberFormatException for non-numeric attribute text.
		this.offset = Long.parseLong( element.getAttribute(strings[8]) );
		this.length = Long.parseLong( element.getAttribute(strings[1]) );

		// Only the first element with that tag is used.
		final NodeList nodes = ((Element)element.getElementsByTagName(strings[3]).item(0)).getChildNodes();
		if(nodes != null) {
			final List<Node> bufferNodes = new ArrayList<>(nodes.getLength());
			for(int i = 0; i < nodes.getLength(); i++) {
				final Node child = nodes.item(i);
				// Keeps only element nodes, skipping text, whitespace and comments between
				// channels.
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					bufferNodes.add(child);
				}
			}

			final int count = bufferNodes.size();
			this.names = new ArrayList<>(count);
			this.variables = new BufferChannel[count];
			for(int n = 0; n < count; n++) {
				final Node node = bufferNodes.get(n);
				this.variables[n] = new BufferChannel((Element)node);
				final String name = this.variables[n].nodeName;
				this.names.add( name );
			}

			this.template = new Row(this);
			// Example: three channels add 2, the length of their names joined by the separator,
			// and 3*7=21.
			this.rowSize =
					2 + String.join( strings[2], this.names).length() +
					this.getVariableCount() * 7;
		} else {
			throw new IOException( strings[7] );
		}
	}

	public Row createRow(final SegmentReader[] channels) throws IOException {
		return this.fillRow(new Row(this), channels);
	}

	/**
	 * Reads one number per channel into row.values in channel order. The assertions run only when
	 * the JVM is started with assertions enabled.
	 */
	public Row fillRow(final Row row, final SegmentReader[] channels) throws IOException {
		assert channels.length == this.variables.length : strings[10];
		for(int i = 0; i < channels.length; i++) {
			final SegmentReader reader = channels[i];
			assert reader.hasMore() : strings[4] + this.names.get(i) + strings[9] + reader.getPosition() + strings[0];
			final Number datum = reader.readNumber();
			row.values[i] = datum;
		}
		return row;
	}

	public Column2 createSample(
			final int rows,
			final SegmentReader[] channels) throws IOException {
		final Column2 sample = new Column2(this, rows);
		this.fillSample(sample, channels);
		return sample;
	}

	/**
	 * Starts from sample.columns rows. The first channel may return fewer rows, which lowers the
	 * count for every later channel, but a short read from a later channel throws IOException.
	 * Example: 100 requested and channel 0 gives 60, so the other channels need 60. cursor records
	 * the valid rows, and PointIterator2 uses it as its limit.
	 */
	private int fillSample(final Column2 sample, final SegmentReader[] channels) throws IOException {
		assert channels.length == this.variables.length : strings[5];
		final int start = sample.columns;
		int count = start;
		for(int i = 0; i < this.variables.length; i++) {
			final int read = channels[i].readDoubles(sample.values[i], 0, count);
			if(read < count) {
				if(i == 0) {
					count = read;
				} else {
					throw new IOException( strings[6] );
				}
			}
		}
		sample.cursor = count;
		return count;
	}

	public int getVariableCount() {
		return this.variables.length;
	}

	/**
	 * Linear search over the names.
	 */
	public boolean hasName(final String string) {
		return this.names.indexOf(string) != -1;
	}

	/**
	 * Errors are logged rather than thrown, and a ColumnIterator over this dataset is returned
	 * instead.
	 */
	public Iterator<Column2> iteratorFrom(final int row) {
		try {
			return new ArchiveSource(context.getSource(), this, context.settings.mode).iteratorFrom(row);
		} catch( final IOException exc ) {
			Log.LOGGER.error(Log.describe(exc));
			return new ColumnIterator(this);
		}
	}

	@Override
	public Iterator<Column2> iterator() {
		return this.iteratorFrom(ArchiveContext.defaultStart);
	}

	private static final String[] strings;

	static {
		// Built in the same two-call way as in RenderParams, with a different key.
		final String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		final int count = unpack(decoded, 0, "", '\b', 83);
		unpack(decoded, count, "", (char) 20, 78);
		strings = decoded;
	}

	/**
	 * Unpacks the length-prefixed, masked entries of {@code packed} into {@code target}
	 * starting at {@code count}, and returns the new count.
	 */
	private static int unpack(final String[] target, int count, final String packed, char chunkLength, final int key) {
		if(packed.isEmpty()) {
			return count;
		}
		// Same per-character XOR scheme as in RenderParams, with its own mask.
		final int[] mask = {65, 9, 41, 94, 94, 57, 43};
		int pos = 0;
		while(true) {
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ mask[index % 7];
				index++;
			} while(index < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
}
