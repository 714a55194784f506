package unnamed;

import java.awt.event.ActionEvent;

/**
 * A functional interface for actions that do not need the action event.
 * <p>
 * The only abstract method is {@link #invoke()}.
 */
@FunctionalInterface
interface VoidAction extends NoOpAction {

    /**
     * The function to call when the action is fired.
     */
    void invoke();

    /**
     * Ignores the event and delegates to {@link #invoke()}.
     *
     * @param e the ignored event
     */
    @Override
    default void actionPerformed(ActionEvent e) {
        invoke();
    }

}
