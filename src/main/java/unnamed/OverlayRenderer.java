package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class OverlayRenderer
  implements Paintable
{
  private ModelEditorPanel panel;
  
  private static final String[] strings;
  
  static
  {
    // decodes the string table: two blocks of length-prefixed segments, each block with its own key
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char segmentLength = '\u0005';
    int position = -1;
    int key = 25;
    boolean lastBlock = false;
    java.util.Arrays.fill(decoded, "");
    if (data.length() > 0)
    while (true)
    {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int length = chars.length;
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
        case 0: 
          mask = 24;
          break;
        case 1: 
          mask = 58;
          break;
        case 2: 
          mask = 109;
          break;
        case 3: 
          mask = 77;
          break;
        case 4: 
          mask = 43;
          break;
        case 5: 
          mask = 20;
          break;
        default: 
          mask = 45;
          break;
        }
        chars[i] = ((char)(chars[i] ^ (key ^ mask)));
        i++;
      } while (i < length);
      decoded[(count++)] = new String(chars).intern();
      if ((position += segmentLength) < dataLength)
      {
        segmentLength = data.charAt(position);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      data = "";
      dataLength = "".length();
      segmentLength = '\u0003';
      position = -1;
      key = 38;
      lastBlock = true;
    }
    strings = decoded;
  }
  
  public OverlayRenderer(ModelEditorPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public boolean draw(Graphics2D g, Filter5 filter, AudioDevice device)
  {
    boolean release = ModeToolBar.isRelease();
    
    if (panel == null)
    {
      return false;
    }
    Item selected = panel.getSelected();
    
    if (selected == null)
    {
      drawPlaceholder(g);
      return false;
    }
    if (AlignmentCalculator.resolveTransform(selected, 
      panel.getModeKey(), 
      panel.isPickingActive()) == null)
    {
      drawPlaceholder(g);
      return false;
    }
    int inset = 
      panel.isUseShadows() ? 100 : 20;
    panel.getViewMode();
    panel.getToolMode();
    synchronized (selected)
    {
      if (selected == selected)
      {
        if (panel.hasActiveRenderer())
        {
          Picture picture = panel.getPicture();
          int width = picture.getWidth();
          int height = picture.getHeight();
          picture.prepare();
          
          drawScale(g, width, height, inset);
          if (!release) {
            drawPlaceholder(g);
          }
        }
        else
        {
          drawPlaceholder(g);
        }
      }
    }
    
    if (panel.isUseShadows())
    {
      BufferedImage overlay = Settings3.defaultBox.getImage();
      if (overlay != null) {
        g.drawImage(overlay, 10, 10, null);
      }
    }
    return false;
  }
  
  @Override
  public boolean isVisible(AudioDevice device)
  {
    if (device == panel)
    {
      return true;
    }
    return false;
  }
  
  private void drawPlaceholder(Graphics2D g)
  {
    if (panel == null) {
      return;
    }
    Picture picture = panel.getPicture();
    
    Hashtable attributes = new Hashtable();
    attributes.put(TextAttribute.FOREGROUND, new Color(255, 255, 255));
    attributes.put(TextAttribute.FONT, new Font(strings[1], 0, 24));
    
    PaintStyle style = new PaintStyle(
      new Color(50, 50, 50), 
      new Color(200, 200, 200), null, null, null, 
      null, attributes);
    
    EnvironmentUtil.fillRectangle(g, new Coordinate2(0.0D, 0.0D), picture
      .getWidth(), picture.getHeight(), 
      FillMode.FILLED_AND_HEDGE, style);
    
    Font font = (Font)attributes.get(TextAttribute.FONT);
    
    FontRenderContext renderContext = g.getFontRenderContext();
    
    String text = LocalizedText.format(strings[4], new Object[0]);
    
    Rectangle2D bounds = font.getStringBounds(text, renderContext);
    
    int textWidth = (int)Math.round(bounds.getWidth());
    int textHeight = (int)Math.round(bounds.getHeight());
    int textX = (int)Math.round(bounds.getX());
    int textY = (int)Math.round(bounds.getY());
    
    // centre the text on the picture
    int x = picture.getWidth() / 2 - textWidth / 2 - textX;
    int y = picture.getHeight() / 2 - textHeight / 2 - textY;
    
    EnvironmentUtil.drawText(g, text, new Coordinate2(x, y), style.getTextAttributes());
  }
  
  private void drawScale(Graphics2D g, int width, int height, int inset)
  {
    boolean release = ModeToolBar.isRelease();
    
    if (panel != null && panel.hasActiveRenderer())
    {
      if (!panel.isShowGrid())
      {
        return;
      }
      if (panel.getPicture().getProjectionMode() == ProjectionMode.PERSPECTIVE)
      {
        return;
      }
      
      AffineTransform transform = new AffineTransform();
      transform.setToIdentity();
      
      double scale = panel.getRenderer().getScale(panel
        .getPicture(), 1.0D);
      double inverseScale = 1.0D / scale;
      int minGap = 80;
      double scaledWidth = width * inverseScale;
      
      double[] levels = ContourGroup.contourLevels;
      double[] scaledLevels = new double[levels.length];
      // outside release mode the first entry is filled before the bound is checked
      for (int index = 0; index < levels.length || index == 0 && !release; index++)
      {
        scaledLevels[index] = levels[index] * scale;
      }
      
      Color color = new Color(255, 255, 255);
      Color borderColor = new Color(255, 255, 255);
      BasicStroke tickStroke = new BasicStroke(2.0F);
      BasicStroke tickBorderStroke = new BasicStroke(2.0F);
      BasicStroke lineStroke = new BasicStroke(1.0F);
      BasicStroke lineBorderStroke = new BasicStroke(1.0F);
      Composite composite = null;
      Composite borderComposite = null;
      
      Hashtable attributes = new Hashtable();
      attributes.put(TextAttribute.FAMILY, strings[0]);
      attributes.put(TextAttribute.FOREGROUND, new Color(255, 255, 255));
      attributes.put(TextAttribute.SIZE, new Float(15.0F));
      
      PaintStyle[] tickStyles = new PaintStyle[levels.length];
      PaintStyle[] lineStyles = new PaintStyle[levels.length];
      for (int index = 0; index < levels.length; index++)
      {
        tickStyles[index] = new PaintStyle(color, borderColor, tickStroke, tickBorderStroke, composite, borderComposite, attributes);
        lineStyles[index] = new PaintStyle(color, borderColor, lineStroke, lineBorderStroke, composite, borderComposite, attributes);
      }
      
      int padding = 20;
      int areaWidth = width - 2 * inset;
      int areaHeight = height - 2 * padding;
      int axisY = height - padding;
      int axisX = inset;
      int labelY = axisY - 20;
      int maxX = 0;
      int minY = height;
      
      // ticks and vertical grid lines along the horizontal axis
      for (int index = 0; index < levels.length; index++)
      {
        if (scaledLevels[index] < areaWidth && scaledLevels[index] > minGap)
        {
          int count = (int)(areaWidth / scaledLevels[index]) + 1;
          if (count >= 1)
          {
            for (int step = 0; step < count; step++)
            {
              int x = axisX + (int)((step + 1) * scaledLevels[index]);
              if (maxX < x)
              {
                maxX = x;
              }
              
              Coordinate2 tickStart = new Coordinate2(x, axisY);
              Coordinate2 tickEnd = new Coordinate2(x, axisY - 10);
              Coordinate2 labelPosition = new Coordinate2(x, labelY);
              
              EnvironmentUtil.drawLine(g, tickStart, tickEnd, tickStyles[index]);
              
              EnvironmentUtil.drawLine(g, new Coordinate2(x, 
                0.0D), new Coordinate2(x, axisY - 10), lineStyles[index]);
              
              Color foreground = new Color(255, 255, 255);
              Color background = new Color(255, 255, 255);
              float offsetX = 0.0F;
              float offsetY = 0.0F;
              String family = (String)tickStyles[index].getTextAttributes().get(
                TextAttribute.FAMILY);
              int size = (int)((Float)tickStyles[index].getTextAttributes().get(
                TextAttribute.SIZE)).floatValue();
              Font labelFont = new Font(family, 
                0, size);
              EnvironmentUtil.drawTransformedText(g, String.valueOf(String.valueOf((int)Math.floor(levels[index] * (step + 1) * 1000.0D))) + strings[2], labelPosition, labelFont, false, foreground, background, offsetX, offsetY, transform);
            }
          }
        }
      }
      
      // ticks and horizontal grid lines along the vertical axis
      for (int index = 0; index < levels.length; index++)
      {
        if (scaledLevels[index] < areaHeight && scaledLevels[index] > minGap)
        {
          int count = (int)(areaHeight / scaledLevels[index]) + 1;
          if (count >= 1)
          {
            for (int step = 0; step < count; step++)
            {
              int y = axisY - (int)((step + 1) * scaledLevels[index]);
              if (minY > y)
              {
                minY = y;
              }
              
              Coordinate2 tickStart = new Coordinate2(axisX, y);
              Coordinate2 tickEnd = new Coordinate2(axisX + 10, y);
              Coordinate2 labelPosition = new Coordinate2(axisX + 10 + 10, y);
              
              EnvironmentUtil.drawLine(g, tickStart, tickEnd, tickStyles[index]);
              
              EnvironmentUtil.drawLine(g, new Coordinate2(
                axisX + 10, y), new Coordinate2(
                width, y), lineStyles[index]);
              
              Color foreground = new Color(255, 255, 255);
              Color background = new Color(255, 255, 255);
              float offsetX = 0.0F;
              float offsetY = 0.0F;
              String family = (String)tickStyles[index].getTextAttributes().get(
                TextAttribute.FAMILY);
              int size = (int)((Float)tickStyles[index].getTextAttributes().get(
                TextAttribute.SIZE)).floatValue();
              Font labelFont = new Font(family, 
                0, size);
              EnvironmentUtil.drawTransformedText(g, String.valueOf(String.valueOf((int)Math.floor(levels[index] * (step + 1) * 1000.0D))) + strings[3], labelPosition, labelFont, false, foreground, background, offsetX, offsetY, transform);
            }
          }
        }
      }
      
      EnvironmentUtil.drawLine(g, new Coordinate2(inset, 
        axisY), new Coordinate2(width, axisY), new PaintStyle(new Color(255, 255, 255), 
        new Color(255, 255, 255), 
        null, 
        new BasicStroke(4.0F), 
        null, 
        null, null));
      
      EnvironmentUtil.drawLine(g, new Coordinate2(axisX, 
        axisY), new Coordinate2(axisX, 
        0.0D), new PaintStyle(new Color(255, 255, 255), 
        new Color(255, 255, 255), 
        null, 
        new BasicStroke(4.0F), 
        null, 
        null, null));
    }
  }
}
