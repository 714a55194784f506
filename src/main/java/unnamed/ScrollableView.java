package unnamed;

import app.math.PointD2;
import app.math.PointF2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JButton;

public class ScrollableView extends ViewState {
   private ResettableState resettable = new ResettableState();
   

   @Override
   public Resettable getSelection() {
      return this.resettable;
   }

   DataRecord lastRecord = null;
   Booking booking = null;

	private static final String[] STRINGS;

	static {
		// decodes the string table
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int offset = -1;
		int key = 94;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 59;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000b';
			offset = -1;
			key = 13;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	public ScrollableView(MainWindow frame, Booking book) {
		super(frame);
		booking = book;
	}

	@Override
	public void update(Graphics g) {
		Image refresh = null;
		Rectangle rect = g.getClipBounds();
		Graphics g2 = g;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, rect.width, rect.height);
		g2.setColor(getForeground());
		g2.translate(-rect.x, -rect.y);
		Graphics2D g2d = (Graphics2D) g2;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		resettable.hashSeed = 0;
		resettable.stepSize = 0;
		paintSelection(true, getMousePoint(), g2d, resettable);
		
		g2d.setTransform(new AffineTransform());
		g.drawImage(refresh, rect.x, rect.y, this);
	}

	@Override
	protected boolean paintSelection(boolean paint, PointF2 mousePoint, Graphics2D g2, Resettable sel) {
		String[] strings = Document3.getLabels();
		if (sel instanceof ResettableState && strings == null) {
			updateLabels();
			boolean selected=false;
			Document3 session = (window != null) ? window.getSession() : null;
			if (session != null) {
				int scrollX, scrollY;
				scrollX = 0;
				scrollY = 0;
				if (clipArea != null) {
					scrollX = clipArea.x;
					scrollY = clipArea.y;
				}
				Object origin = null;
				PointF2 pointTranslated;
				if (mousePoint != null) {
					pointTranslated = new PointF2(mousePoint);
				} else {
					pointTranslated = new PointF2();
				}
				pointTranslated.add(new PointF2(scrollX, scrollY));

				Color middle = new Color(100, 150, 0);

				BasicStroke bs1 = new BasicStroke(1.0f);
				Composite c1 = null;

				float dash1[] = { 5.0f };
				BasicStroke bs2 = new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
				if(booking==null){
					session.setFocus(null);
				}
				session.setSource(booking);
				if (paint) {
					paintBackground(g2, this.currentDate);
				}
				if (session.paintMarkers(paint, pointTranslated, g2, currentDate, this.state, (ResettableState) sel,
						this.getWidth(), booking))
					selected = true;
				if (session.paintHeaders(paint, pointTranslated, g2, currentDate, this.state, (ResettableState) sel,
						this.getWidth(), booking))
					selected = true;
				if (session.paintEvents(paint, pointTranslated, g2, currentDate, this.state,	(ResettableState) sel, this.getWidth(), booking))
					selected = true;
				if (session.paintLabels(paint, pointTranslated, g2, currentDate, this.state,	(ResettableState) sel, this.getWidth(), booking))
					selected = true;
				if (paint) {
					if ((int)pointTranslated.x >= labelColumnWidth) {
						EnvironmentUtil.drawLine(g2, new PointD2(scrollX
								+ (int) pointTranslated.x, scrollY + headerBottom),
								new PointD2(scrollX + (int) (pointTranslated.x), (int) (pointTranslated.y)),
								middle, bs2, c1);
						EnvironmentUtil.drawLine(g2, new PointD2(scrollX,(int) (pointTranslated.y)),
								new PointD2(scrollX + (int) (pointTranslated.x), (int) (pointTranslated.y)),
								middle, bs2, c1);
					}
					bs1 = new BasicStroke(2.0f);
					int x = labelColumnWidth + timeToPixels(selectionEnd, currentDate, this.state.period, getWidth() - labelColumnWidth);
					if(x >= labelColumnWidth){
						Color red = new Color(0, 0, 255);
						EnvironmentUtil.drawLine(g2,new PointD2(scrollX + x, scrollY + headerBottom), new PointD2(scrollX + x,getHeight()), red, bs1, c1);
					}
					x = labelColumnWidth + timeToPixels(selectionStart, currentDate, this.state.period, getWidth() - labelColumnWidth);
					if(x >= labelColumnWidth){
						Color blue = new Color(200, 100, 100);
						EnvironmentUtil.drawLine(g2,new PointD2(scrollX + x, scrollY + headerBottom), new PointD2(scrollX + x,getHeight()), blue, bs1, c1);
					}
				}
				if (paint) {
					paintGrid(g2, this.currentDate);
				}
				
			}
			return selected;
		}
		Log.logger.error(STRINGS[8]);
		return false;
	}

