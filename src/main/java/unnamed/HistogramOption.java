package unnamed;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/** Shows the histogram image of the performance overlay, which the overlay keeps up to date. */
public class HistogramOption extends LabelledWidget {
    private final PerfOverlay overlay;

    public HistogramOption(PerfOverlay overlay, LocalizedText messages, Key key, @NotNull Context3 ctx) {
        super(messages, key, ctx);
        this.overlay = overlay;
    }

    @Override
    public JComponent createComponent() {
        // The overlay's own label is returned, so the overlay's updates show here. A Swing
        // component can sit in only one container.
        return overlay.label;
    }
}
