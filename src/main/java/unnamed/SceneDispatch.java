/*
 * Renders scene objects with a weight: archives split it evenly over their children that are
 * neither hidden nor disabled, and createContext builds the CommandHost passed along as the render
 * context.
 */
package unnamed;

import org.apache.commons.lang3.mutable.MutableInt;

public class SceneDispatch {

	// Archives share the weight among their visible children; other objects render themselves.
	public static void renderNode(SceneObject object, float tolerance, double globalX, double globalY, BackgroundTask context, float weight, boolean allNodes) {
		Counter[] targetIndex = MainFrame3.getPendingArgs();
		MutableInt countMut = new MutableInt();
		if (object instanceof Archive) {
			Archive provider = (Archive) object;
			provider.forEachChild(pEntry -> {
				Node4 entry = pEntry;
				if (!entry.isHidden()) {
					if (!entry.isDisabled()) {
						countMut.increment();
					}
				}
			});
			int pointCount = countMut.intValue();
			// No counted child means nothing is rendered and no division by zero.
			if (pointCount <= 0) {
				return;
			}
			// For example, weight 1.0 over 4 counted children gives 0.25 each.
			float subWeight = weight / (float)pointCount;
			MutableInt pointer = new MutableInt();
			provider.forEachChild(pEntry -> {
				Node4 entry = pEntry;
				if (!entry.isDisabled()) {
					if (!entry.isHidden()) {
						entry.render(tolerance, globalX, globalY, context, subWeight, allNodes);
						pointer.increment();
					}
				}
			});
			// When getPendingArgs gave null, control falls through and the archive itself is
			// rendered as a Node4 with the full weight.
			if (targetIndex != null) {
				return;
			}
		}
		Node4 node = (Node4) object;
		if (!node.isDisabled()) {
			if (!node.isHidden()) {
				node.render(tolerance, globalX, globalY, context, weight, allNodes);
			}
		}
	}

	public static BackgroundTask createContext(SceneObject object, float targetRadius, double globalX, double globalY) {
		AppContext3 ctx = AppContext3.getInstance();
		// The owner is null when there is no AppContext3 instance.
		CommandHost executor = new CommandHost(ctx != null ? ctx.getOwner() : null, object, targetRadius, globalX, globalY);
		return executor;
	}
}
