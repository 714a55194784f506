package unnamed;

import annotations.NotNull2;

public interface EventFilter extends BindingFactory {
    boolean accept(@NotNull2 ActionGroup actionGroup);
}
