/*
 * Switches the owner's FilterView between perspective and orthographic projection on each click,
 * mirrors the result into its view settings and turns auto-rotation off.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ProjectionToggleListener extends MouseAdapter{
	final ViewToolbar owner;
	ProjectionToggleListener(ViewToolbar owner){
		this.owner = owner;
	}
	@Override
		public void mouseClicked(final MouseEvent e) {
			int[] flags = AudioDevice.flags();
			// Views that are not a FilterView are left untouched, since the settings calls below
			// need that type.
			if(!(owner.viewState instanceof FilterView))return;
			// value ends up true only when the view was switched to orthographic and stayed there;
			// from orthographic a click always returns to perspective with value false.
			boolean value=false;
			if(owner.viewState.getProjection()==ProjectionMode.PERSPECTIVE){
				value=true;
				owner.viewState.setProjection(ProjectionMode.ORTHOGRAPHIC);
				// without the flags the switch is undone
				if(flags==null){
					owner.viewState.setProjection(ProjectionMode.PERSPECTIVE);
					value=false;
				}
			}else owner.viewState.setProjection(ProjectionMode.PERSPECTIVE);
			FilterView filter=
					((FilterView)owner.viewState);
			
							filter.getViewSettings()
							.setOrthographic(value)
			;
			
			filter.getViewSettings()
			.setAutoRotate(false);
		}
	@Override
		public void mouseEntered(final MouseEvent evt) {
			owner.viewState.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		@Override
		public void mouseExited(final MouseEvent evt) {
			owner.viewState.setCursorName(CursorRegistry.defaultName);
		}
}
