package unnamed;

import app.math.Matrix4;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Group;

/**
 * Manages construction guides and temporary visual feedback for interactive geometry operations.
 * <p>
 * Tracks:
 * <ul>
 *   <li>Guide visibility flags (start/end/mid guides)</li>
 *   <li>Axis locks used to constrain points</li>
 *   <li>A transient label sprite</li>
 *   <li>Stored constraint points used to draw guide lines and angle markers</li>
 * </ul>
 * A shared instance is available through {@link #getInstance()}.
 */
public class ConstraintDrawer {
	 // ---------------------------------------------------------------------
	 //  Instance fields
	 // ---------------------------------------------------------------------
	
    // Core state flags
    private boolean hasStartGuide = false;
    private boolean hasEndGuide = false;
    private boolean hasMidGuide = false;
    private Node4 target = null;
    
    /** Whether shapes leave out their grab handles while drawn. */
    public boolean hideHandles = false;
    
    // Reference Frame
    private PointD3 origin = null;
    public PointD3 getOrigin() {
		return origin;
	}
	public void setOrigin(PointD3 origin) {
		this.origin = origin;
	}
	
	// Render state
	private boolean highlighted = false; // Highlight state
	public boolean isHighlighted() {
		return highlighted;
	}
	public void setHighlighted(boolean highlighted, Project2 source, Project2 projection) {
        if (this.highlighted != highlighted) {
            AppContext3.getOverlay().removeSprite(labelShape); // Cleanup old sprite
        }
		this.highlighted = highlighted;
		
		if (this.highlighted) {	
			if (labelShape==null || (AppContext3.getOverlay().getSprite()!=labelShape)) {
				String ltext = LocalizedText.format(strings[20],
						projection.getLabel(), source.getLabel());
				TextSprite lsprite = new TextSprite(ltext, 100, 15);
				lsprite.setColor(Color.red.darker());				
				labelShape = lsprite;
				AppContext3.getOverlay().setSprite(labelShape);
			}
		}
	}
	

	    private Object userData = null;       // Arbitrary reference storage
	    private ConfigStore history = new ConfigStore();
	    private boolean showTop = false, showBottom = false, showSide = false; // Axis locks
	    private boolean locked = false;       // Disables the axis locks
	    private boolean selectable = false;   // Selection capability
	    
	    
		
	    public int dragIndex=0, dragCount=0;
	    public boolean flagU = false,flagW = false,flagX=false;
	    public boolean flagV = false,flagY=false;
	    
	    public ItemSelection labelInfo = null;
	    /** Whether the vertex handles of the edited shapes are hidden. */
	    public boolean hideVertices = false;
	    
	public static final ConfigStore storedPoints = new ConfigStore();
	
	
	/** Current transform mode */
    public TransformMode mode = TransformMode.DEFAULT;
    private static ConstraintDrawer instance;
    
    // Render state    
    private ComponentSprite labelShape;
	
    
    // Guide visibility accessors
    public boolean hasStartGuide() { return hasStartGuide; }
    public boolean hasEndGuide() { return hasEndGuide; }
    public boolean hasMidGuide() { return hasMidGuide; }
    
    // Axis constraint accessors
    public boolean showTop() { return showTop; }
    public boolean showBottom() { return showBottom; }
    public boolean showSide() { return showSide; }
    
    // Guide visibility mutators
    public void setStartGuide(boolean value) { hasStartGuide = value; }
    public void setEndGuide(boolean value) { hasEndGuide = value; }
    public void setMidGuide(boolean value) { hasMidGuide = value; }    
    
    /** True while the mode translates or rotates */
    public boolean isTransforming() {
        if (mode == null) {
            return false;
        }
        switch (mode) {
            case TRANSLATE:
            case ROTATE:
                return true;
            default:
                return false;
        }
    }

    /** True while no translate or rotate drag is going on. */
    public boolean isIdle() {
        return !isTransforming();
    }
    
