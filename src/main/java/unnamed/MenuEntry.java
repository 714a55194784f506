package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface MenuEntry {

    MenuEntry setText(LocalizedText text);

    default MenuEntry setText(String text, Object... argumentRefs) {
        return setText(new LocalizedText(text, argumentRefs));
    }

    boolean getContext();

    boolean isChecked();

    MenuEntry setEnabled(boolean enabled);

    default MenuEntry enable() {return setEnabled(true);}
    default MenuEntry disable() {return setEnabled(false);}

    MenuEntry setIcon(Icon icon);
    MenuEntry setTooltip(@Nullable BindingFactory tooltip);

    default JComponent createComponent() {
        return MenuRenderer.render(this);
    }

    @NotNull
    default JComponent createComponent(MenuPopup popup) {
        JComponent component = createComponent();
        component.setOpaque(false);
        return component;
    }

    @NotNull
    String getText();

    @NotNull Runnable getAction();

    /** Runs the action of the entry. */
    default void perform() {
        getAction().run();
    }

    /** Secondary action of the entry; none by default. */
    default @Nullable Runnable getSecondaryAction() {return null;}

    Icon getIcon();

    /** Sets the object the entry acts on; entries that act on no object keep none. */
    default void setTarget(Object target) {}

    @Nullable
    BindingFactory getTooltip();

    MenuEntry withChecked(boolean checked);

    default boolean isSeparator() {return false;}

    default boolean isSubmenu() {return false;}

    /**
     * Default height of popup menu entries.
     */
    int DEFAULT_HEIGHT = 20;

    int GAP = 4;

    default int getHeight() {return DEFAULT_HEIGHT;}

    default void setHeight(int height) {}
}
