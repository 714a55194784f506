/*
 * Builds a header panel with the product name, bold and enlarged, in the centre and, unless turned
 * off, the version label on its right; the no-argument constructor shows the version.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The head of a tool window: the product's name and, if wanted, its version. */
public class InfoPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public InfoPanel() {
        this(true);
    }

    public InfoPanel(boolean showVersion) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JLabel name = new JLabel(BuildInfo.getProductName());
        // Derives from the label's own font, so only weight and size change; a 12-point default
        // becomes 16-point bold.
        name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() + 4f));
        add(name, BorderLayout.CENTER);
        if (showVersion) {
            add(new JLabel(BuildInfo.getVersionLabel()), BorderLayout.EAST);
        }
    }
}
