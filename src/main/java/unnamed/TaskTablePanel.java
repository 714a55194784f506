/*
 * Shows background tasks as rows of a Swing table and keeps those rows current as the tasks report
 * events. The constructor reads each column spec into a header name, a value key and a required
 * flag, then puts progress renderers and button renderers on the matching columns. loadTasks then
 * fills one row per task and subscribes to the runner and to each task, so the constructor must
 * run first. Hidden column 0 holds the task object itself. Each listener callback finds a row by
 * comparing that object by reference, then refreshes the row's values or only its progress cells.
 * main builds seeded demo tasks in linked groups and opens the window.
 */
package unnamed;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class TaskTablePanel extends JPanel implements CheckListener, DataListener {
	/**
	 * Sizing values read only by main when it generates demo data.
	 */
	private static int taskCount;
	private static int GroupMinimumItem;
	private static int GroupMaximumItem;
	private static int minDepth;
	private static int maxDepth;
	private static final String DISPLAY_TEXT;
	private static final ImageIcon EMPTY_ICON;
	private AppContext3 owner = null;
	private DefaultTableModel tableModel = new DefaultTableModel();
	private DataTable table = new DataTable();
	private String[] columnNames = null;
	private String[] columnKeys = null;
	private boolean[] requiredColumns = null;
	private TaskRunner dataSource = null;
	/**
	 * Model column indices that show task progress; indices count the hidden column 0, so the
	 * first user column is 1.
	 */
	ArrayList<Integer> rendererColumns = new ArrayList<Integer>();
	/**
	 * Maps a model column index to the JButton drawn in that column.
	 */
	ConfigStore buttonsByColumn = new ConfigStore();
	private ConfigStore initialButtons = new ConfigStore();
	/**
	 * One ProgressPanel per loaded row and progress column, keyed by task name followed by the
	 * column index.
	 */
	ConfigStore labelsByKey = new ConfigStore();
	private static final String[] strings;

	static {
		// strings are stored XOR-encoded in two length-prefixed blocks
		String[] decoded = new String[23];
		// Number of table entries filled so far; it also picks the next slot to write.
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 27;
		int offset = -1;
		int key = 92;
		boolean secondPart = false;
		// Every slot starts as an empty string, so an entry that is never written reads as "" and
		// not null.
		java.util.Arrays.fill(decoded, "");
		// The loop runs only when there is encoded text to read.
		if (encoded.length() > 0)
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				// The XOR mask repeats every 7 characters and is combined with the block's key
				// before it is applied.
				switch (position % 7) {
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 118;
						break;
					case 5:
						mask = 91;
						break;
					default:
						mask = 28;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			// The character just after a chunk gives the length of the next chunk.
			if (offset < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			// The end of the first block switches to the second block; the end of the second block
			// stops the loop.
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 11;
			offset = -1;
			key = 74;
			secondPart = true;
		}
		strings = decoded;
		DISPLAY_TEXT = strings[13];
		taskCount = 3;
		GroupMinimumItem = 0;
		GroupMaximumItem = 3;
		minDepth = 1;
		maxDepth = 2;
		EMPTY_ICON = new ImageIcon();
	}

	public DefaultTableModel getTableModel() {
		return this.tableModel;
	}

	public DataTable getTable() {
		return table;
	}

	/**
	 * Every per-column array is one longer than columns, because index 0 is the hidden task
	 * column.
	 */
	public TaskTablePanel(AppContext3 owner, String[] columns, ConfigStore buttons) {
		this.owner = owner;
		// column 0 holds the task itself and is hidden
		this.columnNames = new String[columns.length + 1];
		this.columnNames[0] = strings[17];

		rendererColumns = new ArrayList<Integer>();
		columnKeys = new String[columns.length + 1];
		columnKeys[0] = "";

		for (int column = 1; column < columnKeys.length; column++) {
			this.columnKeys[column] = "";
		}
		requiredColumns = new boolean[columns.length + 1];
		requiredColumns[0] = false;
		for (int column = 1; column < requiredColumns.length; column++) {
			this.requiredColumns[column] = false;
		}


		// Splits each spec into attributes, and each attribute into a name and a value. Only pairs
		// with exactly two parts are used, and results go to index column + 1.
		for (int column = 0; column < columns.length; column++) {
			String[] attributes = columns[column].trim().split("");
			for (int a = 0; a < attributes.length; a++) {
				String[] atts = attributes[a].trim().split("");
				if (atts.length == 2) {
					String fieldName = atts[0].trim();
					String value = atts[1].trim();

					if (fieldName.equals(strings[18])) {
						if (value.equalsIgnoreCase(strings[5])) {
							requiredColumns[column + 1] = true;
						}
					} else if (fieldName.equals(strings[8])) {
						columnNames[column + 1] = value;
					} else if (fieldName.equals(strings[22])) {
						columnKeys[column + 1] = value;
						// A column whose key matches the progress marker is recorded here so that
						// it gets a TaskProgressCellRenderer below.
						if (columnKeys[column + 1].equals(strings[1])) {
							rendererColumns.add(column + 1);
						}
					}
				}
			}
		}

		table.setColumnHeaders(this.columnNames);
		// The field is reassigned to the table's own model, so rows added later go to the model
		// the table displays.
		this.tableModel = table.getTableModel();
		table.setModel(this.tableModel);
		// hideColumns for columns(0)
		table.hideColumns(new int[1]);

		for (Integer column : rendererColumns) {
			// Each progress column gets its own renderer instance.
			TaskProgressCellRenderer itemCellRenderer = new TaskProgressCellRenderer(this);
			this.table.getColumnModel().getColumn(column).setCellRenderer(itemCellRenderer);
		}
		buttonsByColumn = new ConfigStore();
		// find name (column) and button match
		if (buttons != null) {
			// Buttons are matched to columns by header name, and only the first matching column
			// takes the button. For example, with two user columns c runs over 0 and 1 and
			// compares columnNames[1] and columnNames[2].
			for (int i = 0; i < buttons.size(); i++) {
				String colName = (String) buttons.keyAt(i);
				JButton tmpBtn = (JButton) buttons.get(colName);
				if (tmpBtn != null) {
					for (int c = 0; c < this.columnNames.length - 1; c++) {
						if (this.columnNames[c + 1].equals(colName)) {
							ButtonRenderer br = new ButtonRenderer(this);

							this.table.getColumnModel().getColumn(c + 1).setCellRenderer(br);
							buttonsByColumn.set(c + 1, tmpBtn);
							break;
						}
					}
				}
			}
		}


		this.table.setVisible(true);
		this.add(table);
		this.setVisible(true);
	}

	/**
	 * Registers this panel with the runner, then rebuilds every row from the runner's current task
	 * list.
	 */
	public void loadTasks(TaskRunner dataSource) {
		try {
			this.dataSource = dataSource;
			this.dataSource.addListener(this);
			/*
			 * テーブルのクリア
			 */
			for (int i = this.tableModel.getRowCount() - 1; i >= 0; i--) {
				this.tableModel.removeRow(i);
			}

			labelsByKey = new ConfigStore();
			for (BackgroundTask task : this.dataSource.getTasks()) {

				boolean isAddRow = true;

				Object[] values = new Object[this.columnKeys.length];
				//タスク(dr)をテーブルにセット
				values[0] = task;
				for (int c = 1; c < this.columnKeys.length; c++) {
					Exporter valueExporter = new Exporter(this.columnKeys[c], task);

					try {
						values[c] = valueExporter.getValue();
						// A required column that is null or empty drops the whole row.
						if (requiredColumns[c]) {
							try {
								if (values[c] == null || values[c].toString().equals("")) isAddRow = false;
							} catch (Exception e) {
								throw e;
							}
						}

					} catch (Exception ex) {
						Log.LOGGER.error(this.columnKeys[c] + strings[0] + task.getTaskName());
						isAddRow = false;
					}
				}
				//requiredColumnsがすべてが埋まっていなければaddRowせずに飛ばす
				if (isAddRow) {
					this.tableModel.addRow(values);
					// one progress panel per renderer column
					for (Integer item : rendererColumns) {
						ProgressPanel progressPanel = new ProgressPanel();
						progressPanel.setOpaque(true);
						progressPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
						labelsByKey.set(task.getTaskName() + "" + item, progressPanel);
					}
				}
				// The panel listens to each task even when its row was skipped; such a task has no
				// row, so the callbacks ignore it.
				task.addListener(this);
			}
		} catch (Exception ex) {
			// The exception is rethrown unchanged, so the caller sees the first failure and the
			// rest of the task list is not loaded.
			throw ex;
		}
	}

	/**
	 * Re-reads every visible column for the row from the task in column 0. A column that fails is
	 * logged and keeps its old value.
	 */
	private void refreshRow(int row) {
		BackgroundTask task = (BackgroundTask) this.tableModel.getValueAt(row, 0);

		for (int c = 1; c < this.columnKeys.length; c++) {
			Exporter valueExporter = new Exporter(this.columnKeys[c], task);
			try {
				this.tableModel.setValueAt(valueExporter.getValue(), row, c);
			} catch (Exception ex) {
				Log.LOGGER.error(this.columnKeys[c] + strings[10] + task.getTaskName());
			}
		}
	}


	public static void main(String[] args) {
		// A fixed seed gives the same demo groups and tasks on every run.
		long randomSeed = 553819060L;
		ArrayList<String> groupNames = new ArrayList<>();

		for (int t = 1; t <= taskCount; t++) {
			groupNames.add(strings[12] + t);
		}

		ArrayList<BackgroundTask> rootTasks = new ArrayList<>();
		Random ramdom = new Random(randomSeed);
		int taskNameRange = 10000;
		int taskIdRange = 1000;

		for (int i = 0; i < groupNames.size(); i++) {
			String groupName = groupNames.get(i);
			String parentGroupName = null;
			// Every group except the last gets a parent from a later group. The offset is at least
			// 1, and nextInt always gets a bound of 1 or more. With 3 groups, i=0 draws 0 or 1,
			// which max raises to 1, so the parent is group 2; i=1 draws 0, so the parent is group
			// 3.
			if (i < groupNames.size() - 1) {
				parentGroupName = groupNames.get(
						i + Math.max(
								1,
								ramdom.nextInt(
										groupNames.size() - i - 1)
						)
				);
			}
			// With the static bounds 0 and 3, a group holds 0 to 2 tasks, so a group can be empty.
			int groupSize = TaskTablePanel.GroupMinimumItem + ramdom.nextInt(GroupMaximumItem - TaskTablePanel.GroupMinimumItem);
			for (int taskCountPerGroup = 0; taskCountPerGroup < groupSize; taskCountPerGroup++) {

				int taskId = ramdom.nextInt(100) + 1;

				// With minDepth 1 and maxDepth 2, nextInt(1) is 0, so the modifier is 1 and
				// loopDuration is 10.
				int durationModifier = ramdom.nextInt(TaskTablePanel.maxDepth - TaskTablePanel.minDepth) + TaskTablePanel.minDepth;

				int loopDuration = 10 * durationModifier;
				TaskConfig config = new TaskConfig(null, taskId, loopDuration, null, 0);
				//タスク名を生成
				String TaskName = strings[7] + (taskCountPerGroup + 1) + strings[11] + groupName + strings[16];

				// A parent name is appended when there is one; otherwise a fixed suffix is added.
				if (parentGroupName != null) {
					TaskName = TaskName + parentGroupName + "";
				} else {
					TaskName = TaskName + strings[19];
				}
				config.setTaskName(TaskName);
				config.setGroupName(groupName);
				config.setParentGroupName(parentGroupName);

				rootTasks.add(config);
			}
		}
		TaskRunner dataSource = new TaskRunner(rootTasks, groupNames, 4);
		// The window is created on the Swing event thread.
		EventQueue.invokeLater(new MainWindow3(dataSource));
	}

	@Override
	public void onTaskUpdated(DrHolder drHolder) {
		BackgroundTask task = (BackgroundTask) drHolder.getDr().get(strings[3]);
		if (task == null) return;
		// With no progress columns there is nothing to update.
		if (this.rendererColumns.size() == 0) return;

		int rowCount = this.tableModel.getRowCount();
		int row = -1;
		for (int r = 0; r < rowCount; r++) {
			// Rows are matched by object identity (==), not equals.
			if (this.tableModel.getValueAt(r, 0) == task) {
				row = r;
				break;
			}
		}
		if (row == -1) return;


		for (Integer column : this.rendererColumns) {
			// update progress
			this.tableModel.setValueAt(task.getProgress(), row, column);
		}
	}

	@Override
	public void onTaskRemoved(DrHolder drHolder) {
		BackgroundTask task = (BackgroundTask) drHolder.getDr().get(strings[3]);
		if (task == null) return;

		int rowCount = this.tableModel.getRowCount();
		int row = -1;
		for (int r = 0; r < rowCount; r++) {
			if (this.tableModel.getValueAt(r, 0) == task) {
				row = r;
				break;
			}
		}
		if (row == -1) return;

		// update from data
		this.refreshRow(row);
	}

	@Override
	public void onTaskChanged(DrHolder drHolder) {
		// update from data
		BackgroundTask task = (BackgroundTask) drHolder.getDr().get(strings[3]);
		if (task == null) return;

		int rowCount = this.tableModel.getRowCount();
		int row = -1;
		for (int r = 0; r < rowCount; r++) {
			if (this.tableModel.getValueAt(r, 0) == task) {
				row = r;
				break;
			}
		}
		if (row == -1) return;

		this.refreshRow(row);
	}

	@Override
	public void onTaskFinished(DrHolder drHolder) {
		BackgroundTask task = (BackgroundTask) drHolder.getDr().get(strings[3]);
		if (task == null) return;
		// A finished task is logged only if it was not cancelled.
		if (!task.isCancelled()) {
			Log.LOGGER.debug(task.getTaskName() + strings[2]);
		}
	}

	@Override
	public void onTaskFailed(DrHolder drHolder) {
		BackgroundTask task = (BackgroundTask) drHolder.getDr().get(strings[20]);
		if (task == null) return;
		Log.LOGGER.debug(task.getTaskName() + strings[15]);
	}

	@Override
	public void onTaskStarted(DrHolder drHolder) {
		BackgroundTask task = (BackgroundTask) drHolder.getDr().get(strings[3]);
		if (task == null) return;
		Log.LOGGER.debug(task.getTaskName() + strings[21]);
	}

	@Override
	public void onTaskPaused(DrHolder drHolder) {
		BackgroundTask task = (BackgroundTask) drHolder.getDr().get(strings[3]);
		if (task == null) return;
		Log.LOGGER.debug(task.getTaskName() + strings[14]);
	}

	@Override
	public void onStatusChanged(DataEvent2 e) {
		Log.LOGGER.debug(strings[6] + e.getStatus() + strings[9] + TaskRunner.describe(e));
		// Completion gets an extra log line after the status line.
		if (e.isComplete()) {
			Log.LOGGER.debug(strings[4]);
		}
	}
}
