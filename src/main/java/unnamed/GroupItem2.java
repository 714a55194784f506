package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A group of settings items shown together. Style 0 frames the group under its title, other
 * styles lay the items out as a bare row. A group given an expansion flag folds: a button with
 * its title shows or hides the items, and the flag keeps that state for the next panel.
 */
public class GroupItem2 implements ComponentSource {
    private final LocalizedText title;
    private final int style;
    private final LayoutSpec layout;
    private final List<ComponentSource> items;
    private AtomicBoolean expanded;

    public GroupItem2(LocalizedText title, int style, LayoutSpec layout, ComponentSource... items) {
        this.title = title;
        this.style = style;
        this.layout = layout;
        // The items are copied into the group's own list. Null entries are kept but skipped when
        // building and describing.
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(Arrays.asList(items));
        }
    }

    public GroupItem2(LocalizedText title, int style, ComponentSource... items) {
        this(title, style, null, items);
    }

    public GroupItem2(LocalizedText title, ComponentSource[] items) {
        this(title, 0, null, items);
    }

    public GroupItem2(LocalizedText title, List<ComponentSource> items) {
        // A null list counts as no items.
        this(title, 0, null, items == null ? null : items.toArray(new ComponentSource[0]));
    }

    /** Makes the group fold, open while the flag is set; the flag is shared by the panels built. */
    public GroupItem2 withFlag(AtomicBoolean expanded) {
        // The same flag object is kept, so every panel built from this group opens and closes
        // together with the last state.
        this.expanded = expanded;
        return this;
    }

    public GroupItem2 setFlag(AtomicBoolean expanded) {
        return withFlag(expanded);
    }

    public GroupItem2 withState(AtomicBoolean expanded) {
        return withFlag(expanded);
    }

    /** Whether the group has no item to show. */
    public boolean isEmpty() {
        // Null entries do not count, so a group of only nulls is empty.
        return items.stream().noneMatch(Objects::nonNull);
    }

    @Override
    public JComponent createComponent() {
        // A layout that is not a MigLayoutProvider falls back to the default style.
        MigLayoutProvider provider = layout instanceof MigLayoutProvider ? (MigLayoutProvider) layout : ComponentFactory2.defaultStyle;
        JPanel content = new JPanel(provider.createLayout());
        content.setOpaque(false);
        for (ComponentSource item : items) {
            if (item != null) {
                content.add(ComponentFactory2.createComponent(item));
            }
        }
        boolean titled = title != null && title.hasText();
        // Without a flag, the title shows only as the border in style 0; other styles show no
        // title at all.
        if (expanded == null) {
            if (style == 0 && titled) {
                content.setBorder(BorderFactory.createTitledBorder(title.toString()));
            }
            return content;
        }
        JPanel group = new JPanel(new BorderLayout());
        group.setOpaque(false);
        // The button starts from the flag, so a new panel opens as the last one was left.
        JToggleButton toggle = new JToggleButton(titled ? title.toString() : "", expanded.get());
        content.setVisible(expanded.get());
        toggle.addActionListener(e -> {
            expanded.set(toggle.isSelected());
            content.setVisible(toggle.isSelected());
            // Revalidating lets the layout give or take back the space of the shown or hidden
            // items.
            group.revalidate();
        });
        group.add(toggle, BorderLayout.NORTH);
        group.add(content, BorderLayout.CENTER);
        return group;
    }

    @Override
    public Key getLayout() {
        return null;
    }

    /** The object the first item shows; a group has none of its own. */
    @Override
    public Context3 getProvider() {
        // The provider is taken from the first non-null item.
        return items.stream().filter(Objects::nonNull).map(ComponentSource::getProvider).findFirst().orElse(null);
    }

    @Override
    public LayoutSpec getBinding() {
        return layout;
    }

    @Override
    public int getDefaultIndex() {
        return -1;
    }

    @Override
    public String getName() {
        // An untitled group is named by its class.
        return title == null ? getClass().getSimpleName() : title.getKey();
    }

    @Override
    public boolean appendDescription(List<String> lines, int indent) {
        // The group's line is at the given indent, its items one deeper.
        lines.add(TextUtils.indent(indent) + getName());
        for (ComponentSource item : items) {
            if (item != null) {
                item.appendDescription(lines, indent + 1);
            }
        }
        return true;
    }
}
