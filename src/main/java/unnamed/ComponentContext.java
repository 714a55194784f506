package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A settings item whose editor takes its text component from a handler (the kind of field, its
 * columns, tooltip and access); it may carry buttons for a second key beside it (a switch of the value).
 */
public class ComponentContext extends LabelledWidget {
    /** Describes the text component the editor of this item uses. */
    public final ComponentHandler probe;
    private final Key buttonKey;
    private final ButtonFactory buttons;

    public ComponentContext(LocalizedText messages, Key key, @NotNull Context3 ctx, ComponentHandler handler,
            LayoutSpec spec) {
        this(messages, key, null, ctx, spec, handler, null);
    }

    public ComponentContext(LocalizedText messages, Key key, Key buttonKey, @NotNull Context3 ctx, LayoutSpec spec,
            ComponentHandler handler, ButtonFactory buttons) {
        super(messages, key, ctx, spec);
        this.probe = handler;
        this.buttonKey = buttonKey;
        this.buttons = buttons;
    }

    @Override
    public JComponent createComponent() {
        JComponent editor = super.createComponent();
        // Without both a second key and a button factory, the plain editor is returned and no
        // wrapping panel is made.
        if (buttonKey == null || buttons == null) {
            return editor;
        }
        JPanel panel = new JPanel(new BorderLayout());
        // Transparent so the panel doesn't paint over what lies behind the editor.
        panel.setOpaque(false);
        panel.add(editor, BorderLayout.CENTER);
        // The buttons sit east of the editor, which takes the remaining width; they bind to the
        // second key on the same provider.
        panel.add(new ButtonWidget(null, buttonKey, getProvider(), buttons, null).createComponent(), BorderLayout.EAST);
        return panel;
    }
}
