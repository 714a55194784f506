package unnamed;

import java.util.function.Predicate;

/**
 * The tree of a data context: its items and nodes and those of the layers under it, walked depth
 * first. A visitor returns false to stop the walk.
 */
public class ItemTree {

	/** One item met in the walk, with the context that holds it. */
	public static class Entry {
		private final Item2 item;
		private final Context2 context;

		Entry(Item2 item, Context2 context) {
			this.item = item;
			this.context = context;
		}

		public Item2 getItem() {
			return item;
		}

		public Context2 getContext() {
			return context;
		}
	}

	private final Context2 root;

	public ItemTree(Context2 root) {
		this.root = root;
	}

	public Context2 getRoot() {
		return root;
	}

	/** Visits every item of the tree; false if the visitor stopped the walk. */
	public boolean forEachItem(Predicate<? super Entry> visitor) {
		return walkItems(root, visitor);
	}

	/** Visits every calibration held in the tree; false if the visitor stopped the walk. */
	public boolean forEachCalibration(Predicate<? super BaseCalibration> visitor) {
		return walkCalibrations(root, visitor);
	}

	private static boolean walkItems(Context2 context, Predicate<? super Entry> visitor) {
		// Items of a context come before any of its layers, so the walk is pre-order.
		for (Item2 item : context.getEntities())
			if (!visitor.test(new Entry(item, context)))
				return false;
		for (Context2 layer : context.getLayers())
			if (!walkItems(layer, visitor))
				return false;
		return true;
	}

	private static boolean walkCalibrations(Context2 context, Predicate<? super BaseCalibration> visitor) {
		for (PropertyNode node : context.getNodes())
			if (node instanceof BaseCalibration && !visitor.test((BaseCalibration) node))
				return false;
		for (Context2 layer : context.getLayers())
			if (!walkCalibrations(layer, visitor))
				return false;
		return true;
	}
}