    /** Axis constraint control */
    public boolean isLocked() {
        return locked;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public boolean isSelectable() {
        return selectable;
    }
    public void setSelectable(boolean value) {
        this.selectable = value;
    }   
    
    public void setShowTop(boolean value) { showTop = value; }
    public void setShowBottom(boolean value) { showBottom = value; }
    public void setShowSide(boolean value) { showSide = value; }
    
    /** Target node reference */
    public Node4 getTarget() { return target; }
    public void setTarget(Node4 value) { target = value; }
    
    /** User data storage */
    public Object getUserData() { return userData; }
    public void setUserData(Object value) { userData = value; }
    
    public ConfigStore getHistory() { return history; }
    public SceneObject getScene() { return AppContext4.getScene(); }
   
    
    /**
     * Adds to the group a marker at the centre of a shape: the origin of the frame whose inverse
     * matrix is given, drawn as a point in the colour, larger while the shape is selected (or in the
     * selection). The view and the suffix name the marker's appearance only.
     */
    public static void addCenterMarker(org.jogamp.java3d.BranchGroup group, Picture picture, boolean selected,
            boolean inSelection, String suffix, Color color, Matrix4 inverse, javax.swing.JComponent view) {
        if (group == null || inverse == null)
            return;
        Matrix4 placement = new Matrix4(inverse);
        placement.invert();
        PointF3 centre = new PointF3();
        placement.transform(centre);
        org.jogamp.java3d.PointArray point = new org.jogamp.java3d.PointArray(1,
                org.jogamp.java3d.GeometryArray.COORDINATES | org.jogamp.java3d.GeometryArray.COLOR_3);
        point.setCoordinate(0, new org.jogamp.vecmath.Point3f(centre.x, centre.y, centre.z));
        Color c = color != null ? color : Color.WHITE;
        point.setColor(0, new org.jogamp.vecmath.Color3f(c.getColorComponents(null)));
        org.jogamp.java3d.Appearance appearance = new org.jogamp.java3d.Appearance();
        appearance.setPointAttributes(new org.jogamp.java3d.PointAttributes(selected || inSelection ? 9f : 5f, true));
        org.jogamp.java3d.Shape3D marker = new org.jogamp.java3d.Shape3D(point, appearance);
        marker.setName((suffix == null ? "" : suffix) + (view != null ? view.getName() : ""));
        marker.setPickable(false);
        group.addChild(marker);
    }

    /** Singleton access */
	@NotNull
    public static ConstraintDrawer getInstance() {
        if (instance == null) {
            instance = new ConstraintDrawer();
        }
        return instance;
    }
    
    
    public static TransformMode getMode() {
		return ConstraintDrawer.getInstance().mode;
    }
        
    // === String Resources ===
    private static final String[] strings;

    static {
        String[] decoded = new String[43];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u0005';
        int pos = -1;
        int key = 44;
        boolean lastPart = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            // XOR each character with the part key and a repeating 7-value mask
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            dataLength = ""
                    .length();
            partLength = '\r';
            pos = -1;
            key = 16;
        }
        strings = decoded;
    }

    // Keys of the stored constraint points
    public static final String KEY_FIRST_SECOND_AXES = strings[25];
    public static final String KEY_SECOND_THIRD_AXES = strings[36];
    public static final String KEY_FIRST_AXIS = strings[30];
    public static final String KEY_THIRD_AXIS = strings[14];
    public static final String KEY_FIRST_THIRD_AXES = strings[41];
    public static final String KEY_SECOND_AXIS = strings[11];
    
    public ConstraintDrawer() {
        Log.LOGGER.debug(strings[39]);
    }
    
    /**
     * Resets the guide flags, target, user data, history and highlight.
     */
    public void reset() {
        hasStartGuide = false;
        hasEndGuide = false;
        hasMidGuide = false;
        target = null;
        userData = null;
        
        history.clear();

        setHighlighted (false,null,null); // Clear highlights
    }

    

    /**
	 * Draws a guide line at the first or last vertex of an open polygon.
	 */
	public void drawLabeledSegment(final PolygonEditor editable, int line, boolean closedLoop,
			final Group parent, Color color, final Picture picture) {
		List<PointF3> vertices = editable.getPoints(strings[22], (Matrix4) null);
		
		if (line<0 || line >= vertices.size() || closedLoop) return;
		if (line != 0 && line != vertices.size() - 1) return;
		PointF3 a = vertices.get(line);
		int bIndex =  line==0 ? line : Math.max(0, vertices.size()-2);
		Vec3f b = editable.getDirection(strings[35], bIndex, null);
		 drawLine(parent,a,b,AppearanceStyles.whiteColor,strings[24],picture,true,true,"");
	}    
    