	@Override
	public int computeContentHeight() {
		int height = 0;
		height += headerTopHeight;
		String[] strings = Document3.getLabels();
		height += headerRowHeight;
		Document3 session = window.getSession();
		if(session == null)return height;
		if(booking != null){
			ArrayList<Node4> items;
			height += eventPadding;
			items = booking.getItems();
			height += eventRowHeight * ((items != null) ? items.size() : 0);
			
		}else{
			Iterator lI = session.getRecords().iterator();
			// when labels are present the first record is taken without checking hasNext
			for (boolean unchecked = strings != null; unchecked || lI.hasNext(); unchecked = false) {
				Booking booking = (Booking) lI.next();
				height += eventPadding;
				ArrayList<Node4> items;
				items = booking.getItems();
				height += eventRowHeight * ((items != null) ? items.size() : 0);
			}
		}
		return height;
	}

	// events
	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int id = e.getKeyCode();
		repaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		int id = e.getKeyCode();

		repaint();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		String[] strings = Document3.getLabels();
		if(lastKeyCode != KeyEvent.VK_CONTROL){
			e.setSource(scrollPane);
			scrollPane.dispatchEvent(e);
			clipArea = scrollPane.getViewport().getViewRect();
			if(strings==null)return;
		}
		TimeUtil origMode = this.state.period;
		int rot = e.getWheelRotation();
		zoom: {
			if (rot < 0) {
				// the message is built but not shown
				new StringBuilder(STRINGS[5]).append(-rot).append(STRINGS[10]).toString();
				TimeUtil mode1 = getFinerMode(this.state.period);
				if (TimeUtil.YEAR == mode1)
					mode1 = TimeUtil.MONTHLY;
				this.state.period = mode1;
				if(strings==null)
					break zoom;
			}
			new StringBuilder(STRINGS[11]).append(rot).append(STRINGS[7]).toString();
			this.state.period = getCoarserMode(this.state.period);
		}
		updateLabels();
		DataRecord rec = resettable.tertiary;
		if(rec != null)
			this.lastRecord = rec;
		if(lastRecord != null){
			Calendar pointDate = null;
			this.currentDate.setTime(lastRecord.getStart().getTime());
			pointDate = shiftDate(this.currentDate, this.state.period, -this.state.interval / 2);
			this.currentDate.setTime(pointDate.getTime());
			if(strings==null){
				repaint();
				lastKeyCode = -1;
				return;
			}
		}
		
		Calendar selectionGap = pixelsToDate(getWidth() - labelColumnWidth, this.currentDate, origMode, getWidth());
		Calendar selectionNewGap = pixelsToDate(getWidth() - labelColumnWidth, this.currentDate, this.state.period, getWidth());
		long diff = (selectionGap.getTimeInMillis() - this.currentDate.getTimeInMillis());
		long newDiff = (selectionNewGap.getTimeInMillis() - this.currentDate.getTimeInMillis()) - diff;
		this.currentDate.setTimeInMillis(this.currentDate.getTimeInMillis() - newDiff / 2);
		repaint();
		lastKeyCode = -1;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int dx = (int) (e.getX() - pressPoint.x);
		int dy = (int) (e.getY() - pressPoint.y);

