package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * A {@code WindowFocusListener} that registers a {@code LinkDialog} with the
 * {@code FocusHub} of its context while the dialog has focus.
 *
 */
class ViewFocusListener implements WindowFocusListener {

  /**
   * The {@code LinkDialog} object that is added to and removed from the
   * {@code FocusHub}.
   */
  final LinkDialog target;

  /**
   * @param target The {@code LinkDialog} object that this class focuses on.
   */
  ViewFocusListener(final LinkDialog target) {
    this.target = target;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.WindowFocusListener#windowLostFocus(java.awt.event.
   * WindowEvent)
   */
  @Override
  public void windowLostFocus(final WindowEvent e) {
    target.context.getFocusHub().removeFocusTarget(target);
  }


  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.WindowFocusListener#windowGainedFocus(java.awt.event.
   * WindowEvent)
   */
  @Override
  public void windowGainedFocus(final WindowEvent e) {
    target.context.getFocusHub().addFocusTarget(target);
  }
}
