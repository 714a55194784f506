package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import app.math.PointF2;
import app.math.PointF3;

public class ZoomablePanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener, ItemListener, ActionListener
{
  private final static int MARGIN = 4;
  private final EventListenerList listeners = new EventListenerList();
  private String title;
  private String label = "", tip = "";
  private AffineTransform transform = new AffineTransform();
  private BufferedImage image = null;
  private Color backgroundColor = new Color(0xEE,0xEE,0xEE);
  private ArrayList<MarkerOverlay> items = new ArrayList<MarkerOverlay>();
  private MarkerOverlay selected = null, dragItem;
  private int pressX = 0, pressY = 0;
  private double originX = 0, originY = 0, originScale = 1;
  private boolean pressed = false, dragged = false, addMode = false, fitPending;
  private PaintStep overlay;

  public void setBackgroundColor(Color color)
  {
    if (color == null)
      return;
    backgroundColor = color;
    setBackground(backgroundColor);
  }

  public void clearItems()
  {
    items.clear();
  }

  public String getLabel()
  {
    return label;
  }

  public String getTitle()
  {
    return title;
  }

  public
PaintStep getOverlay()
  {
    return overlay;
  }

  public void setOverlay(PaintStep overlay)
  {
    this.overlay = overlay;
  }

  public String getTip()
  {
    return tip;
  }

  public void setTip(String tip)
  {
    this.tip = tip;
    setToolTipText(tip);
  }

  public void addListener(DataEventListener listener)
  {
    DataEventListener[] listenerList = this.listeners.getListeners(DataEventListener.class);
    int i = 0;
    if (isBatchMode())
    {
      // In batch mode the first entry is compared before the bounds check
      if (listenerList[i] == listener)
        return;
      i++;
    }
    for (; i < listenerList.length; i++)
    {
      if (listenerList[i] == listener)
        return; // One is already there
    }
    listeners.add(DataEventListener.class, listener);
  }

  public void removeListener(DataEventListener listener)
  {
    listeners.remove(DataEventListener.class, listener);
  }

  public DataEventListener[] getListeners()
  {
    return listeners.getListeners(DataEventListener.class);
  }

  public void addItem(MarkerOverlay item, boolean repaint)
  {
    items.add(item);
    if (repaint)
      repaint();
  }

  public void setItem(int i, MarkerOverlay item, boolean repaint)
  {
    boolean xMode = isBatchMode();
    selected = null;
    item.setImage(image);
    if (i >= items.size())
    {
      items.add(item);
      if (xMode)
        items.set(i, item);
    }
    else
      items.set(i, item);
    if (repaint)
      repaint();
  }

  public void setTransform(double scale, double tx, double ty)
  {
    transform.setTransform(scale, 0.0D, 0.0D, scale, tx, ty);
  }

  public void centerAt(PointF2 focus, double zoom)
  {
    transform.setTransform(zoom, 0.0D, 0.0D, zoom, 0.0D, 0.0D);
    focus = Painter.mapPoint(focus, new AffineTransform());
    Point2D out = new Point2D.Double(), in = new Point2D.Double(focus.x, focus.y);
    transform.transform(in, out);
    double tx = 0.5D * getWidth() - out.getX(), ty = 0.5D * getHeight() - out.getY();
    transform.setTransform(zoom, 0.0D, 0.0D, zoom, tx, ty);
    repaint();
  }

  public ZoomablePanel(BufferedImage image, String label, String title)
  {
    setup(image, label, title);
  }

  public ZoomablePanel(BufferedImage image, String label, String title, Color background)
  {
    boolean xMode = isBatchMode();
    backgroundColor = background;
    setup(image, label, title);
    if (Counter.getCount() != 0)
      setBatchMode(!xMode);
  }

  public void setup(BufferedImage image, String caption, String title)
  {
    setBackground(backgroundColor);
    setLayout(null);
    setImageFit(image, true);
    this.label = caption;
    this.title = title;
    addMouseMotionListener(this);
    addMouseListener(this);
    addKeyListener(this);
    addMouseWheelListener(this);
    addComponentListener(this);
    setFocusable(true);
  }

  public void setImage(BufferedImage image)
  {
    setImageFit(image, true);
  }

