/*
 * Runs two actions, firstAction and then secondAction, on every focus gain; focus loss does
 * nothing. If firstAction throws, secondAction is skipped and the exception goes to the event
 * dispatcher.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RunnableFocusListener extends FocusAdapter {
    private final Runnable secondAction;
    final PreferencesDialog owner;
    private final Runnable firstAction;

    RunnableFocusListener(final PreferencesDialog checks, final Runnable first, final Runnable second) {
        owner = checks;
        firstAction = first;
        secondAction = second;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        super.focusGained(focusEvent);
        firstAction.run();
        secondAction.run();
    }
}
