package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Named values of an object, kept in the order they were set. Its text form is
 * {@code name=value;name;...}, a name without value standing for a flag that is set.
 */
public class ObjectProperties {

	private static final char SEPARATOR = ';';
	private static final char ASSIGN = '=';

	private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

	public ObjectProperties() {
	}

	public ObjectProperties(ObjectProperties source) {
		// A null source adds nothing, because putAll ignores null.
		putAll(source);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void putAll(ObjectProperties other) {
		if (other != null)
			values.putAll(other.values);
	}

	/** Replaces the entries by a copy of the other's. */
	public void copyFrom(ObjectProperties other) {
		// Copying from itself would clear the entries first and then copy the now empty map,
		// losing them all.
		if (other == this)
			return;
		values.clear();
		putAll(other);
	}

	/** Takes over the other's entries; its values replace those here under the same name. */
	public void merge(ObjectProperties other) {
		putAll(other);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Object getObject(String key) {
		return values.get(key);
	}

	/** The value as text, null if there is none. */
	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public String getOrDefault(String key, String defaultValue) {
		String value = getString(key);
		return value != null ? value : defaultValue;
	}

	public boolean contains(String key) {
		return values.containsKey(key);
	}

	public Object remove(String key) {
		return values.remove(key);
	}

	public void clear() {
		values.clear();
	}

	public int size() {
		return values.size();
	}

	public Object[] values() {
		return values.values().toArray();
	}

	public Set<Map.Entry<String, Object>> entries() {
		return Collections.unmodifiableSet(values.entrySet());
	}

	/** Sets a flag: the name with an empty value, unless it is there already. */
	public void add(String name) {
		// An existing value is kept: adding "a" after "a=1" leaves a=1.
		values.putIfAbsent(name, "");
	}

	/** Adds the entries of a text made by {@link #serialize()}. */
	public void parse(String text) {
		if (text == null)
			return;
		// Empty parts, as from ";;" or a trailing separator, are skipped. Names are trimmed but
		// values are not, so " a = 1" gives name "a" and value " 1". Only the first '=' splits, so
		// "a=b=c" gives value "b=c".
		for (String part : text.split(String.valueOf(SEPARATOR))) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf(ASSIGN);
			if (eq < 0)
				add(part.trim());
			else
				values.put(part.substring(0, eq).trim(), part.substring(eq + 1));
		}
	}

	public String serialize() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			// The separator goes between entries only, never in front of the first.
			if (sb.length() > 0)
				sb.append(SEPARATOR);
			sb.append(e.getKey());
			// A null or empty value is written as a bare name and reads back as a flag: {a="",
			// b=2} gives "a;b=2". Values are written as they are, so a value holding ';' reads
			// back as more than one entry.
			String value = e.getValue() == null ? "" : e.getValue().toString();
			if (!value.isEmpty())
				sb.append(ASSIGN).append(value);
		}
		return sb.toString();
	}

	/**
	 * Reads the property elements under an XML element: a child with a "name" attribute gives its
	 * "value" attribute (or its text), any other child element its text under its tag name.
	 */
	public void load(Element element) {
		if (element == null)
			return;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) node;
			// The "value" attribute wins over the text even when it is empty. Only leaf elements
			// are taken by tag name; nested ones are skipped. A repeated name replaces the earlier
			// value but keeps its first position.
			if (child.hasAttribute("name"))
				put(child.getAttribute("name"),
						child.hasAttribute("value") ? child.getAttribute("value") : child.getTextContent().trim());
			else if (child.getElementsByTagName("*").getLength() == 0)
				put(child.getTagName(), child.getTextContent().trim());
		}
	}

	@Override
	public String toString() {
		return serialize();
	}

	/** Takes the entries of the text (as {@link #serialize()} writes them) in place of the ones it has. */
	public void setValue(String text) {
		// Clearing first keeps names that are missing from the text from surviving.
		clear();
		parse(text);
	}
}
