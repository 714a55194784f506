package unnamed;

import java.util.List;

/**
 * A settings form builder whose parts are named after items: the items of the form
 * ({@link #createItems}), its title item, its edit items and its limited (footer) items.
 * The parts lead to those of {@link SettingsPanelBuilder}; a subclass overrides the ones it changes.
 * Edit items may also be given as {@link #getChildItems}, limited items as {@link #getFooterItems}.
 */
public abstract class ItemProviderBase extends SettingsPanelBuilder {

	/** The sub items of the form; by default the plug-in items. */
	public List<ComponentSource> createItems(BindingFactory factory) {
		// Calls the builder's own version, not this.buildSubItems, which leads back here and would
		// recurse without end.
		return super.buildSubItems(factory);
	}

	@Override
	public List<ComponentSource> buildSubItems(BindingFactory factory) {
		// Routes the builder's part through createItems, so overriding either one changes the
		// form.
		return createItems(factory);
	}

	/** The item at the foot of the form (creator, deletion, date). */
	public ComponentSource createTitleItem(BindingFactory factory) {
		// Calls super for the same reason as createItems: buildEditItem leads back here.
		return super.buildEditItem(factory);
	}

	@Override
	public ComponentSource buildEditItem(BindingFactory factory) {
		return createTitleItem(factory);
	}

	/** The base items of the form (colour, style, name, ...). */
	public List<ComponentSource> createEditItems(BindingFactory factory) {
		return super.buildBaseItems(factory);
	}

	/**
	 * A middle step of buildBaseItems, getChildItems, createEditItems; a subclass overrides
	 * whichever level fits.
	 */
	public List<ComponentSource> getChildItems(BindingFactory factory) {
		return createEditItems(factory);
	}

	@Override
	public List<ComponentSource> buildBaseItems(BindingFactory factory) {
		return getChildItems(factory);
	}

	/** The extra items of the form, shown in a group of their own. */
	public List<ComponentSource> createLimitedItems(BindingFactory factory) {
		return super.buildExtraItems(factory);
	}

	/**
	 * A middle step of buildExtraItems, getFooterItems, createLimitedItems.
	 */
	public List<ComponentSource> getFooterItems(BindingFactory factory) {
		return createLimitedItems(factory);
	}

	@Override
	public List<ComponentSource> buildExtraItems(BindingFactory factory) {
		return getFooterItems(factory);
	}

	/** The base items, each shown as the access mode says. */
	protected List<ComponentSource> itemsFor(BindingFactory factory, AccessMode propagate, AccessMode color,
			AccessMode draw, AccessMode style, AccessMode draw3d, AccessMode localize, AccessMode transparency,
			AccessMode name) {
		// The modes are passed on in the same order the builder's helper takes them.
		return buildItemList(factory, propagate, color, draw, style, draw3d, localize, transparency, name);
	}

	/** The extra items, each shown as the access mode says. */
	protected List<ComponentSource> itemsFor(BindingFactory factory, AccessMode item, AccessMode row,
			AccessMode date, AccessMode export) {
		return createEmptyItems(factory, item, row, date, export);
	}

	/** The foot item, its parts shown as the access modes say. */
	protected ComponentSource titleItemFor(BindingFactory factory, AccessMode creator, AccessMode delete,
			AccessMode date) {
		return createRowItem(factory, creator, delete, date);
	}
}
