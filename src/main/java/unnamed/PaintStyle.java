/*
 * Bundles the fill and border settings and the text attributes of one overlay style; every field
 * is final and set once by the constructor, and the getters only read them back.
 */
package unnamed;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Stroke;
import java.text.AttributedCharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * How overlay shapes are painted: a colour and a border colour, each with its stroke and
 * composite (null for the graphics' own), and the attributes of text drawn with the style.
 */
public class PaintStyle {

	private final Color color, borderColor;
	private final Stroke stroke, borderStroke;
	private final Composite composite, borderComposite;
	private final Map<AttributedCharacterIterator.Attribute, Object> textAttributes = new HashMap<>();

	@SuppressWarnings("unchecked")
	public PaintStyle(Color color, Color borderColor, Stroke stroke, Stroke borderStroke, Composite composite,
			Composite borderComposite, Map<?, ?> textAttributes) {
		this.color = color;
		this.borderColor = borderColor;
		this.stroke = stroke;
		this.borderStroke = borderStroke;
		this.composite = composite;
		this.borderComposite = borderComposite;
		// A null map leaves the attributes empty; entries whose key is not an Attribute, such as a
		// String key, are dropped, and values are kept as given.
		if (textAttributes != null)
			for (Map.Entry<?, ?> e : textAttributes.entrySet())
				if (e.getKey() instanceof AttributedCharacterIterator.Attribute)
					this.textAttributes.put((AttributedCharacterIterator.Attribute) e.getKey(), e.getValue());
	}

	public Color getColor() {
		return color;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public Stroke getBorderStroke() {
		return borderStroke;
	}

	public Composite getComposite() {
		return composite;
	}

	public Composite getBorderComposite() {
		return borderComposite;
	}

	public Map<AttributedCharacterIterator.Attribute, Object> getTextAttributes() {
		// A read-only view, so callers cannot change the style's attributes; a put on it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(textAttributes);
	}
}
