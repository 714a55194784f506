package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * A {@code WindowFocusListener} that registers a frame with the
 * {@code FocusHub} of a {@code Document3} while the frame has focus.
 *
 */
class DialogFocusListener implements WindowFocusListener {

  /**
   * The frame that is added to and removed from the {@code FocusHub}.
   */
  final ItemTableFrame target;

  /**
   * The document whose {@code FocusHub} tracks the frame.
   */
  private final Document3 host;

  /**
   * Constructs a listener using the {@code FocusHub} object owned by the
   * {@code host} specified.
   * 
   * @param target The referenced frame.
   * @param host The document whose {@code FocusHub} tracks the frame.
   */
  DialogFocusListener(final ItemTableFrame target, final Document3 host) {
    this.target = target;
    this.host = host;
  }


  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.WindowFocusListener#windowLostFocus(java.awt.event.
   * WindowEvent)
   */
  @Override
  public void windowLostFocus(final WindowEvent e) {
    host.getFocusHub().removeFocusTarget(target);
  }


  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.WindowFocusListener#windowGainedFocus(java.awt.event.
   * WindowEvent)
   */
  @Override
  public void windowGainedFocus(final WindowEvent e) {
    host.getFocusHub().addFocusTarget(target);
  }

}
