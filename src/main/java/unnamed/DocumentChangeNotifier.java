/*
 * Turns every document insert, removal or attribute change into a ChangeEvent for one listener,
 * fired either at once or later on the Swing event thread, where a burst of edits collapses into a
 * single notification.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A customized {@link DocumentListener} that converts document changes to
 * state changes.
 */
class DocumentChangeNotifier implements DocumentListener {
  private final ChangeListener listener;
  private final JTextComponent component;

  private final boolean synchronous;

  /**
   * Bumped on each edit; the runnable fires only when this differs from lastNotifiedCount.
   */
  private int changeCount;
  private int lastNotifiedCount;

  DocumentChangeNotifier(ChangeListener listener,
                         JTextComponent component,
                         boolean synchronous) {
    this.listener = listener;
    this.component = component;
    this.synchronous = synchronous;

    changeCount = 0;
    lastNotifiedCount = 0;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    ++changeCount;
    // Only notify once for changes that pile up before the runnable executes
    Runnable r = () -> {
      if (lastNotifiedCount != changeCount) {
        lastNotifiedCount = changeCount;
        listener.stateChanged(new ChangeEvent(component));
      }
    };

    if (synchronous) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }
}
