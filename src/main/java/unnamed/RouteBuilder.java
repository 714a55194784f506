/*
 * Lets the user pick points, fits a sphere through them, optionally refines the fit from a shell
 * of nearby points, and stores the chosen sphere in the archive. Picked waypoints pass through
 * accepts, which refuses a repeated position, and onClick adds them to results; in fast mode
 * onHover collects hovered nodes into candidates instead. computeInput gathers either the waypoint
 * positions or the candidates and hands them to computeRoute. begin must run before hovering or
 * computing because it creates candidates, and dispose clears them again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.swing.JToolBar;

import app.math.PointD3;

public class RouteBuilder extends Tool
{
	/**
	 * Shared by every instance, this flag switches createSteps, onHover and computeInput between
	 * the waypoint path and the hover-collected candidate path.
	 */
	static boolean fast = false;
	/**
	 * Holds points gathered while hovering in fast mode; it exists only between begin and dispose.
	 */
	List<Point2> candidates;
	
	public RouteBuilder()
	{
		message = new EntityOverlay(this, strings[14]);
		refine = true;
		setEnabled(false);
	}

	public RouteBuilder(int id, List<ButtonFactory> buttons)
	{
		super(id, buttons);
		message = new EntityOverlay(this, strings[14]);
		refine = true;
		setEnabled(false);
	}

	public RouteBuilder(List<MenuEntry> mp, int id)
	{
		this(mp, id, true);
	}

	public RouteBuilder(List<MenuEntry> mp, int id, boolean noc)
	{
		super(mp, id);
		message = new EntityOverlay(this, strings[14]);
		refine = true;
		// refine ends up equal to noc; the two-argument constructor passes true, so refinement
		// stays on.
		refine = noc;
		setEnabled(false);
	}

	public RouteBuilder(JToolBar panel, int id)
	{
		super(panel, id);
		message = new EntityOverlay(this, strings[18]);
		refine = true;
		setEnabled(false);
	}

	@Override
	public List<ClassSetBinding> createSteps()
	{
		// Normal mode asks for four picked nodes and fast mode for two, each step with its own
		// prompt.
		if(!fast)
		{
			return CollectionUtils.listOf(
				new ClassSetBinding(PickNode.class, new LocalizedText(strings[20]), null),
				new ClassSetBinding(PickNode.class, new LocalizedText(strings[17]), null),
				new ClassSetBinding(PickNode.class, new LocalizedText(strings[23]), null),
				new ClassSetBinding(PickNode.class, new LocalizedText(strings[27]), null));
		}
		else
		{
			return CollectionUtils.listOf(
				new ClassSetBinding(PickNode.class, new LocalizedText(strings[26]), null),
				new ClassSetBinding(PickNode.class, new LocalizedText(strings[23]), null));
		}
	}

	@Override
	public LocalizedText getLabel()
	{
		return new LocalizedText(strings[10]);
	}

	@Override
	public String getDescription()
	{
		return strings[13];
	}

	@Override
	public boolean accepts(Object physicalObjectKey)
	{
		Counter[] c = Tool.getCounters();
		
		if(!super.accepts(physicalObjectKey))
		{
			return false;
		}

		// The cast relies on super.accepts having admitted the key; a key whose shape equals any
		// existing waypoint is logged and refused, so no position is picked twice.
		PointD3 pos = ((PickNode) physicalObjectKey).getShape();
		// without state the first waypoint is checked before the bound
		for(int i = 0; (c == null && i == 0) || i < this.size2(); ++i)
		{
			PickNode pn = this.getWaypoint(i);
			if(pn.getShape().equals(pos))
			{
				Log.LOGGER.error(strings[21]);
				return false;
			}
		}

		return true;
	}

	@Override
	protected boolean validateElement(Marker4 s)
	{
		if(!super.validateElement(s))
		{
			return false;
		}

		return true;
	}

	@Override
	protected boolean wantsMouseEvents()
	{
		return true;
	}

	@Override
	public void begin(Object physicalObjectKey, Function<Object, Result> args)
	{
		super.begin(physicalObjectKey, args);
		message.show();
		candidates = new ArrayList<>();
	}

	@Override
	protected void dispose()
	{
		super.dispose();
		message.hide();
		candidates = null;
	}

	@Override
	protected boolean onClick(PickNode object)
	{
		try
		{
			// Any failure while adding is logged and swallowed, and the click is still reported as
			// handled.
			this.addElement((Marker4) object);
		}
		catch(Exception e)
		{
			Log.LOGGER.error(Log.describe(e));
		}

		return true;
	}

	@Override
	protected boolean onHover(PickNode object)
	{
		// Outside fast mode, hover is left unhandled.
		if(!fast)
		{
			return false;
		}
		
		// Hovered nodes are collected only once at least one waypoint has been picked; the cursor
		// is refreshed so the new candidate shows.
		if(this.size2() > 0)
		{
			candidates.add(object.getNode());
			if(object.cursor != null)
			{
				object.cursor.refresh();
			}
		}

		return true;
	}

	@Override
	public Object computeInput()
	{
		Counter[] c = Tool.getCounters();

		List<Point2> points = new ArrayList<>();
		
		if(!fast)
		{
			Log.LOGGER.debug(strings[22]);
			// without state the first waypoint is read before the bound
			for(int i = 0; (c == null && i == 0) || i < this.size2(); i++)
			{
				PickNode pn = this.getWaypoint(i);
				PointD3 pp = pn.getShape();
				points.add(new FanPoints(pp));
			}
		}
		else
		{
			// The candidate list itself is passed on, not a copy.
			points = candidates;
		}

		return this.computeRoute(points);
	}

	/**
	 * Fits a sphere to the points and returns it. It returns null after reporting failure when the
	 * fit fails, the progress panel reports active, the radius exceeds Constants.MAX_RADIUS, or no
	 * archive exists. Each exit hides the progress panel so it never stays open.
	 */
	private SphereShape computeRoute(List<Point2> points)
	{
		Counter[] c = Tool.getCounters();

		PointD3 pos = null;
		double rad = 0.0;
		SphereShape psd = null;		
		Settings gx = null;

		ProgressPanel ls = (AppContext3.current() != null) ? AppContext3.current().getProgressPanel() : null;
		ProgressPanel.start(ls, LocalizedText.format(strings[2]));
		ls.setIndeterminate(true);
		
		Log.LOGGER.debug(strings[0]);
		
		SphereFit model = new SphereFit();
		boolean ok = model.fitFromSamples(points);

		Log.LOGGER.debug(strings[6]);

		if(!ok)
		{
			Log.LOGGER.debug(strings[25]);
			DetectionReport.reportFailure();
			ProgressPanel.hide(ls);
			return null;
		}

		if(ProgressPanel.isActive(ls))
		{
			DetectionReport.reportFailure();
			ProgressPanel.hide(ls);
			return null;
		}

		double[] coeffs = model.getValues();
		// The fit's values hold the centre in the first three entries and the radius in the
		// fourth.
		pos = new PointD3(coeffs[0], coeffs[1], coeffs[2]);
		rad = coeffs[3];
		
		if(rad > Constants.MAX_RADIUS)
		{
			Log.LOGGER.debug(strings[3]);
			DetectionReport.reportFailure();
			ProgressPanel.hide(ls);
			return null;
		}

		Archive g = AppContext4.getArchive();
		if(g == null)
		{
			DetectionReport.reportFailure();
			ProgressPanel.hide(ls);
			return null;
		}

		gx = g.getContext();

		// The centre is projected through the archive context before the shape is placed, while
		// the radius is used as fitted.
		PointD3 projected = Project2.project(pos, gx);

		Log.LOGGER.debug(strings[9]);

		List<AbstractIndex> members = Session2.getMembers();

		psd = new SphereShape(null, gx);
		psd.place(projected, gx, false);
		psd.setMeasure(rad, false);
		psd.setName(strings[11], false);
		psd.setVisible(true);
		
		psd.commit();
		
		// Any collision result is stored as a property, and its score is later compared with the
		// refined sphere's.
		SolverBase alg = psd.buildCollisionShape(members, null, false, 0, null, 2);
		if(alg != null)
		{
			psd.setProperty(strings[15], alg.toString(), false);
		}
		
		Log.LOGGER.debug(strings[4]);
		
		if(refine)
		{
			Log.LOGGER.debug(strings[12]);
			
			// The refinement shell spans 90% to 110% of the first radius. For a radius of 10, the
			// outer sphere has 11 and the inner 9, so the kept path points lie within 11 of the
			// centre but outside 9.
			SphereShape psd_out = new SphereShape(null, gx);
			psd_out.place(projected, gx, false);
			psd_out.setMeasure(rad * 1.1, false);
			psd_out.commit();

			SphereShape psd_in = new SphereShape(null, gx);
			psd_in.place(projected, gx, false);
			psd_in.setMeasure(rad * 0.9, false);
			psd_in.commit();
			
			List<AbstractTool> includes = new ArrayList<>();
			includes.add(new Filter3(psd_out));

			List<AbstractTool> excludes = new ArrayList<>();
			excludes.add(new Filter3(psd_in, CollisionMode.EXCLUDE));
			
			List<Point2> mp = FeatureFlags.collectPaths(includes, members, excludes, gx, 2, false, 0, null, 0, Node2::new, null);
			
			List<Point2> newPoints = new ArrayList<>();
			Iterator<Point2> iter = mp.iterator();
			// without state the first element is read before checking for more
			boolean first = true;
			while((c == null && first) || iter.hasNext())
			{
				first = false;
				Point2 mpn = iter.next();

				/**
				 * Reject points lying in inner area of control sphere.
				 * */
				if(!psd_in.contains(mpn.getX(), mpn.getY(), mpn.getZ()))
				{
					newPoints.add(mpn);
				}
			}
			
			if(ProgressPanel.isActive(ls))
			{
				DetectionReport.reportFailure();
				ProgressPanel.hide(ls);
				return null;
			}


			Log.LOGGER.debug(strings[7]);
			
			// The second fit starts from the first centre and radius and uses only the shell
			// points; a null model keeps the first sphere.
			SolverBase model_2 = SphereFit.createModel(pos, rad, newPoints, null);
			if(model_2 != null)
			{
				Log.LOGGER.debug(strings[1]);

				double[] coeffs_2 = model_2.getValues();
				PointD3 pos_2 = new PointD3(coeffs_2[0], coeffs_2[1], coeffs_2[2]);
				double rad_2 = coeffs_2[3];

				SphereShape psd_2 = new SphereShape(null, gx);
				psd_2.place(pos_2, gx, false);
				psd_2.setMeasure(rad_2, false);
				psd_2.setName(psd.getName(), false);
				psd_2.setVisible(true);
				psd_2.commit();

				Log.LOGGER.debug(strings[16]);
				
				SolverBase alg_2 = psd_2.buildCollisionShape(members, null, false, 0, null, 2);
				if(alg_2 != null)
				{
					psd_2.setProperty(strings[5], alg_2.toString(), false);
				}
				
				// A lower score counts as better. The refined sphere also wins whenever the first
				// sphere had no collision result, and it loses when it has none itself while the
				// first does.
				boolean better = alg == null || alg_2 != null && alg_2.getScore() < alg.getScore();
				if(better)
				{
					Log.LOGGER.debug(strings[19]);
					psd = psd_2;
				}
				if(!better || c == null)
				{
					Log.LOGGER.debug(strings[24]);
				}

			}
		}

		Log.LOGGER.debug(strings[8]);
		
		// Only the chosen sphere is added to the archive; the success report carries twice its
		// measure, so a measure of 5 reports 10.
		g.add(psd, true);
		
		float radnew = 2.0f * psd.measure(false);
		DetectionReport.reportSuccess(radnew);
		ProgressPanel.hide(ls);

		return psd;
	}

	public PickNode getWaypoint(int i)
	{
		// Returns null when the result at i is not a PickNode; i must lie within results.
		Marker4 pn = this.results.get(i);
		return (pn instanceof PickNode) ? (PickNode) pn : null;
	}

	public int size2()
	{
		return this.results.size();
	}

	private EntityOverlay message;

	/**
	 * When true, computeRoute runs the shell-based second fit after the first one.
	 */
	private boolean refine;

	private static final String[] strings;

	// decodes the string table
	static
	{
		// The table has 28 slots, each pre-filled before any segment is decoded into it.
		String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char segmentLength = '*';
		int offset = -1;
		int key = 79;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while(true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 126;
						break;
				}
				// Each character is XORed with the block key combined with a mask chosen by its
				// index modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while(index < chars.length);

			decoded[count++] = new String(chars).intern();
			// After each segment, the next character gives the length of the following segment.
			// When the first block runs out, the loop switches to a second block with another key
			// and stops after that block.
			if((offset += segmentLength) < dataLength)
			{
				segmentLength = data.charAt(offset);
				continue;
			}
			if(secondBlock)
			{
				break;
			}
			data = "";
			dataLength = ""
					.length();
			segmentLength = '\u001a';
			offset = -1;
			key = 56;
			secondBlock = true;
		}
		strings = decoded;
	}
}
