/*
 * Builds scheduling documents, tables, menus and renderers directly and drives them as the
 * window's tools would. The tests cover summary filtering and toggling, hover picking on painted
 * rows and markers, renames in an outline table, reading a tab-separated records file, ticking a
 * check cell, booking ownership, a menu reload, disabled menu entries, lambda actions and list
 * rendering. schedule and element are fixtures shared by several tests. Each test builds its own
 * objects, except menuReloadsTheApplication, which works on the Application instance and its
 * changed flag.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's tools, built from the parts the window joins (its construction stops on hidden
 * strings before it opens: MainWindow's file filters); run under Xvfb.
 */
class MainWindowToolsTest {

	/** A document with two columns of the summary, each with an activity, and a category for an element. */
	private static Document3 schedule(Document3 session, Record element) {
		// Both activities share this one category, so the records-file test can expect an
		// activity's owner name to read "crew".
		Category2 crew = new Category2(7, "crew");
		LabelNode pumps = new LabelNode("Pumps"), valves = new LabelNode("Valves");
		Activity survey = new Activity("survey", crew), check = new Activity("check", crew);
		pumps.getRows().add(survey);
		valves.getRows().add(check);
		// Columns are added Pumps first, so index 0 is Pumps and index 1 is Valves; the hover
		// assertions depend on this order.
		session.getColumns().add(pumps);
		session.getColumns().add(valves);
		// Activities are registered on the document as well as in their column rows; the
		// records-file test expects lines naming survey and check to resolve to them.
		session.addActivity(survey);
		session.addActivity(check);
		// The category carries the given element, which the records-file test expects back, the
		// very same instance, among a record's people.
		Category2 person = new Category2();
		person.setElement(element);
		session.getCategories().add(person);
		return session;
	}

	private static Record element(String name) {
		Record element = new Record();
		element.setName(name, false);
		return element;
	}

	@Test
	void filterShowsOnlyMatchingColumns() {
		Document3 session = schedule(new Document3(), element("Pump 4"));
		// The lowercase query is expected to keep the "Valves" column and drop "Pumps" from the
		// painted rows.
		assertTrue(session.filter("valve"));
		SessionState state = new SessionState();
		// The mouse sits 5 pixels below ViewState.topOffset, in the first painted row; with Pumps
		// filtered out that row is Valves, so hovered is column 1.
		session.paintRows(false, new app.math.PointF2(10, ViewState.topOffset + 5), null, java.util.Calendar.getInstance(), null, state, 800);
		assertSame(session.getColumns().get(1), state.hovered);
	}

	/** The summary's toggle button (MainWindow, behind its hidden file filters) switches the session's toggle, then sizes the summary by isShowAll. */
	@Test
	void toggleShowsTheColumnsTheFilterHid() {
		Document3 session = schedule(new Document3(), element("Pump 4"));
		session.filter("valve");
		// With the toggle on, the filtered-out Pumps column is painted again and takes the first
		// row, so the same point now hovers column 0.
		session.setToggled(true);
		SessionState state = new SessionState();
		session.paintRows(false, new app.math.PointF2(10, ViewState.topOffset + 5), null, java.util.Calendar.getInstance(), null, state, 800);
		assertSame(session.getColumns().get(0), state.hovered);
	}

	/** The line at a booking's start spans its own rows only: the mouse on the next booking's row, under that line, picks no booking. */
	@Test
	void markerLineSelectsOnlyOnItsBookingsRows() {
		Document3 session = new Document3();
		java.util.Calendar chartStart = java.util.Calendar.getInstance();
		Booking first = new Booking("first"), second = new Booking("second");
		// The first booking lasts one hour from the chart start; the second starts ten days later
		// (10 × 86,400,000 ms) and lasts one day.
		first.setPeriod(chartStart.getTimeInMillis(), chartStart.getTimeInMillis() + 3_600_000L);
		second.setPeriod(chartStart.getTimeInMillis() + 10 * 86_400_000L, chartStart.getTimeInMillis() + 11 * 86_400_000L);
		session.addFolder(first);
		session.addFolder(second);
		ResettableState sel = new ResettableState();
		// One and a half row heights below the top offset is the middle of the second row; with a
		// top offset of 20 and rows of 16, that is 20 + 16 + 8 = 44.
		int secondRow = ViewState.topOffset + ViewState.eventRowHeight + ViewState.eventRowHeight / 2;
		// x at labelColumnWidth puts the mouse at the chart's left edge, where the first booking
		// starts, but on the second booking's row, so no booking may be picked.
		session.paintMarkers(false, new app.math.PointF2(ViewState.labelColumnWidth, secondRow), null, chartStart, null, sel, 800, null);
		assertEquals(null, sel.primary);
	}