  public void setImageFit(BufferedImage image, boolean fit)
  {
    boolean isInter = isInteractive();
    this.image = image;
    if (fit)
    {
      fitToPanel();
      if (isInter)
        return;
    }
    repaint();
  }

  public void fitToPanel()
  {
    if (image == null)
      return;
    double scale = (double) getWidth() / image.getWidth();
    if (scale == 0)
    {
      scale = 1;
      fitPending = true;
    }
    centerAt(new PointF2(image.getWidth() / 2, image.getHeight() / 2), scale);
    repaint();
  }

  @Override
  public void paint(Graphics g)
  {
    update(g);
  }

  @Override
  public void update(Graphics graphics)
  {
    boolean xMode = isBatchMode();
    // A fit requested while the panel had no width is done once it has one.
    if (fitPending && getWidth() > 0)
    {
      double scale = (double) getWidth() / image.getWidth();
      centerAt(new PointF2(image.getWidth() / 2, image.getHeight() / 2), scale);
      fitPending = false;
    }
    Rectangle rectangle = graphics.getClipRect();
    if (rectangle == null)
      rectangle = new Rectangle(200, 100);
    Image buffer = createImage(rectangle.width, rectangle.height);
    Graphics2D surface = (Graphics2D) buffer.getGraphics();
    Color color = getBackground();
    surface.setColor(color);
    surface.fillRect(0, 0, rectangle.width, rectangle.height);
    surface.setColor(getForeground());
    surface.translate(-rectangle.x, -rectangle.y);
    surface.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    surface.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    surface.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    boolean draw = true;
    if (image == null)
    {
      surface.clearRect(0, 0, rectangle.width, rectangle.height);
      if (xMode)
        Counter.setCount(Counter.getCount() + 1);
      else
        draw = false;
    }
    if (draw)
    {
      if (overlay != null)
      {
        double tx = transform.getTranslateX(), ty = transform.getTranslateY();
        new Point2D.Double(tx, ty);
        overlay.paint(surface, transform);
      }
      surface.drawImage(image, transform, this);
      int j = 6;
      if (items != null)
      {
        Iterator<MarkerOverlay> iterator = items.iterator();
        // In batch mode the first item is taken without checking
        boolean check = !xMode;
        while (!check || iterator.hasNext())
        {
          iterator.next().paintMarker(true, null, surface, j, transform);
          check = true;
        }
      }
    }
    surface.setTransform(new AffineTransform());
    graphics.drawImage(buffer, rectangle.x, rectangle.y, this);
  }

  public void zoomAt(double scale, Point2D anchor, boolean rebuild)
  {
    double translateX = transform.getTranslateX(), translateY = transform.getTranslateY();
    PointF2 anchorPoint = Painter.mapPoint(anchor.getX(), anchor.getY(), transform);
    transform.setTransform(scale, 0.0D, 0.0D, scale, translateX, translateY);
    PointF2 anchor0 = Painter.mapPoint(anchorPoint, new AffineTransform());
    Point2D out = new Point2D.Double(), in = new Point2D.Double(anchor0.x, anchor0.y);
    transform.transform(in, out);
    transform.setTransform(scale, 0, 0, scale, translateX - (out.getX() - anchor.getX()), translateY - (out.getY() - anchor.getY()));
    if (rebuild)
      repaint();
  }

  public void updateSelection()
  {
    boolean changed = false;
    MarkerOverlay oldItem = selected;
    boolean xMode = isBatchMode();
    MarkerOverlay item1 = null;
    ArrayList<MarkerOverlay> items1 = new ArrayList<MarkerOverlay>();
    items1.addAll(items);
    if (items1.size() > 0)
    {
      // Find the first hovered item; in batch mode the first one is taken without checking
      Iterator<MarkerOverlay> iterator0 = items1.iterator();
      boolean check = !xMode;
      while (!check || iterator0.hasNext())
      {
        MarkerOverlay item2 = iterator0.next();
        check = true;
        if (item2.isHovered())
        {
          item1 = item2;
          break;
        }
      }
      // In batch mode the hover state is left as it is
      boolean switched = !xMode && oldItem != item1;
      if (switched)
      {
        for (MarkerOverlay item2 : items1)
        {
          if (item2 != oldItem)
            item2.setHovered(false);
          else
            item2.setHovered(true);
        }
      }
      if (oldItem == null && switched)
        changed = true;
    }
    items1.clear();
    if (changed)
    {
      repaint();
    }
  }

