/*
 * Measures string width and height for Java2D layout, using the font and render context captured
 * once from a Graphics2D at construction, so later font changes on that Graphics2D are not
 * reflected.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Display toolbox, to help layout work in Java2D
 */
public class TextMeasurer {
    private Font font;
    private FontRenderContext renderContext;

    public TextMeasurer(Graphics2D g2d) {
        font = g2d.getFont();
        renderContext = g2d.getFontRenderContext();
    }

    /**
     * Each width or height query recomputes these bounds from the stored font and context.
     */
    private Rectangle2D getBounds(String s) {
        return font.getStringBounds(s, renderContext);
    }

    public double getWidth(String s) {
        return getBounds(s).getWidth();
    }

    public double getHeight(String s) {
        return getBounds(s).getHeight();
    }
}
