package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Component listener that makes the info panel rebuild each time the component is resized or
 * shown. Moves and hiding are ignored and trigger no rebuild.
 */
class ResizeListener
  implements ComponentListener
{
  final ObjectInfoPanel panel;
  
  ResizeListener(ObjectInfoPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void componentResized(ComponentEvent event)
  {
    panel.rebuild();
  }
  
  @Override
  public void componentMoved(ComponentEvent event) {}
  
  @Override
  public void componentShown(ComponentEvent event)
  {
    panel.rebuild();
  }
  
  @Override
  public void componentHidden(ComponentEvent event) {}
}