  private ConfigStore hitTest(PointF2 point, float range)
  {
    ConfigStore hit = new ConfigStore();
    boolean xMode = isBatchMode();
    AffineTransform identity = new AffineTransform();
    Iterator<MarkerOverlay> iterator1 = items.iterator();
    // Stops at the first hit; in batch mode all items are tested and the first one is taken without checking
    boolean check = !xMode;
    while (!check || iterator1.hasNext())
    {
      MarkerOverlay item1 = iterator1.next();
      check = true;
      if (item1.paintMarker(false, point, (Graphics2D) getGraphics(), range, identity))
      {
        hit.set(ZoomablePanel.strings[6], item1);
        if (!xMode)
          break;
      }
    }
    return hit;
  }

  private boolean hoverAt(int x, int y, PointF3 anchor)
  {
    boolean xMode = isBatchMode();
    selected = null;
    boolean hoverd = false;
    PointF2 point1 = Painter.mapPoint(x, y, transform);
    PointF2 point2 = Painter.mapPoint(x + MARGIN, y, transform);
    ConfigStore hits = hitTest(point1, Geometry2.distance(point1, point2));
    if (hits.size() > 0)
    {
      hoverd = true;
      for (int i = 0; i < hits.size(); i++)
      {
        String key = (String) hits.keyAt(i);
        if (key.equals(ZoomablePanel.strings[6]))
          selected = (MarkerOverlay) hits.get(key);
      }
    }
    return hoverd;
  }

