/*
 * Implements drag-and-drop autoscrolling for a component inside a JViewport. getAutoscrollInsets
 * reports the whole component as the autoscroll zone, so autoscroll is called wherever the drag
 * cursor is. autoscroll then tests the cursor against scrollMargin on each visible edge and moves
 * the view by scrollStep, clamped to the component's bounds.
 */
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.Autoscroll;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import unnamed.AbstractTreeTable;
import unnamed.Counter;

/**
 * Scrolls the enclosing viewport when the cursor nears its edges.
 */
public class AutoscrollSupport implements Autoscroll {
  /**
   * Distance in pixels from each visible edge within which the cursor starts scrolling toward that
   * edge; scrollStep is how far one call moves the view.
   */
  Insets scrollMargin;
  Insets scrollStep;
  Component target;

  public AutoscrollSupport(Component target, Insets insets) {
    this(target, insets, insets);
  }

  public AutoscrollSupport(Component target, Insets scrollMargin, Insets scrollStep) {
    this.target = target;
    this.scrollMargin = scrollMargin;
    this.scrollStep = scrollStep;
  }

  /**
   * The cursor is in the target's coordinates, the same space as the view position. For example,
   * with viewPos.y 100, a top margin of 20 and cursor y 110, the gap of 10 is below 20, so the
   * view moves up by scrollStep.top but never above 0. When getState returns null, only the first
   * matching edge scrolls per call.
   */
  public void autoscroll(Point cursorLocn) {
    Counter [] ca = AbstractTreeTable.getState();
    
    JViewport vport = this.getViewport();
    if (vport == null)
      return;
    Point viewPos = vport.getViewPosition();
    int vHeight = vport.getExtentSize().height;
    int vWidth = vport.getExtentSize().width;
    if (cursorLocn.y - viewPos.y < scrollMargin.top) {
      vport.setViewPosition(new Point(viewPos.x, Math.max(viewPos.y - scrollStep.top, 0)));
      if(ca==null){
        return;
      }
    }
    // The lower clamp is the component height minus the visible height, so the view never scrolls
    // past the bottom; for example, 500 - 200 caps y at 300.
    if (viewPos.y + vHeight - cursorLocn.y < scrollMargin.bottom) {
      vport.setViewPosition(new Point(viewPos.x, Math.min(viewPos.y + scrollStep.bottom, target
          .getHeight()
          - vHeight)));
      if(ca==null){
        return;
      }
    }
    if (cursorLocn.x - viewPos.x < scrollMargin.left) {
      vport.setViewPosition(new Point(Math.max(viewPos.x - scrollStep.left, 0), viewPos.y));
      if(ca==null){
        return;
      }
    }
    if (viewPos.x + vWidth - cursorLocn.x < scrollMargin.right) {
      vport.setViewPosition(new Point(Math.min(viewPos.x + scrollStep.right, target.getWidth()
          - vWidth), viewPos.y));
    }
  }

  public Insets getAutoscrollInsets() {
    int top = target.getHeight();
    int left = target.getWidth();
    return new Insets(top, left, top, left);
  }

  JViewport getViewport() {
    return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, target);
  }
}
