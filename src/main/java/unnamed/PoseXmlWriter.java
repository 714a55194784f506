/*
 * Writes a pose, made of a rotation and a position, into the XML payload stored inside a file with
 * a header, and rewrites that file in place. updateFromState pulls the matrix and vector out of a
 * Matrix4Store and hands them to updateXml. updateXml reads the header, parses the payload and
 * rewrites every matching pose element. It then serializes the tree back through a BackupWriter
 * and refreshes the header's size fields and checksum. Element names, attribute names, transformer
 * keys and log messages all come from the strings table, which the static initializer builds once.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import app.math.Matrix3;
import app.math.Matrix4Store;
import app.math.Vec3d;

import org.apache.commons.io.output.CountingOutputStream;
import org.jogamp.vecmath.Quat4f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PoseXmlWriter
{
	/**
	 * The file that each updateXml call reads and then overwrites; it is set in the constructor.
	 */
	private Path path;
	/**
	 * Lookup table indexed by fixed positions in updateXml; the static block fills it once, so it
	 * is ready before any instance exists.
	 */
	private static final String[] strings;

	public PoseXmlWriter(final Path path) {
		this.path = path;
	}

	public boolean updateFromState(final Matrix4Store updateState) {
		// A fresh matrix and vector receive the store's rotation and translation, so the store
		// itself is only read.
		final Matrix3 dst = new Matrix3();
		updateState.get(dst);
		final Vec3d vt = new Vec3d();
		updateState.get(vt);
		return this.updateXml(dst, vt);
	}

	public boolean updateXml(final Matrix3 m3, final Vec3d newPos) {
		// This is fetched before the try block; a null table only changes how the loop below takes
		// its first element.
		final String[] names = ArchiveContext.getNames();
		try {
			final File file = this.path.toFile();
			// The header locates the payload inside the file; its offsets are reused when the file
			// is rewritten, and its size fields are updated after serializing.
			final FileHeader header = HeaderFileUtils.readHeader(file);
			final Document document = HeaderFileUtils.parseXml(HeaderFileUtils.readFileBytes(file, header));
			// A payload that parses to null ends the call with false before anything is written.
			if (document == null) {
				return false;
			}
			final Element documentElement = document.getDocumentElement();
			documentElement.normalize();
			List<Node> list = XmlUtil.toList(documentElement.getElementsByTagName(strings[12]));
			// If no pose element exists, one is created under two nested parents; a missing parent
			// raises IOException, which the catch below logs and turns into false.
			if (CollectionUtils.isEmpty((Collection)list)) {
				list = new ArrayList<Node>(1);
				final Element element = (Element)documentElement.getElementsByTagName(strings[17]).item(0);
				if (element == null) {
					throw new IOException(strings[3]);
				}
				final Element element2 = (Element)element.getElementsByTagName(strings[26]).item(0);
				if (element2 == null) {
					throw new IOException(strings[14]);
				}
				list.add(XmlUtil.addTextElement(element2, strings[5], ""));
			}
			final Quat4f quat4f = new Quat4f();
			// The rotation is converted to a quaternion once, and the same four components are
			// written to every pose element.
			quat4f.set(m3);
			final Iterator<Node> iterator = list.iterator();
			// without the name table the first element is taken unchecked
			boolean skipCheck = names == null;
			while (skipCheck || iterator.hasNext()) {
				skipCheck = false;
				final Element node = (Element)iterator.next();
				node.setAttribute(strings[15], strings[11]);
				Node item = node.getElementsByTagName(strings[13]).item(0);
				if (!(item instanceof Element)) {
					item = XmlUtil.addTextElement(node, strings[10], "");
				}
				final Element rotation = (Element)item;
				// Clearing the text content drops the old component children, so repeated updates
				// replace the values instead of piling them up.
				rotation.setTextContent("");
				rotation.setAttribute(strings[9], strings[22]);
				// Components go out in x, y, z, w order; the first one carries a different
				// attribute value from the other three.
				XmlUtil.addTextElement(rotation, "", String.valueOf(quat4f.x)).setAttribute(strings[9], strings[7]);
				XmlUtil.addTextElement(rotation, "", String.valueOf(quat4f.y)).setAttribute(strings[9], strings[2]);
				XmlUtil.addTextElement(rotation, "", String.valueOf(quat4f.z)).setAttribute(strings[9], strings[2]);
				XmlUtil.addTextElement(rotation, "", String.valueOf(quat4f.w)).setAttribute(strings[9], strings[2]);
				// The position element is found or created the same way as the rotation, and it is
				// likewise emptied before its three coordinates are appended.
				Node item2 = node.getElementsByTagName(strings[24]).item(0);
				if (!(item2 instanceof Element)) {
					item2 = XmlUtil.addTextElement(node, strings[0], "");
				}
				final Element position = (Element)item2;
				position.setAttribute(strings[9], strings[22]);
				position.setTextContent("");
				XmlUtil.addTextElement(position, "", String.valueOf(newPos.x)).setAttribute(strings[9], strings[2]);
				XmlUtil.addTextElement(position, "", String.valueOf(newPos.y)).setAttribute(strings[9], strings[2]);
				XmlUtil.addTextElement(position, "", String.valueOf(newPos.z)).setAttribute(strings[9], strings[2]);
			}
			documentElement.normalize();
			// The BackupWriter gets the old total length and payload offset; wrapping it in a
			// CountingOutputStream lets the number of serialized bytes be read back after the
			// transform.
			try (BackupWriter closeable = new BackupWriter(file, header.totalLength, header.dataOffset);
					CountingOutputStream stream = new CountingOutputStream(closeable)) {
				final Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(strings[8], strings[18]);
				transformer.setOutputProperty(strings[16], strings[20]);
				transformer.setOutputProperty(strings[25], strings[21]);
				transformer.setOutputProperty(strings[4], strings[23]);
				transformer.setOutputProperty(strings[1], "");
				transformer.transform(new DOMSource(documentElement), new StreamResult(stream));
				// The number of bytes the transformer produced becomes the payload size stored in
				// the header.
				header.dataSize = stream.getByteCount();
			}
			// This is read only after try-with-resources has closed the writer, so the length
			// includes everything just written; writeChecksum then stores the updated header.
			header.indexOffset = file.length();
			HeaderFileUtils.writeChecksum(file, header);
			return true;
		}
		catch (TransformerException $ex) {
			// Both kinds of failure log a message and the formatted exception, then fall through
			// to return false.
			Log.LOGGER.error(strings[6]);
			Log.LOGGER.error(Log.formatException($ex));
		}
		catch (IOException $ex2) {
			Log.LOGGER.error(strings[19]);
			Log.LOGGER.error(Log.formatException($ex2));
		}
		return false;
	}

	// Decodes the string table: every part is xored with a key and a value picked by the char position.
	static {
		// Twenty-seven slots cover every index updateXml uses, 0 through 26; Arrays.fill makes
		// each slot non-null even if fewer parts are decoded.
		final String[] values = new String[27];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// This is the length of the first part; each later part is preceded by one char giving its
		// length, which is read at index and then stepped over by ++index.
		char partLength = (char)11;
		int index = -1;
		int key = 41;
		boolean lastBlob = false;
		java.util.Arrays.fill(values, "");
		if (blob.length() > 0)
		while (true) {
			++index;
			final char[] chars = blob.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				final int mask;
				// The mask repeats every seven chars, so position 8 uses the same mask as position
				// 1, combined with the current blob's key.
				switch (pos % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 64;
						break;
				}
				chars[pos] = (char)(chars[pos] ^ (key ^ mask));
				++pos;
			} while (pos < chars.length);
			values[count++] = new String(chars).intern();
			if ((index += partLength) < blobLength) {
				partLength = blob.charAt(index);
				continue;
			}
			if (lastBlob) {
				break;
			}
			// Once the first blob runs out, a second one is decoded with its own key and starting
			// part length; lastBlob ends the loop when that one runs out too.
			blob = "";
			blobLength = blob.length();
			partLength = '\b';
			index = -1;
			key = 74;
			lastBlob = true;
		}
		strings = values;
	}
}
