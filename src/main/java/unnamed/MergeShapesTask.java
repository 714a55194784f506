/*
 * Runs in the background to merge faces from a list. Each face is relaxed and then tried against
 * every later face. When Merger.merge returns a point list, the earlier face takes those points
 * and the mean of both sizes, is rebuilt and announces a shape recalculation, and the later face
 * is flagged. Flagged faces are gathered and published through the current application context in
 * a ConfigStore.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class MergeShapesTask extends BackgroundTask {

	/**
	 * Raw list; each element is cast to Face when read.
	 */
	private final List shapes;

	MergeShapesTask(final ProgressPanel panel, final List shapes) {
		super(panel);
		this.shapes = shapes;
	}

	@Override
	public Integer doInBackground() {

		final String prefix = SolverBase.getPrefix();
		super.doInBackground();

		final ProgressPanel patchDialog = getProgressPanel();
		ProgressPanel.start(patchDialog, LocalizedText.format(STRINGS[2]));
		if (patchDialog != null) {
			patchDialog.setIndeterminate(false);
		}

		publishProgress(0);

		// touchRad and maxAspect go to Merger.merge, and lineSize to every relax call.
		final double touchRad = 0.8;
		final double maxAspect = 5;
		final double lineSize = 0.2;
		// flags[j] marks a face absorbed by an earlier one; with a prefix set, such faces are not
		// tried again as candidates.
		final boolean[] flags = new boolean[this.shapes.size()];

		// without a prefix the first pass runs unchecked
		for (int i = 0; (i == 0 && prefix == null) || i < this.shapes.size(); i++) {
			final Face shape = (Face) this.shapes.get(i);
			shape.relax(lineSize, true);

			// The last face has no later partner to try.
			if (i >= this.shapes.size() - 1) {
				continue;
			}

			for (int j = i + 1; j < this.shapes.size(); j++) {
				if (flags[j] && prefix != null) {
					continue;
				}

				final Face candidate = (Face) this.shapes.get(j);
				final List points = Merger.merge(shape, candidate, touchRad, maxAspect);
				if (points == null) {
					continue;
				}

				flags[j] = true;
				shape.assignPoints(points);
				// Averages both measures: sizes 2 and 4 give 3.
				shape.setSize(0.5 * (shape.measure(false) + candidate.measure(false)));
				// Rebuild and refresh happen before the notification, so listeners see the merged
				// shape.
				shape.rebuild();
				shape.refresh();
				shape.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
			}
		}

		final List result = new ArrayList<>();
		// Unflagged faces are relaxed again; flagged ones only when there is no prefix.
		for (int i = 0; i < this.shapes.size(); i++) {
			final Face shape = (Face) this.shapes.get(i);
			if (flags[i]) {
				result.add(shape);
				if (prefix == null) {
					shape.relax(lineSize, true);
				}
			}
			else {
				shape.relax(lineSize, true);
			}
		}

		// Nothing is published when no face was absorbed.
		if (!CollectionUtils.isEmpty(result)) {
			final ConfigStore config = new ConfigStore();
			config.set(STRINGS[0], result);
			config.set(STRINGS[1], true);

			final AppContext3 context = AppContext3.current();
			context.publish(config);
		}

		Log.LOGGER.debug(STRINGS[3]);
		publishProgress(Math.min(100, 100));
		ProgressPanel.hide(patchDialog);

		return null;
	}

	/**
	 * Texts indexed by doInBackground for the progress title, log line and config keys; the static
	 * block first sets every slot to an empty string.
	 */
	private static final String[] STRINGS;

	static {
		final String[] s = new String[4];
		int i = 0;
		String data = "";
		int length = data.length();
		int b = 5, c = -1, j = 20;
		boolean second = false;
		java.util.Arrays.fill(s, "");
		if (data.length() > 0)
		while (true) {
			final String string = data.substring(++c, c + b);
			final char[] charArray = string.toCharArray();
			int l = 0;
			do {
				charArray[l] ^= j ^ ( (l) % 7 == 0 ? 'A' : (l) % 7 == 1 ? 'r' : (l) % 7 == 2 ? 18 : (l) % 7 == 3 ? 'w' : (l) % 7 == 4 ? '.' : (l) % 7 == 5 ? 7 : '&');
				l++;
			} while (l < charArray.length);
			s[i++] = new String(charArray).intern();
			c += b;
			if (c < length) {
				b = data.charAt(c);
				continue;
			}
			if (second) {
				break;
			}
			// the second encoded block has its own chunk length and key
			data = "";
			length = data.length();
			b = 19;
			c = -1;
			j = 70;
			second = true;
		}

		STRINGS = s;
	}
}