	/** Outlines renamed one after the other in the outline table (TableBinding) each rename the outline of their row. */
	@Test
	void outlinesRenamedInTheTableKeepTheirRows() {
		ObjectProperties outlines = new ObjectProperties();
		DefaultTableModel model = new DefaultTableModel(null, new String[] { "", "", "" });
		for (String name : new String[] { "a", "b", "c" }) {
			// Values are the upper-case names, so a rename can be seen to keep its value: "a"→"A"
			// must become "x"→"A".
			outlines.put(name, name.toUpperCase());
			// Each row holds its name at index 1, the cell the renames address as
			// TableBinder.NAME_COLUMN.
			model.addRow(new Object[] { "", name, "" });
		}
		// Only getOutlines answers with a value; any other call on the proxy gets null.
		Station station = (Station) java.lang.reflect.Proxy.newProxyInstance(Station.class.getClassLoader(),
				new Class<?>[] { Station.class }, (proxy, method, args) -> method.getName().equals("getOutlines") ? outlines : null);
		// The binder is not kept; the test relies on it reacting to later model edits once built.
		new TableBinder(new javax.swing.JTable(model), station);
		model.setValueAt("x", 0, TableBinder.NAME_COLUMN);
		model.setValueAt("y", 1, TableBinder.NAME_COLUMN);
		// The renamed keys keep their places in the entry order, with the untouched "c" last.
		assertEquals("[x=A, y=B, c=C]", outlines.entries().toString());
	}

	@Test
	void recordsFileReadIntoEntries(@TempDir Path dir) throws Exception {
		Record pump = element("Pump 4");
		Document3 session = schedule(new Document3(), pump);
		Path file = dir.resolve("records.txt");
		// Fields are tab-separated: description, two activity names, element name. The second line
		// names an unknown activity, and the test expects it to yield no record.
		Files.write(file, List.of("Leak at pump\tsurvey\tcheck\tPump 4", "Unknown\tsurvey\tnothing\tPump 4"));
		ArrayList<Entry> records = ThirdToolAction.readRecords(file, session);
		assertEquals(1, records.size());
		Entry record = records.get(0);
		assertEquals("Leak at pump", record.getDescription());
		// Note 1 is the second activity named on the line, check, owned by the crew category.
		assertEquals("crew check", record.getNotes().get(1).getOwner().getName() + " " + record.getNotes().get(1).getName());
		assertSame(pump, record.getPeople().get(0).getElement());
	}

	@Test
	void recordRowTickedByAClick() throws Exception {
		DefaultTableModel model = new DefaultTableModel(null, new String[] { "", "", "", "", "", "" });
		// The last of the six columns holds the tick, false before the click.
		model.addRow(new Object[] { "Leak", "crew survey", "crew check", "Pump 4", "Pump 4", Boolean.FALSE });
		RecordTable[] table = new RecordTable[1];
		SwingUtilities.invokeAndWait(() -> {
			table[0] = new RecordTable(null, model);
			// A size is set so getCellRect gives real coordinates without showing the table.
			table[0].setSize(600, 100);
			Rectangle cell = table[0].getCellRect(0, 5, true);
			// Press, release and click at the cell's centre, with button 1 and a click count of 1,
			// mimic one real click that should flip the model's value to TRUE.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				table[0].dispatchEvent(new MouseEvent(table[0], id, System.currentTimeMillis(), 0, cell.x + cell.width / 2,
						cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(Boolean.TRUE, model.getValueAt(0, 5));
	}

	@Test
	void bookingNodeHoldsItsBookingForTheBookingWindows() {
		Booking booking = new Booking("visit");
		SceneNode2 guest = new SceneNode2("guest", null);
		booking.addRecord(guest);
		// ReservationFrame and RecordPanel read the guest's booking as its user object, NodeActions as its owner
		assertSame(booking, guest.getUserObject());
		assertSame(booking, guest.getOwner());
	}

	@Test
	void menuReloadsTheApplication() throws Exception {
		MainMenu menu = new MainMenu("", "");
		Application application = Application.getInstance();
		BoxRegion shape = new BoxRegion(new BoundingBox2());
		assertTrue(application.addShape(shape, null));
		// The flag is cleared so the assertion after the click shows that the first item of the
		// first menu set it again.
		application.changed = false;
		SwingUtilities.invokeAndWait(() -> menu.getMenu(0).getItem(0).doClick());
		assertTrue(application.changed);
		// The reload must keep the shape that was added before it.
		assertTrue(application.containsKey(shape));
	}

	@Test
	void disabledMenuEntryRunsNoAction() {
		boolean[] ran = { false };
		// disable() returns the entry itself, so perform runs on the disabled one.
		MenuEntry entry = new MenuAction("export", () -> ran[0] = true).disable();
		entry.perform();
		assertEquals(false, ran[0]);
	}

	@Test
	void lambdaActionFiresFromItsButton() throws Exception {
		boolean[] ran = { false };
		// The cast makes the lambda a NoOpAction, which the JButton constructor takes as its
		// action; doClick fires it synchronously on the event thread.
		SwingUtilities.invokeAndWait(() -> new javax.swing.JButton((NoOpAction) e -> ran[0] = true).doClick());
		assertTrue(ran[0]);
	}

	@Test
	void selectedUnitShownSelectedInItsList() {
		javax.swing.JList<DisplayItem> list = new javax.swing.JList<>(AngleUnit.values());
		// Index 1, selected and focused: a selected cell must be opaque and painted with the
		// list's selection background.
		java.awt.Component cell = new ItemCellRenderer().getListCellRendererComponent(list, AngleUnit.DEGREE, 1, true, true);
		assertTrue(cell.isOpaque());
		assertEquals(list.getSelectionBackground(), cell.getBackground());
	}
}
