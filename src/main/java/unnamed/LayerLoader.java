package unnamed;

import app.math.PointF3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Reads back the scene objects that layer shapes wrap, from the lines {@link Node4#toLines()} gives
 * or from the stream {@link Node4#writeTo} writes. Each type name is made by its registered maker;
 * a plain node comes back as a box, the volume a layer shape stands for.
 */
public final class LayerLoader {

	/**
	 * Concurrent so makers can be registered while objects are being read; registering a name
	 * again replaces its maker.
	 */
	private static final Map<String, BiFunction<AppContext3, Settings, Node4>> makers = new ConcurrentHashMap<>();

	static {
		// Plain nodes, type name 0, are made as Bounds2 boxes.
		register(Node4.typeName(0), Bounds2::new);
	}

	private LayerLoader() {
	}

	/** Makes the objects of the type name with the maker. */
	public static void register(String typeName, BiFunction<AppContext3, Settings, Node4> maker) {
		makers.put(typeName, maker);
	}

	/** A new object of the type name, null for a type with no maker. */
	public static Node4 create(String typeName, AppContext3 context, Settings settings) {
		BiFunction<AppContext3, Settings, Node4> maker = makers.get(typeName);
		if (maker == null) {
			Log.LOGGER.warn("no maker for objects of type " + typeName);
			// Null rather than an exception; parse, loadFrom and copy pass it on.
			return null;
		}
		return maker.apply(context, settings);
	}

	/** The object the lines describe (type and name, then one property a line), null when they don't. */
	public static Node4 parse(List<String> lines, AppContext3 context) {
		if (lines == null || lines.isEmpty())
			return null;
		// Split at the first space only, so a name may contain spaces; a head with no space gives
		// an empty name.
		String[] head = lines.get(0).split(" ", 2);
		// Objects made from lines get no settings.
		Node4 node = create(head[0], context, null);
		if (node == null)
			return null;
		node.setName(head.length > 1 ? head[1] : "", false);
		for (String line : lines.subList(1, lines.size())) {
			// Lines with no '=' or an empty key are skipped; the value keeps any further '=', so
			// "a=b=c" sets a to "b=c".
			int eq = line.indexOf('=');
			if (eq > 0)
				node.putProperty(line.substring(0, eq), line.substring(eq + 1), false);
		}
		return node;
	}

	/** The object read from the stream (type, name and vertices); null for a type with no maker. */
	public static Node4 loadFrom(DataInputStream in, AppContext3 context, String encoding, String header,
			Settings settings) throws IOException {
		// The whole record is read even for a type with no maker, so the stream is left at the
		// start of the next record.
		Node4 node = create(in.readUTF(), context, settings);
		String name = in.readUTF();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			// Stored as doubles, kept as floats.
			float x = (float) in.readDouble(), y = (float) in.readDouble(), z = (float) in.readDouble();
			if (node != null)
				node.getParts().add(new Record2(Record2.DEFAULT_NAME, new PointF3(x, y, z)));
		}
		if (node != null)
			node.setName(name, false);
		return node;
	}

	/** A new object like the source (type, properties, vertices) under the name; null for a type with no maker. */
	public static Node4 copy(Node4 source, String name) {
		if (source == null)
			return null;
		Node4 node = parse(source.toLines(), source.getAppContext());
		if (node == null)
			return null;
		node.setName(name, false);
		// parse adds no parts, so they are copied one by one.
		for (Record2 part : source.getParts())
			node.getParts().add(part.copy());
		return node;
	}
}
