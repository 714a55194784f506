/*
 * Redraws a manual-filter view and overlays a highlight around the item that a separate selection
 * source currently reports. updateNodes does nothing unless the filter type is MANUAL. Otherwise
 * it clears the layer for the given settings and lets the superclass rebuild the nodes. If the
 * selection has a valid, non-empty padded extent, it then adds a curve context limited to that
 * extent to the same layer. The loading flag is cleared on every path past the MANUAL check.
 */
package unnamed;

import java.util.Set;

class ManualSelectionHandler extends FilterView {

	CurveContext highlight;
	final MainFrame3 selectionSource;
	private static final String highlightName;

	static {
		int[] mask = { 113, 118, 62, 73, 96, 9, 82 };
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			chars[index] ^= 18 ^ mask[index % 7];
			index++;
		} while (index < chars.length);
		highlightName = new String(chars).intern();
	}

	ManualSelectionHandler(MainFrame3 selectionSource, AppContext3 documentCallback, FilterType categoryType, boolean startFeatured,
			String strategyClass) {
		super(documentCallback, categoryType, startFeatured, strategyClass);
		this.selectionSource = selectionSource;
	}

	@Override
	public void updateNodes(Set<Node4> assets, Settings config, boolean ignoreHidden) {
		if (filterType != FilterType.MANUAL)
			return;
		RenderBatch renderer = folderPanel.getLayers().layerFor(config);
		// Clearing first means a highlight from an earlier call never survives, even when nothing
		// is selected now or its bounds are invalid.
		renderer.clear();
		super.updateNodes(assets, config, ignoreHidden);
		Node4 selectedModel = selectionSource.getSelectedItem();
		if (selectedModel != null) {
			BoundingBox2 selectedBounds = selectedModel.getBoundingBox();
			if (BoundingBox2.isValid(selectedBounds)) {
				// The box is expanded by 0.5 before it is converted, so the highlight region is
				// not taken from the raw item bounds.
				selectedBounds.expand(0.5);
				Bounds2 selectedBox = Bounds2.fromBox(selectedBounds, selectedModel.getSettings());
				if (selectedBox != null && selectedBox.isNonEmpty()) {
					highlight = new CurveContext(config.getFilter(), null, true, highlightName);
					highlight.restrictTo(selectedBox, CollisionMode.ISOLATE);
					renderer = folderPanel.getLayers().layerFor(config);
					renderer.add(highlight, true);
				}
			}
		}
		setLoading(false);
	}
}
