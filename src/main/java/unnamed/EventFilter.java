/*
 * Adds a test on an ActionGroup to BindingFactory.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface EventFilter extends BindingFactory {
    boolean accept(@NotNull ActionGroup actionGroup);
}
