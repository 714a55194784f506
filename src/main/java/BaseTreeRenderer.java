import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Base of the tree cell renderers: draws nodes in the look and feel's tree font and text colour,
 * which other styled text starts from.
 */
public class BaseTreeRenderer extends DefaultTreeCellRenderer {

  private static final long serialVersionUID = 1L;

  /** The font tree nodes are drawn in. */
  public static final Font defaultFont;
  /** The colour of the text of unselected tree nodes. */
  public static final Color defaultColor;

  static {
    Font font = UIManager.getFont("Tree.font");
    defaultFont = font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    Color color = UIManager.getColor("Tree.textForeground");
    defaultColor = color != null ? color : Color.BLACK;
  }

  public BaseTreeRenderer() {
    setFont(defaultFont);
    setTextNonSelectionColor(defaultColor);
  }
}
