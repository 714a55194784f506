/*
 * Before each layout pass, sets the SliderDialog's message label to a minimum of its panel's width
 * less 25 by 25 pixels, so a 300-pixel panel gives 275 by 25.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

class ResizablePanel extends JPanel {
	private static final long serialVersionUID = -5480653629449387824L;
	final SliderDialog parent;

	ResizablePanel(SliderDialog parent) {
        this.parent = parent;
    }

    @Override
    public void doLayout() {
    	ResizablePanel.this.parent.messageLabel.setMinimumSize(new Dimension(ResizablePanel.this.parent.panel.getWidth() - 25, 25));
        super.doLayout();
    }
}
