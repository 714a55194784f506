/*
 * Runnable that, when run, asks the panel's listener to refresh.
 */
package unnamed;

class RefreshTask
implements Runnable
{
  final ModelEditorPanel panel;
  
  RefreshTask(ModelEditorPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void run()
  {
    panel.listener.refresh();
  }
}