    /**
     * Draws all stored markers/lines based on their type
     */
    public static void drawAllGuides( final Group group, Picture plane,
			boolean processConstraints, boolean allowElementInteraction, String mode, java.awt.Color theColor, Matrix4 transform, Project2 projection){
    	if (storedPoints==null || storedPoints.size()==0) return;
    	        
        // Get direction vectors from the current projection plane
        ExportProfile profile = AppContext4.getProfile(projection);
        Vec3f d = profile.getFirstAxis();
        Vec3f e = profile.getSecondAxis();
        Vec3f f = profile.getThirdAxis();
        if (transform!=null) {
        	d = new Vec3f(d); transform.transform(d);
        	e = new Vec3f(e); transform.transform(e);
        	f = new Vec3f(f); transform.transform(f);
        }
        String ltext = strings[3];
    	    	
		 for (int i=0;i<storedPoints.size();i++) {
			 String key = (String) storedPoints.keyAt(i);
			 ltext = ltext+key+strings[8];
			 
    		 if (key.equals(strings[28]) || key.equals(strings[15]) || key.equals(strings[13])) {
    				 PointF3 start = (PointF3) storedPoints.get(key);
     				 if (start!=null ) {
                    String label = strings[30].equals(key) ? 
                    		strings[0] : (strings[11].equals(key) ? strings[34] : strings[17]);
 	            	 // Select vector based on component type
 	            	 Vec3f direction = strings[30].equals(key) ? d : (strings[11].equals(key) ? e : f);
 	            	 if (transform!=null) {
 	            		start = new PointF3(start); transform.transform(start);
 	            	 }
 	            	 drawLine(group,start,direction,theColor,label,plane,processConstraints,allowElementInteraction,mode);
 				}
    		 } else if (key.equals(strings[26]) || key.equals(strings[38]) || key.equals(strings[27])) {
    				 PointF3[] start2 = (PointF3[]) storedPoints.get(key);
    				 if (start2!=null ) {
		            	 	String from = strings[41].equals(key) ? 
		            	 		strings[7] : (strings[25].equals(key) ? 
		            	 				strings[7] : strings[24]);           	
		            	 	String to = strings[41].equals(key) ? 
		            	 		strings[19] : (strings[25].equals(key) ? 
		            	 				strings[24] : strings[19]);
		            	 	Vec3f direction = strings[41].equals(key) ? d : (strings[25].equals(key) ? d : e);
		            	 	Vec3f egrid = strings[41].equals(key) ? f : (strings[25].equals(key) ? e : f);
		            	 	PointF3 start0 = start2[0], end0 = start2[1];
		            	 	if (transform!=null) {
		            	 		start0 = new PointF3(start2[0]); transform.transform(start0);
		            	 		end0 = new PointF3(start2[1]); transform.transform(end0);
		            	 	}
		            	 	drawAngleMarker (group, 
		            	 		start0.x, start0.y, start0.z,
		            	 		end0.x, end0.y, end0.z, 
		            	 		direction.x, direction.y, direction.z, egrid.x, egrid.y, egrid.z,
		            	 		theColor, from, to, plane, processConstraints,allowElementInteraction,mode);
    				 }
    		 }
    	 }
    
    }
    
	 /**
	  * Draws a line with projection handling for Double vector direction
	  */
	public static void drawLine(final Group g, final PointD3 a, final Vec3d b,
			final java.awt.Color colGl, final String txt,
			final LabelStyle style,
			final Picture picture,
			final boolean flat, final boolean pickBounds, final String cid) {
		if (a==null || b==null) return;
		drawLine(g, a.x,a.y,a.z,b.x,b.y,b.z, colGl, txt, picture, flat, pickBounds, cid);
	}
	
	/**
	 * Draws a line with projection handling for Double vector direction, for the given kind of view
	 * (the line is drawn the same in every view)
	 */
	public static void drawLine(final Group g, final PointD3 a, final Vec3d b,
			final java.awt.Color colGl, final String txt,
			final Filter5 view,
			final Picture picture,
			final boolean flat, final boolean pickBounds, final String cid) {
		if (a==null || b==null) return;
		drawLine(g, a.x,a.y,a.z,b.x,b.y,b.z, colGl, txt, picture, flat, pickBounds, cid);
	}

