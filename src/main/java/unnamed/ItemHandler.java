/*
 * Item listener base with an empty itemStateChanged that stores a target, a name and a component.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ItemHandler
  implements ItemListener
{
  protected Object target;
  protected String name;
  protected Component component;

  public ItemHandler(Object target, String name, Component component)
  {
    int[] flags = ActionHandler.getFlags();
    this.target = null;
    this.target = target;
    this.name = name;
    this.component = component;
    // While the Counter count is zero, replaces the shared flags with a new five-element array,
    // which turns on counting in later ActionHandler constructors.
    if (Counter.getCount() == 0)
      ActionHandler.setFlags(new int[5]);
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {
  }
}
