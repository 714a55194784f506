package unnamed;

import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JComponent;

/** The button of the histogram panel that resets the balance of the histogram and draws it again. */
public class BalanceWidget extends LabelledWidget {
    private final HistogramPanel panel;

    public BalanceWidget(HistogramPanel panel, LocalizedText messages, Key key, @NotNull Context3 ctx) {
        super(messages, key, ctx);
        this.panel = panel;
    }

    @Override
    public JComponent createComponent() {
        // The label is the context's text, empty when there is no context.
        JButton button = new JButton(getContext() == null ? "" : getContext().toString());
        // Each click resets the balance of the panel's histogram.
        button.addActionListener(e -> panel.setBalance(true));
        return button;
    }
}
