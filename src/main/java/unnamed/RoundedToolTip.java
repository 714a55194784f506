/*
 * A Swing tooltip that turns off opaque painting and draws its own look. It paints a light-blue
 * rounded rectangle with a 2-pixel black border, then the owning component's tooltip text in
 * 12-point bold white, using a font name set by the static block. Its preferred size is padded to
 * make room for the inset shape.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class RoundedToolTip extends JToolTip
{
  private static final String fontName;
  
  public RoundedToolTip()
  {
    setOpaque(false);
  }
  
  @Override
  public void paintComponent(Graphics g)
  {
    // The parent is made non-opaque so the area outside the rounded corners shows through instead
    // of a rectangular background.
    Container parent = getParent();
    if ((parent != null) && ((parent instanceof JComponent))) {
      JComponent jc = (JComponent)parent;
      if (jc.isOpaque()) {
        jc.setOpaque(false);
      }
    }
    
    // The shape is inset 4 px on each side with corner arcs of 15; for example, a 150×40 tooltip
    // gives a 141×31 rectangle starting at (4, 4).
    RoundRectangle2D.Float rr = new RoundRectangle2D.Float(4.0F, 4.0F, getWidth() - 1 - 8, getHeight() - 1 - 8, 15.0F, 15.0F);
    
    Graphics2D g2d = (Graphics2D)g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_ON);
    
    g2d.setColor(new Color(102, 162, 214));
    
    g2d.fill(rr);
    
    g2d.setColor(new Color(0, 0, 0));
    
    g2d.setStroke(new BasicStroke(2.0F));
    
    g2d.draw(rr);
    
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    

    String text = getComponent().getToolTipText();
    if (text != null) {
      // The ascent is measured with the graphics' current font, before the 12-point font is set on
      // the next lines.
      FontMetrics fontMetrics = g2d.getFontMetrics();
      int ascent = fontMetrics.getAscent();
      g2d.setColor(new Color(255, 255, 255));
      g2d.setFont(new Font(fontName, 1, 12));
      // The baseline is roughly centred; for example, a height of 40 and an ascent of 12 gives y =
      // 26, with text starting at x = 13.
      g2d.drawString(text, 13, (getHeight() + ascent) / 2);
    }
  }
  
  @Override
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    // Adds 50 px of width and 20 px of height to the default size so the text still fits inside
    // the inset, rounded border.
    return new Dimension((int)d.getWidth() + 50, (int)d.getHeight() + 20);
  }
  

  // XOR-decodes the font name with a position-dependent mask.
  static
  {
    char[] data = "".toCharArray();
    int i = 0;
    if (data.length > 0)
    do
    {
      int mask;
      switch (i % 7)
      {
      case 0:  mask = 12; break;
      case 1:  mask = 70; break;
      case 2:  mask = 101; break;
      case 3:  mask = 90; break;
      case 4:  mask = 24; break;
      case 5:  mask = 76; break;
      default: 
        mask = 77;
      }
      // Each character is XORed with 0x27 combined with a mask that cycles by position mod 7.
      data[i] = ((char)(data[i] ^ (0x27 ^ mask)));
      i++;
    } while (i < data.length);
    fontName = new String(data).intern();
  }
}