	/**
	 * Draws a line with projection handling for float vector direction
	 */
	public static void drawLine(final Group g, final PointF3 a, final Vec3f b,
			final java.awt.Color colGl, final String txt,
			final Picture picture,
			final boolean flat, final boolean pickBounds, final String cid) {
		if (a==null || b==null) return;
		drawLine(g, a.x,a.y,a.z,b.x,b.y,b.z, colGl, txt, picture, flat, pickBounds, cid);
	}
	/**
	 * Draws a line with projection handling for single vector
	 */
	public static void drawLine(final Group g, final PointD3 a, final Vec3f b,
			final java.awt.Color colGl, final String txt,
			final Picture picture,
			final boolean flat,
			final boolean pickBounds, final String cid) {
		if (a==null || b==null) return;
		drawLine(g, a.x,a.y,a.z,b.x,b.y,b.z, colGl, txt, picture, flat, pickBounds, cid);
	}
	
	/**
	 * Draws a line with projection handling for mixed format
	 */
	public static void drawLine(final Group g, final PointF3 a, final Vec3d b,
			final java.awt.Color colGl, final String txt,
			final Picture picture,
			final boolean flat,
			final boolean pickBounds, final String cid) {
		if (a==null || b==null) return;
		drawLine(g, a.x,a.y,a.z,b.x,b.y,b.z, colGl, txt, picture, flat, pickBounds, cid);
	}

		
	/**
	 * Draws a line through a point along a direction, extending ±1000 times the direction
	 * 
	 * @param g shape group
	 * @param x point x
	 * @param y point y
	 * @param z point z
	 * @param dx direction x
	 * @param dy direction y
	 * @param dz direction z
	 * @param colGl color to use for the line
	 * @param txt line label
	 * @param picture passed on to the line renderer
	 * @param flat passed on to the line renderer
	 * @param pickBounds passed on to the line renderer
	 * @param cid passed on to the line renderer
	 */
	public static void drawLine(final Group g, 
			final double x, final double y, final double z, 
			final double dx, final double dy, final double dz,
			final java.awt.Color colGl, final String txt,
			final Picture picture,
			final boolean flat,
			final boolean pickBounds, final String cid) {
		// End-points at ±1000 units along direction
		double str = 1000;
		double ex = x - (str * dx);
		double ey = y - (str * dy);
		double ez = z - (str * dz);
		double x2 = x + (str * dx);
		double y2 = y + (str * dy);
		double z2 = z + (str * dz);
		LineRenderer.drawLine(g,ex,ey,ez,x2,y2,z2,colGl,txt, false,0,true,picture,flat,pickBounds,cid);
	}    

	/**
	 * Draws the two axis lines through a corner, the perpendiculars from an end point
	 * onto them and the outline of the resulting quad.
	 */
	public static void drawAngleMarker(final Group group, final PointF3 corner, final PointF3 end,
			final Vec3f u, final Vec3f v, final java.awt.Color theColor, final String from, final String to,
			final Picture plane, final boolean processConstraints, final boolean allowElementInteraction,
			final String mode) {
		if (corner==null || end==null || u==null || v==null) return;
		drawLine(group, corner, u, theColor, from, plane, processConstraints, allowElementInteraction, mode);
		drawLine(group, corner, v, theColor, to, plane, processConstraints, allowElementInteraction, mode);
		Vec3f toEnd = Geometry2.directionBetween(corner, end);
		float projU = Geometry2.dot(toEnd, u);
		float projV = Geometry2.dot(toEnd, v);
		PointF3 footU = new PointF3(corner.x + projU * u.x, corner.y + projU * u.y, corner.z + projU * u.z);
		PointF3 footV = new PointF3(corner.x + projV * v.x, corner.y + projV * v.y, corner.z + projV * v.z);
		LineRenderer.drawLine(group, end.x, end.y, end.z, footU.x, footU.y, footU.z, theColor, strings[12],
				false, 0.0F, true, plane, processConstraints, allowElementInteraction, mode);
		LineRenderer.drawLine(group, end.x, end.y, end.z, footV.x, footV.y, footV.z, theColor, strings[12],
				false, 0.0F, true, plane, processConstraints, allowElementInteraction, mode);
		ArrayList<PointF3> outline = new ArrayList<>();
		outline.add(new PointF3(corner));
		outline.add(footU);
		outline.add(end);
		outline.add(footV);
		LineRenderer.drawPolyline(group, outline, theColor, strings[6], false, true, plane,
				processConstraints, allowElementInteraction, mode);
	}

