/*
 * Cuts a series of two-point sections between two selected faces and, when a filter is available,
 * renders and annotates an image of each. computeInput samples the first face's path at unit steps
 * of length; at each sample it casts a line along the local segment direction onto the second
 * face's points and keeps the nearest hit. Each hit becomes a Plane, which is added to a newly
 * created document. If the project's file index yields a filter, the section is also rendered
 * through a profile centred on its midpoint, written as a PNG, then redrawn with a green span line
 * and an orange vertical line, each labelled with a measurement. accepts and createSteps declare
 * the two Face inputs that computeInput later reads back from results.
 */
package unnamed;

import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.swing.JToolBar;

import org.jogamp.vecmath.Tuple3d;

public class ImageExportTask extends Tool {
	private static final String[] strings;

	static
	{
		// Decodes the string table from two blocks of length-prefixed segments.
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = '\u0019';
		int offset = -1;
		int key = 117;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		// Each segment is a run of chars read after its length prefix; the char that follows a
		// segment gives the next segment's length.
		if (data.length() > 0)
		while (true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles with period 7 over the char position, and each char is XORed
				// with key ^ mask.
				switch (index % 7)
				{
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 99;
						break;
					case 2:
						mask = 8;
						break;
					case 3:
						mask = 7;
						break;
					case 4:
						mask = 106;
						break;
					case 5:
						mask = 103;
						break;
					default:
						mask = 24;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			if (offset < dataLength)
			{
				segmentLength = data.charAt(offset);
				continue;
			}
			// When the first block runs out, the second block is read with its own key and initial
			// length; decoding stops once that block is also exhausted.
			if (lastBlock)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '3';
			offset = -1;
			key = 1;
			lastBlock = true;
		}
		strings = decoded;
	}

	public ImageExportTask(List<MenuEntry> menuEntries, int id)
	{
		super(menuEntries, id);
	}

	public ImageExportTask(JToolBar toolBar, int id)
	{
		super(toolBar, id);
	}

	public ImageExportTask(int id, List<ButtonFactory> buttonFactories)
	{
		super(id, buttonFactories);
	}

	@Override
	public LocalizedText getLabel()
	{
		return new LocalizedText(strings[12]);
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	/**
	 * Runs the base check first, then requires an enabled Face with at least two points so a
	 * segment p1→p2 exists; otherwise the error is logged and the object is rejected.
	 */
	@Override
	public boolean accepts(Object object)
	{
		Counter[] counters = Tool.getCounters();

		if (!super.accepts(object))
		{
			return false;
		}

		boolean valid = false;

		if (object instanceof Face || counters == null)
		{
			Face face = (Face)object;
			valid = face.isEnabled() && face.getPointCount() >= 2;
		}

		if (!valid)
		{
			Log.LOGGER.error(strings[9]);
			return false;
		}

		return true;
	}

	@Override
	public Object computeInput()
	{
		// Entry 0 of results is the face that is sampled and given the new planes; entry 1 is the
		// face the cast lines are intersected with.
		Counter[] counters = Tool.getCounters();
		Face modified = (Face)results.get(0);
		Face source = (Face)results.get(1);
		Settings settings = modified.getOwnSettings();
		ConfigProvider provider = settings.getConfigProvider();
		ProjectFile projectFile = settings.getProjectFile();
		// Each link in this chain may be null, and a null at any link leaves context null, which
		// turns off image export but not plane creation.
		AbstractIndex index = projectFile != null ? projectFile.getIndex() : null;
		FileSource fileSource = index instanceof FileSource ? (FileSource)index : null;
		Filter4 colourisationConfig = fileSource != null ? fileSource.getFilter() : null;
		CurveContext context = colourisationConfig != null ? new CurveContext(colourisationConfig, null, true, strings[13]) : null;
		List<PointF3> modifiedPoints = modified.getPoints(false);
		double modifiedFloat = modified.getTotalLength();
		modifiedPoints.size();
		List<PointF3> sourcePoints = source.getPoints(false);
		double spacer = 1;
		double step = 0;

		// The document id comes from the modified face's archive, or is 0 when that face has no
		// archive.
		Document2 imageDoc = provider.createDocument(modified.getName() + strings[7],
				String.valueOf(modified.getArchive() != null ? modified.getArchive().getId() : 0));
		imageDoc.getArchive().setColor(AppearanceStyles.whiteColor);

		List<AbstractIndex> indices = CollectionUtils
				.asList(new AbstractIndex[] { index });
		Path dir = Paths.get(settings.getDirectory(), strings[10], modified.getName() + strings[1]);
		FileUtil.ensureDirectory(dir);
		double minGain = 0.003;
		int jitterAmount = 2;
		int skipFactor = 0;
		boolean exit = false;
		boolean go = true;
		// With counters null, the counter is bumped and go starts false; otherwise go starts true,
		// and the first pass only clears it before sampling begins, so both cases sample the same
		// positions.
		if (counters == null)
		{
			int l = Counter.getCount();
			l++;
			Counter.setCount(l);
			go = false;
		}

		while (true)
		{
			if (go)
			{
				if (exit)
					break;
				go = false;
				continue;
			}
			// skipFactor counts samples, not sections, so names and filenames skip numbers
			// wherever a sample finds no intersection.
			skipFactor++;
			Pair<Integer, Double> pairF = GeometryMath
					.locateAlongLength(modifiedPoints, step);
			if (pairF != null)
			{
				int key = pairF.getKey();
				double frac = pairF.getValue();
				// The returned index is used with index + 1, so it must name the start of a
				// segment, no later than size − 2.
				PointF3 p1 = modifiedPoints.get(key);
				PointF3 p2 = modifiedPoints.get(key + 1);
				Vec3f from1To2 = Geometry2.direction(p1, p2);
				PointF3 p1shifted = Geometry2.offset(p1, from1To2, frac);
				List<PointD3> intersections = GeometryMath
						.intersectLine(sourcePoints, false,
								new PointD3(p1shifted),
								new Vec3d(from1To2));
				if (!CollectionUtils.isEmpty(intersections))
				{
					// Several hits are logged but not rejected; the loop below keeps the one
					// nearest the sample point.
					if (intersections.size() > 1)
					{
						Log.LOGGER.error(strings[11]);
					}
					double closestDis = Double.POSITIVE_INFINITY;
					PointD3 closestPt = null;
					for (PointD3 sp : intersections)
					{
						double dis = Geometry2.distance(p1shifted, sp);
						if (dis < closestDis)
						{
							closestDis = dis;
							closestPt = sp;
						}
					}
					if (closestPt != null)
					{
						Plane plane = new Plane(null, settings);
						plane.setName(strings[5] + skipFactor, false);

						List<PointD3> plinth = new ArrayList<PointD3>();
						plinth.add(new PointD3(p1shifted));
						plinth.add(new PointD3(closestPt));
						plane.setPoints(plinth);

						if (context != null)
						{
							Vec3d tempDir =
									Geometry2.vectorBetween(plinth.get(0),
											plinth.get(1));
							// Dropping the y component keeps the view axis horizontal, so the up
							// vector stays the image's vertical.
							Vec3d orientation = new Vec3d(tempDir.x,
									0.0D, tempDir.z);
							orientation.normalize();
							ExportProfile exportProfile = new ExportProfile();
							exportProfile.setOrigin((Tuple3d)Geometry2.midpoint(plinth.get(0),
									plinth.get(1)));
							exportProfile.setAxes(orientation,
									Geometry2.upVector(), false,
									false);

							// Canvas size is twice these figures: 3.0 wide by 2.0 high. Bounds use
							// half of each (1.5, 1.0) plus the 0.5 inset.
							float metresWidth = 1.5f;
							float metresHeight = 1.0f;
							float metresInset = 0.5f;
							double cmWidth = metresWidth * 2.0;
							double cmHeight = metresHeight * 2.0;
							ImageFormat outputFormat = ImageFormat.PNG;
							String filename = modified.getName() + strings[8] + skipFactor;

							Canvas2 canvas = new Canvas2(
									exportProfile,
									settings, cmWidth,
									cmHeight, minGain,
									Constants.RENDER_MODE, false,
									false, false,
									Constants.RENDER_QUALITY);

							Bounds2 bounds = Bounds2
									.fromProfile(exportProfile, settings,
											cmWidth * 0.5,
											cmHeight * 0.5,
											metresInset);
							List curveFilters = new ArrayList<>();
							curveFilters.add(
									new Filter3(bounds));

							Painter2 painter = new Painter2(
									indices, curveFilters,
									QuadPoints::new);
							painter.render(canvas, 0.0, true, false,
									null);

							BufferedImage export = canvas.getImage();

							// The directory is ensured again before each write, not only before
							// the loop.
							FileUtil.ensureDirectory(dir);
							File exportFile = dir.resolve(filename + outputFormat.getExtension()).toFile();
							try {
								ImageIO.write(export,
										outputFormat.getTypeName(), exportFile);
							}
							catch (IOException ex) {
								ex.printStackTrace();
							}

							int width = canvas.getWidth();
							int height = canvas.getHeight();

							BufferedImage newImage = new  BufferedImage(width, height, export.getType());

							Graphics2D g2d = newImage.createGraphics();
							g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
									RenderingHints.VALUE_INTERPOLATION_BICUBIC);
							g2d.drawImage(export, 0, 0, width, height, null);
							PointD3 sp1 = plinth.get(0);
							PointD3 sp2 = plinth.get(1);
							// Project both section ends into image pixel coordinates
							double px1 = (exportProfile.projectX(sp1) + (cmWidth * 0.5)) * width / cmWidth;
							double py1 = (-exportProfile.projectY(sp1) + (cmHeight * 0.5)) * height / cmHeight;
							double px2 = (exportProfile.projectX(sp2) + (cmWidth * 0.5)) * width / cmWidth;
							double py2 = (-exportProfile.projectY(sp2) + (cmHeight * 0.5)) * height / cmHeight;
							PointD2 tp1 = new PointD2(px1, py1);
							PointD2 tp2 = new PointD2(px2, py2);
							EnvironmentUtil.drawLine(g2d, tp1, tp2, Color.GREEN, new BasicStroke(2.0f),
									null);
							double centrex = (px1 + px2) * 0.5;
							double centrey = (py1 + py2) * 0.5;
							EnvironmentUtil.drawLabel(centrex, centrey, CollectionUtils.format(Geometry2.distance(sp1, sp2), 3, 0),
									true,
									true, Color.GRAY, Color.GREEN, 0, 0, 10, AppearanceStyles.fontAttributes, g2d, true);
							tp1 = new PointD2(px1, py1);
							// This line keeps x at px1 and spans from py1 to py2, and its label is
							// sp1.y − sp2.y, the height difference between the two ends.
							tp2 = new PointD2(px1, py2);
							EnvironmentUtil.drawLine(g2d, tp1, tp2, Color.ORANGE, new BasicStroke(2.0f), null);
							centrex = px1;
							centrey = (py1 + py2) * 0.5;
							EnvironmentUtil.drawLabel(centrex, centrey, CollectionUtils.format((sp1.y - sp2.y), 3, 0),
									true,
									true, Color.GRAY, Color.GREEN, 0, 0, 10, AppearanceStyles.fontAttributes, g2d, true);
							g2d.dispose();

							// Targets the same file as the ImageIO write above, giving the
							// annotated copy in place of the plain render.
							ColorUtil.writeImage(newImage, dir.resolve(filename + outputFormat.getExtension()), outputFormat);
						}

						// The plane is added whether or not an image was produced, and takes the
						// modified face's colour, line style and width.
						plane.addTo(imageDoc.getArchive(), null, modified.getColor(),
								modified.getLineStyle(), modified.getLineWidth(), true);
					}
				}
			}
			// Sampling starts at length 0 and advances by 1 until the total length is reached. For
			// example, a length of 3.5 gives samples at 0, 1, 2 and 3.
			step += spacer;
			if (!(step >= modifiedFloat))
			{
				continue;
			}
			exit = true;
			// With counters null, the loop passes once more so the go branch can see exit set and
			// break; otherwise it breaks at once.
			if (counters == null)
			{
				go = true;
				continue;
			}
			break;
		}
		Log.LOGGER.error(strings[2]);

		boolean success = false;
		return success ? modified : null;
	}

	@Override
	public List<ClassSetBinding> createSteps()
	{
		// Both steps ask for a Face, in the order computeInput reads results: the sampled face
		// first, then the intersected face.
		return CollectionUtils.asList(new ClassSetBinding[] {
				new ClassSetBinding(Face.class,
						new LocalizedText(strings[6]),
						strings[4]), new ClassSetBinding(Face.class,
								new LocalizedText(strings[0]),
								strings[3]) });
	}
}
