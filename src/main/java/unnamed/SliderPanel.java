package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

/** The panel of a slider dialog: as large as its sliders need, within the dialog's sizes. */
class SliderPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    final SliderDialog owner;

    SliderPanel(SliderDialog owner) {
        this.owner = owner;
        setMinimumSize(SliderDialog.minSize);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension wanted = super.getPreferredSize();
        // Width stays between the minimum and default widths. Height may shrink to a quarter of
        // the minimum height. Where the bounds cross, the lower bound wins.
        return new Dimension(Math.max(SliderDialog.minSize.width, Math.min(SliderDialog.defaultSize.width, wanted.width)),
                Math.max(SliderDialog.minSize.height / 4, Math.min(SliderDialog.defaultSize.height, wanted.height)));
    }
}