	/**
	 * Draws the two axis lines through a corner (x, y, z), the perpendiculars from the
	 * end point (ex, ey, ez) onto them and the outline of the resulting quad.
	 */
	public static void drawAngleMarker(final Group group, final double x, final double y, final double z,
			final double ex, final double ey, final double ez,
			final double ux, final double uy, final double uz,
			final double vx, final double vy, final double vz,
			final java.awt.Color theColor, final String from, final String to, final Picture plane,
			final boolean processConstraints, final boolean allowElementInteraction, final String mode) {
		drawLine(group, x, y, z, ux, uy, uz, theColor, from, plane, processConstraints, allowElementInteraction, mode);
		drawLine(group, x, y, z, vx, vy, vz, theColor, to, plane, processConstraints, allowElementInteraction, mode);
		double lengthU = Math.sqrt(ux * ux + uy * uy + uz * uz);
		double lengthV = Math.sqrt(vx * vx + vy * vy + vz * vz);
		double nux = ux / lengthU;
		double nuy = uy / lengthU;
		double nuz = uz / lengthU;
		double nvx = vx / lengthV;
		double nvy = vy / lengthV;
		double nvz = vz / lengthV;
		double projU = Geometry2.dotProduct(ex - x, ey - y, ez - z, nux, nuy, nuz);
		double projV = Geometry2.dotProduct(ex - x, ey - y, ez - z, nvx, nvy, nvz);
		double footUx = x + projU * nux;
		double footUy = y + projU * nuy;
		double footUz = z + projU * nuz;
		double footVx = x + projV * nvx;
		double footVy = y + projV * nvy;
		double footVz = z + projV * nvz;
		LineRenderer.drawLine(group, ex, ey, ez, footUx, footUy, footUz, theColor, strings[5],
				false, 0.0F, true, plane, processConstraints, allowElementInteraction, mode);
		LineRenderer.drawLine(group, ex, ey, ez, footVx, footVy, footVz, theColor, strings[12],
				false, 0.0F, true, plane, processConstraints, allowElementInteraction, mode);
		ArrayList<PointF3> outline = new ArrayList<>();
		outline.add(new PointF3((float) x, (float) y, (float) z));
		outline.add(new PointF3((float) footUx, (float) footUy, (float) footUz));
		outline.add(new PointF3((float) ex, (float) ey, (float) ez));
		outline.add(new PointF3((float) footVx, (float) footVy, (float) footVz));
		LineRenderer.drawPolyline(group, outline, theColor, strings[32], false, true, plane,
				processConstraints, allowElementInteraction, mode);
	}
		
