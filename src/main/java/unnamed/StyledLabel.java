package unnamed;

import java.awt.Font;

import javax.swing.JLabel;

/** A label that keeps its own text style (bold, italic) when it is given another font. */
public class StyledLabel extends JLabel {

	public StyledLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	/** Shows the text in the family and size of the font, in the label's present style. */
	public void applyFont(Font font) {
		Font current = getFont();
		// The label keeps its present style, so a label that is plain stays plain even when given
		// a bold font. With no current font, the given font is used as it is.
		setFont(current == null ? font : font.deriveFont(current.getStyle()));
	}
}
