/*
 * Shows schedule data as a tree table and keeps it in step with model events, and lets the user
 * assign, move, reset and reveal a selected activity. Each item, entry, tree and state event
 * handler returns at once while the panel is busy. Otherwise it rebuilds the tree from the
 * dispatcher and clears the selection, except entriesChanged, which only repaints. The move, reset
 * and reveal methods all read the current entry from the main window's summary panel selection and
 * mutate its start and end calendars. Moves write back through the session's updateActivity, as
 * does a reset. The label table is filled once in a static initializer before any field that reads
 * it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Listener events arrive through the tree, model and action interfaces. The key and action
 * handlers are empty, so keyboard and button events change nothing here.
 */
public class ScheduleTreePanel extends AbstractTreeTable
implements TreeListener, ModelEventListener, ActionListener {

	/**
	 * Holds eleven slots, filled once by the static block below and read by index throughout the
	 * class.
	 */
	private static final String [] labels;
	// decodes the label table from two encoded blocks
	static {
		String [] labels_ = new String [11];
		int idx_ = 0;
		String dat_ = "";
		int length_ = "".length();
		// The first chunk length is set here. Later lengths are read from the character that
		// follows each chunk.
		int divisor_ = 19;
		int bound_ = -1;
		int mask_ = 16;
		boolean secondBlock_ = false;
		java.util.Arrays.fill(labels_, "");
		// The loop runs only when the encoded data has content; otherwise every slot keeps the
		// fill value set just above.
		if (dat_.length() > 0)
		while (true) {
			++bound_;
			// Each chunk starts one past the previous length character, so bound_ is advanced
			// before the substring is taken.
			char [] buf = dat_.substring(bound_, bound_ + divisor_).toCharArray();
			int ptr_ = 0;
			do {
				int salt_;
				switch (ptr_ % 7) {
				case 0:
					salt_ = 58;
					break;
				case 1:
					salt_ = 21;
					break;
				case 2:
					salt_ = 115;
					break;
				case 3:
					salt_ = 4;
					break;
				case 4:
					salt_ = 5;
					break;
				case 5:
					salt_ = 74;
					break;
				default:
					salt_ = 24;
					break;
				}
				// Each character is XORed with the block mask combined with one of seven salts,
				// chosen by the character's position modulo 7.
				buf[ptr_] = (char) (buf[ptr_] ^ (mask_ ^ salt_));
				++ptr_;
			} while (ptr_ < buf.length);
			labels_[idx_++] = new String(buf).intern();
			bound_ += divisor_;
			if (bound_ < length_) {
				divisor_ = dat_.charAt(bound_);
				if (secondBlock_)
					mask_ = 29;
				continue;
			}
			// The first block is followed by a second with its own initial length and mask; the
			// loop exits only after the second block ends.
			if (secondBlock_)
				break;
			dat_ = "";
			length_ = "".length();
			divisor_ = 34;
			bound_ = -1;
			mask_ = 29;
			secondBlock_ = true;
		}
		labels = labels_;
	}

	/**
	 * Supplies the rebuilt tree whenever a model event asks for a reload.
	 */
	private EventDispatcher dispatcher = null;
	/**
	 * While true, every model event handler returns without reloading or repainting.
	 */
	private boolean disabled = false;
	/**
	 * Column index whose name matched the label looked up in the constructor, or -1 when none
	 * matched. The scan does not stop at a match, so the last matching column wins.
	 */
	private int selectedRow = -1;
	private static final String headerText = labels[1];

	@Override
	public void setBusy(boolean busy) {
		disabled = busy;
	}

	@Override
	public boolean isBusy() {
		return disabled;
	}

	public int getSelectedRow2() {
		return selectedRow;
	}

	public ScheduleTreePanel(EventDispatcher dispatcher, FileTreeModel model, String[] source,
							 ConfigStore cs0, boolean vis0, int def0,
							 ConfigStore cs1, ConfigStore cs2, ArrayList<ConfigStore> tree, ConfigStore tt_cs0) {
		// The superclass is built first so the model's column names can be scanned against the
		// label table.
		super(model, cs0, vis0, def0, cs1, cs2, tree, tt_cs0);

		String [] sysLabels_ = ChartItem.getSystemLabels();

		String [] columns = model.getColumnNames();
		// with system labels set the first column is compared before the bound check
		for (int i = 0; i < columns.length || (i == 0 && sysLabels_ != null); ++i) {
			if (columns[i].equals(labels[2]))
				selectedRow = i;
		}

		this.dispatcher = dispatcher;
	}

	public ScheduleTreePanel(EventDispatcher dispatcher, FileTreeModel model,
							 TreeCellRenderer tableCellRenderer, int defCol) {
		super(model, tableCellRenderer, defCol);
		String [] sysLabels_ = ChartItem.getSystemLabels();

		String [] columns = model.getColumnNames();
		// with system labels set the first column is compared before the bound check
		for (int i = 0; i < columns.length || (i == 0 && sysLabels_ != null); ++i) {
			// This constructor matches column names against a different label slot than the first
			// one.
			if (columns[i].equals(labels[1]))
				selectedRow = i;
		}
		this.dispatcher = dispatcher;
	}

    /**
     * Complete and display assign actions tree dialog 
     * @param session Document3 class instance
     * @param event Activity to use as source for assignments
     */
	public void showAssignDialog(Document3 session, Activity event) {
		String [] sysLabels_ = ChartItem.getSystemLabels();

		// The dialog's root wraps an empty category; the real categories are added beneath it as
		// its children.
		ChooserModel model = new ChooserModel(new TreeNode10(new Category2(), false, false));
		TreeNode10 root = model.getRoot();
		
		for (int i = 0; i < session.getCategories().size() || (i == 0 && sysLabels_ != null); ++i) {
			Category2 category = session.getCategories().get(i);
			new TreeNode10(category, false, false);
			// A category starts ticked when its item list already holds this activity.
			boolean checked = category.getItems().contains(event);
			root.getChildren().add(new TreeNode10(category, checked, true));
		}

		String dialogTitle = labels[8];
		JFrame parent = (AppContext3.getInstance() != null) ? AppContext3.getInstance().getFrame() : null;

		TreeOptionsDialog dialog = new TreeOptionsDialog(parent, model, dialogTitle);
		// On OK the session is told that the activity changed, so the category choices made in the
		// dialog are applied through updateActivity.
		dialog.addOkAction(() -> {
			session.updateActivity(event);
		});
		JXTreeTable dialogTree = dialog.getTree();
		dialogTree.addMouseListener(new TreeMouseListener(this, dialogTree, event, session, dialog));
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
	}

	@Override
	public void valueChanged(TreeSelectionEvent treeSelectionEvent_) {
		// Only the lead path of the new selection is kept; a cleared selection also clears the
		// cached node.
		selectedPath = treeSelectionEvent_.getNewLeadSelectionPath();
		if (selectedPath == null) {
			selectedNode = null;
			return;
		}
		selectedNode = (ObjectNode)selectedPath.getLastPathComponent();
	}

	@Override
	public void keyPressed(KeyEvent keyEvent_) {
	}

	@Override
	public void keyReleased(KeyEvent keyEvent_) {
	}

	@Override
	public void keyTyped(KeyEvent keyEvent_) {
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent_) {
	}

	@Override
	protected void prepareChange() {
		// Refreshes the shared application context before a change, when that context exists.
		if (AppContext4.getInstance() != null)
			AppContext4.getInstance().refresh();
	}

	/**
	 * Update and redisplay set of tree nodes to allow new element selection
	 */
	@Override
	public void itemSelected(ItemSelectEvent event) {
		if (isBusy())
			return;
		// Rebuilding and then removing all selection paths keeps no stale selection pointing at
		// nodes from the old tree.
		reload(dispatcher.buildTree(), true, true);
		TreeSelectionModel model = getTreeSelectionModel();
		model.removeSelectionPaths(model.getSelectionPaths());
	}

	/**
	 * Redisplay tree widget to reflect changes in source data
	 */
	@Override
	public void entriesChanged(ItemSelectEvent event) {
		if (isBusy())
			return;
		// Entry changes keep the tree structure, so only a repaint is done here.
		repaint();
	}

	/**
	 * Using new tree data to refresh tree display
	 */
	@Override
	public void itemChanged(ItemSelectEvent event) {
		if (isBusy())
			return;
		reload(dispatcher.buildTree(), true, true);
		TreeSelectionModel model = getTreeSelectionModel();
		model.removeSelectionPaths(model.getSelectionPaths());
	}

	/**
	 * Clear tree panel selection after removing items
	 */
	@Override
	public void treeChanged(ItemSelectEvent event) {
		if (isBusy())
			return;
		reload(dispatcher.buildTree(), true, true);
		TreeSelectionModel model = getTreeSelectionModel();
		model.removeSelectionPaths(model.getSelectionPaths());
	}

	/**
	 * Redisplay tree widget to reflect changes in source data then clear selection
	 */
	@Override
	public void stateChanged(ItemSelectEvent event) {
		if (isBusy())
			return;
		reload(dispatcher.buildTree(), true, true);
		TreeSelectionModel model = getTreeSelectionModel();
		model.removeSelectionPaths(model.getSelectionPaths());
	}

	public void selectNode(MainWindow wnd, ChartItem event) {
		String [] sysLabels_ = ChartItem.getSystemLabels();
		if (event == null || wnd == null)
			return;

		int idx = 0;
		// with system labels set the first row is visited before the bound check
		while (idx < getRowCount() || (idx == 0 && sysLabels_ != null)) {
			TreePath path = getPathForRow(idx);
			ObjectNode pathNode = (ObjectNode) path.getLastPathComponent();
			ValueTransferable val = pathNode.getData();

			if (val.getValue() instanceof Activity) {
				Activity testE = (Activity) val.getValue();
				if (testE == event) {
					// The selection interval runs from row 1 to the matching row, and that row's
					// path is then expanded.
					setRowSelectionInterval(1, idx);
					expandPath(path);
					if (sysLabels_ == null)
						break;
				}
			}
			if (val.getValue() instanceof LabelNode) {
				LabelNode label = (LabelNode) val.getValue();
				if (label == event) {
					setRowSelectionInterval(1, idx);
					expandPath(path);
					if (sysLabels_ == null)
						break;
				}
			}
			++idx;
		}
		HashMap tabIndexes = wnd.getTabIndexes();
		// After the row scan, the tab registered under this label key is brought to the front.
		wnd.getTabs().setSelectedIndex((Integer) tabIndexes.get(labels[7]));
	}

	public void moveEventForward(MainWindow wnd) {
		Document3 session = wnd.getSession();
		ViewState panel = wnd.getSummaryPanel();
		SessionState state = (SessionState) panel.getSelection();

		// start time
		Calendar start = state.currentEntry.getStart();
		// end time
		Calendar end = state.currentEntry.getEnd();
		// earliest allowed start time
		Calendar minStart = state.currentEntry.getMinStart();
		state.currentEntry.getMinEnd();
		Calendar maxStart = state.currentEntry.getMaxStart();
		String [] sysLabels_ = ChartItem.getSystemLabels();
		Calendar maxEnd = state.currentEntry.getMaxEnd();

		long offset2 = 0l;
		long offset3 = 0l;

		// The picker is seeded with the current start, and the chosen date is read as the new
		// start.
		DateTimePickerDialog dialog = new DateTimePickerDialog(2, start.getTime());
		long offset1 = dialog.getSelectedDate().getTime() - start.getTimeInMillis();
		long duration = state.currentEntry.getDuration();

		offset2 = maxStart.getTimeInMillis() - start.getTimeInMillis();
		offset3 = maxEnd.getTimeInMillis() - (start.getTimeInMillis() + duration);

		long max1 = minStart.getTimeInMillis() - start.getTimeInMillis();
		// The shift is clamped below by the earliest start and above by whichever limit is reached
		// first, the latest start or the latest end. Example: start 10:00, duration 1h, limits
		// 8:00 to 14:00 for the start and 16:00 for the end; choosing 12:00 gives max(2h, -2h) =
		// 2h, then min(2h, min(4h, 5h)) = 2h.
		long shift = Math.min(Math.max(offset1, max1), Math.min(offset2, offset3));
		long dt1 = start.getTimeInMillis() + shift;
		long dt2 = start.getTimeInMillis() + shift + duration;
		// The check is strict, so a shift clamped exactly onto a limit fails. Choosing 15:00 in
		// the example clamps to 4h and puts the start on 14:00, which equals the latest start, so
		// the error message is shown instead.
		if (maxStart.getTimeInMillis() > dt1 && maxEnd.getTimeInMillis() > dt2 && minStart.getTimeInMillis() < dt1) {
			start.setTimeInMillis(start.getTimeInMillis() + shift);
			// The end is recomputed from the new start, so the duration is kept unchanged.
			end.setTimeInMillis(start.getTimeInMillis() + duration);
			state.currentEntry.setMoved(true);
			if (sysLabels_ == null) {
				session.updateActivity((Activity) state.currentEntry);
				repaint();
				return;
			}
		}
		JOptionPane pane = new JOptionPane();
		String msg = labels[9];
		String pattern = labels[0];
		String title = labels[6];
		String datetime = DateUtils.formatDateWith(dialog.getSelectedDate(), pattern);
		JOptionPane.showMessageDialog(this, msg + datetime + "", title, JOptionPane.ERROR_MESSAGE);
		// The entry is written back and the panel repainted even when the move was refused.
		session.updateActivity((Activity) state.currentEntry);
		repaint();
	}

	public void moveEventBackward(MainWindow wnd) {
		Document3 session = wnd.getSession();
		ViewState panel = wnd.getSummaryPanel();
		SessionState state = (SessionState) panel.getSelection();

		// end time
		Calendar end = state.currentEntry.getEnd();
		// start time
		Calendar start = state.currentEntry.getStart();
		// earliest allowed start time
		Calendar minStart = state.currentEntry.getMinStart();
		state.currentEntry.getMinEnd();
		Calendar maxStart = state.currentEntry.getMaxStart();
		Calendar maxEnd = state.currentEntry.getMaxEnd();
		String [] sysLabels_ = ChartItem.getSystemLabels();

		long offset1 = 0l, offset2 = 0l, offset3 = 0l;

		// Here the picker is seeded with the current end, and the chosen date is read as the new
		// end.
		DateTimePickerDialog dialog = new DateTimePickerDialog(2, end.getTime());
		long duration = state.currentEntry.getDuration();

		Calendar nc1 = Calendar.getInstance();
		// The new start is the chosen end minus the duration. Choosing 13:00 for a 1h entry gives
		// 12:00, and the offset is measured from the old start.
		nc1.setTimeInMillis(dialog.getSelectedDate().getTime() - duration);
		offset1 = nc1.getTimeInMillis() - start.getTimeInMillis();
		offset2 = maxStart.getTimeInMillis() - start.getTimeInMillis();
		offset3 = maxEnd.getTimeInMillis() - (start.getTimeInMillis() + duration);
		long max1 = minStart.getTimeInMillis() - start.getTimeInMillis();
		long prefShi = Math.max(offset1, max1);
		long shift = Math.min(prefShi, Math.min(offset2, offset3));
		long dt1 = start.getTimeInMillis() + shift;
		long dt2 = start.getTimeInMillis() + shift + duration;
		if (maxStart.getTimeInMillis() > dt1 && maxEnd.getTimeInMillis() > dt2 && minStart.getTimeInMillis() < dt1) {
			start.setTimeInMillis(start.getTimeInMillis() + shift);
			end.setTimeInMillis(start.getTimeInMillis() + duration);
			state.currentEntry.setMoved(true);
			if (sysLabels_ == null) {
				session.updateActivity((Activity) state.currentEntry);
				repaint();
				return;
			}
		}
		JOptionPane pane = new JOptionPane();
		String title = labels[10];
		String pattern = labels[4];
		String msg = labels[3];
		String datetime = DateUtils.formatDateWith(dialog.getSelectedDate(), pattern);
		JOptionPane.showMessageDialog(this, msg + datetime + "", title, JOptionPane.ERROR_MESSAGE);
		session.updateActivity((Activity) state.currentEntry);
		repaint();
	}

	/**
	 * Reset event interval to default dates
	 * @param wnd Application main window
	 */
	public void resetEventTimes(MainWindow wnd) {
		Document3 session = wnd.getSession();
		ViewState panel = wnd.getSummaryPanel();
		SessionState state = (SessionState) panel.getSelection();

		Calendar start = state.currentEntry.getStart();
		Calendar defaultStart = state.currentEntry.getDefaultStart();
		// The six-argument Calendar.set copies year through second from the default; it does not
		// set milliseconds, so the existing millisecond value is kept.
		start.set(defaultStart.get(Calendar.YEAR), defaultStart.get(Calendar.MONTH), defaultStart.get(Calendar.DAY_OF_MONTH),
				defaultStart.get(Calendar.HOUR_OF_DAY), defaultStart.get(Calendar.MINUTE), defaultStart.get(Calendar.SECOND));
		Calendar end = state.currentEntry.getEnd();
		Calendar defaultEnd = state.currentEntry.getDefaultEnd();
		end.set(defaultEnd.get(Calendar.YEAR), defaultEnd.get(Calendar.MONTH), defaultEnd.get(Calendar.DAY_OF_MONTH),
				defaultEnd.get(Calendar.HOUR_OF_DAY), defaultEnd.get(Calendar.MINUTE), defaultEnd.get(Calendar.SECOND));
		// Clearing the moved flag marks the entry as back at its default times before it is
		// written back.
		state.currentEntry.setMoved(false);
		session.updateActivity((Activity) state.currentEntry);
	}

	/**
	 * Scroll Event View timelist to selected item position
	 * @param wnd Application main window
	 * @param event Selected ChartItem instance
	 */
	public void revealItem(MainWindow wnd, ChartItem event) {
		Document3 session = wnd.getSession();
		ViewState viewState = wnd.getSummaryPanel();
		Calendar needle = viewState.getCurrentDate();
		Recurrence range = viewState.getState();
		SessionState state = (SessionState) viewState.getSelection();

		// A null item leaves the scroll position, date, tab and selection untouched.
		if (event != null) {
			int rowpos = event.getRowPosition() - ViewState.topOffset;
			int middle = wnd.getHeight() / 2;
			// Centers the item vertically. Example: row position 900, top offset 100 and window
			// height 600 give 800 - 300 = 500.
			wnd.getScrollPane().getVerticalScrollBar().setValue(rowpos - middle);
			needle.setTime(event.getStart().getTime());
			range.period = TimeUtil.periodFor(FormUtils.largestUnit(event.getSpan()));
			// The period comes from the largest unit of the item's span. The view date is then
			// passed through ceilDate with minus half the interval, starting from the item's
			// start.
			needle.setTime(viewState.ceilDate(needle, range.period, -range.interval / 2).getTime());
			int idx = wnd.getTabIndexes().get(labels[5]);
			wnd.getTabs().setSelectedIndex(idx);
			state.currentEntry = event;
		}
	}

	@Override
	protected Runnable getCompletion() {
		// No extra work runs when a change completes.
		return () -> {};
	}

}
