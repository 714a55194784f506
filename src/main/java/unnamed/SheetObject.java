package unnamed;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import app.image.ImageSource;

import annotations.Exported;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class SheetObject extends Item {

	public static final int TYPE_ID = 3504;
	private static final float DEFAULT_RATIO = 0.15f;
	public static final int ARC_SEGMENTS = 32;

	private static final String[] strings;

	// Builds the string table from two encoded blocks; each entry after the
	// first one of a block is preceded by its length.
	static {
		String[] decoded = new String[144];
		int count = 0;
		String encoded = "";
		int end = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 11;
		boolean secondBlock = false;
		Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((position += chunkLength) < end) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			end = "".length();
			chunkLength = '\u0012';
			position = -1;
			key = 59;
			secondBlock = true;
		}
		strings = decoded;
	}

	public static final String KIND_PRIMARY = strings[45];
	public static final String KIND_SECONDARY = strings[19];
	private static final String defaultKind = strings[34];

	private static final Map<String, String> legacyKeyMap;

	static {
		legacyKeyMap = new HashMap();
		legacyKeyMap.put(strings[99], strings[43]);
		legacyKeyMap.put(strings[7], strings[125]);
		legacyKeyMap.put(strings[63], strings[14]);
		legacyKeyMap.put(strings[23], strings[90]);
		legacyKeyMap.put(strings[37], strings[29]);
		legacyKeyMap.put(strings[0], strings[103]);
		legacyKeyMap.put(strings[130], strings[55]);
		legacyKeyMap.put(strings[78], strings[16]);
		legacyKeyMap.put(strings[102], strings[96]);
		legacyKeyMap.put(strings[56], strings[87]);
	}

	private static final Map<String, String> renamedKeyMap;

	static {
		renamedKeyMap = new HashMap();
		renamedKeyMap.put(strings[21], strings[47]);
		renamedKeyMap.put(strings[135], strings[25]);
		renamedKeyMap.put(strings[80], strings[136]);
		renamedKeyMap.put(strings[106], strings[81]);
		renamedKeyMap.put(strings[70], strings[30]);
		renamedKeyMap.put(strings[18], strings[20]);
		renamedKeyMap.put(strings[89], strings[108]);
		renamedKeyMap.put(strings[9], strings[93]);
		renamedKeyMap.put(strings[59], strings[36]);
		renamedKeyMap.put(strings[126], strings[52]);
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		ExportProfile frame = fitted ? fittedFrame : baseFrame;

		double coordinate = Double.POSITIVE_INFINITY;

		String shape = getValueText(strings[138]);
		if (shape.equals(strings[39])) {
			ValueSource surf = (fitted && fittedSurface != null) ? fittedSurface : surface;
			if (surf != null && surf.isValid()) {
				coordinate = surf.distance(x, y, z);
			}
		} else {
			coordinate = Math.abs(
				Geometry4.circleDistance(frame.projectU(x, y, z), frame.projectV(x, y, z), 0, 0, getLengthU() / 2));
		}
		if (body != null) {
			double signedDistance = body.signedDistance(x, y, z);
			if (Math.abs(signedDistance) < Math.abs(coordinate)) {
				coordinate = signedDistance;
			}
		}
		return coordinate;
	}

	@Override
	public List<PointF3> getVertices() {
		return vertices;
	}

	@Override
	public List<PointF3> getOutline() {
		return outline;
	}

	@Override
	public List<PointD3> getPoints(PointD3 origin) {
		return null;
	}

	private Node4 body = null;
	private List<PointF3> vertices = new ArrayList();
	private List<PointF3> outline = new ArrayList();
	private double lengthU;
	private double lengthV;
	private ValueSource surface;
	private String label = null;

	public SheetObject() {
	}

	public SheetObject(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	@Override
	public String getName() {
		if (CollectionUtils.isEmpty(names)) {
			return label != null ? label : "";
		}
		return names.get(0);
	}

	@Override
	public int getPriority() {
		int priority;

		if ((priority = getKeyStatus(LookupKey.defaultKey(strings[2]))) != 1) {
			return priority;
		}

		if ((priority = getKeyStatus(LookupKey.defaultKey(strings[110]))) != 1) {
			return priority;
		}

		if ((priority = getKeyStatus(LookupKey.defaultKey(strings[8]))) != 1) {
			return priority;
		}

		if ((priority = getKeyStatus(LookupKey.defaultKey(strings[3]))) != 1) {
			return priority;
		}

		if ((priority = getKeyStatus(LookupKey.defaultKey(strings[141]))) != 1) {
			return priority;
		}

		if ((priority = getKeyStatus(LookupKey.defaultKey(strings[83]))) != 1) {
			return priority;
		}

		if ((priority = getKeyStatus(LookupKey.defaultKey(strings[12]))) != 1) {
			return priority;
		}
		return 1;
	}

	@Override
	public String getBaseName() {
		return super.getBaseName();
	}

	@Override
	@Deprecated
	public String getKind() {
		String tool = getValueText(strings[13]);
		if (tool != null && strings[4].equalsIgnoreCase(tool)) {
			return strings[42];
		}
		String formula = getValueText(strings[117]);
		if (strings[71].equalsIgnoreCase(formula)) {
			return strings[45];
		}
		if (strings[19].equalsIgnoreCase(formula)) {
			return strings[19];
		}
		return super.getKind();
	}

	@Override
	public Date getCreatedDate() {
		return isActive() && isLeadingSide() ? new Date() : null;
	}

	@Override
	public Date getModifiedDate() {
		return isActive() && !isLeadingSide() ? new Date() : null;
	}

	public boolean isLeadingSide() {
		return getTag().endsWith(strings[94]);
	}

	@Override
	protected LookupKey mapProperty(LookupKey context) {
		if (context == null) {
			return null;
		}

		boolean useCombined = isLeadingSide();

		LookupKey result;

		String renamedTarget = renamedKeyMap.get(context.baseName);
		if (renamedTarget != null) {
			result = useCombined ? null
				: new LookupKey(context.rawName.replace(context.baseName, renamedTarget));
		} else if (legacyKeyMap.containsKey(context.baseName)) {
			result = useCombined ? context : null;
		} else {
			result = context;
		}

		return result != null ? result : null;
	}

	@Override
	public String getDescription() {
		Item source = Registry.findPartner(this);

		String primaryDesc = getOwnDescription();
		String sourceDesc = source != null ? source.getOwnDescription() : null;

		return combine(primaryDesc, sourceDesc, isLeadingSide(),
			strings[50]);
	}

	@Override
	public String getNotes() {
		boolean useCombined = isLeadingSide();

		Item source = Registry.findPartner(this);

		String primaryNotes;
		String refNotes;

		if (useCombined) {
			primaryNotes = getOwnNotes();
			refNotes = source != null ? source.getOwnNotes() : null;
		} else {
			primaryNotes = source != null ? source.getOwnNotes() : null;
			refNotes = getOwnNotes();
		}

		if (primaryNotes == null && refNotes == null) {
			return null;
		}
		if ("".equals(primaryNotes) && "".equals(refNotes)) {
			return "";
		}

		String result = "";

		if (!CollectionUtils.isBlank(primaryNotes)) {
			result = primaryNotes;
		}
		if (!CollectionUtils.isBlank(refNotes)) {
			if (CollectionUtils.isBlank(result)) {
				result = refNotes;
			} else {
				result = result + '\n' + refNotes;
			}
		}
		return result;
	}

	@Override
	public String getSummary() {
		Item source = Registry.findPartner(this);

		String primarySummary = getOwnSummary();
		String sourceSummary = source != null ? source.getOwnSummary() : null;

		return combine(primarySummary, sourceSummary, isLeadingSide(),
			"");
	}

	private static String combine(String primary, String source, boolean preferSource,
		String separator) {
		String first;
		String second;

		if (preferSource) {
			first = primary;
			second = source;
		} else {
			first = source;
			second = primary;
		}

		if (first == null && second == null) {
			return null;
		}
		if ("".equals(first) && "".equals(second)) {
			return "";
		}
		if (CollectionUtils.isBlank(first)) {
			first = "";
		}
		if (CollectionUtils.isBlank(second)) {
			second = "";
		}
		return first + separator + second;
	}

	@Override
	@Exported
	public String getTypeName() {
		return strings[32];
	}

	@Override
	@Exported
	public String getDisplayName() {
		String kind = getKind();
		if (kind.equals(strings[142])) {
			return LocalizedText.format(strings[128],
				new Object[0]);
		}
		if (kind.equals(KIND_PRIMARY)) {
			return LocalizedText.format(strings[65],
				new Object[0]);
		}
		if (kind.equals(KIND_SECONDARY)) {
			return LocalizedText.format(strings[134],
				new Object[0]);
		}
		return LocalizedText.format(strings[40],
			new Object[0]);
	}

	@Override
	public PropertyMap addProperties(String label, PropertyMap dialogState) {
		if (baseFrame == null) {
			return null;
		}

		PropertyMap state = super.addProperties(label, dialogState);

		SheetExport form = SheetExport.of(state, strings[111]);
		form.exportEnabled = true;

		Path workDir = Paths.get(AppContext.getInstance().getWorkDir(),
			Long.toString(getKey()));
		form.outputDirectory = workDir;
		form.fileName = strings[57];
		form.workDirectory = workDir;

		ExportProfile frameCopy = new ExportProfile(baseFrame);
		frameCopy.moveTo((Tuple3d) baseFrame.toWorld(0, 0, -0.5 * depth));
		form.setFrame(frameCopy);
		form.setProjectedFrame(frameCopy, getSettings());

		form.setMarginLeft(Registry.exportMarginLeft);
		form.setMarginRight(Registry.exportMarginRight);
		form.setMarginTop(Registry.exportMarginTop);
		form.setMarginBottom(Registry.exportMarginBottom);
		form.drawBody = true;
		form.drawLabels = hasLabels() ? Registry.exportLabels : false;
		form.drawOutline = Registry.exportOutline;
		form.drawAxes = Registry.exportAxes;
		form.drawGrid = Registry.exportGrid;

		form.detailLevel = 2;
		return state;
	}

	@Override
	public boolean initVertices() {
		if (baseFrame == null) {
			return false;
		}
		ExportProfile frame = getImageFrame();
		if (frame == null) {
			return false;
		}

		String shape = getValueText(
			strings[117]);
		if (shape.equals(KIND_SECONDARY)) {
			controlPoints = frame.createRect(0, 0, 0, sizeU, sizeV);
		} else {
			double radius = 0.5 * sizeU;
			controlPoints = new ArrayList();

			double angle = 0;
			controlPoints.add(new PointF3(
				frame.toWorld(radius * Math.cos(angle), radius * Math.sin(angle), 0)));

			angle = Math.PI * 2 / 3;
			controlPoints.add(new PointF3(
				frame.toWorld(radius * Math.cos(angle), radius * Math.sin(angle), 0)));

			angle = Math.PI * 4 / 3;
			controlPoints.add(new PointF3(
				frame.toWorld(radius * Math.cos(angle), radius * Math.sin(angle), 0)));
		}

		fitted = true;
		updateShape();
		fitOutline();
		updateShape();

		fittedState = currentState;

		fitted = true;
		setDirty(true);

		return true;
	}

	@Override
	public boolean fitOutline() {
		if (!isActive()) {
			return false;
		}
		if (fittedFrame == null) {
			return false;
		}

		ContourSpec discretization = getImageCalibration();
		if (discretization == null) {
			return false;
		}
		ExportProfile frame = getImageFrame();

		ImageSource imageSrc = getImage(0);
		BufferedImage image = imageSrc == null ? null : imageSrc.toImage();
		if (image == null) {
			return false;
		}
		int width = image.getWidth();
		double scale = discretization.physicalWidth / width;

		List rawProfile;
		String shape = getValueText(strings[117]);
		if (shape.equals(KIND_SECONDARY)) {
			PointD2 dims = new PointD2(
				sizeU + 2 * Registry.contourMargin,
				sizeV + 2 * Registry.contourMargin);
			rawProfile = Canvas2.traceRectangle(image, scale, frame,
				Registry.contourThreshold, null, dims, null);
		} else {
			double offsetRight = 0.5 * sizeU + Registry.contourMargin;
			rawProfile = Canvas2.traceCircle(image, scale, frame,
				Registry.contourThreshold, null, offsetRight, 0);
		}

		if (CollectionUtils.isEmpty(rawProfile)) {
			return false;
		}

		PlaneFit planeFit = PlaneFit.fit(rawProfile, Constants.FIT_TOLERANCE, true);
		if (planeFit.error > 1e-05 || planeFit.normal == null) {
			return false;
		}

		List<PointF3> projected = new ArrayList();
		for (PointF3 vertex : controlPoints) {
			PointD3 pd = Geometry2.projectOntoPlane(planeFit.center, planeFit.normal,
				vertex, planeFit.normal);
			if (pd == null) {
				return false;
			}
			projected.add(new PointF3(pd));
		}
		controlPoints = projected;
		updateShape();

		fittedState = currentState;
		fitted = true;
		setDirty(true);

		invalidate();

		return true;
	}

	@Override
	public PropertyMap createInfo() {
		PropertyMap dp = new PropertyMap();
		fillInfo(dp, -1, super.getKind(), baseFrame, sizeU, sizeV, fittedFrame,
			getSettings());

		Item reference = Registry.findPartner(this);
		ExportProfile refDC = reference != null ? reference.getFrame(1) : null;

		if (refDC != null && fittedFrame != null) {
			PointD3 a = isLeadingSide() ? fittedFrame.getOrigin() : refDC.getOrigin();
			PointD3 b = isLeadingSide() ? refDC.getOrigin() : fittedFrame.getOrigin();

			ExportProfile frame = isLeadingSide() ? baseFrame
				: reference.baseFrame;

			Vec3d delta = Geometry2.subtract(a, b);
			Vec3d local = frame.toLocal(delta.x,
				delta.y, delta.z);

			double dx = Math.abs(local.x);
			double dy = Math.abs(local.y);

			dp.put(LookupKey.buildKey(strings[67], -1, -1, false, false, false, false, false),
				Double.valueOf(dx));
			dp.put(LookupKey.buildKey(strings[88], -1, -1, false, false, false, false, false),
				Double.valueOf(dy));
		}
		return dp;
	}

	@Override
	public double getDistance() {
		if (fittedFrame == null || baseFrame == null) {
			return 0;
		}
		Item reference = Registry.findPartner(this);
		if (reference == null) {
			return 0;
		}
		ExportProfile refDC = reference != null ? reference.getFrame(1) : null;

		if (refDC == null) {
			return 0;
		}

		PointD3 a = isLeadingSide() ? fittedFrame.getOrigin() : refDC.getOrigin();
		PointD3 b = isLeadingSide() ? refDC.getOrigin() : fittedFrame.getOrigin();

		ExportProfile frame = isLeadingSide() ? baseFrame
			: reference.baseFrame;

		Vec3d delta = Geometry2.subtract(a, b);
		Vec3d local = frame.toLocal(delta.x, delta.y, delta.z);

		double dy = Math.abs(local.z);

		double penalty = Registry.distanceFactor * dy;
		penalty = Math.min(penalty, Registry.maxDistance);
		return penalty;
	}

	@Override
	public boolean canSelect(ConstraintDrawer canvas, Picture doc) {
		return !isLocked() ? true : false;
	}

	@Override
	public boolean hitTest(ConstraintDrawer canvas, Picture doc, ViewState view, int mouseX,
		int mouseY, PointD3 hitNormal, boolean perspective, Item2 window) {
		boolean hit = false;

		ViewContext display = new ViewContext(doc);
		int frameHash = display.mode;
		ExportProfile frame = display.isSectionView()
			? display.frameFor(this) : fittedFrame;

		Projection forOrigin = new Projection(doc,
			new PointD2(mouseX, mouseY), new PointD2(view.getWidth(), view.getHeight()),
			getSettings());
		PointD3 origin = forOrigin.getOrigin();
		PointD3 rayDir = forOrigin.getDirection();

		String shape;
		switch (frameHash) {

			case 2:
				shape = getValueText(
					strings[117]);
				if (shape.equals(KIND_SECONDARY)) {
					hit = hitRectangle(canvas, frame, origin, rayDir, false);
				}
				break;
		default:
			shape = getValueText(
				strings[117]);
			if (shape.equals(KIND_SECONDARY)) {
				hit = hitRectangle(canvas, frame, origin, rayDir,
					canvas.labelInfo != null && canvas.labelInfo.active);
			} else {
				hit = hitFrame(canvas, frame, origin, rayDir);
			}
			break;

		}

		if (hit) {
			markModified();
			invalidate();
			updateShape();
		}
		return hit;
	}

	@Override
	public Face[] getFaces(Picture doc) {
		return Faces.DEFAULT;
	}

	@Override
	public void updateShape() {
		super.updateShape();

		fittedFrame = null;

		outline = null;
		if (controlPoints == null || !fitted) {
			return;
		}

		Vec3d normal = Centroids.normalOf(controlPoints);

		PointF3 origin = null;
		Vec3d uAxis = null;
		Vec3d vAxis = null;

		String shape = getValueText(strings[117]);
		if (shape.equals(KIND_SECONDARY)) {
			if (controlPoints.size() != 4) {
				return;
			}

			lengthU = Geometry2.distance(controlPoints.get(0),
				controlPoints.get(1));
			lengthV = Geometry2.distance(controlPoints.get(1),
				controlPoints.get(2));

			origin = Geometry2.midpoint(controlPoints.get(0),
				controlPoints.get(2));

			Vec3f edgeU = Geometry2.direction(controlPoints.get(0),
				controlPoints.get(1));
			Vec3f edgeV = Geometry2.direction(controlPoints.get(1),
				controlPoints.get(2));

			uAxis = Geometry2.orthogonalize(edgeU, normal, false);
			uAxis.normalize();
			vAxis = Geometry2.orthogonalize(edgeV, normal, false);
			vAxis.normalize();
		} else {
			if (controlPoints.size() <= 2) {
				return;
			}

			origin = new PointF3(
				Geometry4.circumcenter(controlPoints.get(0), controlPoints.get(1),
					controlPoints.get(2)));

			lengthU = 2.0F * Geometry2.distance(origin,
				controlPoints.get(0));
			lengthV = lengthU;

			uAxis = Geometry2.orthogonalize(baseFrame.getAxisX(), normal, false);
			uAxis.normalize();

			vAxis = Geometry2.orthogonalize(baseFrame.getAxisY(), normal, false);
			vAxis.normalize();
		}

		fittedFrame = new ExportProfile();
		fittedFrame.setOrigin((Tuple3f) origin);
		fittedFrame.setAxes(uAxis, vAxis, false, false);

		shape = getValueText(
			strings[117]);
		if (shape.equals(KIND_SECONDARY)) {
			outline = controlPoints;
		} else {
			outline = Arrays.asList(
				GeometryFactory.circlePoints(fittedFrame, getLengthU() / 2, ARC_SEGMENTS));
		}

		handleScale = DEFAULT_RATIO * (float) Math.max(lengthU, lengthV);

		updateBounds();
	}

	@Override
	public Node4 getBody() {
		return body;
	}

	public Bundle getDimensions() {
		ExportProfile frame = isActive() ? getFrame(0) : getTransform();

		String shape = getValueText(strings[117]);
		if (shape.equals(KIND_SECONDARY)) {
			return ShapeFactory.rectangle(frame, getLengthU(), getLengthV());
		}
		return ShapeFactory.circle(frame, getLengthU() / 2);
	}

	public Bundle getPairedDimensions() {
		Item linked = Registry.findPartner(this);
		if (!(linked instanceof SheetObject)) {
			return null;
		}
		SheetObject sheetReference = (SheetObject) linked;

		ExportProfile frame = new ExportProfile(
			fittedFrame != null ? fittedFrame : baseFrame);

		ExportProfile referenceFrame = new ExportProfile(
			sheetReference.fittedFrame != null ? sheetReference.fittedFrame
				: sheetReference.baseFrame);
		referenceFrame.flip();

		String shape = getValueText(strings[117]);
		if (shape.equals(KIND_SECONDARY)) {
			return ShapeFactory.rectanglePair(frame, getLengthU(), getLengthV(),
				referenceFrame,
				sheetReference.getLengthU(),
				sheetReference.getLengthV(),
				false);
		}
		return ShapeFactory.circlePair(frame, getLengthU() / 2, referenceFrame,
			sheetReference.getLengthU() / 2, false);
	}

	public double getLengthU() {
		return fitted ? lengthU : sizeU;
	}

	public double getLengthV() {
		return fitted ? lengthV : sizeV;
	}

	@Override
	public void drawVertices(Picture doc, Graphics2D canvas) {
		Color handleColor = Picture.colorFor(HandleStyle.SELECTED_VERTEX,
			"", isHighlighted(), null, doc);

		List<PointD3> all = toDisplayPoints(controlPoints);
		if (CollectionUtils.isEmpty(all) || baseFrame == null || getEditLevel() <= 1) {
			drawOverlay(doc, canvas);
			return;
		}

		ViewContext display = new ViewContext(doc);
		boolean clippingActive = display.isSectionView() || isSelected();

		if (clippingActive) {
			for (int idx = 0; idx < all.size(); idx++) {

				int size = idx != getSelectedIndex() ? 6 : 12;

				Composite base = idx != getSelectedIndex()
					? AppearanceStyles.defaultComposite
					: AppearanceStyles.selectedComposite;

				PointD3 anchor = all.get(idx);
				EnvironmentUtil.drawHandle(anchor, size, doc, canvas,
					isHighlighted(), handleColor, true, true, base, false);
			}
		}

		drawOverlay(doc, canvas);
	}

	@Override
	public List<String> getTags() {
		return super.getTags();
	}

	@Override
	public void afterLoad(List<String> missingTags, Context2 reporter) {
		super.afterLoad(missingTags, reporter);
		rebuild(null);
		updateShape();
		refresh();
	}

	@Override
	public void init(AppContext3 context, Settings settings) {
		super.init(context, settings);
	}

	@Override
	public void rebuild(StringListStore fontLoader) {
		super.rebuild(fontLoader);
		if (getMetadata() == null) {
			return;
		}

		body = null;

		PointD3 halfUp = baseFrame.toWorld(0, 0, -depth);
		PointD3 lowerM = baseFrame.toWorld(0, 0, 0);

		String shape = getValueText(
			strings[117]);
		if (shape.equals(KIND_SECONDARY)) {

			body = new Bounds2(null, getSettings());
			((Bounds2) body).setBox(baseFrame, -0.5 * sizeU,
				-0.5 * sizeV, -depth, 0.5 * sizeU, 0.5 * sizeV, 0);
			((Bounds2) body).setFaces(new boolean[] {
				false, true, true, true, true, false
			});
			body.setVisible(true);

			vertices = baseFrame.createRect(0, 0, 0, sizeU, sizeV);
			surface = new PolygonPixelSource(
				vertices, false);
		} else {

			body = new BezierCurve(null, getSettings());
			((BezierCurve) body).setAxis(halfUp, lowerM,
				0.5 * sizeU);
			((BezierCurve) body).setCaps(new boolean[] {
				false, false
			});
			body.refreshGeometry();
			body.setVisible(true);

			vertices = Arrays.asList(
				GeometryFactory.circlePoints(baseFrame, 0.5 * sizeU, ARC_SEGMENTS));
			surface = new PolygonPixelSource(vertices, false);
		}

		if (body != null) {
			body.setStyle(strings[118],
				false);
			body.setColor(Color.YELLOW, false, false);
			body.setLabel(strings[66]);
		}

		String label = (String) getMetadata().getValue(
			strings[28]);
		if (getName() == null || getName() == "") {
			setName(label, false);
		}

		this.label = label;
	}

	@Override
	public boolean setPropertyValue(Key property, Object rawValue, boolean applyNow) {
		SheetProperty sheetProperty = property
			.unwrap(SheetProperty.class);
		if (sheetProperty == null) {
			return super.setPropertyValue(property, rawValue, applyNow);
		}

		switch (sheetProperty) {

			case CENTER_X:
			case CENTER_Y:
			case CENTER_Z:
			case LENGTH_V:
			case LENGTH_U:
			case DIR_X_X:
			case DIR_X_Y:
			case DIR_X_Z:
			case DIR_Y_X:
			case DIR_Y_Y:
			case DIR_Y_Z:
			case DIR_Z_X:
			case DIR_Z_Y:
			case DIR_Z_Z:
		default:
			Log.LOGGER.error(strings[95] +
				getClass().getSimpleName() + strings[120] + property + "");
			return false;

		}

	}

	@Override
	public Object getPropertyValue(Key property) {
		SheetProperty sheetProperty = property
			.unwrap(SheetProperty.class);
		if (sheetProperty == null) {
			return super.getPropertyValue(property);
		}

		switch (sheetProperty) {

			case CENTER_X:
			case CENTER_Y:
			case CENTER_Z:
			case LENGTH_V:
			case LENGTH_U:
			case DIR_X_X:
			case DIR_X_Y:
			case DIR_X_Z:
			case DIR_Y_X:
			case DIR_Y_Y:
			case DIR_Y_Z:
			case DIR_Z_X:
			case DIR_Z_Y:
			case DIR_Z_Z:
		default:
			Log.LOGGER
				.error(strings[86] +
					getClass().getSimpleName() + strings[62] + property + "");
			return null;

		}

	}

	@Override
	public Map<Key, String> getPropertyKeys() {
		Map<Key, String> result = super.getPropertyKeys();
		result.put(SheetProperty.CENTER_X,
			strings[49]);
		result.put(SheetProperty.CENTER_Y,
			strings[24]);
		result.put(SheetProperty.CENTER_Z,
			strings[11]);
		result.put(SheetProperty.LENGTH_U,
			strings[33]);
		result.put(SheetProperty.LENGTH_V,
			strings[72]);
		result.put(SheetProperty.DIR_X_X,
			strings[46]);
		result.put(SheetProperty.DIR_X_Y,
			strings[77]);
		result.put(SheetProperty.DIR_X_Z,
			strings[61]);
		result.put(SheetProperty.DIR_Y_X,
			strings[41]);
		result.put(SheetProperty.DIR_Y_Y,
			strings[127]);
		result.put(SheetProperty.DIR_Y_Z,
			strings[98]);
		result.put(SheetProperty.DIR_Z_X,
			strings[38]);
		result.put(SheetProperty.DIR_Z_Y,
			strings[75]);
		result.put(SheetProperty.DIR_Z_Z,
			strings[1]);
		return result;
	}

	@Override
	public Map<Key, String> getPropertyValues() {
		Map<Key, String> result = super.getPropertyValues();

		Project2 projectionData = getSettings();
		ExportProfile exportDC = getFrame(1);
		if (exportDC != null) {
			PointD3 projectedAnchor = projectionData
				.transformPoint(exportDC.getOrigin(), true);
			Vec3f dirX = exportDC.getXAxisF();
			Vec3f dirY = exportDC.getYAxisF();
			Vec3f dirZ = exportDC.getZAxisF();

			Vec3d projectedDirX = projectionData.projectDirection(dirX,
				true);
			Vec3d projectedDirY = projectionData.projectDirection(dirY,
				true);
			Vec3d projectedDirZ = projectionData.projectDirection(dirZ,
				true);

			ExportUtils.putFormatted(AxisKey.CENTER_X,
				Double.valueOf(projectedAnchor.x), result);
			ExportUtils.putFormatted(AxisKey.CENTER_Y,
				Double.valueOf(projectedAnchor.y), result);
			ExportUtils.putFormatted(AxisKey.CENTER_Z,
				Double.valueOf(projectedAnchor.z), result);

			ExportUtils.putFormatted(SheetProperty.LENGTH_U,
				Double.valueOf(lengthU), result);
			ExportUtils.putFormatted(SheetProperty.LENGTH_V,
				Double.valueOf(lengthV), result);

			ExportUtils.putFormatted(SheetProperty.DIR_X_X,
				Double.valueOf(projectedDirX.x), result);
			ExportUtils.putFormatted(SheetProperty.DIR_X_Y,
				Double.valueOf(projectedDirX.y), result);
			ExportUtils.putFormatted(SheetProperty.DIR_X_Z,
				Double.valueOf(projectedDirX.z), result);

			ExportUtils.putFormatted(SheetProperty.DIR_Y_X,
				Double.valueOf(projectedDirY.x), result);
			ExportUtils.putFormatted(SheetProperty.DIR_Y_Y,
				Double.valueOf(projectedDirY.y), result);
			ExportUtils.putFormatted(SheetProperty.DIR_Y_Z,
				Double.valueOf(projectedDirY.z), result);

			ExportUtils.putFormatted(SheetProperty.DIR_Z_X,
				Double.valueOf(projectedDirZ.x), result);
			ExportUtils.putFormatted(SheetProperty.DIR_Z_Y,
				Double.valueOf(projectedDirZ.y), result);
			ExportUtils.putFormatted(SheetProperty.DIR_Z_Z,
				Double.valueOf(projectedDirZ.z), result);
		}

		return result;
	}

	@Override
	public String getOrientation() {
		Vec3d zAxis = getNormal();
		if (zAxis == null) {
			return "";
		}

		double up = zAxis.y;

		String orientationKey;
		if (up > 0.9999) {
			orientationKey = strings[82];
		} else if (up < -0.9999) {
			orientationKey = strings[48];
		} else {
			orientationKey = strings[113];
		}
		return orientationKey;
	}

	@Override
	public Stream<Key> getPropertyStream() {
		return Stream.concat(super.getPropertyStream(),
			Stream.of(SheetProperty.values()));
	}

	@Override
	public void addToScene(BranchGroup sceneGroup, Picture doc, Attachment attachment) {
		int lod = getDetailLevel(true);

		String label = resolveLayerName(doc);

		ViewContext display = new ViewContext(doc);
		if (display.isSectionView()) {
			addOutlineToScene(sceneGroup, getOutline(), getVertices(), baseFrame,
				doc, Registry.showBodies, false, false, true,
				getLineStyle(), "", true, isSelected(),
				isTransparent(), lod, isHighlighted(),
				-1);

			addDecorations(sceneGroup, doc);
			return;
		}

		String style = lod == 1 ? strings[58]
			: (lod == 0 ? strings[73]
				: strings[124]);
		Color edgeColor = AppearanceStyles.toColor(
			Picture.styleFor(HandleStyle.UNSELECTED,
				style, null, doc));

		if (Registry.showBodies && body != null) {
			Element2 bodyNode = Element2.of(body, doc, this);
			if (bodyNode != null) {
				sceneGroup.addChild(bodyNode);
			}

			LineRenderer.draw(sceneGroup, getVertices(), edgeColor,
				strings[100],
				true, false, 0f,
				false, doc, isSelected(), isTransparent(),
				label);

			double scale = 0.3 * Math.min(getExtentU(),
				getExtentV());
			addAxes(sceneGroup, doc, baseFrame, scale, 1,
				strings[54], isHighlighted(),
				isSelected(), isTransparent(), label);
		}

		if (fitted && getOutline() != null && getOutline().size() >= 3) {
			LineRenderer.draw(sceneGroup, getOutline(),
				edgeColor, style, true,
				false, 0f,
				false, doc, isSelected(), isTransparent(),
				label);
		}
		addDecorations(sceneGroup, doc);
	}

	@Override
	public int getTypeId() {
		return TYPE_ID;
	}

	@Override
	public Bounds2 getBounds() {
		Bounds2 bounds = new Bounds2();
		if (body != null) {
			bounds.include(body.computeBounds());
		}
		if (!CollectionUtils.isEmpty(getOutline())) {
			bounds.include(GeometryMath.createGeometry(getOutline()));
		}
		return bounds;
	}

	@Override
	public List<Pair<String, String>> getInfoPairs(String refId) {
		Item reference = Registry.findPartner(this);

		getKind();

		List<Pair<String, String>> result = new ArrayList();

		result.add(new Pair(strings[5], getLabel()));

		String id = strings[117];
		result.add(new Pair(id, getValueText(id)));

		String desc = strings[31];
		result.add(new Pair(desc, getValueText(desc)));
		result.add(new Pair(strings[44], getNotes()));
		String sizeStr = (int) (1000 * depth) + "" + (int) (1000 * sizeU);
		result.add(new Pair(strings[107], sizeStr));

		String q = getValueText(strings[122]);
		if ((!fitted && refId.equals("")) || (reference != null && !reference.isActive()
			&& refId.equals(strings[35]))) {
			q = "";
		}
		result.add(new Pair(strings[68], q));

		if (refId.equals("")) {
			result.add(new Pair(strings[101], getOwnDescription()));
			result.add(new Pair(strings[140],
				getAttribute(strings[143])));
			result.add(new Pair(strings[6],
				getAttribute(strings[17])));
			result.add(new Pair(strings[112],
				getAttribute(strings[97])));
			result.add(new Pair(strings[119],
				getAttribute(strings[133])));
			result.add(new Pair(strings[53],
				getAttribute(strings[123])));
			result.add(new Pair(strings[85],
				getAttribute(strings[84])));
		} else if (refId.equals(strings[69])) {
			result.add(new Pair(strings[10],
				reference != null ? reference.getOwnDescription() : ""));

			result.add(new Pair(strings[114],
				reference != null
					? reference.getAttribute(strings[131])
					: ""));

			result.add(new Pair(strings[139],
				reference != null
					? reference.getAttribute(strings[26])
					: ""));

			result.add(new Pair(strings[116],
				reference != null
					? reference.getAttribute(strings[51])
					: ""));

			result.add(new Pair(strings[76],
				reference != null
					? reference.getAttribute(strings[121])
					: ""));

			result.add(new Pair(strings[79],
				reference != null
					? reference.getAttribute(strings[60])
					: ""));

			result.add(new Pair(strings[115],
				reference != null
					? reference.getAttribute(strings[64])
					: ""));
		} else if (refId.equals(strings[22])) {
			if (Registry.isEnabled(strings[27], this)
				|| Registry.isEnabled(strings[92], this)) {
				result.add(new Pair(strings[10],
					getDescription()));

				if (Registry.isEnabled(strings[67],
					this)) {
					result.add(new Pair(strings[104],
						getAttribute(strings[137])));
				}

				if (Registry.isEnabled(strings[88],
					this)) {
					result.add(new Pair(strings[91],
						getAttribute(strings[15])));
				}
			}
		}

		return result;
	}

	@Override
	public SurfaceHit pickSurface(PointD3 origin, Vec3d rayDir) {
		if (!isUsable()) {
			return null;
		}

		SurfaceHit result = null;
		if (body != null) {
			result = SurfaceHit.pick(body, origin, rayDir);
		}
		return result;
	}

	@Override
	public int findVertexIndex(int mouseX, int mouseY, Picture doc, PointD3 origin,
		double threshold) {
		if (CollectionUtils.isEmpty(controlPoints)) {
			return -1;
		}
		return SnapSupport.nearestPointIndex(mouseX, mouseY,
			toDisplayPoints(controlPoints), null, doc, threshold);
	}

	@Override
	public PropertyMap copyVertices() {
		PropertyMap props = super.copyVertices();

		List<PointF3> copies = new ArrayList(
			controlPoints.size());
		for (PointF3 v : controlPoints) {
			copies.add(new PointF3(v));
		}

		props.set(strings[129], copies);

		PickRequest pick = getPickRequest();
		if (pick == null) {
			return props;
		}

		int side = toSideIndex(pick.getSceneFace());

		props.set(strings[132], Integer.valueOf(side));
		return props;
	}

	@Override
	public void restoreState(ToolContext state, Matrix4Store newXf) {
		if (newXf == null) {
			return;
		}

		if (state == null) {
			return;
		}

		ArrayList<PointF3> oldPts = (ArrayList<PointF3>) state
			.get(strings[105]);
		if (oldPts == null) {
			return;
		}
		int oldVertexIndex = state.getInt(
			strings[74], -1);

		ItemSelection selection = state.getSelection();

		if (state.getKey() == null) {
			return;
		}

		if (!transformPoints(oldPts, newXf, oldVertexIndex, -1,
			!selection.vertexMode, null, controlPoints)) {
			return;
		}

		invalidate();
		updateShape();
		markModified();
	}

	private static boolean transformPoints(List<PointF3> oldPts, Matrix4Store newXf, int oldVertexIndex,
		int faceStartIndex, boolean wholeItem, PolygonEditor guide, List<PointF3> modified) {
		if (guide == null && modified == null) {
			return false;
		}

		boolean hasLocalScope = oldVertexIndex != -1 || faceStartIndex != -1;

		List<Integer> affected = new ArrayList();
		boolean transformAll = wholeItem || !hasLocalScope;
		if (transformAll) {
			for (int i = 0; i < oldPts.size(); i++) {
				affected.add(Integer.valueOf(i));
			}
		} else if (hasLocalScope && oldVertexIndex != -1) {
			affected.add(Integer.valueOf(oldVertexIndex));
		} else if (faceStartIndex != -1) {
			affected.add(Integer.valueOf(faceStartIndex));
			affected.add(Integer.valueOf((faceStartIndex + 1) % oldPts.size()));
		}

		if (CollectionUtils.isEmpty(affected)) {
			return false;
		}
		for (int idx : affected) {
			PointF3 old = oldPts.get(idx);
			PointD3 moved = TransformUtils.transformedPointF(old, newXf);
			if (guide != null) {
				guide.movePoint(idx, moved);
			}
			if (modified != null) {
				modified.set(idx, new PointF3(moved));
			}
		}
		return true;
	}

	@Override
	public boolean hasSurface() {
		if (baseFrame != null) {
			return true;
		}
		return false;
	}

	@Override
	public ExportProfile getSurfaceFrame() {
		return baseFrame;
	}

	@Override
	public boolean load(DataInputStream in, String version, String recordName) {
		try {
			super.load(in, version, recordName);
			if (version == null) {
				version = strings[109];
			}
			String ver = version.trim().toLowerCase();

			try {
				rebuild(null);
				updateShape();
				refresh();
			} catch (Exception ex) {
				Log.LOGGER.debug(Log.describe(ex));
				return false;
			}
			return true;
		} catch (Exception ex) {
			throw ex;
		}
	}

	@Override
	public Bundle createHandles(boolean includeCorner, boolean includeSide, double displaySize,
		int maxHandles, double sizeScale, boolean filterNonSelectable,
		boolean includeEdges) {
		return ShapeFactory.fromOutline(
			getOutline() != null ? getOutline()
				: getVertices(),
			null);
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (key ^ delta(i)));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static int delta(int i) {
		try {
			int delta = 0;
			switch (i % 7) {
				case 0:
					delta = 0x1C;
					break;
				case 1:
					delta = 0x45;
					break;
				case 2:
					delta = 0x7;
					break;
				case 3:
					delta = 0x54;
					break;
				case 4:
					delta = 0x73;
					break;
				case 5:
					delta = 0x45;
					break;
				default:
					delta = 0x29;
					break;
			}

			return delta;
		} catch (Exception e) {
			throw e;
		}
	}

}