	/** This calculates the start and end points to draw a vector:
	 *  1. Normalizes the direction (falls back to the x-axis for zero length)
	 *  2. Projects the picked point onto the line, or intersects with the join line
	 *  3. Applies the axis locks and stores the constraint point
	 *  @return end point and start point
	 */
	public PointD3[] computeEndpoints(final PointF3 startPt, final PointF3 junctionPt, 
			final PointD3 pickedPt, final Vec3d snapVertex, final PointD3 lineJoinPt, final Project2 projection) {    	
		final Vec3d dirVec = new Vec3d(junctionPt.x-startPt.x,junctionPt.y-startPt.y,junctionPt.z-startPt.z);
		Vec3d dirNorm = new Vec3d(dirVec);
		if (dirVec.lengthSquared()!=0) {
			dirNorm.normalize();
		} else { dirNorm = new Vec3d(1,0,0); } // No distance = no direction!
		
		// Access projection axis vectors
		ExportProfile profile = AppContext4.getProfile(projection);
		Vec3f d = profile.getFirstAxis();
		Vec3f e = profile.getSecondAxis();
		Vec3f f = profile.getThirdAxis();
		PointD3 start;
		PointD3 end;
		if (pickedPt!=null) {
			start = Geometry2.projectToLine(pickedPt, startPt, dirNorm, false);
			        
			final boolean boundedUVW = isLocked();
			
            final boolean lockU = boundedUVW ? false : showTop();  
            final boolean lockV = boundedUVW ? false : showBottom();
            final boolean lockW = boundedUVW ? false : showSide();
            
			PointF3 pA = startPt;
			if (Geometry2.offsetBetween(pA, start)!=null) {
		            if (lockU)  { // Constrain to U
                        start = Geometry2.constrainToAxis(start, d, pA, d);
                        storedPoints.set(strings[30], new PointF3(pA)); // Update ref
                    } else if (lockV) { // Constrain to V  
	            		start = Geometry2.constrainToAxis(start, e, pA, e);
	            		storedPoints.set(strings[11], new PointF3(pA));
                    } else if (lockW) { // Constrain to W
                    	start = Geometry2.constrainToAxis(start, f, pA, f);
                    	storedPoints.set(strings[14], new PointF3(pA));
                    }
			}
			
			// Calculate absolute end position (start position + vector)
			end = new PointD3(
				start.x+dirVec.x,
				start.y+dirVec.y,
				start.z+dirVec.z);
		} else {
			end = Geometry2.intersectLines(junctionPt, dirNorm, lineJoinPt, snapVertex);
			start = Geometry2.translate(end, dirVec, -1.0);
        }
        return new PointD3[] { end, start };
    }
    /**
     * Constrains a single point using this instance's axis locks.
     */
    @Deprecated
    public PointD3 computeEndpoint(final PointF3 startPt, final PointF3 dL, final Project2 protoProjection) {
    	boolean boundedUVW = isLocked();
		boolean lockU = showTop();
		boolean lockV = showBottom();
		boolean lockW = showSide();
    	ExportProfile profile = AppContext4.getProfile(protoProjection);
    	return ConstraintDrawer.computeConstrainedPoint(startPt, 
    			dL, profile, lockU, lockV, lockW,boundedUVW);
    }
    /*
     * Constrains the hit point relative to the base point along the locked axes
     * and stores the matching constraint points for drawing.
     */
	public static PointD3 computeConstrainedPoint(final PointF3 base, final PointF3 hit,
			final ExportProfile subView, final boolean lockU, final boolean lockV, final boolean lockW, boolean boundedUVW) {
		PointF3 constrained = base;
		final double TEST_INTERSECT_DIST = 0.1;
		
		Vec3f d = subView!=null ? subView.getFirstAxis() : Geometry2.defaultFirstAxis();
		Vec3f e = subView!=null ? subView.getSecondAxis() : Geometry2.defaultSecondAxis();
		Vec3f f = subView!=null ? subView.getThirdAxis() : Geometry2.defaultThirdAxis();
		
	    final Vec3d dirVec = Geometry2.vectorBetween(hit.x, hit.y, hit.z, base.x, base.y, base.z);
	    
	    storedPoints.clear();
	    
	    if (dirVec!=null) {
	    	        
	        // Determine which axis planes are locked
	        boolean nL = boundedUVW ? false : lockU; // X-axis locked
	        boolean nM = boundedUVW ? false : lockV; // Y-axis locked  
	        boolean nH = boundedUVW ? false : lockW; // Z-axis locked
	        
	        int found = 0;
	        
	        // Check for two-axis locks
	        if (nL && nM) {
	            nL = false; nM = false; nH = false;
	            found |= 1; // XY lock
	        }
	        if (nL && nH) {
	            nL = false; nM = false; nH = false; 
	            found |= 2; // XZ lock
	        }
	        if (nM && nH) {
	            nL = false; nM = false; nH = false;
	            found |= 4; // YZ lock  
	        }
	        
	        
	        final double dA = Geometry2.axisDistance(base.x, base.y, base.z, hit.x, hit.y, hit.z, d.x, d.y, d.z);
	        final double dB = Geometry2.axisDistance(base.x, base.y, base.z, hit.x, hit.y, hit.z, e.x, e.y, e.z);
			final double dC = Geometry2.axisDistance(base.x, base.y, base.z, hit.x, hit.y, hit.z, f.x, f.y, f.z);
	        
	        // Single axis constraints (highest priority)
	        if (nL) {
	            constrained = Geometry2.constrainPointToAxis(base, d, hit, d);
	            
	            storedPoints.set(strings[30], hit);
	        }    
	        if (nM) {
	        	constrained = Geometry2.constrainPointToAxis(base, e, hit, e);
	        	storedPoints.set(strings[11], hit);
	        }    
	        if (nH)   {
	        	constrained = Geometry2.constrainPointToAxis(base, f, hit, f);
	        	storedPoints.set(strings[14], hit);
	        }
	        
	      // Two locked axes: snap to one of them if close, else project with the third axis
	      if (found==1) {
				if (dB < TEST_INTERSECT_DIST) {
					constrained = Geometry2.constrainPointToAxis(base, e, hit, e);
					storedPoints.set(strings[11], hit);
				} 
				else if (dA < TEST_INTERSECT_DIST) {		
					constrained = Geometry2.constrainPointToAxis(base, d, hit, d);
					storedPoints.set(strings[30], hit);
				} else {
						constrained = Geometry2.projectOntoPlane(base, hit, f, false);
						storedPoints.set(strings[25], new PointF3[] {
								hit, new PointF3(constrained)});
				}
	    	  
	      } else if (found==2) {
				if (dA < TEST_INTERSECT_DIST) {		
					constrained = Geometry2.constrainPointToAxis(base, d, hit, d);
					storedPoints.set(strings[30], hit);
				} 
				else if (dC < TEST_INTERSECT_DIST) {
					constrained = Geometry2.constrainPointToAxis(base, f, hit, f);
					storedPoints.set(strings[14], hit);
				} else {
						constrained = Geometry2.projectOntoPlane(base, hit, e, false);
						storedPoints.set(strings[41], new PointF3[] {
								hit, new PointF3(constrained)});
				}
						
	      } else if (found==4) {		
				if (dB < TEST_INTERSECT_DIST) {
					constrained = Geometry2.constrainPointToAxis(base, e, hit, e);
					storedPoints.set(strings[11], hit);
				} 
				else if (dC < TEST_INTERSECT_DIST) {
					constrained = Geometry2.constrainPointToAxis(base, f, hit, f);
					storedPoints.set(strings[14], hit);
				} else {				
						constrained = Geometry2.projectOntoPlane(base, hit, d, false);
						storedPoints.set(strings[36], new PointF3[] {
								hit, new PointF3(constrained)});
				}
	       }
	    }
	    return new PointD3(constrained);
	}
	