		String action = "";
		ScrollableView zoom = this;
		String[] strings = Document3.getLabels();
		DataRecord rec = resettable.tertiary;
		Calendar recordStart = Calendar.getInstance();
		Calendar recordEnd = Calendar.getInstance();
		if(resettable.tertiary!=null){
			recordStart = resettable.tertiary.getStart();
			recordEnd = resettable.tertiary.getEnd();
		}
		pick: {
			if(rec != null && resettable.tertiary == resettable.secondary){
				int selector = 2; //if mouse over range bars for resizing
				int startcol = timeToPixels(rangeStart, currentDate, state.period, getWidth()-labelColumnWidth);
				int endcol = timeToPixels(rangeEnd, currentDate, state.period, getWidth()-labelColumnWidth);
				int pos = (int) pressPoint.x - labelColumnWidth;
				if(pos >= (startcol - selector) && pos <= (startcol + selector)){
					System.out.println(STRINGS[0]);
					action = STRINGS[14];
					if(strings==null)
						break pick;
				}
				if(pos >= (endcol - selector) && pos <= (endcol + selector)){
					System.out.println(STRINGS[17]);
					action = STRINGS[1];
					if(strings==null)
						break pick;
				}
				if(pos > (startcol + selector) && pos < (endcol - selector)){
					System.out.println(STRINGS[16]);
					action = STRINGS[1];
					if(strings!=null)
						action = STRINGS[3];
				}
			}else{
				action = STRINGS[3];
			}
		}
		long moveInterval = 0;
		long duration = 0;
		TimeRange bookingRange = null;
		int counter = 0;
		
		if(resettable.tertiary!=null){
			Calendar c = pixelsToDate(pressPoint.x, this.currentDate, this.state.period, getWidth());
			Calendar c2d = pixelsToDate(e.getX(), this.currentDate, this.state.period, getWidth());
			moveInterval = c2d.getTimeInMillis() - c.getTimeInMillis();
			duration = resettable.tertiary.getDuration();
			if(resettable.tertiary.getBooking()!=null){
				bookingRange = resettable.tertiary.getBooking().getRange();
				counter = resettable.tertiary.getBooking().getIndex();
			}
		}
		long start = 0, end = 0;
		long maxToMove = 0;
		if(counter!=0){
			maxToMove = moveInterval;
		}else{
			if(bookingRange!=null){
				long m1 = bookingRange.getStart().getTimeInMillis() - rangeStart.getTimeInMillis();
				long m2 = bookingRange.getEnd().getTimeInMillis() - (rangeStart.getTimeInMillis() + duration);
				maxToMove = Math.min(Math.max(moveInterval,  m1),  m2);
				if(strings!=null)
					maxToMove = moveInterval;
			}
		}
		
