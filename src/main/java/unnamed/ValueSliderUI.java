package unnamed;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.function.Function;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/** A slider look that writes the slider's value next to its thumb, as a number or as the formatter gives it. */
public class ValueSliderUI extends BasicSliderUI {

	private Function<Integer, String> valueFormatter;

	public ValueSliderUI(JSlider slider) {
		super(slider);
	}

	/** The text shown for a value; null shows the number. */
	public void setValueFormatter(Function<Integer, String> formatter) {
		this.valueFormatter = formatter;
		// The slider field is set only once the look is installed on a slider.
		if (slider != null)
			slider.repaint();
	}

	@Override
	public void paintThumb(Graphics g) {
		super.paintThumb(g);
		int value = slider.getValue();
		// A formatter that returns null falls back to the plain number.
		String text = valueFormatter != null ? valueFormatter.apply(value) : null;
		if (text == null)
			text = Integer.toString(value);
		Rectangle thumb = thumbRect;
		FontMetrics fm = g.getFontMetrics();
		int x = thumb.x + thumb.width + 2;
		// The text sits 2 px right of the thumb. It moves to the left when it would run past the
		// slider's right edge.
		if (x + fm.stringWidth(text) > slider.getWidth())
			x = thumb.x - fm.stringWidth(text) - 2;
		// The baseline centres the text on the thumb: with height 20, ascent 12 and descent 4, y
		// is thumb.y + 14.
		int y = thumb.y + (thumb.height + fm.getAscent() - fm.getDescent()) / 2;
		g.setColor(slider.getForeground());
		g.drawString(text, x, y);
	}

	@Override
	public void setThumbLocation(int x, int y) {
		super.setThumbLocation(x, y);
		// The text lies outside the thumb, so the whole slider is repainted to clear the text at
		// the old place.
		slider.repaint();
	}
}
