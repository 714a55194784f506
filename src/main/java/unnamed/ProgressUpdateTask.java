/*
 * Runnable that sets the frame's progress-dialog bar to a value fixed at construction.
 */
package unnamed;

class ProgressUpdateTask
implements Runnable
{
  final MainFrame4 frame;
  private final int value;
  
  ProgressUpdateTask(MainFrame4 frame, int value)
  {
    this.frame = frame;
    this.value = value;
  }
  
  @Override
  public void run()
  {
    frame.progressDialog.getProgressBar().setValue(value);
  }
}