		int h = 0;
		if(resettable.tertiary!=null&&resettable.tertiary.getChildren()!=null){
			resettable.tertiary.getChildren().size();
		}
		boolean fallThrough = false;
		if (action.equals(STRINGS[1])) {
			((MovableRecord) resettable.tertiary).shiftBy(this.rangeStart.getTimeInMillis() + maxToMove - recordStart.getTimeInMillis());
			if (resettable.tertiary.getAttached().size() > 0) {
				for (Iterator it = resettable.tertiary.getAttached().iterator(); it.hasNext();) {
					((MovableRecord) it.next()).followParent();
				}
			}
			resettable.tertiary.setModified(true);
			window.getSession().updateBooking(resettable.tertiary.getBooking());
			repaint();
			if(strings==null)
				return;
			fallThrough = true;
		}
		if (fallThrough || action.equals(STRINGS[4])) {
			if(this.rangeStart.getTimeInMillis() + moveInterval >= recordEnd.getTimeInMillis()){
				recordStart.setTimeInMillis(recordEnd.getTimeInMillis() - 20);
				if(strings!=null)
					recordStart.setTimeInMillis(this.rangeStart.getTimeInMillis() + moveInterval);
			}else{
				recordStart.setTimeInMillis(this.rangeStart.getTimeInMillis() + moveInterval);
			}
			resettable.tertiary.setDuration(recordEnd.getTimeInMillis() - recordStart.getTimeInMillis());
			resettable.tertiary.setModified(true);
			window.getSession().updateBooking(resettable.tertiary.getBooking());
			repaint();
			if(strings==null)
				return;
			fallThrough = true;
		}
		if (fallThrough || action.equals(STRINGS[12])) {
			if(this.rangeEnd.getTimeInMillis() + moveInterval <= recordStart.getTimeInMillis()){
				recordEnd.setTimeInMillis(recordStart.getTimeInMillis() + 20);
				if(strings!=null)
					recordEnd.setTimeInMillis(this.rangeEnd.getTimeInMillis() + moveInterval);
			}else{
				recordEnd.setTimeInMillis(this.rangeEnd.getTimeInMillis() + moveInterval);
			}
			resettable.tertiary.setDuration(recordEnd.getTimeInMillis() - recordStart.getTimeInMillis());
			resettable.tertiary.setModified(true);
			window.getSession().updateBooking(resettable.tertiary.getBooking());
			repaint();
			if(strings==null)
				return;
		}
		if(pressButton == 1){
			int pixelMove = dx / this.state.period.stepPixels(pressDate, getWidth()-labelColumnWidth);
			Document3 session = (window != null) ? window.getSession() : null;
			if (session == null) {
				repaint();
				return;
			}
			currentDate.setTime(this.pressDate.getTime());
			moveDate(this.currentDate, state.period, -pixelMove);
			if(strings==null){
				repaint();
				return;
			}
		}
		if(pressButton != 2){
		}
		
