/*
 * Draws a time chart whose horizontal axis starts right of a fixed label column, and turns mouse,
 * wheel and key input into changes of the visible period, the scroll date and the selected entry.
 * The Recurrence in state holds the current period and the tick layout that updateLabels derives
 * from currentDate, while timeToPixels and pixelsToDate convert between dates and pixels measured
 * from currentDate. Painting runs from paint through update to paintSelection, which calls the
 * session's four painters and then paintGrid for the header. Mouse handlers reset the shared
 * selection, call paintSelection with a null Graphics2D, and then read what the selection holds to
 * move, resize or centre on an entry. Many switches fall through to later cases whenever
 * Document3.getFlags() returns non-null.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;
import app.math.PointD2;
import app.math.PointF2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

public class ViewState extends JLayeredPane implements RecordListener, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener, KeyHandler, RangeListener, PlaybackListener
{
	protected final static boolean verbose = false;

	/** The six filter settings of the summary view, which the window applies to its session. */
	public static boolean firstFilterSetting = true, secondFilterSetting = true, thirdFilterSetting = true,
			fourthFilterSetting = true, fifthFilterSetting = true, sixthFilterSetting = true;

	/**
	 * Pixel layout shared by all views. The header spans from headerTop (40) to headerBottom (40 +
	 * 40 = 80), and eventBarHeight is (int)(0.8 * 30) = 24. Each initializer reads earlier fields
	 * through the class name, so moving a field below one that reads it would silently give 0
	 * instead of a compile error.
	 */
	public static int labelColumnWidth = 400, headerTopHeight = 40, headerRowHeight = 40, headerTop = ViewState.headerTopHeight, headerBottom = ViewState.headerTop
			+ ViewState.headerRowHeight, eventPadding = 40, eventRowHeight = 30, eventBarHeight = (int)(0.8 * ViewState.eventRowHeight);
	/** Where the rows of the chart start below the top of the view: under its header. */
	public static int topOffset = ViewState.headerBottom;

	/**
	 * Holds VK_CONTROL after handleKey sees the Control key and -1 otherwise. mouseWheelMoved
	 * zooms instead of scrolling only while this holds VK_CONTROL, and it resets the value to -1
	 * after each zoom, so every zoom step needs a new Control report.
	 */
	int lastKeyCode = -1;

	/**
	 * Start and end of the selected entry, copied on a button-1 click or release. mouseDragged
	 * computes the entry's new times from these, so repeated drag events recompute from the same
	 * base instead of adding up.
	 */
	Calendar rangeStart = Calendar.getInstance(), rangeEnd = Calendar.getInstance();

	/**
	 * Mutable scale of the view. period is the current resolution, and updateLabels rewrites
	 * interval, index, startDay, endDay, label, note and, for MONTHLY, amount from it and
	 * currentDate; it starts at MONTHLY.
	 */
	protected Recurrence state = new Recurrence(this, TimeUtil.MONTHLY);

	/**
	 * defaultTickCount (12) is the column count for SECONDLY, MINUTLY and HOURLY. daysPerWeekView
	 * (7) is both the HALF_DAY column count and the number of extra columns the grid loops add
	 * past state.interval. workDaysPerWeek (5) is the WEEKLY count.
	 */
	protected static final int defaultGridRows = 12, defaultGridCols = 12, defaultTickCount = 12, daysPerWeekView = 7, workDaysPerWeek = 5, hoursPerHalfDay = 12,
			monthsPerHalfYear = 12;
	/**
	 * Calendar constants used as moduli in getTickValue and as day offsets in floorDate:
	 * weeksPerYear 52 wraps week numbers, and daysPerWeek - 1 = 6 steps a Sunday back to Monday.
	 */
	protected final int daysInWeek = 7, minutesPerHour = 60, secondsPerMinute = 60, hoursPerDay = 24, daysPerWeek = 7, monthsPerYear = 12,
			weeksPerYear = 52;

	/**
	 * Date at the left edge of the time area. paintGrid and paintSelection place a date at
	 * labelColumnWidth + timeToPixels(date, currentDate, ...), so currentDate itself lands on the
	 * label column's right border. Navigation, zoom and drags move the view by rewriting this
	 * Calendar in place.
	 */
	Calendar currentDate = Calendar.getInstance();

	protected Color backgroundColor = new Color(255, 255, 255);
	protected AffineTransform transform = new AffineTransform();

	/**
	 * pressPoint is set in mousePressed and is the origin of every drag delta and of the drag's
	 * time offset. releasePoint is replaced on a button-1 release over an enabled entry.
	 */
	protected PointD2 pressPoint = new PointD2(), releasePoint = new PointD2();

	/**
	 * Copy of currentDate taken at press time. A button-1 drag restores currentDate from it before
	 * each move, so scrolling follows the total distance from the press, not the distance since
	 * the last event.
	 */
	protected Calendar pressDate = null;
	/**
	 * Button of the last press; only BUTTON1 drags scroll the view.
	 */
	protected int pressButton;

	/**
	 * Owning window. The constructor registers this view with the window's session, and painting
	 * and drags reach the session through it.
	 */
	protected MainWindow window = null;

	/**
	 * Span set by setRange, which playback drives through update(long, long). paintSelection draws
	 * its start and end as vertical lines when they fall right of the label column.
	 */
	protected Calendar selectionStart = Calendar.getInstance(),
			selectionEnd = Calendar.getInstance();
	/**
	 * Shared selection state. Each mouse handler resets it and calls paintSelection before it
	 * reads currentEntry, activeItem, primaryRef or entries.
	 */
	protected SessionState selection = new SessionState();

	/**
	 * Entry remembered for zooming. mouseWheelMoved recentres on its start while it is set, and a
	 * double click on empty space clears it.
	 */
	ChartItem selectedItem = null;
	/**
	 * When set, its x and y shift the crosshair, the selection lines, the header and the
	 * background drawing.
	 */
	Rectangle clipArea;

	/**
	 * Receives the wheel events that mouseWheelMoved redispatches when Control is not held; it is
	 * set through setScrollPane.
	 */
	protected JScrollPane scrollPane = null;

	/**
	 * Created once in the constructor, so setScrollPane can remove the same instance from the old
	 * viewport before adding it to the new one.
	 */
	private ChangeListener viewportListener;

	/**
	 * Last item whose tip showTooltip opened. A repeated call with the same object opens nothing,
	 * and warpCursor clears this field so the next call opens again.
	 */
	private Describable hoveredItem;

	/**
	 * Table of 66 interned texts, used by index for fonts, header labels, dialogs and console
	 * output. The static block below fills it once; slots the decoding does not reach keep the
	 * filler from Arrays.fill rather than null.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[66];
		java.util.Arrays.fill(decoded, "");
		// Next free slot in the table. Each decodeAll call returns the index after its last piece,
		// so the second call appends after the first.
		int count = 0;

		count = decodeAll("", 6, decoded, count);
		decodeAll("", 22, decoded, count);

		strings = decoded;
	}

	// The source holds length-prefixed pieces; the length of the first piece is passed in
	private static int decodeAll( String source, int firstLength, String[] target, int count ) {
		// The first piece is firstLength chars long, and every later piece is preceded by one char
		// whose code is that piece's length. For a 10-char source with firstLength 6, chars 0–5
		// form piece one, char 6 gives the next length 3, and piece two is chars 7–9. An empty
		// source returns count unchanged. A length that points past the end throws
		// StringIndexOutOfBoundsException, and more pieces than slots throw
		// ArrayIndexOutOfBoundsException.
		int length = firstLength;
		int pos = 0;

		if (source.length() == 0) return count;
		while (true) {
			target[count++] = decode(source.substring(pos, pos + length));
			pos += length;

			if (pos >= source.length()) {
				return count;
			}
			// The length char is read as its numeric code, so one piece can be up to 65535 chars
			// long.
			length = source.charAt(pos);
			pos++;
		}
	}

	/**
	 * XORs each char with 37 ^ mask, where mask comes from a cycle of seven values picked by i %
	 * 7, so positions 0, 7 and 14 share one mask. XOR with the same key is its own inverse, so
	 * running decode twice returns the input. The result is interned, so equal texts in the table
	 * share one String instance.
	 */
	private static String decode( String piece ) {
		char[] chars = piece.toCharArray();
		int i = 0;

		// The do-while body would index chars[0] on an empty piece, so this guard returns an empty
		// piece unchanged.
		if (chars.length > 0)
		do {
			int mask;

			switch (i % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 116;
					break;
			}
			chars[i] = (char)(chars[i] ^ (37 ^ mask));
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}

	/**
	 * Returns the live Recurrence, so callers see, and can change, the same period and tick layout
	 * this view paints with.
	 */
	public Recurrence getState() {
		return state;
	}

	/** The time axis the view shows now: its period over the width right of the label column. */
	public TimeContext getTimeContext() {
		// visibleWidth is clamped to at least 1. A view no wider than the label column, say 300 px
		// wide beside a 400 px column (giving -100), still reports a positive width.
		TimeContext time = new TimeContext();
		time.resolution = state.getPeriod();
		time.visibleWidth = Math.max(1, getWidth() - ViewState.labelColumnWidth);
		return time;
	}

	/** Shows the period, starting the given number of pixels from the date (before it when negative). */
	public void scrollTo( Calendar date, TimeUtil period, int offsetPixels ) {
		// The period is stored before updateLabels so that the tick layout and header texts are
		// rebuilt for the new resolution.
		state.period = period;
		updateLabels();
		// The full component width is passed because pixelsToDate subtracts the label column
		// itself. The result is copied into currentDate, so the field keeps its own Calendar
		// instance.
		currentDate.setTime(pixelsToDate(offsetPixels, date, period, getWidth()).getTime());
		repaint();
	}

	/**
	 * Measures the gap between date and currentDate in whole seconds, since the integer division
	 * drops milliseconds. It takes that gap as a fraction of tu.getSpanSeconds(currentDate),
	 * scales it to viewWidth and truncates toward zero. With a span of 86400 s and viewWidth 800,
	 * a date 43200 s after currentDate gives 400, and one 43200 s before gives -400. A null date
	 * gives -1, which falls below the callers' x >= labelColumnWidth tests.
	 */
	public static int timeToPixels( Calendar date, Calendar currentDate, TimeUtil tu, int viewWidth ) {
		if (date == null) {
			return -1;
		}
		double left = currentDate.getTimeInMillis() / 1000L, right = date
				.getTimeInMillis()
				/ 1000L;

		int pixels = (int)((right - left) / tu.getSpanSeconds(currentDate) * viewWidth);

		return pixels;
	}

	/**
	 * Inverse of timeToPixels, except that it takes the full component width and subtracts
	 * labelColumnWidth itself. With width 1200, a 400 px column and a span of 86400 s, pixels 400
	 * gives 400 * 86400 / 800 = 43200 s, so the result is currentDate plus 12 hours, truncated to
	 * whole seconds. It returns a new Calendar and leaves currentDate untouched.
	 */
	public static Calendar pixelsToDate( double pixels, Calendar currentDate, TimeUtil
			tu, int viewWidth ) {
		viewWidth -= ViewState.labelColumnWidth;

		double seconds = pixels * tu.getSpanSeconds(currentDate) / viewWidth;

		long millis = 1000L * (currentDate.getTimeInMillis() / 1000L + (long)seconds);
		Calendar date = Calendar.getInstance();

		date.setTimeInMillis(millis);

		return date;
	}

	/**
	 * Returns the field itself, so changes made through it move the view, though they do not
	 * trigger a repaint.
	 */
	public Calendar getCurrentDate() {
		return currentDate;
	}

	public void setDate( Date d ) {
		// The date is stored first because ceilDate reads its fields from currentDate.
		currentDate.setTime(d);

		// Aligns to a period boundary half a view back. For MONTHLY with interval 12 the shift is
		// -6, so a date in month index 6 becomes day 1 of month index 0 at midnight. One in month
		// index 2 becomes day 1 of month index 8 of the previous year, through Calendar's lenient
		// rollover.
		Calendar date = ceilDate(currentDate, state.period, -state.interval / 2);

		currentDate.setTime(date.getTime());
	}

	public MainWindow getWindow() {
		return window;
	}

	/**
	 * Returns the shared SessionState typed as Resettable; paintSelection accepts it only because
	 * the object behind it is a SessionState.
	 */
	public Resettable getSelection() {
		return selection;
	}

	/**
	 * Registers with the window's session first, so both window and window.getSession() must be
	 * non-null. The view installs itself as its own mouse, motion, wheel and key listener, and
	 * becomes focusable so key events reach it. It also adds separate listener objects for
	 * component and focus events.
	 */
	public ViewState( MainWindow window ) {
		this.window = window;

		window.getSession().addView(this);

		setBackground(backgroundColor);

		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);

		// Focusability has to be set before requestFocusInWindow, which refuses components that
		// cannot take focus.
		setFocusable(true);

		requestFocusInWindow();

		addComponentListener(new ComponentRepaintListener(this));


		addFocusListener(new FocusRepaintListener(this));

		// The viewport listener exists from construction but is attached only once setScrollPane
		// gets a pane.
		viewportListener = new ViewportTracker(this);

		transform.setToIdentity();
	}

	/**
	 * Moves the single viewportListener from the old viewport to the new one; passing null just
	 * detaches it.
	 */
	public void setScrollPane( JScrollPane pane ) {
		if (scrollPane != null) {
			scrollPane.getViewport().removeChangeListener(viewportListener);
		}

		scrollPane = pane;

		if (scrollPane != null) {
			scrollPane.getViewport().addChangeListener(viewportListener);
		}
	}

	/**
	 * Recomputes the preferred height before drawing so that the scroll pane tracks the content.
	 * It then paints the chart through update and lets the superclass paint child components over
	 * it.
	 */
	@Override
	public void paint( Graphics graphics ) {
		updatePreferredSize();

		update(graphics);

		super.paint(graphics);
	}

	/**
	 * Fills the background, switches on antialiasing and bicubic interpolation, and draws the
	 * chart with its grid through paintSelection. The current mouse position is passed along so
	 * the crosshair follows the pointer. The transform is reset afterward, so later painting on
	 * the same Graphics starts from identity.
	 */
	@Override
	public void update( Graphics graphics )
	{
		Image image = null;

		Graphics g1 = graphics;

		Rectangle r = g1.getClipBounds();

		g1.setColor(getBackground());
		g1.fillRect(0, 0, r.width, r.height);

		g1.setColor(getForeground());

		g1.translate(-r.x, -r.y);

		Graphics2D g2 = (Graphics2D)g1;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		paintSelection(true, getMousePoint(), g2, selection);

		g2.setTransform(new AffineTransform());

		graphics.drawImage(image, r.x, r.y, this);
	}

	/**
	 * getMousePosition(true) also counts positions over child components. Outside the view it
	 * returns null, and paintSelection then falls back to (0, 0).
	 */
	protected PointF2 getMousePoint() {
		Point p = getMousePosition(true);

		if (p != null) {
			return new PointF2(p.x, p.y);
		}
		return null;
	}

	/**
	 * Keeps the current width, sets the height from computeContentHeight, then revalidates so an
	 * enclosing scroll pane can size its scrollbars to the content.
	 */
	protected void updatePreferredSize() {
		setPreferredSize(new Dimension(this.getWidth(), computeContentHeight()));

		revalidate();
	}

	/** Fits the view to its current size and content again (after a resize or when shown). */
	public void refreshLayout() {
		// Does the same work that paint does on every pass, for callers outside painting.
		updatePreferredSize();
	}

	/**
	 * Returns false and draws nothing unless itemSelection is a SessionState and
	 * Document3.getFlags() is null. Otherwise it refreshes labels, draws the background, then has
	 * the session paint rows, items, links and overlay in that order. It returns true if any of
	 * the four reports true. With drawGrid set it also draws the crosshair and selection lines,
	 * then the header grid last, so the header boxes lie over anything drawn there. Mouse handlers
	 * call it with drawGrid false and a null Graphics2D, so only the session painters run.
	 */
	protected boolean paintSelection( boolean drawGrid, PointF2 mousePoint, Graphics2D g2, Resettable itemSelection ) {
		String[] dk = Document3.getFlags();

		if (!(itemSelection instanceof SessionState sessionState) || dk != null) {
			Log.LOGGER.error(strings[50]);
			return false;
		}

		boolean lineMarker = false;

		// The session painters receive state, so its tick layout must match currentDate and the
		// period before they run.
		updateLabels();

		Document3 session = null;

		if (window != null) {
			session = window.getSession();
		}

		// Without a window or session, only the header grid is drawn.
		if (session != null) {
			int offx = 0, offy = 0;

			if (clipArea != null) {
				offx = clipArea.x;
				offy = clipArea.y;
			}

			PointF2 point = null;

			// With no mouse position the point falls back to (0, 0). Either way it is shifted by
			// the clip origin before the painters see it.
			if (mousePoint != null) {
				point = new PointF2(mousePoint);
			} else {
				point = new PointF2(0.0F, 0.0F);
			}

			point.add(new PointF2(offx, offy));

			Color cc = new Color(100, 150, 0);
			Stroke ss = new BasicStroke(1);
			Composite cmp = null;

			float[] dash1 = {
				5
			};
			// Dashed stroke of 5 px on and 5 px off with round caps, shared by the crosshair and
			// both selection lines.
			BasicStroke st = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, dash1, 0);

			if (drawGrid) {
				paintBackground(g2, currentDate);
			}

			if (session.paintRows(drawGrid, point, g2, currentDate, state, sessionState, getWidth())) {
				lineMarker = true;
			}

			if (session.paintItems(drawGrid, point, g2, currentDate, state, sessionState, getWidth())) {
				lineMarker = true;
			}

			if (session.paintLinks(drawGrid, point, g2, currentDate, state, sessionState, getWidth())) {
				lineMarker = true;
			}

			if (session.paintOverlay(drawGrid, point, g2, currentDate, state, sessionState, getWidth())) {
				lineMarker = true;
			}

			if (drawGrid) {
				int pointX = (int)point.x;

				// The crosshair is drawn only right of the label column. It is a vertical line
				// from the header's bottom down to the pointer and a horizontal one from the left
				// edge across to it.
				if (pointX >= ViewState.labelColumnWidth) {
					EnvironmentUtil.drawLine(g2, new PointD2(offx + pointX, offy + ViewState.headerBottom),
							new PointD2(offx + pointX, (int)point.y), cc, st, cmp);

					EnvironmentUtil.drawLine(g2, new PointD2(offx, (int)point.y),
							new PointD2(offx + pointX, (int)point.y), cc, st, cmp);
				}

				// The local shadows the field. A field date before currentDate gives a value below
				// labelColumnWidth, so the blue line stays hidden.
				int selectionEnd = ViewState.labelColumnWidth + timeToPixels(this.selectionEnd, currentDate, state.period, getWidth() - ViewState.labelColumnWidth);

				if (selectionEnd >= ViewState.labelColumnWidth) {
					Color cc1 = new Color(0, 0, 255);

					EnvironmentUtil.drawLine(g2, new PointD2(offx + selectionEnd, offy + ViewState.headerBottom),
							new PointD2(offx + selectionEnd, getHeight()), cc1, st, cmp);
				}

				// Same for the start of the span, in a reddish colour. The start is drawn after
				// the end, so it lies on top when both coincide, as they do after resetEnd.
				int selectionStart = ViewState.labelColumnWidth + timeToPixels(this.selectionStart, currentDate, state.period, getWidth() - ViewState.labelColumnWidth);

				if (selectionStart >= ViewState.labelColumnWidth) {
					Color cc3 = new Color(200, 100, 100);

					EnvironmentUtil.drawLine(g2, new PointD2(offx + selectionStart, offy + ViewState.headerBottom),
							new PointD2(offx + selectionStart, getHeight()), cc3, st, cmp);
				}
			}
		}

		if (drawGrid) {
			paintGrid(g2, currentDate);
		}

		return lineMarker;
	}

	/**
	 * Derives the tick layout for the current period from currentDate. index is the pixel width
	 * per column, interval the number of columns and startDay the value of the first tick. label
	 * and note are the texts on either side of the next coarser boundary in the top header band. A
	 * YEAR period matches no case and leaves state as it was.
	 */
	protected void updateLabels() {
		Date t = currentDate.getTime();
		String[] dk = Document3.getFlags();
		int month = currentDate.get(Calendar.MONTH);
		int s = currentDate.get(Calendar.SECOND);
		int m = currentDate.get(Calendar.MINUTE);
		int h = currentDate.get(Calendar.HOUR_OF_DAY);
		int year = currentDate.get(Calendar.YEAR);

		currentDate.get(Calendar.DAY_OF_MONTH);
		int dOW = currentDate.get(Calendar.DAY_OF_WEEK);

		currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		currentDate.getActualMinimum(Calendar.DAY_OF_WEEK);
		currentDate.getActualMaximum(Calendar.WEEK_OF_MONTH);

		currentDate.get(Calendar.WEEK_OF_YEAR);
		int w = currentDate.get(Calendar.WEEK_OF_YEAR);

		int maxDay = currentDate.getActualMaximum(Calendar.DAY_OF_YEAR);

		// with the flags set, each case also runs the following ones
		switch (state.period)
		{
			// Second, minute and hour views each use 12 columns of getWidth() / 13 px. The note's
			// minute (m + 1) % 60 wraps 59 to 0.
			case SECONDLY:
				state.index = getWidth() / 13;
				state.interval = ViewState.defaultTickCount;
				state.startDay = s;
				state.label = String.valueOf(h) + strings[48] + String.valueOf(m) + strings[41] + DateUtils.formatDateWith(currentDate.getTime(), strings[9]) + "";
				state.note = String.valueOf(h) + strings[53] + String.valueOf((m + 1) % 60) + strings[60] + DateUtils.formatDateWith(ceilDate(currentDate, TimeUtil.HOURLY, 1).getTime(), strings[55]) + "";
				state.endDay = state.interval - 1;
				if (dk == null) {
					return;
				}
			case MINUTLY:
				state.index = getWidth() / 13;
				state.interval = ViewState.defaultTickCount;
				state.startDay = m;
				state.label = String.valueOf(h) + strings[47] + DateUtils.formatDateWith(currentDate.getTime(), strings[55]) + "";
				state.note = String.valueOf((h + 1) % 24) + strings[65] + DateUtils.formatDateWith(ceilDate(currentDate, TimeUtil.HOURLY, 1).getTime(), strings[55]) + "";
				state.endDay = state.interval - 1;
				if (dk == null) {
					return;
				}
			// At hour 14 startDay is 14, so the ticks read 14, 15, and so on, wrapping after 23.
			// The note's weekday is dOW + 1 with 8 wrapped to 1, since Calendar numbers Sunday 1
			// through Saturday 7.
			case HOURLY:
				state.index = getWidth() / 13;
				state.interval = ViewState.defaultTickCount;
				state.startDay = h;
				state.label = getWeekdayName(dOW) + " " + DateUtils.formatDateWith(currentDate.getTime(), strings[55]);
				state.note = getWeekdayName(dOW + 1 == 8 ? 1 : dOW + 1) + " " + DateUtils.formatDateWith(ceilDate(currentDate, TimeUtil.HALF_DAY, 1).getTime(), strings[55]);
				state.endDay = state.interval - 1;
				if (dk == null) {
					return;
				}
			// Seven day columns start at the current weekday number. The label and note carry week
			// of year w and w + 1 together with the year.
			case HALF_DAY:
				state.index = getWidth() / ViewState.daysPerWeekView;
				state.interval = ViewState.daysPerWeekView;
				state.startDay = dOW;
				state.label = strings[40] + w + strings[37] + year + "";
				state.note = strings[40] + (w + 1) + strings[18] + year + "";
				state.endDay = 1;
				if (dk == null) {
					return;
				}
			// Five columns start at the week of year. The note uses (month + 1) % 12, so month
			// index 11 wraps to 0. The case ends here unless the day is a Sunday (DAY_OF_WEEK 1).
			case WEEKLY:
				state.index = getWidth() / ViewState.workDaysPerWeek;
				state.interval = ViewState.workDaysPerWeek;
				state.startDay = w;
				state.label = getMonthName(month) + " " + year;
				state.note = getMonthName((month + 1) % 12) + " " + year;
				state.endDay = 0;
				int i = dOW - 2;
				if (dOW != 1) {
					return;
				}
				i = daysPerWeek - 1;
				if (dk == null) {
					return;
				}
			// amount is the width per day of the year; for example, 1200 / 365 is about 3.29 px.
			// Twelve month columns start at the current month index.
			case MONTHLY:
				state.amount = getWidth() / (double)maxDay;
				state.index = getWidth() / monthsPerYear;
				state.interval = monthsPerYear;
				state.startDay = month;
				state.label = year + "";
				state.note = (year + 1) + "";
				state.endDay = 0;
		}
	}

	/**
	 * Width in pixels of one period step at the current scale. Both edges go through timeToPixels,
	 * from currentDate (shift 0) to one period later, so the label column offset cancels out.
	 */
	protected int getCellWidth() {
		int x1 = ViewState.labelColumnWidth + timeToPixels(shiftDate(currentDate, state.period, 0), currentDate, state.period, getWidth() - ViewState.labelColumnWidth);
		int x2 = ViewState.labelColumnWidth + timeToPixels(shiftDate(currentDate, state.period, 1), currentDate, state.period, getWidth() - ViewState.labelColumnWidth);

		int cellWidth = x2 - x1;

		return cellWidth;
	}

	/**
	 * Draws the two-band header across the full width, the column lines and tick texts, and the
	 * period label and note. It then redraws the label column's header boxes over any tick text
	 * that fell left of it, and finally the border lines. Columns start at floorDate(currentDate,
	 * period, i) for each i below state.interval + 7, so MONTHLY draws 19 of them.
	 */
	protected boolean paintGrid( Graphics2D g, Calendar currentDate )
	{
		String[] dk = Document3.getFlags();
		Hashtable map = new Hashtable();
		String fontName = strings[11];

		map.put(TextAttribute.FAMILY, fontName);

		map.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		map.put(TextAttribute.SIZE, 50);

		AffineTransform t = new AffineTransform();

		t.setToIdentity();

		int xOffset = 0;
		int yOffset = 0;

		if (clipArea != null) {
			xOffset = clipArea.x;
			yOffset = clipArea.y * 2;
		}

		Color c1 = new Color(200, 200, 200);
		Color c2 = new Color(0, 0, 200);
		Stroke s1 = new BasicStroke(2);
		Stroke s2 = new BasicStroke(0);

		// The top band is headerTop px high, and the lower row band runs from headerTop to
		// headerBottom; both span the full width.
		EnvironmentUtil.drawBox(g, new PointD2(xOffset, yOffset), getWidth(), ViewState.headerTop, FillMode.FILLED_AND_HEDGE, c1, c2, s1, s2, null, null);

		Color c3 = new Color(220, 220, 220);

		EnvironmentUtil.drawBox(g, new PointD2(xOffset, yOffset + ViewState.headerTop), getWidth(), ViewState.headerBottom - ViewState.headerTop, FillMode.FILLED, c3, null, null, null, null, null);

		Color c4 = new Color(0, 0, 200);
		Stroke s4 = new BasicStroke(0);
		Composite co = null;

		int leftCtlWidth = ViewState.labelColumnWidth;
		int cellWidth = getCellWidth();

		// with the flags set, the first column is drawn before the bound is checked
		for (int i = 0; (dk != null && i == 0) || i < state.interval + ViewState.daysPerWeekView; i++) {
			Calendar d = floorDate(currentDate, state.period, i);
			int x1 = ViewState.labelColumnWidth + timeToPixels(d, currentDate, state.period, getWidth() - ViewState.labelColumnWidth);

			// In half-day views a dashed line marks the middle of each day column, half a
			// cellWidth right of its boundary.
			if (state.period == TimeUtil.HALF_DAY) {
				float[] dash1 = {
					5
				};
				BasicStroke s3 = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, dash1, 0);
				Color cc3 = new Color(200, 200, 200);

				if (x1 >= ViewState.labelColumnWidth) {
					EnvironmentUtil.drawLine(g, new PointD2(xOffset + x1 + (cellWidth / 2), yOffset + ViewState.headerBottom),
							new PointD2(xOffset + x1 + (cellWidth / 2), yOffset + getHeight()), cc3, s3, co);
				}
			}

			c4 = new Color(150, 150, 150);
			s4 = new BasicStroke(1);

			// Column boundaries left of the label column are skipped, so no line crosses the
			// labels.
			if (x1 >= ViewState.labelColumnWidth) {
				EnvironmentUtil.drawLine(g, new PointD2(xOffset + x1, yOffset + ViewState.headerTop),
						new PointD2(xOffset + x1, yOffset + getHeight()), c4, s4, co);
			}

			// The tick value comes from state.startDay plus i and is formatted for the period. The
			// text is centred in its column and in the lower header row: x = x1 + cellWidth / 2 -
			// width / 2, and y = 80 - 40 / 2 + height / 2 with the default layout.
			int tickValue = getTickValue(i);

			Color fg = new Color(0, 0, 0);
			String t1 = "" + formatTick(tickValue);

			Color bg = new Color(0, 0, 0);
			boolean outline = false;
			String fontFamily = strings[43];
			int fontStyle = Font.PLAIN;
			int fontSize = 18;
			int boxPos = 1;
			float angle = 0;
			Font f = new Font(fontFamily, fontStyle, fontSize);
			float yText = EnvironmentUtil.textHeight(g, t1, f);
			float xText = EnvironmentUtil.textWidth(g, t1, f);
			EnvironmentUtil.drawText(g, t1, new PointD2(xOffset + x1 + (0.5 * cellWidth) - (0.5 * xText),
					yOffset + ViewState.headerBottom - (0.5 * ViewState.headerRowHeight) + (0.5 * yText)), f, outline, fg, bg, boxPos, angle, t);
		}
		// getCoarserMode ignores its argument and steps from state.period, so the boundary is the
		// start of the next coarser period. For HOURLY that is ceilDate(HALF_DAY, 1), the next
		// midnight. Its x splits the top band.
		TimeUtil nextMode = getCoarserMode(TimeUtil.MONTHLY);
		int x1 = ViewState.labelColumnWidth + timeToPixels(ceilDate(currentDate, nextMode, 1), currentDate, state.period, getWidth() - ViewState.labelColumnWidth);

		EnvironmentUtil.drawLine(g, new PointD2(xOffset + x1, yOffset + 0), new PointD2(xOffset + x1, yOffset + ViewState.headerTop), c4, s4, co);

		String t2 = state.label;
		Color fgNext = new Color(0, 0, 0);
		Color bgNext = new Color(0, 0, 0);
		boolean outline = false;
		String fontFamily = strings[23];
		int fontStyle = Font.PLAIN;
		int fontSize = 18;
		int boxPos = 1;
		float angle = 0;
		Font f = new Font(fontFamily, fontStyle, fontSize);
		float yText = EnvironmentUtil.textHeight(g, t2, f);
		float xText = EnvironmentUtil.textWidth(g, t2, f);

		// The label is centred between the label column and that boundary, and the note between
		// the boundary and the right edge.
		EnvironmentUtil.drawText(g, t2, new PointD2(xOffset + ViewState.labelColumnWidth
				+ ((x1 - ViewState.labelColumnWidth) / 2) - (0.5 * xText),
				yOffset + (ViewState.headerTop / 2) + (0.5 * yText)), f, outline, fgNext, bgNext, boxPos, angle, t);

		t2 = state.note;
		yText = EnvironmentUtil.textHeight(g, t2, f);
		xText = EnvironmentUtil.textWidth(g, t2, f);
		EnvironmentUtil.drawText(g, t2, new PointD2(xOffset + x1 + ((getWidth() - x1) / 2) - (0.5 * xText),
				yOffset + (ViewState.headerTop / 2) + (0.5 * yText)), f, outline, fgNext, bgNext, boxPos, angle, t);

		Color left = new Color(200, 200, 200);
		Color right = new Color(0, 0, 200);

		Stroke outline1 = new BasicStroke(2);
		Stroke position = new BasicStroke(0);

		// These boxes repeat the header bands over the label column only. Drawn after the tick
		// texts, they cover the text of any column that started left of the visible area.
		EnvironmentUtil.drawBox(g, new PointD2(xOffset, yOffset), ViewState.labelColumnWidth, ViewState.headerTop, FillMode.FILLED_AND_HEDGE, left, right, outline1,
				position, null, null);

		Color c5 = new Color(220, 220, 220);

		EnvironmentUtil.drawBox(g, new PointD2(xOffset, yOffset + ViewState.headerTop), ViewState.labelColumnWidth, ViewState.headerBottom - ViewState.headerTop, FillMode.FILLED, c5, null, null, null, null, null);

		// Until the window reports ready, a white box hides the label column below the header.
		if (!window.isReady()) {
			Color c1TL = new Color(255, 255, 255);

			EnvironmentUtil.drawBox(g, new PointD2(0.0, yOffset + ViewState.headerBottom), ViewState.labelColumnWidth,
					getHeight(), FillMode.FILLED, c1TL, null, null, null, null, null);
		}

		Color c5a = new Color(0, 0, 0);
		Stroke ss5a = new BasicStroke(1);
		Composite cmp5a = null;

		// Black rules under the top band (1 px), under the whole header (2 px) and along the label
		// column's right edge (2 px).
		EnvironmentUtil.drawLine(g, new PointD2(xOffset, yOffset + ViewState.headerTop), new PointD2(xOffset + getWidth(), yOffset + ViewState.headerTop), c5a, ss5a, cmp5a);
		EnvironmentUtil.drawLine(g, new PointD2(xOffset, yOffset + ViewState.headerBottom), new PointD2(xOffset + getWidth(), yOffset + ViewState.headerBottom), c5a, new BasicStroke(2), cmp5a);
		EnvironmentUtil.drawLine(g, new PointD2(xOffset + ViewState.labelColumnWidth, yOffset), new PointD2(xOffset + ViewState.labelColumnWidth, yOffset + getHeight()), c5a, new BasicStroke(2), cmp5a);

		if (Counter.getCount() != 0) {
			Document3.setFlags(new String[1]);
		}

		return true;
	}

	/**
	 * Shades off-hours columns beneath the grid. In HALF_DAY views these are Saturday and Sunday
	 * (DAY_OF_WEEK 7 and 1); in HOURLY, MINUTLY and SECONDLY views they are hours 0–7 and 21–23 of
	 * the column's date. Other periods draw nothing here. x0 carries the previous column's
	 * boundary into paintHighlight, starting at the label column.
	 */
	protected boolean paintBackground( Graphics2D g, Calendar currentDate )
	{
		Hashtable map = new Hashtable();
		String fontName = strings[0];

		map.put(TextAttribute.FAMILY, fontName);

		map.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		map.put(TextAttribute.SIZE, 50);

		AffineTransform t = new AffineTransform();

		t.setToIdentity();

		int xOffset = 0;
		int yOffset = 0;
		String[] dk = Document3.getFlags();

		if (clipArea != null) {
			xOffset = clipArea.x;
			yOffset = clipArea.y;

			g.clearRect(2 * xOffset, 2 * yOffset, clipArea.width, clipArea.height);
		}

		Color clcs = new Color(200, 200, 200);
		Color clr2 = new Color(0, 0, 200);
		Stroke s1 = new BasicStroke(2);
		Stroke s2 = new BasicStroke(0);
		Composite cmp1 = null;
		Composite cmp2 = null;

		int leftCtlWidth = ViewState.labelColumnWidth;
		int x0 = ViewState.labelColumnWidth;

		// with the flags set, the first column is drawn before the bound is checked
		for (int i = 0; (dk != null && i == 0) || i < state.interval + ViewState.daysPerWeekView; i++) {
			Calendar d = floorDate(currentDate, state.period, i);
			int x1 = ViewState.labelColumnWidth + timeToPixels(d, currentDate, state.period, getWidth() - ViewState.labelColumnWidth);

			if (state.period == TimeUtil.HALF_DAY) {
				int dOW = d.get(Calendar.DAY_OF_WEEK);

				if (dOW == 7 || dOW == 1) {
					paintHighlight(g, currentDate, yOffset, clcs, s1, s2, cmp1, cmp2, x0,
							x1, i);
				}
			}

			if (state.period == TimeUtil.HOURLY) {
				int h = d.get(Calendar.HOUR_OF_DAY);

				if ((h >= 0 && h <= 7) || (h >= 21 && h <= 23)) {
					paintHighlight(g, currentDate, yOffset, clcs, s1, s2, cmp1, cmp2, x0,
							x1, i);
				}
			}

			if (state.period == TimeUtil.MINUTLY || state.period == TimeUtil.SECONDLY) {
				int h = d.get(Calendar.HOUR_OF_DAY);

				if ((h >= 0 && h <= 7) || (h >= 21 && h <= 23)) {
					paintHighlight(g, currentDate, yOffset, clcs, s1, s2, cmp1, cmp2, x0,
							x1, i);
				}
			}

			// Remembered so the next column's highlight can be sized from this boundary.
			x0 = x1;
		}
		return true;
	}

	/**
	 * Fills one column from headerTop down to the view height. Normally the box starts at x1 with
	 * width x1 - x0. When x1 is not right of x0, as for a first column starting at x 350 beside a
	 * 400 px label column, it instead spans from the label column to the next column's boundary
	 * (for example 400 to 450), so only the visible part is shaded.
	 */
	private void paintHighlight( Graphics2D g, Calendar currentDate, int yOffset, Paint bg, Stroke so, Stroke io, Composite sc, Composite ic, int x0, int x1, int i )
	{
		Color clr2 = new Color(200, 200, 200);
		String[] dk = Document3.getFlags();
		int interval = 0;
		int leftCtlWidth;

		if (x1 - x0 <= 0) {
			// the column starts left of the visible area: highlight from the label column to the next boundary
			Calendar d1 = floorDate(currentDate, state.period, i + 1);
			int x11 = ViewState.labelColumnWidth + timeToPixels(d1, currentDate, state.period, getWidth() - ViewState.labelColumnWidth);

			leftCtlWidth = ViewState.labelColumnWidth;
			interval = x11 - ViewState.labelColumnWidth;

			if (dk != null) {
				interval = leftCtlWidth - x0;
			}
		} else {
			leftCtlWidth = x1;
			interval = x1 - x0;
		}

		EnvironmentUtil.drawBox(g, new PointD2(leftCtlWidth, yOffset + ViewState.headerTop),
				interval, getHeight(), FillMode.FILLED, bg, clr2, so, io, sc, ic);
	}

	/**
	 * Steps from state.period, not from the argument. MINUTLY and SECONDLY give SECONDLY, HOURLY
	 * gives MINUTLY, HALF_DAY gives HOURLY, WEEKLY gives HALF_DAY, MONTHLY gives WEEKLY and YEAR
	 * gives MONTHLY. A period with no case returns the argument. With flags set, every case from
	 * SECONDLY to MONTHLY ends on MONTHLY.
	 */
	protected TimeUtil getFinerMode( TimeUtil mode ) {
		String[] dk = Document3.getFlags();

		switch (state.period) {
			case SECONDLY:
				mode = TimeUtil.SECONDLY;
				if (dk == null) {
					return mode;
				}
			case MINUTLY:
				mode = TimeUtil.SECONDLY;
				if (dk == null) {
					return mode;
				}
			case HOURLY:
				mode = TimeUtil.MINUTLY;
				if (dk == null) {
					return mode;
				}
			case HALF_DAY:
				mode = TimeUtil.HOURLY;
				if (dk == null) {
					return mode;
				}
			case WEEKLY:
				mode = TimeUtil.HALF_DAY;
				if (dk == null) {
					return mode;
				}
			case MONTHLY:
				mode = TimeUtil.WEEKLY;
				if (dk == null) {
					return mode;
				}
				mode = TimeUtil.MONTHLY;
				return mode;
			case YEAR:
				mode = TimeUtil.MONTHLY;
				return mode;
			default:
				return mode;
		}
	}

	/**
	 * Mirrors getFinerMode, again keyed on state.period: each step goes one level coarser up to
	 * YEAR, which stays YEAR. With flags set, every case from SECONDLY to MONTHLY ends on YEAR.
	 */
	protected TimeUtil getCoarserMode( TimeUtil mode ) {
		String[] dk = Document3.getFlags();

		switch (state.period) {
			case SECONDLY:
				mode = TimeUtil.MINUTLY;
				if (dk == null) {
					return mode;
				}
			case MINUTLY:
				mode = TimeUtil.HOURLY;
				if (dk == null) {
					return mode;
				}
			case HOURLY:
				mode = TimeUtil.HALF_DAY;
				if (dk == null) {
					return mode;
				}
			case HALF_DAY:
				mode = TimeUtil.WEEKLY;
				if (dk == null) {
					return mode;
				}
			case WEEKLY:
				mode = TimeUtil.MONTHLY;
				if (dk == null) {
					return mode;
				}
			case MONTHLY:
				mode = TimeUtil.YEAR;
				if (dk == null) {
					return mode;
				}
				mode = TimeUtil.YEAR;
				return mode;
			case YEAR:
				mode = TimeUtil.YEAR;
				return mode;
			default:
				return mode;
		}
	}

	/**
	 * Returns a new Calendar equal to currentDate down to the second, with one field advanced by
	 * interval units of mode. HALF_DAY steps whole days and WEEKLY steps seven days. Calendar is
	 * lenient by default, so second 59 plus 3 becomes second 2 of the next minute. The millisecond
	 * field is never set and keeps the value Calendar.getInstance() gave it. A mode without a case
	 * returns null.
	 */
	protected Calendar shiftDate( Calendar currentDate, TimeUtil mode, int interval ) {
		Calendar newDate = Calendar.getInstance();
		String[] dk = Document3.getFlags();

		switch (mode)
		{
			case SECONDLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND) + interval);
				if (dk == null) {
					return newDate;
				}
			case MINUTLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE) + interval, currentDate.get(Calendar.SECOND));
				if (dk == null) {
					return newDate;
				}
			case HOURLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY) + interval,
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
				if (dk == null) {
					return newDate;
				}
			case HALF_DAY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH) + interval, currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
				if (dk == null) {
					return newDate;
				}
			case WEEKLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH) + 7 * interval, currentDate.get(
								Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
				if (dk == null) {
					return newDate;
				}
			case MONTHLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + interval,
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
				if (dk == null) {
					return newDate;
				}
			case YEAR:
				newDate.set(currentDate.get(Calendar.YEAR) + interval, currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
				if (dk == null) {
					return newDate;
				}
			default:
				return null;
		}
	}

	/**
	 * Like shiftDate, but it also clears the fields below the period, giving the start of the
	 * period interval steps away. SECONDLY clears nothing, MONTHLY goes to day 1 and YEAR to day 1
	 * of month index 0. WEEKLY first steps back to Monday: a Wednesday (DAY_OF_WEEK 4) goes back 2
	 * days and a Sunday (1) back 6.
	 */
	protected Calendar floorDate( Calendar currentDate, TimeUtil mode, int interval ) {
		String[] dk = Document3.getFlags();
		Calendar newDate = Calendar.getInstance();

		switch (mode)
		{
			case SECONDLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND) + interval);
				if (dk == null) {
					return newDate;
				}
			case MINUTLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE) + interval, 0);
				if (dk == null) {
					return newDate;
				}
			case HOURLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY) + interval, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case HALF_DAY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH) + interval, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case WEEKLY:
				int dOW = currentDate.get(Calendar.DAY_OF_WEEK);
				int i = dOW - 2;

				if (dOW == 1) {
					i = daysPerWeek - 1;
				}
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH) - i + 7 * interval, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case MONTHLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + interval, 1, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case YEAR:
				newDate.set(currentDate.get(Calendar.YEAR) + interval, 0, 1, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			default:
				return null;
		}
	}

	/**
	 * Same as floorDate except for two periods. WEEKLY ignores interval and always moves 9 -
	 * DAY_OF_WEEK days ahead, to the next Monday: a Wednesday (4) moves 5 days, a Monday (2) a
	 * full 7 and a Sunday 1. YEAR also ignores interval and sets the month index to 12, which
	 * Calendar rolls to day 1 of month index 0 of the next year.
	 */
	public Calendar ceilDate( Calendar currentDate, TimeUtil mode, int interval ) {
		String[] dk = Document3.getFlags();
		Calendar newDate = Calendar.getInstance();

		switch (mode)
		{
			case SECONDLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND) + interval);
				if (dk == null) {
					return newDate;
				}
			case MINUTLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
						currentDate.get(Calendar.MINUTE) + interval, 0);
				if (dk == null) {
					return newDate;
				}
			case HOURLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY) + interval, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case HALF_DAY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH) + interval, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case WEEKLY:
				int iOW = 9 - currentDate.get(Calendar.DAY_OF_WEEK);

				if (currentDate.get(Calendar.DAY_OF_WEEK) == 1) {
					iOW = 1;
				}
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH) + iOW, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case MONTHLY:
				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + interval, 1, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			case YEAR:
				int ioW = 12 - currentDate.get(Calendar.MONTH);

				newDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + ioW, 1, 0, 0, 0);
				if (dk == null) {
					return newDate;
				}
			default:
				return null;
		}
	}

	/**
	 * Moves the given Calendar in place by interval periods and repaints. HALF_DAY moves whole
	 * days and WEEKLY seven days per step; YEAR and any other period rebuild the same date. With
	 * flags set the cases fall through, so a SECONDLY move also shifts minutes, hours, days, weeks
	 * and months by interval. Milliseconds are kept, because set with six fields does not touch
	 * them.
	 */
	protected void moveDate( Calendar currentDate, TimeUtil mode, int interval ) {
		int year = currentDate.get(Calendar.YEAR);
		int month = currentDate.get(Calendar.MONTH);
		int day = currentDate.get(Calendar.DAY_OF_MONTH);
		int hour = currentDate.get(Calendar.HOUR_OF_DAY);
		String[] dk = Document3.getFlags();
		int minute = currentDate.get(Calendar.MINUTE);
		int second = currentDate.get(Calendar.SECOND);

		switch (mode)
		{
			case SECONDLY:
				second += interval;
				if (dk == null) {
					break;
				}
			case MINUTLY:
				minute += interval;
				if (dk == null) {
					break;
				}
			case HOURLY:
				hour += interval;
				if (dk == null) {
					break;
				}
			case HALF_DAY:
				day += interval;
				if (dk == null) {
					break;
				}
			case WEEKLY:
				day += 7 * interval;
				if (dk == null) {
					break;
				}
			case MONTHLY:
				month += interval;
			default:
				break;
		}
		currentDate.set(year, month, day, hour, minute, second);
		repaint();
	}

	/**
	 * Header height (40 + 40 = 80), plus eventPadding (40) for each column shown and
	 * eventRowHeight (30) per row in it. A column counts when the session shows all columns or the
	 * column is enabled, so two shown columns with 3 and 0 rows give 80 + 40 + 90 + 40 = 250. A
	 * null row list adds only the padding, and without a session the result is 80.
	 */
	protected int computeContentHeight() {
		String[] dk = Document3.getFlags();
		int minHeight = 0;
		int baseHeight = minHeight + ViewState.headerTopHeight + ViewState.headerRowHeight;

		Document3 session = window.getSession();

		if (session == null) {
			return baseHeight;
		}

		Iterator it = session.getColumns().iterator();
		boolean skipCheck = dk != null;

		while (skipCheck || it.hasNext()) {
			skipCheck = false;
			LabelNode column = (LabelNode)it.next();

			if (!session.isShowAll() && column.isEnabled() || session
					.isShowAll()) {
				baseHeight += ViewState.eventPadding;

				ArrayList rows = column.getRows();

				baseHeight += rows != null ? rows.size() * ViewState.eventRowHeight : 0;
			}
		}
		return baseHeight;
	}

	/**
	 * Label value of tick column i. HOURLY wraps at 24, so startDay 22 with i 3 gives 1; SECONDLY
	 * and MINUTLY wrap at 60 and MONTHLY at 12. WEEKLY maps 0 to 52, so startDay 51 gives 51, 52
	 * and 1 for i = 0, 1 and 2. HALF_DAY subtracts 7 once, turning 8 into 1. Periods without a
	 * case return -1.
	 */
	protected int getTickValue( int i ) {
		switch (state.period)
		{
			case SECONDLY:
				return (state.startDay + i) % minutesPerHour;
			case MINUTLY:
				return (state.startDay + i) % minutesPerHour;

			case HOURLY:
				return (state.startDay + i) % hoursPerDay;

			case HALF_DAY:
				int dOW = (state.startDay + i);

				if (dOW > daysPerWeek) {
					dOW -= daysPerWeek;
				}
				return dOW;

			case WEEKLY:
				int wOY = (state.startDay + i) % weeksPerYear;

				if (wOY == 0) {
					wOY = weeksPerYear;
				}

				return wOY;

			case MONTHLY:
				return (state.startDay + i) % monthsPerYear;
		}

		return -1;
	}

	/**
	 * Text for one tick: weekday names for HALF_DAY, month names for MONTHLY, a table prefix plus
	 * the number for WEEKLY, and the number plus a table suffix for MINUTLY. SECONDLY and HOURLY
	 * get the plain number, and other periods get nothing appended.
	 */
	protected String formatTick( int tickValue ) {
		String s = "";

		switch (state.period)
		{
			case SECONDLY:
				s += tickValue + "";
				return s;

			case MINUTLY:
				s += tickValue + strings[63];
				return s;

			case HOURLY:
				s += tickValue + "";
				return s;

			case HALF_DAY:
				s = getWeekdayName(tickValue);
				return s;

			case WEEKLY:
				s += strings[36] + tickValue;
				return s;

			case MONTHLY:
				s = getMonthName(tickValue);
				return s;
		}
		return s;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK numbers, 1 for Calendar.SUNDAY through 7 for Calendar.SATURDAY, to
	 * table entries. Any other value gets the entry the method starts with.
	 */
	protected String getWeekdayName( int tickValue ) {
		String name = strings[49];

		if (tickValue == 2) {
			name = strings[5];
		} else if (tickValue == 3) {
			name = strings[32];
		} else if (tickValue == 4) {
			name = strings[10];
		} else if (tickValue == 5) {
			name = strings[30];
		} else if (tickValue == 6) {
			name = strings[12];
		} else if (tickValue == 7) {
			name = strings[26];
		} else if (tickValue == 1) {
			name = strings[52];
		}
		return name;
	}

	/**
	 * Maps Calendar.MONTH indexes 0 to 11 to table entries. Anything else, such as -1, gets the
	 * entry the method starts with.
	 */
	protected String getMonthName( int tickValue ) {
		String name = strings[25];

		if (tickValue == 0) {
			name = strings[54];
		} else if (tickValue == 1) {
			name = strings[16];
		} else if (tickValue == 2) {
			name = strings[38];
		} else if (tickValue == 3) {
			name = strings[6];
		} else if (tickValue == 4) {
			name = strings[57];
		} else if (tickValue == 5) {
			name = strings[22];
		} else if (tickValue == 6) {
			name = strings[13];
		} else if (tickValue == 7) {
			name = strings[20];
		} else if (tickValue == 8) {
			name = strings[51];
		} else if (tickValue == 9) {
			name = strings[17];
		} else if (tickValue == 10) {
			name = strings[28];
		} else if (tickValue == 11) {
			name = strings[4];
		}
		return name;
	}

	/**
	 * These stay empty; the constructor registers a separate ComponentRepaintListener and never
	 * adds this view as a component listener.
	 */
	@Override
	public void componentHidden( ComponentEvent e ) { }

	@Override
	public void componentMoved( ComponentEvent e ) { }

	@Override
	public void componentResized( ComponentEvent e ) { }

	@Override
	public void componentShown( ComponentEvent e ) { }

	/**
	 * Only repaints. The Control key that switches the wheel to zooming is recorded through
	 * handleKey, not here.
	 */
	@Override
	public void keyPressed( KeyEvent e ) {
		switch (e.getKeyCode())
		{
			default:
				break;
		}
		repaint();
	}

	@Override
	public void keyReleased( KeyEvent ev ) {
		switch (ev.getKeyCode()) {
			default:
				break;
		}
		repaint();
	}

	@Override
	public void keyTyped( KeyEvent e ) { }

	/**
	 * Without a Control report from handleKey, the event is retargeted at the scroll pane and
	 * dispatched there, so the wheel scrolls the pane. With Control, a rotation below 0 goes one
	 * level coarser, with YEAR turned back into MONTHLY, and a rotation of 0 or more goes one
	 * level finer. The view then recentres on the selected entry if there is one, or else keeps
	 * its middle date fixed, and clears lastKeyCode.
	 */
	@Override
	public void mouseWheelMoved( MouseWheelEvent ev ) {
		String[] dk = Document3.getFlags();

		if (lastKeyCode != KeyEvent.VK_CONTROL) {
			ev.setSource(scrollPane);

			scrollPane.dispatchEvent(ev);
			if (dk == null) {
				return;
			}
		}

		TimeUtil old = state.period;
		int rot = ev.getWheelRotation();

		if (rot < 0) {
			TimeUtil mode0 = getCoarserMode(state.period);

			if (TimeUtil.YEAR == mode0) {
				mode0 = TimeUtil.MONTHLY;
			}
			state.period = mode0;
		}
		if (rot >= 0 || dk != null) {
			TimeUtil mode = getFinerMode(state.period);
			state.period = mode;
		}

		// Refreshes state.interval for the new period, since the centring below halves it.
		updateLabels();
		
		// A newly selected current entry replaces the remembered one; without one, the last
		// remembered entry is used.
		ChartItem item = selection.currentEntry;

		if (item != null) {
			selectedItem = item;
		}

		if (selectedItem != null) {
			Calendar date = selectedItem.getStart();

			currentDate.setTime(date.getTime());

			// Puts the entry's start half a view right of the left edge. In HOURLY (12 columns),
			// currentDate becomes the start minus 6 hours.
			date = shiftDate(currentDate, state.period, -state.interval / 2);

			currentDate.setTime(date.getTime());
			if (dk == null) {
				repaint();

				lastKeyCode = -1;
				return;
			}
		}

		// keep the view centred while the scale changes
		Calendar left = pixelsToDate(getWidth() - ViewState.labelColumnWidth, currentDate, old, getWidth());
		// left lies one full span of the old period after currentDate, and right one full span of
		// the new period, because a pixel count equal to the visible width maps to
		// tu.getSpanSeconds(currentDate) seconds. Shifting by half the difference keeps the
		// midpoint. Going from a 24 h span to a 12 h span gives a shift of (12 h - 24 h) / 2 = -6
		// h, so the view moves 6 h later and covers +6 h to +18 h, centred on the old +12 h.
		Calendar right = pixelsToDate(getWidth() - ViewState.labelColumnWidth, currentDate, state.period, getWidth());
		long leftShift = left.getTimeInMillis() - currentDate.getTimeInMillis();
		long shift = (right.getTimeInMillis() - currentDate.getTimeInMillis() - leftShift) / 2L;

		currentDate.setTimeInMillis(currentDate.getTimeInMillis() - shift);
		repaint();

		// Cleared so that the next wheel event scrolls unless Control is reported again.
		lastKeyCode = -1;
	}

	/**
	 * Decides from where the press landed what a drag does to the selected entry. It clamps the
	 * dragged time offset to the entry's limits and applies a move or resize; otherwise a button-1
	 * drag scrolls by whole periods.
	 */
	@Override
	public void mouseDragged( MouseEvent ev ) {
		int xDelta = (int)(ev.getX() - pressPoint.x);
		int yDelta = (int)(ev.getY() - pressPoint.y);
		ViewState view = this;

		String action = "";

		ChartItem item = selection.currentEntry;
		Calendar itemStart = Calendar.getInstance();
		Calendar itemEnd = Calendar.getInstance();
		Calendar maxCal = Calendar.getInstance();
		String[] dk = Document3.getFlags();
		Calendar minCal = Calendar.getInstance();
		Calendar leftLimit = Calendar.getInstance();
		Calendar rightLimit = Calendar.getInstance();

		if (selection.currentEntry != null) {
			itemStart = selection.currentEntry.getStart();
			itemEnd = selection.currentEntry.getEnd();
			// The entry's bounds: maxCal holds the earliest start, leftLimit the latest start and
			// rightLimit the latest end.
			maxCal = selection.currentEntry.getEarliestStart();
			minCal = selection.currentEntry.getEarliestEnd();
			leftLimit = selection.currentEntry.getLatestStart();
			rightLimit = selection.currentEntry.getLatestEnd();
		}

		if (item != null && selection.currentEntry == selection.activeItem) {
			pick: {
				if (selection.currentEntry.isEnabled()) {
					// A press within 2 px of the entry's start pixel picks strings[3], and one
					// within 2 px of its end picks strings[27]. A press strictly between the two
					// also picks strings[27], and anywhere else leaves no action. With the start
					// at pixel 100 of the time area, a press at x 501 beside a 400 px label column
					// gives xPos 101, inside 98 to 102, so the start is picked.
					final int tolerance = 2;
					int startX = timeToPixels(rangeStart, currentDate, state.period, getWidth() - ViewState.labelColumnWidth);
					int endX = timeToPixels(rangeEnd, currentDate, state.period, getWidth() - ViewState.labelColumnWidth);
					int xPos = (int)pressPoint.x - ViewState.labelColumnWidth;

					if (xPos >= startX - tolerance && xPos <= startX + tolerance) {
						System.out.println(strings[62]);
						action = strings[3];
						if (dk == null) {
							break pick;
						}
					}
					if (xPos >= endX - tolerance && xPos <= endX + tolerance) {
						System.out.println(strings[45]);
						action = strings[27];
						if (dk == null) {
							break pick;
						}
					}
					if (xPos <= startX + tolerance || xPos >= endX - tolerance) {
						break pick;
					}
					System.out.println(strings[31]);

					action = strings[27];
					if (dk == null) {
						break pick;
					}
				}
				// Reached when the entry is disabled. A message dialog is shown and no action is
				// chosen, so the drag can only scroll.
				JOptionPane opt = new JOptionPane();
				MainWindow win = view.getWindow();

				JOptionPane.showMessageDialog(win, strings[58], strings[1],
						JOptionPane.INFORMATION_MESSAGE);
				if (dk != null) {
					action = strings[34];
				}
			}
		} else {
			// When the current entry is not the active item, strings[34] becomes the action.
			action = strings[34];
		}

		long minCal1 = 0;
		long maxCal1 = 0;

		if (selection.currentEntry != null) {
			// The drag offset in milliseconds between the dates under the press and under the
			// pointer, both computed from the full component width. The entry's duration is read
			// alongside it.
			Calendar dragStartDate = pixelsToDate(pressPoint.x, currentDate, state.period, getWidth());
			Calendar dragEndDate = pixelsToDate(ev.getX(), currentDate, state.period, getWidth());

			minCal1 = dragEndDate.getTimeInMillis() - dragStartDate.getTimeInMillis();
			maxCal1 = selection.currentEntry.getDuration();
		}

		long maxCal2 = leftLimit.getTimeInMillis() - rangeStart.getTimeInMillis();
		long maxCal3 = rightLimit.getTimeInMillis() - (rangeStart.getTimeInMillis() + maxCal1);

		// Clamps the offset. It is no lower than the earliest start minus rangeStart, and no
		// higher than the smaller of the latest start minus rangeStart and the latest end minus
		// (rangeStart + duration). Take rangeStart at hour 10, earliest start 9, latest start 12,
		// latest end 14, a 1 h duration and a 4 h drag. The bounds are -1 h and min(2 h, 3 h), so
		// the offset becomes 2 h. If the lower bound exceeds the upper, the upper wins.
		long calDiff = Math.min(Math.max(minCal1, maxCal.getTimeInMillis() - rangeStart.getTimeInMillis()), Math.min(maxCal2, maxCal3));

		// 0 leaves the entry alone, 1 moves it, 2 moves its start and 3 moves its end; the mode is
		// chosen by comparing the action with table entries.
		int dragMode = 0;

		if (action.equals(strings[27])) {
			dragMode = 1;
		} else if (action.equals(strings[64])) {
			dragMode = 2;
		} else if (action.equals(strings[59])) {
			dragMode = 3;
		}

		// with the flags set, each step also runs the following ones
		switch (dragMode)
		{
			case 1:
				// Writes the clamped start, and that start plus the duration, into the Calendars
				// returned by getStart and getEnd. It then marks the entry modified and hands it
				// to the session; the cast requires the entry to be an Activity. Continuing the
				// example above, the entry runs from hour 12 to 13.
				itemStart.setTimeInMillis(rangeStart.getTimeInMillis() + calDiff);
				itemEnd.setTimeInMillis(itemStart.getTimeInMillis() + maxCal1);

				selection.currentEntry.setModified(true);
				window.getSession().updateActivity((Activity)selection.currentEntry);
				if (dk == null) {
					return;
				}

			case 2:
				// Mode 2 uses the unclamped offset, and a start that would reach or pass the end
				// is held 20 ms before it. With the end at hour 11, rangeStart at hour 10 and a 90
				// min drag, the new start would be 30 min past the end, so it becomes 20 ms before
				// hour 11 and the duration 20 ms.
				if (rangeStart.getTimeInMillis() + minCal1 >= itemEnd.getTimeInMillis()) {
					itemStart.setTimeInMillis(itemEnd.getTimeInMillis() - 20);
					if (dk != null) {
						itemStart.setTimeInMillis(rangeStart.getTimeInMillis() + minCal1);
					}
				} else {
					itemStart.setTimeInMillis(rangeStart.getTimeInMillis() + minCal1);
				}
				selection.currentEntry.setDuration(itemEnd.getTimeInMillis() - itemStart.getTimeInMillis());

				selection.currentEntry.setModified(true);
				window.getSession().updateActivity((Activity)selection.currentEntry);
				if (dk == null) {
					return;
				}

			case 3:
				// Mode 3 mirrors mode 2 for the end: it is measured from rangeEnd and kept at
				// least 20 ms after the start.
				if (rangeEnd.getTimeInMillis() + minCal1 <= itemStart.getTimeInMillis()) {
					itemEnd.setTimeInMillis(itemStart.getTimeInMillis() + 20);
					if (dk != null) {
						itemEnd.setTimeInMillis(rangeEnd.getTimeInMillis() + minCal1);
					}
				} else {
					itemEnd.setTimeInMillis(rangeEnd.getTimeInMillis() + minCal1);
				}
				selection.currentEntry.setDuration(itemEnd.getTimeInMillis() - itemStart.getTimeInMillis());

				selection.currentEntry.setModified(true);
				window.getSession().updateActivity((Activity)selection.currentEntry);
				if (dk == null) {
					return;
				}

			default:
				break;
		}

		// When the flags are null, item drags return before this, so scrolling runs only for drags
		// that chose no mode. The view scrolls by whole units: with getUnitPixels giving 50 px and
		// a 120 px drag to the right, n = -(120 / 50) = -2, and currentDate moves two periods
		// earlier. Drags shorter than one unit move nothing. Restarting from pressDate on each
		// event ties the scroll to the total drag distance.
		if (pressButton == MouseEvent.BUTTON1) {
			int mSM = state.period.getUnitPixels(pressDate, getWidth() - ViewState.labelColumnWidth);
			int n = -(xDelta / mSM);
			Document3 session = null;

			if (window != null) {
				session = window.getSession();
			}

			if (session != null) {
				currentDate.setTime(pressDate.getTime());

				moveDate(currentDate, state.period, n);
			}
		}
		repaint();
	}

	/**
	 * Joins the day of month, the one-based month and the year, with no separators between them.
	 */
	protected String getDateLabel() {
		int month = currentDate.get(Calendar.MONTH) + 1;
		int h = currentDate.get(Calendar.HOUR_OF_DAY);

		int year = currentDate.get(Calendar.YEAR);
		int dom = currentDate.get(Calendar.DAY_OF_MONTH);

		String mls = "" + dom + "" + (month < 10 ? "" : "") + month + "" + year + "";
		return mls;
	}

	/**
	 * Hour of day on the 24-hour clock, from 0 to 23.
	 */
	protected String getHourLabel() {
		int h = currentDate.get(Calendar.HOUR_OF_DAY);

		return String.valueOf(h);
	}

	/**
	 * Picks what to describe in order of priority: a SummaryBuilder over this view when
	 * selection.entries is set, then the active item, then the primary reference. When something
	 * is found it shows its tip. With nothing found it calls warpCursor at the mouse point, which
	 * also clears hoveredItem, so the next hover reopens a tip.
	 */
	public void updateHover( PointF2 mousePoint ) {
		float cs = 10;
		String[] dk = Document3.getFlags();
		Describable item = null;
		if (selection.entries != null) {
			item = new SummaryBuilder(this);
		} else if (selection.activeItem != null) {
			item = selection.activeItem;
		} else if (selection.primaryRef != null) {
			item = selection.primaryRef;
		}

		if (item != null) {
			showTooltip(mousePoint, item);
			if (dk != null) {
				warpCursor(mousePoint.x, mousePoint.y);
			}
		} else {
			warpCursor(mousePoint.x, mousePoint.y);
		}
		repaint();
	}

	@Override
	public void mouseMoved( MouseEvent ev ) {
		PointF2 mousePoint = new PointF2(ev.getX(), ev.getY());

		// The selection is reset before paintSelection runs, so nothing from the previous position
		// reaches updateHover.
		selection.reset();

		paintSelection(false, mousePoint, null, getSelection());

		updateHover(mousePoint);
	}

	/**
	 * Caches the tip object per record, so hoverOn keeps passing the same Describable while the
	 * mouse stays on one record, and showTooltip's identity check then skips reopening the popup.
	 */
	private DataRecord hoveredRecord;
	private Describable hoveredTip;

	/** Shows the record under the mouse in a tip (once per record, while the mouse stays on it). */
	public void hoverOn( PointF2 mousePoint, DataRecord record ) {
		// A new lambda is created only for a different record, or when none exists yet. It
		// describes the record through String.valueOf, so a null record reads as "null".
		if (record != hoveredRecord || hoveredTip == null) {
			hoveredRecord = record;
			hoveredTip = () -> String.valueOf(record);
		}
		showTooltip(mousePoint, hoveredTip);
	}

	/**
	 * Opens a popup only when item is a different object from the last one shown. The text wraps
	 * item.describe() between table entries and is passed on as a ContextKey.
	 */
	public void showTooltip( PointF2 mousePoint, Describable item ) {
		if (item != hoveredItem) {
			hoveredItem = item;

			String description = null;

			String text = strings[15] + strings[44];
			if (description != null) {
				text += strings[46] + description + strings[8];
			}

			text += item.describe();
			text += strings[21] + strings[7];

			showPopup(mousePoint, new ContextKey(text));
		}
	}

	/**
	 * With no text it calls warpCursor instead, which clears hoveredItem. Otherwise the text
	 * becomes the single action of an ActionGroup, shown at the point's whole-pixel coordinates.
	 */
	private void showPopup( PointF2 p, @Nullable LocalizedText s ) {
		if (s == null) {
			warpCursor(Float.MAX_VALUE, Float.MIN_VALUE);
		} else {
			ActionGroup go = new ActionGroup();

			go.addAction(null, s);

			AudioDevice.showPopup(go, this, (int)p.x, (int)p.y);
		}
	}

	/**
	 * Clears hoveredItem and passes the shift added to this view's top-left corner on screen.
	 * getLocationOnScreen throws IllegalComponentStateException when the view is not showing.
	 */
	public void warpCursor( float xShift, float yShift ) {
		hoveredItem = null;

		Point pt = getLocationOnScreen();

		AudioDevice.moveTo(pt.x + xShift, pt.y + yShift);
	}

	/**
	 * Button 1 resets the selection, stores the button and click count in it, and reruns
	 * paintSelection before reading it. An enabled active entry then sets rangeStart and rangeEnd,
	 * the base that later drags use. A double click on an entry centres on its start, and a double
	 * click on empty space forgets selectedItem and centres on the clicked date. Button 3 opens a
	 * context popup for an enabled active entry and a message dialog for a disabled one. With
	 * flags set, button 1 also runs the button 3 steps.
	 */
	@Override
	public void mouseClicked( MouseEvent ev ) {
		String[] dk = Document3.getFlags();

		PointF2 mousePoint = new PointF2(ev.getX(), ev.getY());

		System.out.println(strings[24] + mousePoint);
		ViewState view = this;

		switch (ev.getButton())
		{
			case MouseEvent.BUTTON1:
				selection.reset();
				selection.hashSeed = 500;
				selection.stepSize = ev.getButton();
				selection.retryCount = ev.getClickCount();
				paintSelection(false, mousePoint, null, getSelection());

				if (selection.currentEntry != null && selection.currentEntry == selection.activeItem && selection.currentEntry.isEnabled()) {
					rangeStart.setTime(selection.currentEntry.getStart().getTime());
					rangeEnd.setTime(selection.currentEntry.getEnd().getTime());
				}

				if (selection.currentEntry != null) {
					if (selection.retryCount == 2) {
						currentDate.setTime(selection.currentEntry.getStart().getTime());
						// Moves half a view back to a period boundary through ceilDate; in MONTHLY
						// the view starts on day 1 six months before the entry's month.
						Calendar date = ceilDate(currentDate, state.period, -state.interval / 2);

						currentDate.setTime(date.getTime());
					}
				}

				// The current entry is kept only when it is also the active item.
				if (selection.currentEntry != selection.activeItem) {
					selection.currentEntry = null;
				}

				if (selection.activeItem == null && selection.primaryRef == null) {
					selection.currentEntry = null;

					if (selection.retryCount == 2) {
						selectedItem = null;
						// The click becomes a date, using its x minus the label column as the
						// pixel offset, and is then moved back half a view. In HOURLY, the clicked
						// time minus 6 hours becomes the left edge.
						Calendar date = pixelsToDate(mousePoint.x - ViewState.labelColumnWidth, currentDate, state.period, getWidth());

						currentDate.setTime(date.getTime());
						Calendar date1 = shiftDate(currentDate, state.period, -state.interval / 2);

						currentDate.setTime(date1.getTime());
					}
				}
				repaint();
				if (dk == null) {
					break;
				}

			case MouseEvent.BUTTON3:
				selection.reset();
				selection.hashSeed = 500;
				selection.stepSize = ev.getButton();

				selection.stepSize = ev.getClickCount();
				paintSelection(false, mousePoint, null, selection);
				if (selection.currentEntry != null && selection.currentEntry == selection.activeItem) {
					if (selection.currentEntry.isEnabled()) {
						InputEvent2 iv = new InputEvent2(view, selection.currentEntry, (int)mousePoint.x, (int)mousePoint.y);
						PopupDisplay pu = new PopupDisplay(iv);

						pu.display();
						if (dk == null) {
							break;
						}
					}
					JOptionPane opt = new JOptionPane();
					MainWindow win = getWindow();

					JOptionPane.showMessageDialog(win, strings[39], strings[29],
							JOptionPane.INFORMATION_MESSAGE);
				}
			default:
				break;
		}
	}

	/**
	 * Entering and exiting only notify the window's controller with this view.
	 */
	@Override
	public void mouseEntered( MouseEvent e ) {
		window.getController().viewEntered(this);
	}

	@Override
	public void mouseExited( MouseEvent e ) {
		window.getController().viewExited(this);
	}

	/**
	 * Records where, on which date and with which button a drag starts. mouseDragged reads all
	 * three, so a drag needs a prior press here. The date is a separate Calendar, so later
	 * scrolling does not change it.
	 */
	@Override
	public void mousePressed( MouseEvent ev ) {
		int x = ev.getX();
		int y = ev.getY();

		pressPoint.x = x;
		pressPoint.y = y;

		pressDate = Calendar.getInstance();

		pressDate.setTime(currentDate.getTime());

		pressButton = ev.getButton();
	}

	/**
	 * A button-1 release resets the selection. When an enabled entry is current, it takes that
	 * entry's start and end, possibly just moved, as the new rangeStart and rangeEnd for the next
	 * drag, and stores the release point.
	 */
	@Override
	public void mouseReleased( MouseEvent ev ) {
		String[] dk = Document3.getFlags();
		PointD2 mousePoint = new PointD2(ev.getX(), ev.getY());

		switch (ev.getButton())
		{
			case MouseEvent.BUTTON1:
				selection.reset();
				selection.stepSize = ev.getButton();

				if (selection.currentEntry != null && selection.currentEntry.isEnabled()) {
					rangeStart.setTime(selection.currentEntry.getStart().getTime());
					rangeEnd.setTime(selection.currentEntry.getEnd().getTime());
					this.releasePoint = mousePoint;
				}
				repaint();
				break;

			default:
				break;
		}
	}

	/**
	 * Builds a JButton with the given label, tooltip text and action listener.
	 */
	private static JButton createButton( String name, String description, ActionListener listener ) {
		JButton button = new JButton(name);

		button.setToolTipText(description);
		button.addActionListener(listener);
		return button;
	}

	private static boolean isSupported() {
		return true;
	}

	/**
	 * Steps currentDate back one period in place. moveDate already repaints, and the method always
	 * returns true.
	 */
	public boolean previousPeriod() {
		moveDate(currentDate, state.period, -1);

		repaint();
		return true;
	}

	/**
	 * Same as previousPeriod, but forward by one period.
	 */
	public boolean nextPeriod() {
		moveDate(currentDate, state.period, 1);

		repaint();
		return true;
	}

	/**
	 * This method, handleW, handleA and handleB only print a table entry to standard output, while
	 * handleC, handleF, handleG, handleH and handleD only repaint.
	 */
	@Override
	public void handleV( PropertyHolderX ev ) {
		System.out.println(strings[35]);
	}

	@Override
	public void handleW( PropertyHolderX ev ) {
		System.out.println(strings[56]);
	}

	@Override
	public void handleA( PropertyHolderX ev ) {
		System.out.println(strings[61]);
	}

	@Override
	public void handleC( PropertyHolderX ev ) {
		repaint();
	}

	@Override
	public void handleF( PropertyHolderX ev ) {
		repaint();
	}

	@Override
	public void handleG( PropertyHolderX ev ) {
		repaint();
	}

	@Override
	public void handleH( PropertyHolderX ev ) {
		repaint();
	}

	@Override
	public void handleD( PropertyHolderX ev ) {
		repaint();
	}

	/**
	 * Records Control so that the next wheel event zooms. Every key code returns true, and other
	 * keys leave lastKeyCode unchanged.
	 */
	@Override
	public boolean handleKey( KeyEvent keyEvent ) {
		switch (keyEvent.getKeyCode()) {
			case (KeyEvent.VK_CONTROL):
				lastKeyCode = KeyEvent.VK_CONTROL;
				return true;
			default:
				return true;
		}
	}

	@Override
	public void handleB( PropertyHolderX ev ) {
		System.out.println(strings[14]);
	}

	@Override
	public void handleI( PropertyHolderX ev ) { }

	@Override
	public void handleJ( PropertyHolderX ev ) { }

	@Override
	public void handleL( PropertyHolderX ev ) { }

	@Override
	public void handleM( PropertyHolderX ev ) { }

	@Override
	public void handleN( PropertyHolderX ev ) { }

	@Override
	public void handleO( PropertyHolderX ev ) { }

	@Override
	public void handleK( PropertyHolderX ev ) { }

	/**
	 * Stores the span as two Calendars and repaints, so the selection lines move; the result is
	 * always false.
	 */
	@Override
	public boolean setRange( long start, long end ) {
		selectionStart.setTimeInMillis(start);
		selectionEnd.setTimeInMillis(end);

		repaint();
		return false;
	}

	/**
	 * Collapses the span to its start without repainting, so callers repaint themselves, as onStop
	 * does; it always returns false.
	 */
	@Override
	public boolean resetEnd() {
		selectionEnd.setTimeInMillis(selectionStart.getTimeInMillis());
		return false;
	}

	/** Follows the playback clock: the span played runs from the clock's position to its time. */
	@Override
	public void update( long position, long currentTime ) {
		// Because it goes through setRange, every clock update also repaints.
		setRange(position, currentTime);
	}

	/**
	 * Only repaints.
	 */
	@Override
	public void onDirectionChange( ActionEvent direction ) {
		repaint();
	}

	/**
	 * Collapses the span and repaints, which leaves the start and end lines on one x with the
	 * start line on top.
	 */
	@Override
	public void onStop() {
		resetEnd();
		repaint();
	}

	@Override
	public void handleE( PropertyHolderX ev ) { }

	@Override
	public void handleP( PropertyHolderX ev ) { }

	@Override
	public void handleQ( PropertyHolderX ev ) { }

	@Override
	public void handleR( PropertyHolderX ev ) { }

	@Override
	public void onLayoutChanged( ZoomEvent zoomEvent ) { }

	@Override
	public void handleS( PropertyHolderX ev ) { }

	@Override
	public void handleT( PropertyHolderX ev ) { }

	@Override
	public void handleU( PropertyHolderX ev ) { }

}