  private void addItemAt(int x, int y)
  {
    MarkerOverlay item = new MarkerOverlay(image);
    item.setAnchor(Painter.mapPoint(x, y, transform));
    items.add(item);
    Log.logger.debug(ZoomablePanel.strings[5]);
    item.setActive(true);
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {
  }

  @Override
  public void componentHidden(ComponentEvent event)
  {
  }

  @Override
  public void componentMoved(ComponentEvent event)
  {
  }

  @Override
  public void componentResized(ComponentEvent event)
  {
  }

  @Override
  public void componentShown(ComponentEvent event)
  {
  }

  @Override
  public void keyPressed(KeyEvent event)
  {
    int key = event.getKeyCode();
  }

  @Override
  public void keyReleased(KeyEvent event)
  {
  }

  @Override
  public void keyTyped(KeyEvent event)
  {
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent event)
  {
    int clicks = 0;  boolean xMode = isBatchMode();
    clicks = event.getUnitsToScroll();
    AffineTransform mat = new AffineTransform();
    if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
    {
      double scalingFactor = 1;
      if (clicks < 0)
      {
        scalingFactor = 1 / 0.9;
        if (xMode) scalingFactor = 0.9;
      }
      else
        scalingFactor = 0.9;
      zoomAt(scalingFactor * transform.getScaleX(), new Point2D.Double(event.getX(), event.getY()), false);
      repaint();
    }
  }

  @Override
  public void mouseDragged(MouseEvent event)
  {
    boolean isInter = isInteractive();
    int distX = event.getX() - pressX, distY = event.getY() - pressY;
    dragged = true;
    if (dragItem == null)
    {
      transform.setToTranslation(originX + distX, originY + distY);
      transform.scale(originScale, originScale);
      if (isInter)
      {
        repaint();
        return;
      }
    }
    PointF2 point = Painter.mapPoint(event.getX(), event.getY(), transform);
    dragItem.setAnchor(point);
    DataEvent dataEvent = null;
    DataEventListener[] listenerList = getListeners();
    int j = listenerList.length;
    for (int i = 0; i < j;)
    {
      DataEventListener listener = listenerList[i];
      if (dataEvent == null)
      {
        ConfigStore data = new ConfigStore();
        data.set(ZoomablePanel.strings[8], this);
        data.set(ZoomablePanel.strings[7], point);
        data.set(ZoomablePanel.strings[4], Boolean.valueOf(true));
        data.set(ZoomablePanel.strings[2], dragItem);
        dataEvent = new DataEvent(data);
      }
      listener.onEvent(dataEvent);
      i++;
    }
    repaint();
  }

  @Override
  public void mouseMoved(MouseEvent event)
  {
    PointF3 position = new PointF3(0, 0, 0);
    if (hoverAt(event.getX(), event.getY(), position))
      repaint();
    updateSelection();
  }

  @Override
  public void mouseClicked(MouseEvent event)
  {
    if (event.getClickCount() == 2 && !event.isConsumed())
      if (!items.isEmpty())
      {
        items.get(0).setAnchor(Painter.mapPoint(event.getX(), event.getY(), transform));
        event.consume();
      }
  }

  @Override
  public void mouseEntered(MouseEvent event)
  {
  }

  @Override
  public void mouseExited(MouseEvent event)
  {
  }

  @Override
  public void mousePressed(MouseEvent event)
  {
    pressX = event.getX();
    pressY = event.getY();
    originX = transform.getTranslateX();
    originY = transform.getTranslateY();
    originScale = transform.getScaleX();
    pressed = true;
    dragItem = selected;
  }

  @Override
  public void mouseReleased(MouseEvent event)
  {
    pressed = false;
    boolean xMode = isBatchMode();
    PointF3 hit = new PointF3(0, 0, 0); hoverAt(event.getX(), event.getY(), hit);
    pressed = false;
    if (!dragged)
    {
      if (addMode)
      {
        addItemAt(event.getX(), event.getY());
        addMode = false;
      }
      Iterator<MarkerOverlay> iterator = items.iterator();
      // In batch mode the first item is taken without checking
      boolean check = !xMode;
      while (!check || iterator.hasNext())
      {
        MarkerOverlay item = iterator.next();
        check = true;
        if (item == selected)
        {
          item.setActive(true);
          if (!xMode)
            continue;
        }
        if (item.isActive())
          item.setActive(false);
      }
    }
    DataEvent dataEvent = null;
    DataEventListener[] listenerList = getListeners();
    int j = listenerList.length;
    for (int i = 0; i < j;)
    {
      DataEventListener listener = listenerList[i];
      if (dataEvent == null)
      {
        PointF2 p = Painter.mapPoint(event.getX(), event.getY(), transform);
        ConfigStore data = new ConfigStore();
        data.set(ZoomablePanel.strings[1], this);
        data.set(ZoomablePanel.strings[3], p);
        data.set(ZoomablePanel.strings[0], Boolean.valueOf(dragged));
        dataEvent = new DataEvent(data);
      }
      listener.onEvent(dataEvent);
      i++;
    }
    dragged = false;
    repaint();
  }

  public AffineTransform getTransform()
  {
    return transform;
  }

  public static void setBatchMode(boolean mode)
  {
    batchMode = mode;
  }

  public static boolean isBatchMode()
  {
    return batchMode;
  }

  public static boolean isInteractive()
  {
    return !isBatchMode() ? true : false;
  }

  private static boolean batchMode;

  private static final String[] strings;

  static
  {
    String[] decoded = new String[9];
    int i = 0;
    String s = "";
    int j = s.length();
    ZoomablePanel.setBatchMode(false);
    char c = '\u0007';
    int mask = 61;
    boolean last = false;
    int k = -1;
    // Each table holds length-prefixed chunks, decoded with the table's mask
    java.util.Arrays.fill(decoded, "");
    if (s.length() > 0)
    while (true)
    {
      k++;
      char[] chars = s.substring(k, k + c).toCharArray();
      int i1 = 0;
      do
      {
        char tmp_131 = (i1 % 7 == 0 ? 'v' : i1 % 7 == 1 ? '\036' : i1 % 7 == 2 ? '\025' : i1 % 7 == 3 ? '\020' : i1 % 7 != 4 ? i1 % 7 != 5 ? 'Z' : 'W' : '\036');
        chars[i1] = (char) (chars[i1] ^ (mask ^ tmp_131));
        i1++;
      }
      while (i1 < chars.length);
      decoded[i++] = new String(chars).intern();
      k += c;
      if (k < j)
      {
        c = s.charAt(k);
        continue;
      }
      if (last)
        break;
      last = true;
      s = "";
      j = s.length();
      c = '\f';
      mask = 119;
      k = -1;
    }
    strings = decoded;
  }
}
