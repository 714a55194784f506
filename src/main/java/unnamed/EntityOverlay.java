/*
 * Paints the owning RouteBuilder's route onto a 2D view and stays hidden in top view. Unless
 * RouteBuilder.fast is set, paint first draws each waypoint shape in green and red with the
 * selected composite. Then, if there are waypoints, it draws a copy of the candidate points in
 * red. paint returns false on every path, and this layer adds nothing to the 3D group.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import org.jogamp.java3d.BranchGroup;

class EntityOverlay extends OverlayLayer {
   final RouteBuilder owner;

   public EntityOverlay(RouteBuilder builder, String s) {
      super();
      this.owner = builder;
      this.setLabel(s);
   }

   @Override
   public boolean paint(Graphics2D g, Filter5 view, AudioDevice device) {
      Counter[] state = Tool.getCounters();

      if (!RouteBuilder.fast) {
         int index = 0;
         // With null counters the first waypoint is drawn before any bounds check. With non-null
         // counters the index is checked first.
         boolean checkBounds = state != null;

         while (true) {
            if (checkBounds) {
               if (index >= this.owner.size2()) {
                  // With non-null counters paint returns here once the waypoints are drawn, so the
                  // candidates are never drawn. With null counters it breaks out to the candidate
                  // pass.
                  if (state == null) {
                     break;
                  }

                  return false;
               }

               checkBounds = false;
            } else {
               EnvironmentUtil.drawShape(
                  this.owner.getWaypoint(index).getShape(),
                  6,
                  device.getViewTransform(),
                  g,
                  Color.GREEN,
                  Color.RED,
                  true,
                  true,
                  AppearanceStyles.selectedComposite
               );
               ++index;
               checkBounds = true;
            }
         }
      }

      if (this.owner.size2() > 0) {
         // The candidates are copied into a new ArrayList, so changes to owner.candidates while
         // drawing don't break this iteration.
         Iterator<Point2> iterator = new ArrayList<Point2>(this.owner.candidates).iterator();
         // As in the waypoint loop, null counters make the first next() run before hasNext is
         // checked.
         boolean checkNext = state != null;

         while (true) {
            if (checkNext) {
               if (!iterator.hasNext()) {
                  return false;
               }

               checkNext = false;
            } else {
               EnvironmentUtil.drawShape(
                  iterator.next().getShape(),
                  6,
                  device.getViewTransform(),
                  g,
                  Color.RED,
                  Color.RED,
                  true,
                  true,
                  null
               );
               checkNext = true;
            }
         }
      }

      return false;
   }

   @Override
   public boolean isVisibleFor(AudioDevice device) {
      // The layer shows in every view type except TOP_VIEW.
      return device.getViewType() != Filter5.TOP_VIEW;
   }

   @Override
   protected void attachGroup(BranchGroup group) {
   }

   @Override
   protected void reset() {
   }

   @Override
   protected BranchGroup getGroup() {
      return super.getGroup();
   }
}
