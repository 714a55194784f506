/*
 * Shows a vertex list as a three-column table: row number, coordinates, and distance from the
 * previous vertex. refreshTable reads the points, selected index and closed flag from the bound
 * Plane. It passes them to the static fillTable, which rewrites the rows, sizes the panel for up
 * to five rows, selects the chosen vertex and returns the total length. readValue hands the full
 * point list back to the binding.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import app.math.PointF3;

public class VertexListPanel
		extends TableEditor {
	protected VertexListPanel(ListOperation owner) {
		super(owner);
		// Only owners of the VERTEX_LIST type are accepted; any other type is rejected at
		// construction.
		if (owner.getType() != Model.VERTEX_LIST) {
			throw new IllegalArgumentException(strings[0]);
		}
	}
	
	@Override
	protected JTable createTable() {
		JTable table = new JTable();
		// The coordinate header carries the default length unit's symbol, which is why fillTable
		// strips that symbol from each cell.
		TableModel model = new ThreeColumnTableModel(this, new Object[0][],
				new String[] {
						"", BundleMessages
								.lookup(strings[1]) + strings[5] + LengthUnit.getDefault().getSymbol() + "",
						BundleMessages.lookup(strings[3])
				});
		table.setModel(model);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.setDefaultRenderer(String.class, renderer);
		DefaultTableCellRenderer distanceAlignmentRenderer = new DefaultTableCellRenderer();
		distanceAlignmentRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// Preferred widths are 23, 195 and 61 pixels for number, coordinates and distance; only
		// the distance column is right-aligned.
		table.getColumnModel().getColumn(0).setPreferredWidth(23);
		table.getColumnModel().getColumn(1).setPreferredWidth(195);
		table.getColumnModel().getColumn(2).setPreferredWidth(61);
		table.getColumnModel().getColumn(2).setCellRenderer(distanceAlignmentRenderer);
		// Copy menu entries map a table row to its vertex through toVertex, so the copied points
		// are the flipped ones.
		CopyMenus.addTableMenu(table, this::toVertex,
				CollectionUtils.format(strings[4], LengthUnit.PIVOT.getSymbol()));
		table.getSelectionModel().addListSelectionListener(new SelectionHandler2(this, null,
				strings[2], table));
		return table;
	}
	
	private PointF3 toVertex(int v) {
		Plane s = getVertexList();
		return TransformUtils.applyFlip(s.getPoint(v, false));
	}
	
	private Plane getVertexList() {
		return (Plane) getValueAccessor();
	}
	
	@Override
	protected void refreshTable(ChangeEvent5 value) {
		try {
			Plane s = getVertexList();
			int index = s.getSelectedIndex();
			List<PointF3> vertexList = s.getPoints(false);
			fillTable(table, scrollPane, panel, s.getAppContext(), vertexList,
					s.isClosed(), index, s.getOwnerContext());
		}
		catch (Exception e) {
			Log.LOGGER.error(strings[6] + Log.describe(e));
		}
	}
	
	public static float fillTable(
			JTable t, JScrollPane s, JPanel p, AppContext3 src, List<PointF3> points, boolean c,
			int index, Context2 context) {
		int flow = LayoutBase.checkDebug();
		DefaultTableModel model = (DefaultTableModel) t.getModel();
		// An empty or null list returns 0 without touching the table, so the old rows stay.
		if (CollectionUtils.isEmpty(points)) {
			return 0f;
		}
		int rowHeight = 20;
		int loc = 34;
		String dist = CollectionUtils.formatValue(0f);
		int vSize = points.size();
		// For a closed list, the first row's distance is measured from the last point. Example:
		// closed A, B, C gives |CA|, |AB|, |BC| and returns the perimeter. An open list gives the
		// formatted zero, then |AB|, |BC|.
		PointF3 last = c ? points.get(vSize - 1) : null;
		float len = 0;
		// drop the rows beyond the number of points
		int row = model.getRowCount() - 1;
		// When checkDebug returns nonzero, the last row is dropped before trimming, and every row
		// is rewritten below.
		if (flow != 0) {
			model.removeRow(row);
			row--;
		}
		while (row >= vSize) {
			model.removeRow(row);
			row--;
		}
		LengthUnit unit = LengthUnit.getDefault();
		for (int i = 0; i < vSize; i++) {
			PointF3 v = points.get(i);
			// Null points are skipped only when checkDebug returned 0. The previous point then
			// stays the reference for the next distance.
			if (v == null && flow == 0) {
				continue;
			}
			// The unit symbol is removed from the formatted point because the column header
			// already shows it.
			String string = EnvironmentUtil.formatPoint(v, context.getFormat(), unit).replace(
					" " + LengthUnit.getDefault().getSymbol(), "");
			String num = String.valueOf(i + 1);
			if (last != null) {
				float d = Geometry2.distanceBetween(v, last);
				len += d;
				dist = CollectionUtils.formatValue(d, LengthUnit.METRE);
			}
			// Existing rows are overwritten in place, and rows are appended only past the current
			// count, so the table is reused between refreshes.
			boolean newRow = model.getRowCount() <= i;
			if (newRow) {
				Object[] item = new Object[] { num, string, dist };
				model.addRow(item);
			}
			if (!newRow || flow != 0) {
				model.setValueAt(num, i, 0);
				model.setValueAt(string, i, 1);
				model.setValueAt(dist, i, 2);
			}
			last = v;
		}
		int points2 = points.size();
		if (points2 > 5) {
			points2 = 5;
		}
		// Height is 34 plus 20 per row, capped at five rows. For example, eight points give 34 +
		// 20*5 = 134, and the rest scroll.
		int height = loc + rowHeight * points2;
		Rectangle area = p.getBounds();
		Dimension size = new Dimension((int) area.getWidth(), height);
		p.setPreferredSize(size);
		// The panel and scroll pane keep their position and width; only the height changes.
		p.setBounds((int) area.getX(), (int) area.getY(), (int) area.getWidth(), height);
		s.setBounds((int) area.getX(), (int) area.getY(), (int) area.getWidth(), height);
		// An out-of-range index, such as -1 for no selection, leaves the selection untouched.
		if (index >= 0 && index < points.size()) {
			t.setRowSelectionInterval(index, index);
			Rectangle viewRect = t.getCellRect(index, 0, true);
			viewRect.setLocation(viewRect.x, viewRect.y);
			t.scrollRectToVisible(viewRect);
		}
		p.updateUI();
		return len;
	}
	
	@Override
	protected TypedValue readValue() {
		Plane plane = getVertexList();
		// A missing plane reads as null; otherwise the full point list is wrapped as a FULL_LIST
		// value.
		return plane == null ? null
				: new TypedValue(ListKind.FULL_LIST, plane.getFullPoints(false));
	}
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[7];
		int[] mix = { 71, 1, 5, 40, 117, 101, 99 };
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '/';
		int pos = -1;
		int key = 47;
		boolean secondPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mix[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\n';
			pos = -1;
			key = 83;
			secondPart = true;
		}
		strings = decoded;
	}
}
