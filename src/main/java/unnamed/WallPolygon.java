/*
 * Models a closed polygonal wall as a prism: a base ring on a plane plus a top ring, which is the
 * base ring shifted along the base plane's normal by the wall height. Setters such as
 * rebuildWithNormal, setHeight, fromLines and read store the base polygon and the height.
 * buildGeometry then derives the top ring, the bounds, the global point copies and the corners and
 * plane of each side, and scene creation, 2D painting, picking, overlap tests and export all read
 * those derived lists. Three index schemes hold throughout: vertices 0..n-1 are base points and
 * n..2n-1 top points; faces are 0 for the base, 1..n for the sides and n+1 for the top; edges are
 * 0..n-1 vertical, n..2n-1 base segments and 2n..3n-1 top segments. Drag handlers work from ring
 * copies, a normal and matrices that are placed in a state map when a drag starts.
 */
package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.Point3Api;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jetbrains.annotations.NotNull;
import annotations.Exported;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class WallPolygon extends Plane
    {
    /**
     * Type id returned by getTypeId; getTypeString derives the type string from it.
     */
    public static final int TYPE_ID = 3419;

    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;

    /** The wall is defined by a base ring, taken from the geometry of the
     * parent class, and a top ring of the same shape.
     * The top ring is the base ring shifted along the plane normal by
     * {@link #wallHeight}. */

    private float wallHeight = 0;
    /**
     * Local-coordinate base points as returned by the editor in buildGeometry; entry i pairs with
     * entry i of topRing, and every derived list assumes that pairing.
     */
    private List<PointF3> baseRing;      // copies of the ring lists
    /**
     * One top point per base point, in the same order, rebuilt on every successful buildGeometry.
     */
    private List<PointF3> topRing;
    
    // These lists exist in global coordinates.
    private List<PointD3> baseRingD;
    /**
     * Index-aligned with baseRingD; overlaps joins entry i of both lists to test the vertical
     * edges, and paint2d draws markers from both.
     */
    private List<PointD3> topRingD;

    /** The four corner points of each side face of the wall,
     * in local coordinates. */
    private List<List<PointF3>> segmentRings;
    /**
     * Despite its name, each entry holds the four corners of one side from segmentCorners,
     * transformed into global coordinates.
     */
    private List<List<PointD3>> segmentNormals;
    /**
     * Entry i is the plane built from segmentCorners(i); it is null when that side has zero
     * length, so the list keeps one slot per side.
     */
    private List<ExportProfile> segmentPlanes;

    /**
     * Shared text table that every key, label, log message and script line in this class reads by
     * index.
     */
    private static final String[] strings;

    /**
     * Runs once at class load and fills the table before any instance method can read it.
     */
    static
        {
        // Every entry is given a value by the fill below, so no lookup ever returns null.
        String[] decoded = new String[152];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 'K';
        int pos = -1;
        int key = 59;
        boolean secondPart = false;
        // The table is packed in two parts, each decoded with its own key.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true)
            {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
                {
                int mask;
                switch (j % 7)
                    {
                    case 0: mask = 39; break;
                    case 1: mask = 18; break;
                    case 2: mask = 33; break;
                    case 3: mask = 93; break;
                    case 4: mask = 15; break;
                    case 5: mask = 101; break;
                    default: mask = 58; break;
                    }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
                }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // After each chunk, the char at the new position gives the next chunk's length; when
            // the first part runs out, the state for the second part is loaded and the loop runs
            // again, and the end of the second part stops it.
            if ((pos += chunkLength) < packedLength)
                {
                chunkLength = packed.charAt(pos);
                continue;
                }
            if (secondPart)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0011';
            pos = -1;
            key = 115;
            secondPart = true;
            }
        strings = decoded;
        }

    /**
     * Overrides the plane defaults: a wall shows no area or components, is not ground-bound or
     * scalable, and counts as a solid.
     */
    @Override
    public boolean showsArea()     { return false; }  
    @Override
    public boolean isGroundBound() { return false; }
    @Override
    public boolean isScalable()   { return false; }
    @Override
    public boolean showsComponents() { return false; }

    @Override
    public boolean isSolid() { return true; }

    /** Returns the wall height, scaled unless {@code unscaled} is set. */
    public float scaledWidth(boolean unscaled)
	{
	// wallHeight is kept in unscaled units. For example, a height of 2 with a scale of 1.5 gives
	// 3, while the unscaled call gives 2.
	return wallHeight * (unscaled ? 1.0f : getScale());
	}
    
    @Override
    public void rebuild()
        {
        // Points must be reloaded before the geometry is rebuilt from them, and listeners are told
        // only after both steps.
        reloadPoints();
        buildGeometry();
        notifyChanged(true);
        }
    
    /**
     * Both constructors set the same edit flags, so a wall is editable in 3D however it was
     * created.
     */
    public WallPolygon()
    	{
        initFlags();
    	}
    
    public WallPolygon(AppContext3 logic,
        Settings settings)
        {
        super(logic, settings);
        initFlags();
        }

    private void initFlags()
    	{
        // A closed ring with 3D editing and face and edge selection is what the picking, face-drag
        // and edge code below relies on.
        closedRing = true;
        editable3d = true;
        faceSelection = true; edgeSelection = true;
        flatOnly = false;
    	}

    /**
     * Sets the base ring from the given points and the wall height.
     * The points are reversed when the plane normal points against the
     * direction of the wall.
     *
     * @param ed3dCr the points of the base ring.
     * @param xys the holes of the base polygon.
     * @param xyn the wall direction, or {@code null} for the plane normal.
     * @param h the signed wall height.
     * @param snap whether a rectangular base marks the wall as rectangle.
     */
    public void rebuildWithNormal(List<PointF3> ed3dCr, List<PointRing> xys, Vec3f xyn,
        double h, boolean snap)
    	{
        // An empty or null point list leaves the wall unchanged, including its height.
        if (CollectionUtils.isEmpty(ed3dCr)) return;
        
        // The helper supplies both the index list of usable points and the plane they lie on; if
        // either is missing, the method returns without changing anything.
        PolygonPixelSource ed3dCrPlane = new PolygonPixelSource(ed3dCr, false);
        List<Integer> listIndices = ed3dCrPlane.indexList();
        ExportProfile plane = ed3dCrPlane.getHeader();
        if (CollectionUtils.isEmpty(listIndices) || plane == null) return;

        // Only the points selected by the helper's index list are kept, in that list's order.
        List<PointF3> l3 = new ArrayList<PointF3>();
        	for (int i : listIndices)
        	l3.add(ed3dCr.get(i));
        
        Vec3f planeNormalT = plane.getZAxisF();
        Vec3f cN = null;
        // The wall direction defaults to the plane normal, and a copy is taken so that negating it
        // below cannot change the caller's vector or the plane.
        if (xyn != null)
        	cN = new Vec3f(xyn);  // copy the normal vector
        else
        	cN = new Vec3f(planeNormalT);  // same normal vector as plane
        // A negative height builds the wall on the other side of the plane; the stored height is
        // made positive further down.
        if (h < 0) cN.negate();  // change direction of resulting wall

        // There may be an inconsistency between the order of points
        // and the plane normal. Ensure they harmonize!
        double d = VectorMath.dot(planeNormalT, cN);
        List<PointF3> l3c = l3;
        List<PointRing> l4 = xys;
        
        if (d < 0)
        	{
        	// Reverse the order of the point list.
        	l3c = Centroids.reverse(l3c, 0);
        	
        	// Reverse all lists.
        	if (!CollectionUtils.isEmpty(xys))
        		{
        		// Each hole gets its own reversed ring so that holes keep the same relation to the
        		// outer ring after the flip.
        		List<PointRing> l4o = new ArrayList<PointRing>();
        		for (PointRing pl2 : xys)
        			{
        			List<PointF3> l4c = Centroids.reverse(pl2.getPoints(), 0);
        			l4o.add(new PointRing(l4c));
        			}
        		l4 = l4o;
        		}
        	}
        // The possibly reversed outer ring and holes become the parent's polygon; this method does
        // not rebuild the top ring itself.
        super.setPolygon(l3c, l4);  // list of points (onto a plane)
        
        // The rectangle flag is only ever set to true here, never cleared, and only when snap is
        // requested.
        if (Geometry2.isRectangle(l3c, Constants.MIN_LENGTH))
            {
            if (snap)
                rectangle = true; 
            }

    	// The height is stored as max(|h|, MIN_LENGTH) divided by the scale. For example, h = -3
    	// with scale 2 stores 1.5.
    	wallHeight = (float) Math.max(Math.abs(h), Constants.MIN_LENGTH)
            /getScale();
    	}
    
    @Deprecated
    @Override
    public boolean parseLegacyProperties(String content)
        {
        // Empty or missing content counts as successfully parsed and changes nothing.
        if ((content == null) || ("".equals(content)))
            {
            return true;
            }

        boolean ok = true;

        ConfigStore props = LineRenderer.parseProperties(content);
        if (props != null)
            {
            Set<Map.Entry<String, String>> entries = props.entries();
            
            // Negative infinity marks a value as not given; size and height are applied only when
            // all three keys were present.
            float _x = Float.NEGATIVE_INFINITY;
            float _y = Float.NEGATIVE_INFINITY;
            float _h = Float.NEGATIVE_INFINITY;
            
            for(Map.Entry<String, String> s : entries)
                {
                String key = s.getKey();
                String val = s.getValue();
                
                // Keys are matched case-insensitively. An unknown key makes the result false, but
                // the loop still reads the remaining entries.
                String lower = key.toLowerCase();
                if (lower.equals(strings[54]))      _x = Float.parseFloat(val);
                else if (lower.equals(strings[27])) _y = Float.parseFloat(val);
                else if (lower.equals(strings[99])) _h = Float.parseFloat(val);
                else                                ok = false;
                }            
            
            if (_x!=Float.NEGATIVE_INFINITY && _y!=Float.NEGATIVE_INFINITY && _h!=Float.NEGATIVE_INFINITY)
            	{
	            	// Each size value is made positive, raised to at least MIN_LENGTH and divided
	            	// by the scale. For example, x = -4 with scale 2 becomes 2.
	            	super.setSize(Math.max(Math.abs(_x),Constants.MIN_LENGTH)/getScale(),
                    Math.max(Math.abs(_y),Constants.MIN_LENGTH)/getScale());
	            	
	            // The height follows the same rule as the size values, so a legacy height of 0
	            // becomes MIN_LENGTH divided by the scale.
	            wallHeight = (float) Math.max(Math.abs(_h),Constants.MIN_LENGTH)/getScale();
            	}
            }

        return ok;
        }
    
    /**
     * Returns the four corners of one side face: top and base point of
     * the segment start, then base and top point of the segment end.
     */
    private List<PointF3> segmentCorners(int i, boolean localCoordinates)
        {
        // Both rings must hold index i; only the upper bound is checked here.
        List<PointF3> basePoints = baseRing;
        List<PointF3> topPoints = topRing;
        
        if (basePoints == null || i >= basePoints.size()) return null;
        if (topPoints == null || i >= topPoints.size()) return null;
        
        int n = basePoints.size();
        
        // Sides are numbered through the reversed ring order. With n = 4, side 0 uses ring points
        // 3 and 2, and side 3 uses ring points 0 and 3.
        List<Integer> indices = segmentOrder(n);        
        
        List<PointF3> list = new ArrayList<PointF3>();
            // The corner order goes top start, base start, base end, top end; buildGeometry reads
            // corners 1 and 2 as the base edge.
            list.add(topPoints.get(indices.get(i)));
            list.add(basePoints.get(indices.get(i)));
            list.add(basePoints.get(indices.get((i+1)%n)));
            list.add(topPoints.get(indices.get((i+1)%n)));
            
        
        // For global output, the offset matrix is applied to each entry of the returned list.
        if (!localCoordinates)
            {
            Matrix4 mat = getOffsetMatrix();
            for(PointF3 p : list) mat.transform(p);
            }
        
        return list;
        }
    
    /** See {@link #pickCandidates(PointD3, Vec3d, boolean)} */ 
    private double segmentValue(int segmentIndex,
        boolean localCoordinates)
        {
    	// Without an outline, every side length reads as 0.
    	if (outline == null) return 0;
    	
    	List<Integer> indices = segmentOrder(baseRing.size());
    	
    	// Returns the outline edge length at the reversed ring index, times the scale when global
    	// values are asked for.
    	return outline.edgeLength(indices.get(segmentIndex))
    		* (localCoordinates ? 1.0f : getScale());
        }

    /** @return null if no data built, or if does not exist. */
    private ExportProfile segmentPlane(int edgeIndex)
        {
        // Returns null before the first buildGeometry; otherwise the entry at the reversed index
        // of edgeIndex.
        if (segmentPlanes == null) return null;
        
        List<Integer> indices = segmentOrder(baseRing.size());
        return segmentPlanes.get(indices.get(edgeIndex));
        }
    
    /** Ring indices in reverse order: n-1, n-2, ..., 0. */
    private static List<Integer> segmentOrder(int n)
        {
        // For example, n = 3 gives [2, 1, 0], and n = 0 gives an empty list.
        List<Integer> indices = new ArrayList<Integer>();
        int i = 0;
        while (i < n)
            {
            indices.add(n-1-i);
            i++;
            }
        return indices;
        }
    
    
    /******* extended item ***********************************************/
    
    @Override
    public AccessMode getAccessMode(Key k, Object value)
    	{
        // Area, base area and volume are always read-only; other shape attributes become read-only
        // while the item is busy.
        ShapeAttr attr = k.as(ShapeAttr.class);
        if (attr != null)
            {
            switch(attr)
                {
                case AREA : case AREAUV : case VOLUME  :
                    return AccessMode.READ_ONLY;  // not user-settable
                    
                default :
                    return (isBusy() ? AccessMode.READ_ONLY : AccessMode.ENABLED);
                }
            }
        
        return super.getAccessMode(k, value);
    	}
    
    @Override
    public Stream<Key> keys()
    	{
        // Every shape attribute key is offered after the parent's keys.
        return Stream.concat(super.keys(), Stream.of(ShapeAttr.values()));
    	}
    
    @Override
    public Object getValue(Key k)
    	{
        // Keys that are not shape attributes go to the parent.
        ShapeAttr attr = k.as(ShapeAttr.class);
    	if (attr == null)
    	    return super.getValue(k);
    	    
        switch(attr)
        	{
            // Height is reported from the stored, unscaled value, unlike scaledWidth(false).
            case HEIGHT  : return new FileCell<>(LengthUnit.METRE,wallHeight);
            case AREA : return new FileCell<>(AreaUnit.METRE2,getArea());
            case AREAUV  : return new FileCell<>(AreaUnit.METRE2,getBaseArea());
            case VOLUME : return new FileCell<>(VolumeUnit.METRE3,getVolume());
            
            case TOP_VERTEX_TABLE : {
                // The top points are copied before the offset matrix is applied, so topRing itself
                // stays in local coordinates; null entries stay null.
                Matrix4 mat = getOffsetMatrix();
                List<PointF3> ptList = new ArrayList<PointF3>();
                for(PointF3 p3 : topRing)
                    {
                    PointF3 p2 = (p3==null ? null : new PointF3(p3));
                    
                    if (p2!=null && mat!=null) mat.transform(p2);
                    
                    ptList.add(p2);
                    }
                
                // The selected index is taken relative to the top ring, so it is -1 when a base
                // point or nothing is selected.
                PointList pl = new PointList<PointF3>(ptList, getTopSelectedIndex());
                return new TypedValue(ListKind.FULL_LIST, pl);
                }

            default :
    			// An unhandled shape attribute is logged and gives null.
    			Log.LOGGER.error(strings[3]+ getClass().getSimpleName()+strings[51]+k+"" );
    			return null;
        	}
    	}
    
    @Override
    public boolean setValue(Key k, Object value, boolean createAction)
    	{
        ShapeAttr attr = k.as(ShapeAttr.class);
    	if (attr == null)
    		return super.setValue(k, value, createAction);
    	    
        // The old value is read before any change so that the notification below can carry it.
        Object oldValue = getValue(k);
        
        switch(attr)
        	{
            case HEIGHT :
            	{
                // Only a length-valued cell is accepted; it is converted to metres and passed on,
                // with createAction doubling as setHeight's snap flag.
                if (value instanceof FileCell)
                    {
                    FileCell cell = (FileCell) value;
                    
                    if (cell.hasDimension(Dimension2.LENGTH))
                        {
                        Double dVal = cell.toUnit(LengthUnit.METRE).doubleValue();
                        setHeight(dVal,createAction);
                        }
                    else
                        return false;
                    }
                else
                    return false;
            	}
                break;
                
            // Read-only attributes return false, so no change event fires.
            case AREA : case AREAUV  : case VOLUME  :
                // Read-only. Ignore
                return false;
            
            case TOP_VERTEX_TABLE :
                // A rejected vertex-table value returns false before any notification.
                if (!applyValue(value)) return false;
                break;

            default :
    			Log.LOGGER.error(strings[35]+ getClass().getSimpleName()+strings[98]+k+"" );
    			return false;
        	}

        // Reached only after a successful change; createAction decides whether an undoable action
        // is recorded.
        fireValueChanged(k,oldValue,true,createAction,createAction);
        
        return true;
    	}
    
    private boolean applyValue(Object value)
        {
        // New top points are moved back down by the height along the base normal so that they can
        // be treated as base points. For example, a top point at z = 3 with height 2 and normal +z
        // becomes z = 1.
        if (value instanceof PointList)
            {
            PointList<PointF3> newTopRing = (PointList<PointF3>) value;
            List<PointF3> xys = new ArrayList<PointF3>();
             
            for(PointF3 p : newTopRing)
                {
                // subtract length of the wall to avoid it growing in value
                PointF3 pp = (basePlane!=null ? VectorMath.offset(p, basePlane.getZAxisF(), -wallHeight)
                    : new PointF3(p) );
                xys.add(pp);
                }
            
            // Rebuilds the polygon at the current height, using the plane normal as the wall
            // direction.
            rebuildWithNormal(xys,null,null,wallHeight,true);
            }
        
        else if (value instanceof TypedValue)
            {
            TypedValue tv = (TypedValue) value;
            switch(tv.getType())
                {
                case SELECT_INDEX :
                    // A selection index inside the top ring is offset by the base ring size,
                    // because top vertices follow the base vertices in the vertex numbering.
                    int idx = toPointIndex(tv.getIndex()) + baseRing.size();
                    selectVertex(idx,true);
                    break;
                
                default :
                    Log.LOGGER.error(strings[96] + tv.getType());
                    break;
                }
            }
        else return false;

        // Both flags are false in this class, so these notifications fire only in a subclass that
        // overrides them.
        if (showsComponents()) notifyPropertyChanged((Key) ItemKey.COMPONENTS,(Object) null);
        if (showsArea()) notifyPropertyChanged((Key) ItemKey.AREA,(Object) null);
        
        return true;
        }
    
    /************ other ******************************************************/

    /**
     * Builds the top ring, the bounds, the global point lists and the
     * side faces from the base ring.
     */
    @Override
    public void buildGeometry()
    	{
    	// The parent's data is built before the base ring is read from the editor.
    	super.buildBase(false);
    	
        // A non-positive height is replaced by max(|h|, MIN_LENGTH / scale). For example, -2
        // becomes 2, and 0 becomes MIN_LENGTH divided by the scale.
        if (wallHeight <= 0)
            wallHeight = (float) Math.max(Math.abs(wallHeight),
                Constants.MIN_LENGTH/getScale());
        
        // With fewer than 3 base points the method returns early: the top ring, global lists and
        // side data keep their previous values and geometryBuilt is not called.
        baseRing = editor
            .getPoints(strings[1],(Matrix4) null);
        if (baseRing == null || baseRing.size() < 3)
            return;

        // Top ring: the base ring shifted along the plane normal.
        Matrix4 mat = getOffsetMatrix();
        topRing = new ArrayList<PointF3>();
        
        // A single scratch point is reused for the transform, so the ring points stay in local
        // coordinates while both bounds grow.
        PointF3 p3_h0 = new PointF3();
        for(PointF3 baseP : baseRing)
            {
            localBounds.include((Point3Api) baseP);
            p3_h0.set(baseP);
            if (mat!=null) mat.transform(p3_h0);
            globalBounds.include((Point3Api) p3_h0);
            
            // projection of point on top plane
            PointF3 topP = (basePlane != null 
                ? VectorMath.offset(baseP, basePlane.getZAxisF(), 
                wallHeight) 
                : new PointF3(baseP));    
                
            topRing.add(topP);
            
            localBounds.include((Point3Api) topP);
            p3_h0.set(topP);
            if (mat!=null) mat.transform(p3_h0);
            globalBounds.include((Point3Api) p3_h0);
            }
        
    	// Texture matrices are replaced only when the helper returns a result; otherwise the
    	// previous ones stay in place.
    	Matrix4[] mats = computeTextureMatrices(mat, localBounds);
    	if (mats!=null)
    		{
    		baseMatrix = mats[0];
    		textureMatrix = mats[1];
    		textureMatrixInverse = mats[2];
    		}

    	// List in global coords.
    	Matrix4Store globalMat = getGlobalMatrix();
        // Global copies of both rings, kept for overlaps and paint2d, which work in global
        // coordinates.
        baseRingD  = transformPoints(baseRing, globalMat);
        topRingD  = transformPoints(topRing, globalMat);

        // Build the corner points and the 3D plane of each side
        // of the wall.
        int n = baseRing.size();
        segmentRings = new ArrayList<List<PointF3>>(n);
        segmentNormals = new ArrayList<List<PointD3>>(n);
        segmentPlanes = new ArrayList<ExportProfile>(n);
        
        for(int i=0; i<n; i++)
            {
            // Corners are taken in local coordinates, so no offset matrix is applied to these
            // lists.
            List<PointF3> list = segmentCorners(i,true);
            
            segmentRings.add(list);
            
            // The same four corners, converted to global points without changing the local list.
            List<PointD3> listD = new ArrayList<PointD3>();
            for(PointF3 p : list)
                {
                PointD3 pd = new PointD3(p);
                if (globalMat != null) globalMat.transform(pd);
                listD.add(pd);
                }
            segmentNormals.add(listD);
            
            // The side direction runs between the two base corners; it is null for a zero-length
            // side, which then gets a null plane so the list stays index-aligned.
            Vec3f wN = VectorMath.direction(list.get(2),list.get(1));
            
            if (wN == null)
                {
                segmentPlanes.add(null);
                continue;
                }
            
            Vec3f baseNormal = basePlane.getZAxisF();
            ExportProfile plane = new ExportProfile();

            PointF3 ref = list.get(0);
            // Corners 0 and 2 are opposite corners of the side quad, so their midpoint is the
            // centre of the side.
            plane.setOrigin((Tuple3f) VectorMath.midpoint(ref,list.get(2)));
            
            // The plane's axes are the side direction and the base normal, which makes the plane
            // upright on the base.
            plane.setAxes(wN, baseNormal, false, false);
            
            segmentPlanes.add(plane);
            }
        
        // Marks completion only after every side has been built.
        geometryBuilt();
    	}

 
    /**
     * Creates the scene graph: the vertical edges and the segments of
     * the base and top rings as lines, and the faces as meshes. A face
     * under the mouse gets its own shape.
     */
    @Override
    public BranchGroup createScene(Picture pic)
        {
        // A null picture gives no scene.
        if (pic==null) return null;

        setHighlighted(false);
        
        ConstraintDrawer angleLogic = ConstraintDrawer.getInstance();
        boolean visible = true;
        TransformMode drawMode = angleLogic.mode;
        boolean selected = isSelected();
        boolean includeSel = isInSelection();

        PickResult2 mouseOverElement = null;
        // Hover state is used only for a selected wall, and only when there is no angle logic, it
        // has a start guide, or the drag mode is the default one.
        if (selected && (angleLogic==null
    		|| angleLogic.hasStartGuide()
    		|| drawMode == TransformMode.DEFAULT) )
            {
        	mouseOverElement = getOverlayState();
            }
        
        BranchGroup bg = new BranchGroup();

        // The wall is stored as user data on each face shape so that a pick can be traced back to
        // it.
        WallPolygon tempWall = this;

        List<PointF3> basePoints = baseRing;
        List<PointF3> topPoints = topRing;

        String suffix = getSuffix(pic.getViewType());

    /***** vertical lines ******************************************************/
            {
            // Edge numbers match getEdge: the vertical edge at vertex i is i, the base segment
            // from i is i + n, and the top segment from i is i + 2n. For example, with n = 4 the
            // base segment from vertex 1 to 2 is edge 5.
            int n = basePoints.size();
            
            for(int i = 0; i<n; i++)
                {
                PointF3 p1 = basePoints.get(i);
                PointF3 p2 = topPoints.get(i);
                
                boolean lineMouseOver =  
                    mouseOverElement != null 
                    && mouseOverElement.kind == ElementKind.EDGE
                    && mouseOverElement.index != -1 
                    && i == mouseOverElement.index;

                // A hovered line gets a highlight name; other lines get an empty one.
                String hs1 = (lineMouseOver ? strings[39] : "");
                
                Shape3D shape = LineRenderer.createLine(p1.x, p1.y, p1.z, 
                    p2.x, p2.y, p2.z, 
                    getColor(), hs1, 
                    isPickable(), 
                    0,
                    visible, pic, selected, includeSel, suffix);
                if (shape != null) bg.addChild(shape);
            
                /***** segments ****************************************************************/
                
                p1 = basePoints.get(i);
                // The modulo closes the ring, so the last segment joins vertex n-1 to vertex 0.
                p2 = basePoints.get((i+1)%n);
                
                boolean lineMouseOver1 =  
                    mouseOverElement != null 
                    && mouseOverElement.kind == ElementKind.EDGE
                    && mouseOverElement.index != -1 
                    && i + n == mouseOverElement.index;
                String hs2 = (lineMouseOver1 ? strings[63] : "");
                
                Shape3D shape1 = LineRenderer.createLine(p1.x, p1.y, p1.z, 
                    p2.x, p2.y, p2.z, 
                    getColor(), hs2, 
                    isPickable(), 
                    0,
                    visible, pic, selected, includeSel, suffix); 
                if (shape1 != null) bg.addChild(shape1);
                
                /***** segments top ************************************************************/
                
                p1 = topPoints.get(i);
                p2 = topPoints.get((i+1)%n);
                
                boolean lineMouseOver2 =  
                    mouseOverElement != null 
                    && mouseOverElement.kind == ElementKind.EDGE
                    && mouseOverElement.index != -1 
                    && i + 2*n == mouseOverElement.index;
                String hs3 = (lineMouseOver2 ? strings[63] : "");
                
                Shape3D shape2 = LineRenderer.createLine(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, getColor(), hs3, isPickable(), 
                    0,
                    visible, pic, selected, includeSel, suffix); 
                if (shape2 != null) bg.addChild(shape2);
                }
            }
        /***** faces ***************************************************************/
        
        String pgShapeName = strings[19];
        
        List<Integer> facesSelectedIndices = new ArrayList<Integer>();
        List<Integer> facesIndices = new ArrayList<Integer>();
        
        // There are n + 2 faces in all: the base (0), n sides and the top (n + 1).
        int nFaces = basePoints.size();
        int faceId = (mouseOverElement != null 
            && mouseOverElement.kind == ElementKind.FACE
            ? mouseOverElement.index : -1);
            
        // Only the base face (0) and the top face (nFaces+1) are shown separately.
        boolean bHasSelectedFace = (faceId != -1 && (faceId == 0 || faceId == 1 + nFaces));
        if (bHasSelectedFace)
            {
            for(int i=0; i<(2+nFaces); i++)
                {
                if (i != faceId)
                    {
                    facesIndices.add(i);
                    }
                else  // faceId found
                    {
                    facesSelectedIndices.add(i);
                    }
                }
            }
        else
            {
            // Null lists make buildMeshes create every face, so a hovered side face gets no shape
            // of its own.
            facesIndices = null;
            facesSelectedIndices = null;
            }
        
        Appearance basePgAlternativeAppr = Picture.createAppearance(
            pgShapeName, 
            selected, includeSel, getMaterial(), 
            suffix, null, 
            getColor(), 
            pic,
            true);

        Shape3D pgShape = new Shape3D();
        // The main shape holds every face not split off above.
        ShapeFactory.setGeometries(pgShape, buildMeshes(facesIndices));

        pgShape.setCapability(12);
        pgShape.setCapability(15);
        pgShape.setUserData(tempWall);
        pgShape.setPickable(isPickable());  
        
        pgShape.setAppearance(basePgAlternativeAppr);        
        bg.addChild(pgShape);

        // The second shape is added only when a base or top face was split off.
        if (!CollectionUtils.isEmpty(facesSelectedIndices))
            {
            String pgShapeAlternativeName = strings[104];
            
            Appearance faceAppearance = Picture.createAppearance(
                pgShapeAlternativeName, 
                selected, includeSel, getMaterial(), 
                suffix, null, 
                getColor(), 
                pic,
                true);

            Shape3D faceShape = new Shape3D();
            ShapeFactory.setGeometries(faceShape, buildMeshes(facesSelectedIndices));

            faceShape.setCapability(12);
            faceShape.setCapability(15);
            faceShape.setUserData(tempWall);
            faceShape.setPickable(isPickable());  
            
            faceShape.setAppearance(faceAppearance);        
            bg.addChild(faceShape);
            }
            
        /***** center *************************************************************************/
          {
          // The centre marker is drawn with the inverse of the placement matrix.
          Matrix4 m = getPlacementMatrix();
          Matrix4 mInv = new Matrix4(m);
          mInv.invert();
          
          ConstraintDrawer.addCenterMarker(bg, pic, 
              selected, 
              includeSel, 
              suffix, getColor(), 
              mInv,
              getView());
          }

        return bg;
        }
        
    /**
     * {@inheritDoc}
     *
     * <p>
     * Provides the list of {@link Geometry} objects of all faces.
     */
    @Override
    public Object createGeometry()
        {
        // Passing null asks for the meshes of every face.
        return buildMeshes(null);
        }
    
    /**
     * Creates the mesh geometries of the wall faces.
     *
     * @param faceIndexes the indexes of the faces
     * (0=base, 1...=sides, n+1=top). Can be <code>null</code>.
     * @return list of geometries.
     */
    private List<Geometry> buildMeshes(List<Integer> faceIndexes)
        {
        // Meshes come from the local base ring, its holes and the unscaled height, restricted to
        // the given face indexes when a list is given.
        List<PointF3> base = getFace(0,true);
        
        return ShapeFactory
            .createMeshes(
                base, 
                getHoles(true), 
                scaledWidth(true), 
                faceIndexes);
        }
    
    /**********************************************************************************/
    
    @Override
    public List<String> toLines()
        {
        // The height line is added after the parent's lines; fromLines looks for it by its own
        // tag.
        List<String> list = super.toLines();
        list.add(strings[117] + wallHeight);
        return list;
        }
    
    @Override
    public void fromLines(List<String> linesFile, AppContext4 content) 
        {
        super.fromLines(linesFile, content);
        
        for(String line : linesFile)
            {
            // Every line is scanned, so the last line with the height tag wins. A line without
            // exactly two parts yields an empty value.
            String[] tags = line.split(strings[79]);
            String command = tags[0];
            String value = "";
            if (tags.length == 2) value = tags[1]; 
            
            if (command.equals(strings[41]))
                wallHeight = Float.parseFloat(value.trim());
            }
        
        // Derived geometry is reset and rebuilt so that the top ring matches the height just read.
        resetGeometry(); buildGeometry();
        }
    
    /**********************************************************************************/
    
    @Override
    public String getTypeName()  { 
        // The type name depends only on whether a certain attribute is set on the item.
        return getAttributeValue(strings[89]) != null
            ? strings[59]
            : strings[151]; }

    @Override
    public String getDisplayName() { return getTypeName(); }
        
    
    @Override
    @Exported
    public String getTypeString()
        {
        return typeName(getTypeId());
        }
    
    /************************ accessing *************************************/
    
    /** @return distance between the point (x,y,z) and the wall element */
    @Override
    public double distanceTo(double x, double y, double z)
        {
        // A zero-height wall is measured as a flat plane.
        if (wallHeight == 0) return super.distanceTo(x,y,z);
        
        if (basePlane == null) return Double.POSITIVE_INFINITY;
        if (outline == null) return Double.POSITIVE_INFINITY;

        // The point is moved into local coordinates, where the base plane and the outline are
        // defined.
        Matrix4 mat = getInverseMatrix();
        double xl = ArrayUtils.transformX(x,y,z, 1, (Matrix4f) mat);
        double yl = ArrayUtils.transformY(x,y,z, 1, mat);
        double zl = ArrayUtils.transformZ(x,y,z, 1, mat);
        
        double wHeight = Math.abs(wallHeight);
        
        // dh0 is the position along the height; dpi is the distance to the outline within the
        // plane.
        double dh0 = basePlane.signedDistance(xl,yl,zl);  // position along height
        double dpi = outline.distance(xl,yl,zl);
        
        double dhi = 0;

        // Between the base and the top, dhi stays 0 and only the outline distance counts.
        if (dh0 < 0 || dh0 > wHeight)
        	{
        	// distance to the base or top plane
        	PointF3 p0 = (dh0 > wHeight ? topRing : baseRing)
        		.get(0);
        	Vec3f wN = basePlane.getZAxisF();
        	
        	dhi = VectorMath.distanceAlong(xl,yl,zl, p0.x,p0.y,p0.z, wN.x,wN.y,wN.z);
        	}
        // The two parts combine like the sides of a right triangle. For example, dpi = 3 and dhi =
        // 4 give 5, which a scale of 2 makes 10.
        double d1 = Math.sqrt(dpi*dpi + dhi*dhi);
      
        return d1*getScale();
        }

    @Override
    public VertexSink pick(PointD3 pickOrigin, Vec3d pickDirection)
        {
        // Every face hit is a candidate; the one closest to the pick origin wins.
        List<Pair<Integer, VertexSink>> list = pickCandidates(pickOrigin, pickDirection, true);
        if (CollectionUtils.isEmpty(list)) return null;
        
        Double bestDist = Double.POSITIVE_INFINITY;
        VertexSink res = null;
            
        for(Pair<Integer,VertexSink> pair : list)
            {
            VertexSink pom = pair.getValue();
            if (pom == null) continue;
            
            double dnew = VectorMath.distance(pom.getPoint(), pickOrigin);
            
            if (dnew < bestDist)
                {
                bestDist = dnew;
                res = pom;
                }
            }
        if (res == null) return null;

        // The hit is coloured with the wall colour, or 0 when the wall has none.
        int color = (getColor()!=null ? getColor().getRGB() : 0);
        res.setColor(color);
        return res;
        }
    
    /**
     * @return the hits on the base face (key 0), the side faces (1..n)
     * and the top face (n+1). The base face is only taken when its normal
     * points against the pick direction.
     */
    private List<Pair<Integer, VertexSink>> pickCandidates(PointD3 pickOrigin, Vec3d pickDirection, boolean localCoordinates)
        {
        // Hidden walls, walls without 3D editing and walls whose rings were never built cannot be
        // picked.
        if (!isVisible()) return null;
        if (!editable3d)
            return null; 
        if (baseRing == null || topRing == null)
            return null; 
        
        int n = baseRing.size();
            
        Matrix4 mat = getInverseMatrix();
        // The origin is transformed with w = 1 and the direction with w = 0, so the direction
        // ignores the translation part of the matrix.
        double xl = ArrayUtils.transformX(pickOrigin.x,pickOrigin.y,pickOrigin.z, 1, (Matrix4f) mat);
        double yl = ArrayUtils.transformY(pickOrigin.x,pickOrigin.y,pickOrigin.z, 1, mat);
        double zl = ArrayUtils.transformZ(pickOrigin.x,pickOrigin.y,pickOrigin.z, 1, mat);
        
        double xrt = ArrayUtils.transformX(pickDirection.x,pickDirection.y,pickDirection.z, 0, (Matrix4f) mat);
        double yrt = ArrayUtils.transformY(pickDirection.x,pickDirection.y,pickDirection.z, 0, mat);
        double zrt = ArrayUtils.transformZ(pickDirection.x,pickDirection.y,pickDirection.z, 0, mat);

        PointD3 pickOriginF = new PointD3(xl, yl, zl);               // local coordinates
        Vec3d pickDirectionF = new Vec3d(xrt, yrt, zrt); 
        
        List<Pair<Integer, VertexSink>>res = new ArrayList<Pair<Integer, VertexSink>>();
        
        // 0 - base face
        VertexSink vs0 = outline.pick(pickOriginF, pickDirectionF, false, Double.POSITIVE_INFINITY);
        
        if (vs0!=null)
            {
            Vec3f vs0Normal = vs0.getNormal();
            
            if (vs0Normal!=null)
                {
                // The base hit is kept only when its normal points along the ray (a positive dot
                // product); its normal is then flipped so that the stored normal faces back toward
                // the origin. A hit whose normal already faces the origin is dropped.
                double d3 = VectorMath.dotMixed(pickDirection,vs0Normal);
                if (d3 > 0)
                    {
                    vs0Normal.negate();
                    vs0.setNormal(PointFactory.create(
                        vs0Normal.x, vs0Normal.y, vs0Normal.z, 10));
                    vs0.setMatrix(getOffsetMatrix());
                    res.add(new Pair<Integer, VertexSink>(0, vs0));
                    }
                }
            }
        
        // 1+ - side faces
        for(int i = 0; i < n; i++)
            {
            // Each side is picked as a rectangle whose width is its outline edge length and whose
            // height is the wall height; its key is 1 + i.
            double h = segmentValue(i, true);
            ExportProfile pl3 = segmentPlane(i);

            if (pl3!=null)
                {
                VertexSink vs = LineCursor.pickRect(pl3, pickOriginF, pickDirectionF,
                    h, wallHeight);
                    
                if (vs!=null)
                    {
                    vs.setMatrix(getOffsetMatrix());
                    res.add(new Pair<Integer, VertexSink>(1 + i, vs));
                    }
                }
            }
            
        // n+1 - top face, picked on the base outline shifted down by the height
        PointD3 pl2 = VectorMath.offsetD(pickOriginF, basePlane.getZAxisF(), -wallHeight);
        
        VertexSink vs2 = outline.pick(pl2, pickDirectionF, localCoordinates, Double.POSITIVE_INFINITY);
        if (vs2!=null)
            {
            // move the hit back up to the top face
            vs2.setPoint( VectorMath.offsetD(vs2.getPoint(), basePlane.getZAxisF(), wallHeight) );
            vs2.setMatrix(getOffsetMatrix());
            res.add(new Pair<Integer, VertexSink>(n+1, vs2));
            }
        
        return res;
        }

    

    /***** pick ****************************************************************************/

    /**
     * {@inheritDoc}
     *
     * <p>
     * Tests the global bounding box of the wall.
     */    
    @Override
    public boolean intersects(BoundingBox2 b)
    	{
        // A zero-height wall uses the flat plane test.
        if (wallHeight == 0)
            return super.intersects(b);
        
        if (basePlane == null) return false;
        if (outline == null) return false;
        
        if (globalBounds == null || !globalBounds.isValid())
        	return false;
        
        // Only the global bounding box is tested, so a box near a concave corner can count as
        // intersecting.
        if (!globalBounds.intersects(b)) return false;
        
        return true;
    	}
    
    /**
     * @return true if the point (x,y,z) is inside the wall.
     */
    @Override
    public boolean contains(double x, double y, double z)
        {
        // A zero-height wall uses the flat plane test.
        if (wallHeight == 0)
            return super.contains(x,y,z);
        
        if (basePlane == null) return false;
        if (outline == null) return false;

        double wHeight = Math.abs(wallHeight);

        Matrix4 mat = getInverseMatrix();
        double xl = ArrayUtils.transformX(x,y,z, 1, (Matrix4f) mat);
        double yl = ArrayUtils.transformY(x,y,z, 1, mat);
        double zl = ArrayUtils.transformZ(x,y,z, 1, mat);
            
        // The point must lie between the base and the top, and its projection must fall inside the
        // outline. For example, with height 3, dh0 = 1.5 passes on to the outline test, while -0.1
        // or 3.2 gives false.
        double dh0 = basePlane.signedDistance(xl, yl, zl);
        
        if (dh0 < 0 || dh0 > wHeight)
        	return false;  // below base or over top
        
        return outline.contains(xl, yl, zl);
        }
    
    /************** ins ********************************************************/
    
    /**
     * Sets the wall height from a value in metres and notifies the
     * changed height, area and volume.
     *
     * @param height the wall height in metres.
     * @param snap passed on with the change notification.
     */
    public void setHeight(double height, boolean snap)
    	{
        // Walls with fewer than three points ignore the call.
        if (getPointCount()<3) return;

        // Old values for the change notifications
        Object ov1 = new FileCell<>(
            LengthUnit.METRE,
            wallHeight
            );
        Object ov2 = new FileCell<>(
            LengthUnit.METRE, 
            getArea());

        Object ov2Uv = new FileCell<>(
            LengthUnit.METRE, 
            getBaseArea());
        Object ov3 = new FileCell<>(
            LengthUnit.METRE,
            getVolume());

        // Only the height is stored here; the top ring and side data change on the next
        // buildGeometry. The formula is max(|height|, MIN_LENGTH) / scale.
        wallHeight = (float) Math.max
            (Math.abs(height), Constants.MIN_LENGTH)
            /getScale();

        // Area, base area and volume are notified before the height itself.
        notifyPropertyChanged(ShapeAttr.AREA, ov2);
        notifyPropertyChanged(ShapeAttr.AREAUV, ov2Uv);
        notifyPropertyChanged(ShapeAttr.VOLUME, ov3);
        
        fireValueChanged(
            ShapeAttr.HEIGHT, ov1,
            true,
            snap,
            snap);
        }
    
    public double getVolume()
        {return volume();}
    @Override
    public double volume()
        {
        // Prism volume: scale times |height| times base area. For example, scale 1, height 2 and
        // base area 6 give 12.
        return getScale()*Math.abs(wallHeight)*getBaseArea();
        }

    @Override
    public double getArea()
        { return area(); }

   /**
    * {@inheritDoc}
    *
    * <p>
    * Returns the surface area: base, top and sides.
    * This is the same as the area in superclass if wall height is 0.
    */
    @Override
    public double area()
        {
        // Without height or a built ring, the flat polygon area is used.
        if (wallHeight == 0 || baseRing == null) return super.area();
        
        // base and top
        double totalArea = 2 * getBaseArea();
        
        // Each side adds its scaled height times its scaled length. For example, a 2x2 square with
        // height 3 at scale 1 gives 4·6 + 2·4 = 32.
        double f = getScale()*Math.abs(wallHeight);
        int n = baseRing.size();
        for(int i=0; i<n; i++)
        	{
        	 totalArea += f*
        		( getScale()*VectorMath.segmentLength(
        		    baseRing.get(i),
        		    baseRing.get((i+1)%n)) );
        	}
        return totalArea;
        }
    
    /**
     * Returns the area of the base polygon.
     */
    public double getBaseArea()
        {
        return super.area();
        }
    
    @Override
    public boolean overlaps(MapMarker _oc)
        {
        if (wallHeight == 0)
            return super.overlaps(_oc);

        // The tests run in order: the base path, the top path, then each vertical edge; the first
        // hit returns true.
        if (_oc.moveAlongList(baseRingD, true)) return true;
        if (_oc.moveAlongList(topRingD, true)) return true;
        
        for(int i = 0; i < baseRingD.size(); i++)
            {
            if (_oc.moveBetween(baseRingD.get(i),topRingD.get(i)))
                return true;    
                
            }
            
        return false;
        }
    
    @Override
    public Map<Key, String> getLabels()
    	{
        Map<Key, String> map = super.getLabels();
        
        // Adds labels for point count, height, base area and volume to the parent's labels.
        map.put(ItemKey.NUM_POINTS  , LocalizedText.format(strings[144], new Object[0]));
        map.put(ShapeAttr.HEIGHT     , LocalizedText.format(strings[47], new Object[0]));
        map.put(ShapeAttr.AREAUV     ,
            LocalizedText.format(strings[90], new Object[0]));
        map.put(ShapeAttr.VOLUME  ,
            LocalizedText.format(strings[136], new Object[0]));

        return map;
    	}
    
    @Override
    public Map<Key, String> getDisplayValues()
    	{
        Map<Key, String> map = super.getDisplayValues();
        
        // Height is shown scaled, through scaledWidth(false).
        ExportUtils.putFormatted(ItemKey.NUM_POINTS, getPointCount(), map);
        ExportUtils.putFormatted(ShapeAttr.HEIGHT, scaledWidth(false), map);
        ExportUtils.putFormatted(ShapeAttr.AREAUV, getArea(), map);
        ExportUtils.putFormatted(ShapeAttr.VOLUME, getVolume(), map);
        
        return map;
    	}
    
    /**
     * Returns twice the number of polygon points (base and top ring).
     */
    @Override
    public int getMeshPointCount()
    	{
        // Each base point has one top partner.
        return 2*getPointCount();
    	}
    
    @Override
    public int getMeshElementCount()
    	{
        // For example, n = 4 gives 2·2 + 2·4 = 12 elements.
        return 2*(getPointCount()-2)  // top and bottom
        	+ 2*getPointCount();        // sides
    	}
    
    @Override
    public int getLinePointCount()
    	{
        return 2*getPointCount();  
    	}
    
    @Override
    public int getLineElementCount()
    	{
        return 2*(getPointCount()-2)  // top and bottom
        	+ 2*getPointCount();        // sides
    	}
    
    @Override
    public int getTypeId()
    	{
        return TYPE_ID;
    	}
        
    /********** methods for working in localCoordinates ********************************/

    /** The point of order n (same order as for the base polygon). */
    @Override
    public int toPointIndex(int n)
        {
        // Vertex numbers map one-to-one to point numbers in both directions.
        return n;
        }
     
    @Override
    public int fromPointIndex(int n)
        {
        return n;
        }
    
    @Override
    public int getSelectedIndex()
    	{
        return super.getSelectedIndex();
    	}
    
    /**
     * Returns order of the selected point with respect to the top (not bottom) polygon,
     * or -1 if a point of the bottom polygon is selected.
     */
    public int getTopSelectedIndex()
        {
        // For example, with n = 4, a selection of 6 gives top index 2, while a selection of 1 or
        // -1 gives -1.
        int edges = baseRing.size();
                    
        int selected = getSelectedIndex();
        if (selected < edges) return -1;  // bottom polygon selected (not top)
        
        return selected - edges;
        }
    
    /******* Methods for working in localCoordinates ***************/

    /** 
     * @return an int corresponding to the position of the closest point to
     * (dx, dy) considering also the top polygon. 
     */
    @Override
    public int findVertex(int dx, int dy, Picture pc,
        PointD3 positedLocation, double scalePixel)
        {
        // Both rings are compared in global coordinates.
        Matrix4Store globalMat = getGlobalMatrix();
        
        List<PointD3> listB = transformPoints(baseRing, globalMat);
        List<PointD3> listT = transformPoints(topRing, globalMat);
	
        if (listB == null || listT == null) return -1;
        
        int edges = listB.size();
        if (edges == 0) return -1;
        
        // Base points take precedence; the top ring is searched only when no base point is near,
        // and a top hit is returned offset by the ring size.
        int i = SnapSupport.nearestPointIndex(dx, dy, listB, null, pc, scalePixel);
        if (i != -1) return i;
        
        int j = SnapSupport.nearestPointIndex(dx, dy, listT, null, pc, scalePixel);
        if (j != -1) return edges + j;
        
        return -1; 
        }

    @Override
    public PointF3 getVertex(int i, boolean localCoordinates)
    	{
        if (baseRing == null || baseRing == null) return null;
        
        // Indices below the ring size address the base ring; larger ones address the top ring at i
        // - n.
        int edges = baseRing.size();
        if (edges == 0) return null;
        
        PointF3 res = new PointF3();
            
        if (i < edges)
        	{
        	res.set(baseRing.get(i));
        	}
        else
        	res.set(topRing.get(i - edges));
        
        if (!localCoordinates)
            getTransform().transform(res);
        
        return res;
    	}
    
    @Override
    public int findEdge(int dx, int dy, Picture pc, PointD3 positedLocation,
        double scalePixel)
        {
        // Always -1, so no edge is ever found through this method.
        return -1;
        }
    
    @Override
    public int findFace(int cursorX, int cursorY, Picture pc,
        PointD3 positedLocation, double scalePixel)
        {
        // The cursor is turned into a world-space ray and passed to the same face picking used by
        // pick.
        Projection r = new Projection(pc, null,
            new PointD2(cursorX, cursorY), getProject());

        PointD3 cursorPos = r.startWorld;
        Vec3d rayDir = r.startEye;

        List<Pair<Integer, VertexSink>> list = pickCandidates(cursorPos, rayDir, true);
        if (CollectionUtils.isEmpty(list)) return -1;
        
        int nEdges = getPointCount();
        double bestDist = Double.POSITIVE_INFINITY;
        int res = -1;
        
        for(Pair<Integer, VertexSink> pair : list)
        	{
        	int i = pair.getKey();

        	// Only the base and the top face count; they are at
        	// indices 0 and nEdges+1.
        	if ( !(i == 0 || i == nEdges+1) )
        		continue;

        	VertexSink vsSnappedPos = pair.getValue();
        	if (vsSnappedPos == null) continue;

        	Tuple3d vsSnappedPos3d = vsSnappedPos.getSnapPoint();
            
            // The face whose snap point lies closest to the ray origin wins.
            double dnew = VectorMath.distance((Tuple3d) cursorPos, vsSnappedPos3d);

            if (dnew < bestDist)
                {
                bestDist = dnew;
                res = i;
                }
        	}

        return res;
    	}
    
    @Override
    public boolean onVertexDrag(
        ConstraintDrawer angleLogic,
        Picture pc, ItemSelection selection,
        int cursorX, int cursorY,
        PointD3 positedLocation, boolean flip,
        Item2 itemBeingDrawn)
        { 
        // The point snapshot is taken before the drag so that undo can restore the prior state.
        PointList pl = snapshotPoints(false);
        PickResult2 sr = getOverlayState();

        // Only a hovered vertex in scene space starts a vertex drag.
        if (sr != null && sr.kind == ElementKind.VERTEX
            && sr.space == PickSpace.SCENE
            && sr.index != -1)
            {
            int index = sr.index;
            TransformMode editMode = angleLogic.mode;
            
            // The shared angle state is prepared for this wall before its context is read.
            AngleState.get().prepare(editMode, null,
                this, angleLogic.labelInfo);
            
            ToolContext context = AngleState.get().context();

            Projection r1 = new Projection(pc, new PointD2(cursorX, cursorY),
                new PointD2(selection.startX, selection.startY), getProject());

            PointD3 startPos  =  r1.startWorld;
            Vec3d viewDir1 = r1.startEye;
            Vec3d viewDir2 = r1.endEye;

            boolean fired = dragVertexAt(index,
                context, startPos,
                viewDir1, viewDir2);

            // Undo is recorded only when the drag changed something.
            if (fired) recordUndo(pl);

            return fired;
            }

        return false;
        }
    
    /**
     * Also notifies the changes of area and volume.
     */
    @Override
    protected void recordUndo(PointList<PointF3> pl)
        {
        // After the parent records undo, area, base area and volume are notified with no old
        // value.
        super.recordUndo(pl);
        
        notifyPropertyChanged((Key) ShapeAttr.AREA, (Object) null);
        notifyPropertyChanged((Key) ShapeAttr.AREAUV, (Object) null);
        notifyPropertyChanged((Key) ShapeAttr.VOLUME, (Object) null);
        }

    /***** faces **************************************************************************/
    
    /** 
     * Drags the base or the top face of the wall. */
    @Override
    public boolean onFaceDrag(
        ConstraintDrawer drawLogic, 
        Picture pc, ItemSelection selection,
        int cursorX, int cursorY, 
        PointD3 positedLocation, boolean changeDirection,
        Item2 itemBeingDrawn)
        {
        // The snapshot precedes the drag so that undo gets the prior points.
        PointList pl = snapshotPoints(false);
        PickResult2 sr = getOverlayState();

        if (sr != null && sr.kind == ElementKind.FACE
            && sr.space == PickSpace.SCENE
            && sr.index != -1 )
            {
            int faceNumber = sr.index;
            if (faceNumber == -1) 
            	return false;

            // Only accept dragging bottom or top face, not side faces.
            if (faceNumber==0 || faceNumber == 1 + getPointCount())
            	{
	            TransformMode editMode = drawLogic.mode;
	            
	            AngleState.get().prepare(editMode, null,
	                this, drawLogic.labelInfo);
	            
	            ConfigStore ac = AngleState.get().state();
	            
	            Projection r1 = new Projection(pc, new PointD2(cursorX, cursorY),
	                new PointD2(selection.startX, selection.startY), this.getProject());
	
	            PointD3 startPos   = r1.startWorld;
	            Vec3d viewDir1 = r1.startEye;
	            Vec3d viewDir2 = r1.endEye;
	
	            // The second cursor position, the drag start and the state map are passed to the
	            // face drag.
	            boolean fired = onFaceDrag2(faceNumber,
	                ac, startPos,
	                viewDir1, viewDir2);
	
	            if (fired) 
	                {
	                recordUndo(pl);   // add undo
	                }
	
	            return fired;            
            	}
            }

        return false;
        }

    private boolean dragVertexAt(int vertexNumber, ToolContext ac,
        PointD3 positedLocation,
        Vec3d viewDirectionOld, Vec3d curPositedDirection)
        {
        // The index is reduced modulo the ring size, so dragVertex always gets a base index. For
        // example, with n = 4, top vertex 6 drags base vertex 2.
        if (vertexNumber != -1 && ac != null && baseRing != null)
            return dragVertex(vertexNumber % baseRing.size(), ac,
                positedLocation, viewDirectionOld, curPositedDirection);
        return false;
        }
    
    @Override
    public void deleteVertex(ConstraintDrawer angleLogic, int index, boolean flag)
        {
        // No-op for rectangles, locked walls, walls with no ring, or walls with three or fewer
        // points.
        if (rectangle || isLocked() || baseRing == null) return;
        
        int n = baseRing.size();
        if (n <= 3) return;
        
        PointList pl = snapshotPoints(false);
        // The index is reduced modulo n, so deleting top vertex n + k removes base vertex k.
        int i = index % n;
        
        List<PointF3> list = new ArrayList<PointF3>();
        list.addAll(baseRing);
        list.remove(i);
        
        // The ring is rebuilt without that point, keeping the current holes and height.
        rebuildWithNormal(list, getHoles(true), null, wallHeight, true);
        // The snapshot taken before the deletion is sent as the old vertex table.
        fireValueChanged(ItemKey.VERTEX_TABLE, pl, true, false, false);
        }
    
    @Override
    public void deleteElement(ConstraintDrawer angleLogic, int index, boolean flag)
        {
        if (rectangle || isLocked() || baseRing == null) return;
        
        int n = baseRing.size();
        if (n <= 3) return;
        
        // Only vertex numbers below the ring size are forwarded; other indices are ignored.
        if (index < n)
            deleteVertex(angleLogic, index, flag);
        }

    /**
     * Moves a vertex of the base ring, or the side that starts at a
     * top ring vertex, following the mouse.
     *
     * @param vertexNumber the vertex index; indices from the ring size on are top vertices.
     * @param ac the state stored when the drag started.
     * @param positedLocation the start point of the view ray.
     * @param viewDirectionOld the view direction when the drag started.
     * @param curPositedDirection the current view direction.
     * @return {@code true} when the wall changed.
     */
    private boolean dragVertex(int vertexNumber, ToolContext ac,
        PointD3 positedLocation,
        Vec3d viewDirectionOld, Vec3d curPositedDirection)
        {
        // Every input must be present, and the state map must hold a ring with at least three
        // points.
        if (vertexNumber != -1 && ac!=null && curPositedDirection!=null
            && viewDirectionOld!=null && positedLocation!=null)
            {
            List<PointF3> prevLocal = (List<PointF3>)
                ac.get(strings[58]);
            if (prevLocal==null) return false;
            
            int n = prevLocal.size();

            if (!editable3d || prevLocal.size()<3)
                return false;
            
            Vec3d normal13 = (Vec3d) ac.get(
                strings[72]);
            if (normal13 == null) return false;
                    
            Vec3f normalM = new Vec3f(normal13);
                
            Matrix4 offFromDrawAction = (Matrix4) ac.get(
                strings[88]);
            
            if (offFromDrawAction==null) return false;
                
            Matrix4 offFromCreatedItemMat = (Matrix4) 
                ac.get(strings[101]);
            
            if (offFromCreatedItemMat==null) return false;
              
            // The ray origin and both view directions are moved into the space of the stored ring
            // with the same matrix.
            PointF3 posOld = new PointF3(positedLocation);
            offFromCreatedItemMat.transform(posOld);
            
            Vec3f curNormal = new Vec3f(viewDirectionOld);
            offFromCreatedItemMat.transform(curNormal);
    
            Vec3f vNorm = new Vec3f(curPositedDirection);
            offFromCreatedItemMat.transform(vNorm);            
                
            if (vertexNumber < n)  // base ring vertex
                {        
                PointF3 polyTPointRT = prevLocal.get(vertexNumber);  
                
                Vec3f normal14 = new Vec3f(normalM);
                
                // The new position is where the current ray meets the plane through the dragged
                // vertex with the ring normal, refined with closestPoint against the start ray.
                PointF3 intersection = VectorMath.intersect(posOld,
                    vNorm,
                    polyTPointRT,
                    normal14, 
                    false);
                
                PointF3 newPoint = VectorMath.closestPoint(intersection,
                    normal14, posOld, curNormal);
                
                if (intersection==null || newPoint==null) return false;
                
                // The preview may move several vertices, for example for a rectangle; entries with
                // a null point or index -1 are skipped.
                ConfigStore hTbl = 
                    PolygonEditor.previewMove(prevLocal, vertexNumber, 
                        new PointD3(newPoint), 
                        rectangle, editable3d, normal14, null);

                if (hTbl!=null)
                    {
                    List<PointF3> newRingList = new ArrayList<PointF3>();
                    newRingList.addAll(prevLocal);
                    
                    Iterator<Map.Entry<Integer, PointF3>> it = 
                        hTbl.entries().iterator();
                    
                    while(it.hasNext())
                        {
                        Map.Entry<Integer, PointF3> entry = it.next();
                        
                        int val = entry.getKey();
                        PointF3 pt = entry.getValue();
                        
                        if (pt ==  null || val == -1) continue;
                        
                        newRingList.set(val, pt);
                        }
                    
                    Vec3d normalFromOldRing = Centroids.normal(prevLocal);
                    Vec3d normalFromNewRing = Centroids.normal(newRingList);
                    
                    // Reject the move if it flips the ring.
                    if (normalFromOldRing != null && normalFromNewRing != null
                        && VectorMath.dotD(normalFromOldRing, normalFromNewRing) > 0)
                        {
                        PointF3 newPointDr = new PointF3(newPoint);
                        // The accepted point is moved into drawing space before the editor moves
                        // the vertex.
                        offFromDrawAction.transform(newPointDr);
                        
                        editor.moveVertex(vertexNumber, 
                            new PointD3(newPointDr),
                            getTransform(), getRotation(),
                            isLocked(), rectangle, editable3d, basePlane);
                        
                        return true;
                        }
                        
                    return false;
                    }
                return false;
                }
            else  // top ring vertex: move the side to the next vertex along its normal
                {
                // Top-vertex branch: the side from this vertex to the next is pushed along its
                // outward normal.
                int baseIndex = vertexNumber % n;
                int nextIndex = (baseIndex + 1) % n;
                
                PointF3 p1 = prevLocal.get(baseIndex);
                PointF3 p2 = prevLocal.get(nextIndex);
                
                Vec3f sideNormal = VectorMath.cross(normalM,
                    VectorMath.direction(p1, p2));
                
                PointF3 onSide = VectorMath.closestPoint(p1, sideNormal, posOld, vNorm);
                
                // shift is the signed distance between where the start ray and the current ray
                // meet the side, measured along the side normal.
                double shift = VectorMath.dot(
                    VectorMath.subtract(onSide,
                        VectorMath.intersect(posOld, curNormal, onSide, sideNormal, false)),
                    sideNormal);
                
                // Each endpoint is cleared under one key and then set under another, first for the
                // start point and then for the next point.
                editor.setPoint(baseIndex, strings[147],
                    (PointF3) null,
                    (Matrix4) null,
                    (String) null);
                
                PointF3 I1p = VectorMath.offset(p1, sideNormal, shift);
                
                editor.setPoint(baseIndex, strings[1],
                    I1p, 
                    null,
                    null);
                
                editor.setPoint(nextIndex, strings[147],
                    (PointF3) null,
                    (Matrix4) null,
                    (String) null);
                
                PointF3 I2p = VectorMath.offset(p2, sideNormal, shift);
                
                editor.setPoint(nextIndex, strings[1],
                    I2p,
                    null,
                    null);
                
                // The points are reloaded so that the rings reflect the editor's changes.
                reloadPoints();
                
                return true;
                }
            }
            
        return false;
        }
    
    /**
     * Moves a face of the wall following the mouse: the base face
     * changes the base ring and the height, the top face the height,
     * and a side face the two base points of that side.
     *
     * @param faceId 0 for the base, 1 to n for the sides, n+1 for the top.
     * @param ac the state stored when the drag started.
     * @param positedLocation the start point of the view ray.
     * @param viewDirectionOld the view direction when the drag started.
     * @param curPositedDirection the current view direction.
     * @return {@code true} when the wall changed.
     */
    private boolean onFaceDrag2(int faceId, ConfigStore ac,
        PointD3 positedLocation,
        Vec3d viewDirectionOld, Vec3d curPositedDirection)
        {    
        if (faceId == -1) return false;
        if (ac == null) return false;
            
        List<PointF3> prevLocal = 
            (List<PointF3>) ac.get(strings[52]);
        // The drag needs the ring copy from the state map, 3D editing, and at least three points.
        if (prevLocal==null || !editable3d || prevLocal.size() < 3) return false;

        Vec3d normal14d = (Vec3d) ac.get(strings[18]);
        if (normal14d == null) return false;
            
        Vec3f normal14 = new Vec3f(normal14d);
        
        // The starting height defaults to 0 when the state map lacks it.
        double wLp = ac.getDouble(strings[57], 0.0);
        
        Matrix4 def_LatTemp = 
            (Matrix4) ac.get(strings[132]);
        if (def_LatTemp==null) return false;
            
        Matrix4 offFromCreatedItemMat = 
            (Matrix4) ac.get(strings[34]);
        
        if (offFromCreatedItemMat==null) return false;
              
        PointF3 positedLocationR = new PointF3(positedLocation);
        offFromCreatedItemMat.transform(positedLocationR);
        
        Vec3f viewDir1R  = new Vec3f(viewDirectionOld);
        offFromCreatedItemMat.transform(viewDir1R);        
        
        Vec3f viewDir2R   = new Vec3f(curPositedDirection);
        offFromCreatedItemMat.transform(viewDir2R);            
        
        int n = prevLocal.size();
        
        // Plane of the dragged face
        Vec3f faceNormal;
        PointF3 facePoint;
        // The base and top planes use the stored ring normal; the top plane passes through the
        // first base point raised by the starting height.
        if (faceId == 0)
            {
            faceNormal = normal14;
            facePoint = prevLocal.get(0);
            }
        else if (faceId == n + 1)
            {
            faceNormal = normal14;
            facePoint = VectorMath.offset(prevLocal.get(0), normal14, wLp);
            }
        else
            {
            // A side plane comes from the current side corners, with a normalised normal.
            List<PointF3> side = getFace(faceId, true);
            Vec3d sideNormal = Centroids.normal(side);
            if (sideNormal == null) return false;
            faceNormal = new Vec3f(sideNormal);
            faceNormal.normalize();
            facePoint = side.get(0);
            }
        
        PointF3 onFace = VectorMath.closestPoint(facePoint, faceNormal,
            positedLocationR, viewDir2R);
        PointF3 hit = VectorMath.intersect(positedLocationR, viewDir1R,
            onFace, faceNormal, false);
        
        if (onFace == null || hit == null) return false;
        
        // distance moved along the face normal
        double shift = VectorMath.dot(VectorMath.subtract(onFace, hit), faceNormal);
        
        if (faceId == 0)  // bottom
            {
            // Moving the base up shrinks the height. For example, wLp = 3 and shift = 1 give
            // height 2; shift = 3 clamps to MIN_LENGTH and reduces the shift to 3 - MIN_LENGTH, so
            // the top stays in place.
            double wHeightCr = wLp - shift;
            if (wHeightCr < Constants.MIN_LENGTH)
                {
                wHeightCr = Constants.MIN_LENGTH;
                shift = wLp - wHeightCr;
                }
            
            List<PointF3> moved = new ArrayList<PointF3>();
            for(int i = 0; i < n; i++)
                moved.add(VectorMath.offset(prevLocal.get(i), normal14, shift));
            
            rebuildWithNormal(moved,
                getHoles(true),
                null,
                wHeightCr,
                true);
            
            return true;
            }
        
        if (faceId == n + 1)  // top
            {
            // The top only changes the height. For example, wLp = 3 and shift = 0.5 give 3.5, with
            // MIN_LENGTH as the floor.
            double wHeightCr = wLp + shift;
            
            if (wHeightCr < Constants.MIN_LENGTH) 
            	wHeightCr = Constants.MIN_LENGTH;

            rebuildWithNormal(prevLocal,
                getHoles(true),
                null,
                wHeightCr,
                true);
            
            return true;
            }
        
        // side: move both base points of the segment
        int indexT = faceId - 1;
        List<Integer> indices = segmentOrder(n);
        int indexA = indices.get(indexT);
        int indexB = indices.get((indexT + 1) % n);
        
        PointF3 pA = VectorMath.offset(prevLocal.get(indexA), faceNormal, shift);
        PointF3 pB = VectorMath.offset(prevLocal.get(indexB), faceNormal, shift);
        
        List<PointF3> newRingList = new ArrayList<PointF3>();
        newRingList.addAll(prevLocal);
        newRingList.set(indexA, pA);
        newRingList.set(indexB, pB);
        
        Vec3d normalFromOldRing = Centroids.normal(prevLocal);
        Vec3d normalFromNewRing = Centroids.normal(newRingList);
        
        // As with vertex drags, a move that flips the ring normal is refused.
        if (normalFromOldRing != null && normalFromNewRing != null
            && VectorMath.dotD(normalFromOldRing, normalFromNewRing) > 0)
            {
            editor.setPoint(indexA, strings[148], 
                (PointF3) null, (Matrix4) null, (String) null);
            editor.setPoint(indexA, strings[150], pA, null, null);
            editor.setPoint(indexB, strings[147], 
                (PointF3) null, (Matrix4) null, (String) null);
            editor.setPoint(indexB, strings[1], pB, null, null);
            
            // The points are reloaded after the editor edits so that the rings match.
            reloadPoints();
            
            return true;
            }
            
        return false;
        }

    /***** editor groups functions and onDrag functions ********************************/
    
    @Override
    public ConfigStore createDragState()
        {
        // Adds copies of both rings, the base normal and the height to the parent's drag state, so
        // later drag steps work from the shape as it was when the drag began.
        ConfigStore hTbl = super.createDragState();
        
        List<PointF3> pbase = baseRing;
        List<PointF3> ptop  = topRing;
        
        // With no rings built, only the parent's state is returned.
        if (CollectionUtils.isEmpty(pbase) || CollectionUtils.isEmpty(ptop))
            return hTbl;
        
        // Make a copy of the plane normal:
        Vec3d iPlaneIncidN = new Vec3d(basePlane.getNormal());
    
        int n = pbase.size();
        
        List<PointF3> a = new ArrayList<PointF3>();
        List<PointF3> b = new ArrayList<PointF3>();
        
        for(int i = 0; i < n; i++)
            {
            // add a copy
            a.add(new PointF3((Tuple3f) pbase.get(i)));
            b.add(new PointF3((Tuple3f) ptop.get(i)));
            }
        
        hTbl.set(strings[58], a);
        hTbl.set(strings[40], b);
        hTbl.set(strings[72],
            iPlaneIncidN);
        
        // The height is stored as a positive value.
        hTbl.set(strings[130], 
            Float.valueOf(Math.abs(wallHeight)));
            
        return hTbl;
        }
    
    /**
     * Returns the two end points of an edge: first the vertical edges,
     * then the segments of the base ring, then those of the top ring.
     */
    @Override
    public PointF3[] getEdge(int i, boolean localCoordinates)
        {
        // For example, with n = 4, edge 2 is vertical at vertex 2, edge 5 joins base points 1 and
        // 2, and edge 11 joins top points 3 and 0.
        if (i == -1) return null;
        
        if (baseRing == null || topRing == null) return null;
        
        int n = baseRing.size();
        if (n == 0) return null;
        
        PointF3[] res = new PointF3[2];
        res[0] = new PointF3();
        res[1] = new PointF3();
        
        if (i < n)
            {
            res[0].set(baseRing.get(i));
            res[1].set(topRing.get(i));
            }
        else if (i < 2*n)
            {
            res[0].set(baseRing.get(i - n));
            res[1].set(baseRing.get((i - n + 1) % n));
            }
        else
            {
            res[0].set(topRing.get(i - 2*n));
            res[1].set(topRing.get((i - 2*n + 1) % n));
            }
        
        if (!localCoordinates)
            {
            Matrix4 mat = getOffsetMatrix();
            mat.transform(res[0]);
            mat.transform(res[1]);
            }
        
        return res;
        }
    
    /**
     * Returns copies of the corner points of a face: 0 is the base,
     * 1 to n the sides, n+1 the top.
     */
    @Override
    public List<PointF3> getFace(int i, boolean localCoordinates)
        {
        // Faces exist only for walls that are editable in 3D and whose rings hold at least three
        // points each.
        if (!editable3d) return null;
        
        if (baseRing == null || baseRing.size() < 3) return null;
        if (topRing == null || topRing.size() < 3) return null;
        
        int n = baseRing.size();
        if (i < 0 || i > n + 1) return null;
        
        Matrix4 mat = getOffsetMatrix();
        
        // Side face i corresponds to segment i - 1, so it shares the reversed order.
        if (i != 0 && i != n + 1)
            return segmentCorners(i - 1, localCoordinates);
        
        List<PointF3> ring = (i == 0 ? baseRing : topRing);
        List<PointF3> res = new ArrayList<PointF3>();
        // The base and top faces are returned as fresh copies, so callers may change them freely.
        for(PointF3 p : ring)
            {
            PointF3 pc = new PointF3(p);
            if (!localCoordinates) mat.transform(pc);
            res.add(pc);
            }
        
        return res;
        }
    
    @Override
    public void paint2d(Picture pic, Graphics2D g)
        {
        // Without built rings, the parent draws the item.
        if (CollectionUtils.isEmpty(baseRing) || CollectionUtils.isEmpty(topRing))
            {
            super.paint2d(pic, g);
            return;
            }
        
        DisplayPrefs prefs = DisplayPrefs.getInstance();
        boolean active = isActive(pic.getViewType(), false, true);
        Color selColor = Picture.resolveColor(HandleStyle.SELECTED_VERTEX, "", getColor(), null, pic);
        Color edgeColor = Color.DARK_GRAY;
        Color fillColor = Color.WHITE;
        if (active)
            {
            fillColor = getColor();
            edgeColor = selColor;
            }
        
        // Base marker i is selected when sel equals i, and top marker i when sel equals i + n;
        // selected markers are drawn at size 12 instead of 6.
        int sel = getSelectedIndex();
        int n = baseRing.size();
        new PointD3();
        new PointD3();
        
        ConstraintDrawer angleLogic = ConstraintDrawer.getInstance();
        if (showsVertices() && getPointCount() > 1)
            {
            if (!angleLogic.hideVertices)
                {
                for(int i = 0; i < n; i++)
                    {
                    PointD3 p = baseRingD.get(i);
                    if (i != sel)
                        EnvironmentUtil.drawMarker(p, 6, pic, g, fillColor, edgeColor, true, true, MarkerStyle.NORMAL);
                    else
                        EnvironmentUtil.drawMarker(p, 12, pic, g, fillColor, edgeColor, true, true, MarkerStyle.SELECTED);
                    }
                for(int i = 0; i < n; i++)
                    {
                    PointD3 p = topRingD.get(i);
                    if (i + n != sel)
                        EnvironmentUtil.drawMarker(p, 6, pic, g, fillColor, edgeColor, true, true, MarkerStyle.NORMAL);
                    else
                        EnvironmentUtil.drawMarker(p, 12, pic, g, fillColor, edgeColor, true, true, MarkerStyle.SELECTED);
                    }
                }
            
            // A rectangular wall draws lines from the base corner nearest the cursor to its two
            // neighbours. For example, nearest 0 joins to 1 and 3.
            if (rectangle)
                {
                if (n == 4)
                    {
                    // Draw the two sides and the vertical edge at the corner nearest to the cursor.
                    PointD3 cursor = pic.getCursorPoint(null);
                    int nearest = -1;
                    double best = Double.POSITIVE_INFINITY;
                    for(int i = 0; i < n; i++)
                        {
                        double d = VectorMath.distance(cursor, (Tuple3d) baseRingD.get(i));
                        if (d < best)
                            {
                            best = d;
                            nearest = i;
                            }
                        }
                    
                    PointD3 corner = baseRingD.get(nearest);
                    EnvironmentUtil.drawLine(corner, baseRingD.get((nearest+1)%n), 0.01, Color.white, pic, g);
                    EnvironmentUtil.drawLine(corner, baseRingD.get((nearest+3)%n), 0.01, Color.white, pic, g);
                    
                    // The vertical edge at the top vertex nearest the cursor is drawn in cyan.
                    int nearestTop = -1;
                    double bestTop = Double.POSITIVE_INFINITY;
                    for(int i = 0; i < n; i++)
                        {
                        double d = VectorMath.distance(cursor, (Tuple3d) topRingD.get(i));
                        if (d < bestTop)
                            {
                            bestTop = d;
                            nearestTop = i;
                            }
                        }
                    
                    if (nearestTop != -1)
                        EnvironmentUtil.drawLine(baseRingD.get(nearestTop), topRingD.get(nearestTop), 0.01, Color.cyan, pic, g);
                    }
                }
            else
                {
                for(int i = 0; i < n - 1; i++)
                    EnvironmentUtil.drawLine(baseRingD.get(i), topRingD.get((i+1)%n), 0.01, Color.white, pic, g);
                
                // The closing base segment is drawn only for a closed ring.
                if (closedRing)
                    EnvironmentUtil.drawLine(baseRingD.get(n-1), baseRingD.get(0), 0.01, Color.white, pic, g);
                }
            
            // The selection handle is drawn at the selected vertex.
            if (getSelectedIndex() != -1)
                EnvironmentUtil.drawSelection(getVertexPoint(getSelectedIndex()), null,
                    prefs.getSelectionSize(), Picture.resolveColor(HandleStyle.SELECTED, "", getColor(), null, pic), pic, g);
            }
        
        super.paintOverlay(pic, g);
        }
    
    @Override
    public int getGizmoType()
        {
        if (!editable3d) return -1;
        if (!rectangle) return 11;
        return 2;
        }
    
    @Override
    public Matrix4 getGizmoMatrix()
        {
        if (!editable3d) return null;
        // A rectangle's gizmo uses the base plane's axes, moved to the centre of the global
        // bounds.
        if (!rectangle) return getOffsetMatrix();
        
        ExportProfile profile = new ExportProfile();
        PointD3 center = globalBounds.getCenter();
        if (center == null) return null;
        
        profile.set(basePlane);
        profile.moveTo((Tuple3d) center);
        return new Matrix4(profile.toMatrix());
        }

    /**
     * Returns the info lines: the sizes in mm for a rectangular wall,
     * otherwise the lines of the owning scene.
     */
    @Override
    public List<String> getInfoLines()
        {    
        if (!editable3d) return null;
        
        List<String> features = new ArrayList<String>();
        
        if (rectangle)
            {
            // Sizes are reported in millimetres, converted from metres by multiplying by 1000.
            double height = getWidth(false)*1000;
            double mL = getLength(false)*1000;
            double area2 = scaledWidth(false)*1000;
            features.add(strings[120]
                + String.format(Locale.US, strings[93], height)
                +strings[6]
                + String.format(Locale.US, strings[2], mL)
                +strings[22]
                + String.format(Locale.US, strings[2], area2));
            }
        
        else
            {
            // Non-rectangular walls take the owning scene's lines, or an empty list when there is
            // no owner.
            Scene2 owner = getOwnerScene();
            if (owner!=null)
                features = owner.getInfoLines();
            }
            
        return features;
        }

    
    @Override
    public void write(@NotNull WriterOptions options)
        {
        super.write(options);
        
        try
            {
            // A true flag precedes the height, which lets read tell whether a height follows.
            options.getOutput().writeBoolean(true);
            options.getOutput().writeFloat(wallHeight);
            } 
        catch (Exception e)
            {
            Log.LOGGER.error(Log.format(e));
            }
        }
    
    @Override
    public boolean read(DataInputStream in, String version, String type)
        {
        super.read(in, version, type);
        try
            {
            // The height is reset so that a false flag leaves it at 0.
            wallHeight = 0;
            boolean b = in.readBoolean();
            try
                {
                if (b)
                    wallHeight = in.readFloat();
                }
            catch (Exception e)
                {
                throw e;
                } 
            // After a successful read, the derived geometry is rebuilt to match the height.
            resetGeometry();
            buildGeometry();
            return true;
            } 
        catch (Exception e)
            {
            // Any read failure is logged at debug level and reported as false.
            Log.LOGGER.debug(Log.format(e));
            return false;
            }
        }
    
    /***** output routines ***************************************************************/
    
    @Override
    public Bundle exportMesh(boolean isLod1, boolean tex,
        double scWx, int appColorId, double exporterDefShininessValue,
        boolean preT2,
        boolean twoSided)
        {
        List<PointF3> basePoints = baseRing;
        List<PointF3> topPoints = topRing;
        
        // Export needs at least three points in each ring and a base plane.
        if (basePoints==null || basePoints.size() < 3)
            return null;
        if (topPoints==null || topPoints.size() < 3)
            return null;     
        
        if (basePlane==null) return null;
        
        String gu = (getTexture()!=null ? getTexture().getName() : "");
        
        List colors = AppController.getColors();
        
        int nEdges = basePoints.size();

        Bundle bundle = new Bundle(null);
        // Point layout: base points at 0..n-1, then top points at n..2n-1.
        bundle.points = new PointD3[2*nEdges];
        
        int offset = 0;
        
        // Texture coordinates are allocated only for LOD1 export, with room for 2n + 4n entries.
        if (isLod1)
        	bundle.texCoords = new TexCoord2f[2*nEdges + nEdges*4];   
    
        Matrix4 shp = getOffsetMatrix();
        bundle.setMatrix(new Matrix4Store(shp));
        
        // base points first, then the top points
        for(int i = 0; i < nEdges; i++)
            {
            bundle.points[i]  = new PointD3((Tuple3f) basePoints.get(i));
            bundle.points[nEdges+i]  = new PointD3((Tuple3f) topPoints.get(i));
            }

        // corner lists of the side quads
        for(int i = 0; i < nEdges; i++)
            {
            List<PointF3> cPointList = new ArrayList<PointF3>();
            
            cPointList.add(basePoints.get(i));
            cPointList.add(basePoints.get( (i+1)%nEdges ));
            cPointList.add(topPoints.get((i+1)%nEdges));
            cPointList.add(topPoints.get(i));
            }
        
        bundle.meshes = new ArrayList<>();
        
        Mesh mesh = new Mesh("");
        bundle.meshes.add(mesh);
        
        // one quad per side
        for(int i = nEdges-1; i >= 0; i--)
            {
            FaceIndices wallElement = new FaceIndices();
            mesh.addItem(wallElement);
            
            wallElement.addVertexIndex(i);
            wallElement.addVertexIndex((i+1)%nEdges);
            wallElement.addVertexIndex(nEdges + (i+1)%nEdges);
            wallElement.addVertexIndex(nEdges + i);
            }
        
        // top
        FaceIndices top = new FaceIndices();
        // The top face lists top indices in ascending order, while the base face lists base
        // indices in reverse, so the two caps wind in opposite directions.
        mesh.addItem(top);
        for(int i = 0; i < nEdges; i++)
            top.addVertexIndex(nEdges + i);
        
        // base, in reverse order
        FaceIndices base = new FaceIndices();
        mesh.addItem(base);
        for(int i = 0; i < nEdges; i++)
            base.addVertexIndex(nEdges - 1 - i);
        
        // Each face is textured with a unique suffix, and the returned offset is carried into the
        // next face.
        if (tex)
            {
            for(Object o : mesh.items)
                {
                FaceIndices face = (FaceIndices) o;
                String suffixN = strings[124] + String.valueOf(Log.nextId());
                
                offset = bundle.addFace(face, getView(), gu, suffixN, offset, colors,
                    tex, scWx, exporterDefShininessValue, appColorId, false, null);
                }
            }

        bundle.finish();
        return bundle;
        }
    
    @Override
    public boolean isExportable()
        {
        // A wall can always be exported, printed and serialised.
        return true;
        }

    @Override
    public boolean isPrintable()
        {
        return true;
        }

    @Override
    public boolean isSerializable()
        {
        return true;
        }
    
    @Override
    public int getBinarySize()
        {
        List<PointF3> pl = baseRing;
        
        if (CollectionUtils.isEmpty(pl)) return 0;
        
        int vertices = pl.size();
        // For example, n = 4 gives 1 + 2·(17 + 28) + 4·45 = 271.
        int polygonBinarySize = 1 + 2*(17 + 7*vertices);
        int segRingsBinarySize = vertices*(45);
        
        return polygonBinarySize + segRingsBinarySize;
        }
    
    @Override
    public boolean writeBinary(ByteBuffer out)
        {
        List<PointF3> pl = baseRing;
        
        int n = pl.size();
        
        if (!new PolygonPixelSource(pl, false).isValid())
            return false;
        
        // Binary layout: the positive height, the base ring, the top ring, then the four corners
        // of each side.
        out.putFloat(Math.abs(wallHeight));
        
        PolygonPixelSource.decodeBuffer(out, baseRing);
        PolygonPixelSource.decodeBuffer(out, topRing);
        
        for(int i=0; i<n; i++)
            {
            List<PointF3> sides = segmentCorners(i,true);
            PolygonPixelSource.decodeBuffer(out,sides);
            }
        
        return true;
        }
    
    public static String getScript()
        {
        // The script lines are followed by further lines and joined with newlines.
        List<String> lines = new ArrayList<String>();
            lines.addAll(WallPolygon.getScriptLines());
            lines.add(strings[13]);
            lines.add("");
            lines.add(strings[84]);
            lines.add(strings[67]);
            lines.add(strings[31]);
            lines.add(strings[33]);
            lines.add(strings[28]);
            lines.add(strings[127]);
            lines.add(strings[43]);
            lines.add(strings[77]);
            lines.add("");
            lines.add("");
            lines.add("");
        
        return String.join("\n",lines);
        }

    public static List<String> getScriptLines()
        {
        // Lines are returned in table order and end with an empty line.
        List<String> lines = new ArrayList<String>();

        lines.add(strings[112]);
        lines.add("");

        lines.add(strings[103]);
        lines.add(strings[107]);
        lines.add(strings[14]);
        lines.add(strings[114]);
        lines.add(strings[50]);
        lines.add(strings[146]);
        lines.add(strings[65]);
        lines.add(strings[37]);
        lines.add(strings[108]);
        lines.add(strings[23]);
        lines.add(strings[138]);
        lines.add(strings[143]);

        lines.add(strings[121]);
        lines.add(strings[142]);
        lines.add(strings[91]);
        lines.add(strings[45]);
        lines.add(strings[53]);
        lines.add(strings[94]);
        lines.add(strings[66]);
        lines.add(strings[87]);
        lines.add(strings[139]);
        lines.add(strings[25]);
        lines.add(strings[102]);
        lines.add(strings[68]);
        lines.add(strings[9]);
        lines.add(strings[128]);
        lines.add(strings[31]);
        lines.add(strings[74]);
        lines.add(strings[92]);
        lines.add(strings[113]);
        lines.add(strings[46]);
        
        lines.add(strings[12]);
        lines.add(strings[126]);
        lines.add(strings[137]);
        lines.add(strings[110]);
        lines.add(strings[115]);
        lines.add(strings[123]);
        lines.add(strings[10]);
        lines.add(strings[135]);
        lines.add(strings[109]);
        lines.add(strings[44]);
        lines.add(strings[20]);
        lines.add(strings[75]);
        lines.add(strings[21]);
        lines.add(strings[105]);
        lines.add(strings[85]);
        lines.add(strings[95]);
        lines.add(strings[49]);
        lines.add(strings[129]);
        lines.add(strings[119]);
        lines.add(strings[97]);
        lines.add(strings[76]);
        lines.add(strings[69]);
        lines.add(strings[36]);
        lines.add(strings[7]);
        lines.add(strings[133]);
        lines.add(strings[73]);
        lines.add(strings[48]);
        lines.add(strings[24]);
        lines.add(strings[55]);
        lines.add(strings[15]);
        lines.add(strings[11]);
        lines.add(strings[61]);
        lines.add(strings[62]);
        lines.add(strings[4]);
        lines.add(strings[125]);
        lines.add(strings[61]);
        lines.add(strings[5]);
        lines.add("");
    
        return lines;
        }
    
    public static List<String> getHelpLines()
        {
        // The help text is built from the shared table and ends with an empty line.
        List<String> lines = new ArrayList<String>();
        
        lines.add(strings[111]);  
        lines.add("");
        lines.add(strings[145]);
        lines.add(strings[60]);
        lines.add(strings[16]);
        lines.add(strings[131]);
        lines.add(strings[141]);
        lines.add(strings[0]);
        lines.add(strings[116]);
        lines.add(strings[70]);
        lines.add(strings[56]);
        lines.add(strings[38]);
        lines.add(strings[80]);
        lines.add(strings[8]);
        lines.add(strings[30]);
        lines.add(strings[71]);
        lines.add(strings[118]);
        lines.add(strings[140]);
        lines.add(strings[64]);
        lines.add(strings[4]);
        lines.add(strings[100]);
        lines.add(strings[134]);
        lines.add(strings[26]);
        lines.add(strings[11]);
        lines.add(strings[61]);
        lines.add(strings[149]);
        lines.add(strings[86]);
        lines.add(strings[17]);
        lines.add(strings[4]);
        lines.add(strings[106]);
        lines.add(strings[29]);
        lines.add(strings[134]);
        lines.add(strings[32]);
        lines.add(strings[82]);
        lines.add(strings[78]);
        lines.add(strings[42]);
        lines.add(strings[11]);
        lines.add(strings[122]);
        lines.add(strings[81]);
        lines.add(strings[61]);
        lines.add(strings[83]);
        lines.add("");
        
        return lines;
        }
    
    /** Returns the outline (x, z) of all base and top points. */
    @Override
    public List<PointD2> getFootprint()
        {    
        // Both rings are transformed to global coordinates and projected onto x and z, and the
        // convex hull of those points is returned.
        List<PointD2> ptlst = new ArrayList<PointD2>();
        
        Matrix4 rp = getOffsetMatrix();
        
        for(PointF3 p : baseRing)
            {
            PointF3 pc = new PointF3(p);
            rp.transform(pc);
            ptlst.add(new PointD2(pc.x, pc.z));
            }
        for(PointF3 p : topRing)
            {
            PointF3 pc = new PointF3(p);
            rp.transform(pc);
            ptlst.add(new PointD2(pc.x, pc.z));
            }        
        
        return ConvexHull.hull(ptlst);
        }
    
    /**
     * Returns the texture matrix.
     */
    @Override
    public Matrix4 getTextureMatrix()
        {return textureMatrix;}
    @Override
    public void setTextureMatrix(Matrix4 matrix)
    	{
    	// The inverse is recomputed from the new texture matrix, and the texture matrix times the
    	// base matrix is then applied to the item.
    	textureMatrix.set(matrix); textureMatrixInverse.set(textureMatrix); textureMatrixInverse.invert();

    	Matrix4 shl = new Matrix4(textureMatrix);
    	shl.mul(baseMatrix);
    	
    	applyTransform(shl);
    	}
    
    @Override
    public boolean isContainer()
        {
        // A wall never holds other items.
        return false;
        }

    }
