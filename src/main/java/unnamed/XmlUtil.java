package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading and writing the program's XML files through the DOM: child elements by tag, their text
 * and attributes.
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	/** The first element with the tag below the element, or null. */
	public static Element getFirstElement(Element parent, String tag) {
		if (parent == null)
			return null;
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so a deeper element can be the one found.
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/** The text of the first element with the tag below the element, or null when there is none. */
	public static String getTagText(Element parent, String tag) {
		Element element = getFirstElement(parent, tag);
		return element == null ? null : element.getTextContent();
	}

	public static String getText(Element parent, String tag) {
		return getTagText(parent, tag);
	}

	/** The attribute's value, or "" when the element doesn't have it. */
	public static String getAttributeValue(Element element, String name) {
		// The DOM gives "" for a missing attribute, so a missing one and an empty one read the
		// same.
		return element.getAttribute(name);
	}

	/** The attributes of the first element with the tag below the element, by name, in document order. */
	public static Map<String, String> readAttributes(Element parent, String tag) {
		Map<String, String> result = new LinkedHashMap<>();
		Element element = getFirstElement(parent, tag);
		if (element != null) {
			NamedNodeMap attributes = element.getAttributes();
			// The LinkedHashMap keeps the order in which the NamedNodeMap hands out the
			// attributes.
			for (int i = 0; i < attributes.getLength(); i++)
				result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return result;
	}

	/** The element itself or the first element below it whose "id" attribute is the given one, or null. */
	public static Element findChildByAttribute(Element root, String id) {
		if (root == null)
			return null;
		// The id must not be null, or equals throws. The root is checked before its children, so
		// the search is depth first in document order.
		if (id.equals(root.getAttribute("id")))
			return root;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element found = findChildByAttribute((Element) n, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Adds an element with the tag and text at the end of the parent; returns it. */
	public static Element addTextElement(Node parent, String tag, String text) {
		// The parent must not be a Document itself, whose owner document is null.
		Element element = parent.getOwnerDocument().createElement(tag);
		element.setTextContent(text);
		parent.appendChild(element);
		return element;
	}

	public static List<Node> toList(NodeList nodes) {
		// Copies the items, so later changes to a live NodeList don't reach the returned list.
		List<Node> result = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++)
			result.add(nodes.item(i));
		return result;
	}
}
