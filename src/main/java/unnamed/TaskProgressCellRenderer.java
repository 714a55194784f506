/*
 * Renders a task table cell as the progress bar registered for that task and column, or else as a
 * text label. It takes the task from column 0 of the row, walks the owner's renderer columns to
 * find the current one, and looks up the bar in the owner's labelsByKey map.
 */
package unnamed;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TaskProgressCellRenderer extends DefaultTableCellRenderer {

	final TaskTablePanel owner;
	
	public TaskProgressCellRenderer(TaskTablePanel owner) {
		super();
		this.owner = owner;
	}

	// Text shown for a task at zero percent
	private static final String ZERO_PERCENT_TEXT;

	static {
		char[] chars = "".toCharArray();
		int j = 0;
		if (chars.length > 0)
		do {
			int key;
			switch (j % 7) {
			case 0:
				key = 70;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 44;
				break;
			case 3:
				key = 82;
				break;
			case 4:
				key = 88;
				break;
			case 5:
				key = 43;
				break;
			default:
				key = 111;
				break;
			}
			chars[j] = (char) (chars[j] ^ (43 ^ key));
			j++;
		} while (j < chars.length);
		ZERO_PERCENT_TEXT = new String(chars).intern();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		
		String text = "";
		
		int flag = BackgroundTask.getFlag();
		
		try {
			
			Object object = table.getModel().getValueAt(row, 0);
			if (object instanceof BackgroundTask) {
				
				BackgroundTask item = (BackgroundTask)object;
				Iterator iterator = owner.rendererColumns.iterator();
				// A set flag skips the first hasNext check
				boolean skipCheck = flag != 0;
				while (skipCheck || iterator.hasNext()) {
					skipCheck = false;
					Integer col = (Integer)iterator.next();
					if (col.intValue() == column) {
						// The task id and the column number are joined as text, so task 7 in
						// column 3 gives "73".
						String key = String.valueOf(item.getTaskId()) + "" + col;
						
						ProgressPanel p = (ProgressPanel)owner.labelsByKey.get(key);
						int percent = item.getPercent();
						// At zero percent the cell text is set to the zero-percent text. With flag
						// 0 the loop moves on; otherwise the bar is set to 0 and returned.
						if (percent == 0) {
							text = ZERO_PERCENT_TEXT;
							if (flag == 0) {
								continue;
							}
						}
						// A finished task continues the loop and ends as a text label.
						if (percent >= 100) {
							continue;
						}
						
						p.getProgressBar().setValue(percent);
						return p.getProgressBar();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing panel, is logged at debug level, and the cell falls
			// back to a text label.
			Log.LOGGER.debug(Log.format(e));
		}
		
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		
		return this;
	}
}
