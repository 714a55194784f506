/*
 * Base listener that keeps a target, a name and a component, and has empty actionPerformed and
 * stateChanged bodies for subclasses to override. Its static flags array is shared with
 * ItemHandler. While that array is non-null, each constructor call adds one to the Counter count.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActionHandler
  implements ActionListener, ChangeListener
{
  protected Object target;
  protected String name;
  protected Component component;
  private static int[] flags;

  static {
    if (getFlags() != null) {
      setFlags(new int[2]);
    }
  }

  public ActionHandler(Object target, String name, Component component)
  {
    int[] current = ActionHandler.getFlags();
    this.target = null;
    this.target = target;
    this.name = name;
    this.component = component;
    if (current != null) {
      Counter.setCount(Counter.getCount() + 1);
    }
  }

  /**
   * Left empty, so a subclass overrides only the events it forwards.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
  }

  @Override
  public void stateChanged(ChangeEvent event)
  {
  }

  public static void setFlags(int[] flags)
  {
    ActionHandler.flags = flags;
  }

  public static int[] getFlags() {
    return flags;
  }
}
