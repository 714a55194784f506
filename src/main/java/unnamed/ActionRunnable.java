/*
 * Adapts a Swing Action to a Runnable: each run fires the action with an ACTION_PERFORMED event
 * whose source is this runnable.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.Action;

class ActionRunnable implements Runnable {

    private final Action action;

    ActionRunnable(Action ac) {
        this.action = ac;
    }

    @Override
    public void run() {
        action.actionPerformed(new ActionSourceEvent(this, this, ActionEvent.ACTION_PERFORMED, null));
    }
}
