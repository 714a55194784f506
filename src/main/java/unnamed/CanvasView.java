/*
 * Declares the contract for a view drawn on one or more Canvas3D surfaces, combining the keyed
 * properties and flags of PropertyStore with picking. Picking calls take a pixel position, a
 * Picture projector, an eye position and a pick distance, and return an int. The picked state is
 * then read back through a count, per-index vertices and a clear operation. The interface also
 * covers visibility, repaint, local and world matrices, and change notification carrying a
 * ChangeKind.
 */
package unnamed;

import org.jogamp.java3d.Canvas3D;

import app.math.IntPoint;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * <p>CanvasView</p>
 * <p>Description: The {@code CanvasView} interface declares queries about
 * the view state, picking on a {@link Canvas3D} and change notification.
 */
public interface CanvasView extends 
 PropertyStore,
 Pickable
 
 {
    // -- Properties -----------------------------------------------------------

    public boolean isAnimating();




    // -- Queries --------------------------------------------------------------

    public boolean isHighlighted();
    public boolean canPick();

    public boolean acceptsDevice (AudioDevice device);

    public void setVisible3D (boolean isVisible);
    public void repaint();

    boolean acceptsFilter (Filter5 kind);

    boolean acceptsNode (Item2 node);

    boolean isExpanded();

    
    // -- Operations 'Pickable' interface -------------------------------------

    public int pick (int xPix, int yPix, 
        Picture projector_, PointD3 eyePos, double pickDistance);

    public int pickNearest (int xPix, int yPix, 
        Picture projector_, PointD3 eyePos, double pickDistance);

    public int pickAll (int xPix, int yPix, 
        Picture projector_, PointD3 eyePos, double pickDistance);

    /**
     * Adds a SceneController2 filter and a Vec3d mouse point to the arguments the other pick
     * variants take.
     */
    public int pickWithFilter (int xPix, int yPix, SceneController2 pickFilter,
        Picture projector_, PointD3 eyePos, Vec3d mousePt, double pickDistance);


    public int getPickCount();
    /**
     * Takes a Picture projector, like the pick calls, and returns the vertex at index i as an
     * integer point.
     */
    IntPoint getVertex (int i, Picture projector_);

    /**
     * Works with attachCanvas, which binds a Canvas3D to an index.
     */
    int indexOfCanvas (Canvas3D c);
    boolean isHit (int xPix, int yPix, Picture projector_);
    public void clearPicks();

    void attachCanvas (int index_, Canvas3D canvas_);

    


    // -- Operations -----------------------------------------------------------

    public boolean isEnabledAt (int index_);

    public boolean contains (ConstraintDrawer geom, Picture proj);
    public void setSelectable (boolean enable);


    // -- Queries --------------------------------------------------------------

    public boolean isActive();


/**
 * Carries the same ChangeKind type that ModelEvent3 reports, plus a force-all flag and a property
 * object.
 */
public void fireChangeWithData (ChangeKind payload, boolean forceAll, Object property);


PointF3 getItemFor(int i, boolean origin);


public int getVertexCount();
public int getSelectedIndex();
public boolean isIndexValid(int i);
public int getCapacity();

    app.math.Matrix4 getLocalMatrix();
    app.math.Matrix4 getWorldMatrix();
    app.math.Matrix4 copyLocalMatrix();
    app.math.Matrix4 copyWorldMatrix();
    void invalidate();
 }
