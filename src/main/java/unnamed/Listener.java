package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Marks the buffers of a component for upload again when its document changes. */
class Listener implements ChangeListener {
   final FloatBufferComponent owner;

   Listener(FloatBufferComponent owner) {
      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent e) {
      // Every change marks all buffers, whichever part of the document changed.
      owner.markAllDirty();
   }
}
