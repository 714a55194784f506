package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes a group (layer) to a file: the group's name and the count of its nodes, then each node
 * as {@link LayerLoader#loadFrom} reads it back (type name, name, points).
 */
final class ArchiveWriter {

	private ArchiveWriter() {
	}

	static void write(Archive archive, File file) throws IOException {
		List<Node4> nodes = archive.getNodes();
		// Closing the stream flushes the buffer, so the file is complete before the count is
		// logged.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			WriterOptions options = new WriterOptions().setOutput(out);
			// writeUTF fails for a name longer than 65535 bytes in modified UTF-8.
			out.writeUTF(archive.getName());
			out.writeInt(nodes.size());
			for (Node4 node : nodes)
				node.writeTo(options);
		}
		Log.LOGGER.debug(nodes.size() + " nodes written to " + file);
	}
}