		repaint();
	}

	@Override
	public void updateHover(PointF2 pos) {
		String[] strings = Document3.getLabels();
		
		DataRecord rec2 = null;
		if(resettable.secondary != null){
			rec2 = resettable.secondary;
		}else if(resettable.primary != null){
			rec2 = resettable.primary;
		}
		
		if(rec2 != null){
			hoverOn(pos, rec2);
			if(strings!=null)
				warpCursor(pos.x, pos.y);
		}else{
			warpCursor(pos.x, pos.y);
		}
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
		String[] strings = Document3.getLabels();
		PointF2 pos = new PointF2(arg0.getX(), arg0.getY());
		System.out.println(STRINGS[15] + pos);
		switch (arg0.getButton()) {
		case MouseEvent.BUTTON1:
			resettable.reset();
			resettable.hashSeed = 500;
			resettable.stepSize = arg0.getButton();
			resettable.retryCount = arg0.getClickCount();
			paintSelection(false, pos, null, resettable);
			
			if(resettable.tertiary != null && resettable.tertiary == resettable.secondary){
				if(resettable.tertiary.getStart()!=null)rangeStart.setTime( resettable.tertiary.getStart().getTime());
				if(resettable.tertiary.getEnd()!=null)rangeEnd.setTime( resettable.tertiary.getEnd().getTime());
			}
			if (resettable.tertiary != null){
				if (resettable.retryCount == 2) {
					this.currentDate.setTime(resettable.tertiary.getStart().getTime());
					Calendar pointDate = ceilDate(this.currentDate, this.state.period, -this.state.interval / 2);
					this.currentDate.setTime(pointDate.getTime());
				}
			}
			if(resettable.secondary==null&&resettable.primary==null){
				resettable.tertiary = null;
				
				if (resettable.retryCount == 2) {
					this.lastRecord = null;
					Calendar pointDate = pixelsToDate(pos.x - labelColumnWidth, currentDate, this.state.period, getWidth());
					this.currentDate.setTime(pointDate.getTime());
					pointDate = shiftDate(this.currentDate, this.state.period, -this.state.interval / 2);
					this.currentDate.setTime(pointDate.getTime());
				}
			}
			repaint();
			if(strings==null)
				return;
			// falls through to the right-button handling
		case MouseEvent.BUTTON3:
			resettable.reset();
			resettable.hashSeed = 500;
			resettable.stepSize = arg0.getButton();
			resettable.stepSize = arg0.getClickCount();
			paintSelection(false, pos, null, resettable);
			PlayerEventListener fp = null;
			if(resettable.tertiary == resettable.secondary || resettable.tertiary == resettable.primary)
				fp = (PlayerEventListener)resettable.tertiary;
			if(fp!=null){
				fp.onMouseClick(arg0);

			}
			break;
		}

	}

	public void openItem(Node4 item) {
		if (item != null) {
			window.getTableS().changeSelection(0, 2, true, true);
			window.getTabs().setSelectedIndex(2);
			
		}
	}

	// Mouse events
	@Override
	public void mouseEntered(MouseEvent arg0) {
		window.getController().register(this);
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		window.getController().unregister(this);
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		int x = arg0.getX();
		int y = arg0.getY();
		
		this.pressPoint.x=x;
		this.pressPoint.y=y;
		pressDate = Calendar.getInstance();
		this.pressDate.setTime(this.currentDate.getTime());
		this.pressButton = arg0.getButton();

	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		String[] strings = Document3.getLabels();
		PointD2 rel = new PointD2(arg0.getX(), arg0.getY());

		switch (arg0.getButton()) {
		case MouseEvent.BUTTON1:
			resettable.stepSize = arg0.getButton();
			if(resettable.tertiary!=null){
				if(resettable.tertiary.getStart()!=null&&resettable.tertiary.getEnd()!=null){
					rangeStart.setTime(resettable.tertiary.getStart().getTime());
					rangeEnd.setTime(resettable.tertiary.getEnd().getTime());
				}
				releasePoint = rel;
			}
			repaint();
			break;
		default:
			break;
		}
	}

	private static JButton createButton2(String title, String tip,
			ActionListener act) {
		JButton newButton = new JButton(title);
		newButton.setToolTipText(tip);
		newButton.addActionListener(act);
		return newButton;
	}
	
	private static boolean isAvailable(){
		return true;
	}

	@Override
	public void handleV(PropertyHolderX event) {
		System.out.println(STRINGS[13]);
	}
	

	@Override
	public void handleW(PropertyHolderX event) {
		System.out.println(STRINGS[6]);
	}
	

	@Override
	public void handleA(PropertyHolderX event1) {
		System.out.println(STRINGS[2]);
	}
	
	@Override
	public void handleC(PropertyHolderX event1) {
		repaint();
	}
	
	@Override
	public void handleF(PropertyHolderX event1) {
		repaint();
	}
	@Override
	public void handleG(PropertyHolderX event1) {
		repaint();
	}
	@Override
	public void handleH(PropertyHolderX event1) {
		repaint();
	}
	
	@Override
	public void handleD(PropertyHolderX event1) {
		repaint();
	}
	
	@Override
	public boolean handleKey(KeyEvent event1) {
		switch (event1.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			lastKeyCode = KeyEvent.VK_CONTROL;
			return true;
		default:
			return true;
		}
	}
	
	@Override
	public void handleB(PropertyHolderX event) {
		System.out.println(STRINGS[9]);
	}
	

	@Override
	public void handleI(PropertyHolderX event4) {
		updatePreferredSize();
	}
	
	@Override
	public void handleJ(PropertyHolderX event5) {
		updatePreferredSize();
	}
	@Override
	public void handleL(PropertyHolderX event4) {
		updatePreferredSize();
	}
}