	/** 
	 * @return string description of current constraint state
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Field[] fields = ConstraintDrawer.class.getDeclaredFields();
		for (Field f : fields) {
			String value = describeField(f.getName());
			if (value != null) {
				sb.append("\n");
				sb.append(f.getName());
				sb.append(strings[1]);
				sb.append(value);
			}
		}
		return sb.toString();
	}
	 /**
     * Helper method to get field values as strings
     */
	private String describeField(String fieldName) {
        if (fieldName == null) return null;
        if (fieldName.equals(strings[10])) return Boolean.toString(hasEndGuide);
        if (fieldName.equals(strings[31])) return Boolean.toString(flagU);
        if (fieldName.equals(strings[4])) return Boolean.toString(hasMidGuide);
        if (fieldName.equals(strings[42])) return Integer.toString(dragIndex);
        if (fieldName.equals(strings[40])) return Integer.toString(dragCount);
        if (fieldName.equals(strings[2])) return Boolean.toString(flagW);
        if (fieldName.equals(strings[16])) return Boolean.toString(flagY);
        if (fieldName.equals(strings[9])) return Boolean.toString(flagV);
        if (fieldName.equals(strings[33])) return labelInfo != null ? labelInfo.toString() : strings[23];
        if (fieldName.equals(strings[37])) return Boolean.toString(flagX);
        if (fieldName.equals(strings[29])) return target != null ? target.toString() : strings[21];
        if (fieldName.equals(strings[18])) return Boolean.toString(hasStartGuide);
        return null;
    }
}
