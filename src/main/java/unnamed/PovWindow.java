/*
 * Shows one panoramic point-of-view window over a Java 3D canvas, holding the current locator
 * (Item2), its renderer (Config4) and a back/forward history of LocatorBinding entries.
 * loadLocator resolves the locator and image format, builds a new binding and starts a renderer
 * load under the window lock. showEntry takes a loaded binding plus renderer, moves the locator
 * listener, records history and notifies every AppContext3. The window also builds marker and
 * frustum geometry for other views, picks points, saves and restores itself as XML, and handles
 * drops. A static list tracks every constructed window, with one active instance that several
 * actions claim.
 */
package unnamed;

import app.math.Color3f2;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import annotations.Exported;

import app.image.Listener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ShaderAttributeValue;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Stripifier;
import org.jogamp.java3d.utils.geometry.Triangulator;
import org.jogamp.vecmath.Tuple3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A POV window that is also an action listener and a data source; the constructor registers each
 * instance in the static instances list.
 */
public
class PovWindow extends AudioDevice implements ActionListener, DataSource {



  /**
   * Duration handed to the fade-out effect that loadLocator creates when asked to fade.
   */
  private static final int FADE_OUT_DURATION = 1000;
  /**
   * Duration of the fade-in effect that showEntry creates when it receives a fade.
   */
  private static final int FADE_IN_DURATION = 200;
  private static final long serialVersionUID = 1L;
  /**
   * Public keys are set at the end of the static initializer, after the strings table is filled,
   * so they are valid once the class has loaded.
   */
  public static final String titleKey;
  public static final String labelKey;
  public static final String emptyKey;

  /**
   * True when the given item carries this window's locatorListener, that is, while showEntry has
   * attached it and no switch or clear has removed it.
   */
  public boolean tracksLocator(Item2 hh) {
    return hh.hasListener(locatorListener);
  }

  /**
   * One listener per window: added to the next locator in showEntry and removed from the previous
   * locator and its linked item there, in clearLocator, and in onVisibilityChanged.
   */
  Listener<Item2> locatorListener = Listener.create(this);
  /**
   * Every constructed window in creation order; getInstances copies it and findActive falls back
   * to it.
   */
  private static final ArrayList<PovWindow> instances = new ArrayList<>();
  /**
   * 150 × 1,000,000 ns, which is 150 ms between a repaint request and the repaint run.
   */
  private static final long repaintDelayNanos = 150 * (long)1000000;
  /**
   * Set by loadLocator, mouseReleased and the first window to open; cleared when that window
   * closes.
   */
  private static PovWindow activeInstance;

  /**
   * Prefers the explicit active window, then the first open one, then the first created one;
   * returns null only when no window exists.
   */
  public static PovWindow findActive() {
    if( activeInstance != null ) {
      return activeInstance;
    }
    final Iterator<PovWindow> iterator = instances.iterator();
    while (iterator.hasNext()) {
      final PovWindow next = iterator.next();
      if( next
          .isOpen()) {
        return next;
      }
    }
    // No window is open, so any existing window is returned rather than nothing.
    return instances.size() > 0 ? instances.get( 0 ) : null;
  }

  /**
   * Corner icon label; its image shows the overlay or HUD state and it is placed top-right on
   * resize.
   */
  protected ImagePanel overlayLabel = null;

  public List<LocatorBinding> getHistory() {
    return this.history;
  }

  public int getHistoryIndex() {
    return this.historyIndex;
  }

  /**
   * Adds a new entry after the one at idx, dropping any forward entries; it does nothing if the
   * index moved since idx was read or the entry equals oldEntry. Example: 5 entries, idx 2, so
   * entries 3 and 4 are removed, historyIndex becomes 3, and the new entry lands at index 3.
   */
  public void recordHistory(int idx, LocatorBinding oldEntry,
      LocatorBinding newEntry) {
    // Guards against a stale index (another navigation already ran) and against duplicate
    // consecutive entries.
    if (this.historyIndex != idx || newEntry.sameAs( oldEntry ))
      return;
    // Truncates the forward tail so that history holds exactly idx + 1 entries before the append.
    while ((history
        .size() > idx + 1) && (history
        .size() > 0)) {
      this.history.remove( this.history.size() - 1 );
    }
    // Set before the add, so the index points at the entry being appended.
    this.historyIndex = this.history.size();
    this.history.add( newEntry );
  }

  /**
   * Back/forward list; refreshHistory locks on this list, while the label getters lock on the
   * window.
   */
  private final List<LocatorBinding> history = new ArrayList<>();

  /**
   * Position of the shown entry in history; removeHistoryFor can push it to -1, which currentEntry
   * and loadLocator guard against.
   */
  private int historyIndex = 0;
  private SceneController2 viewCamera = null;
  private Config4 renderer = null;
  private boolean showLabels = true;
  private boolean locatorIsFlagged = false;
  /**
   * Default field of view, replaced by the configured value in the constructor when a config is
   * present.
   */
  private double fieldOfView = 135;

  private String caption = "";
  private Item2 currentLocator;
  protected boolean fovEnabled;
  private int pendingCount;
  private Runnable repaintTask;
  private boolean repaintScheduled;
  private boolean showingHud;
  private final WindowContext windowContext = new WindowContext( this );


  /**
   * Commits a loaded binding to the window. The optional fade-in starts first, then the locator
   * listener moves from the previous locator (and its linked item) to the new one, and history is
   * updated. The view camera, marker and project sync are refreshed, and events go out to the
   * window's listeners and to each app context. Requires nextRenderer to be non-null, because its
   * loading state is read unconditionally.
   */
  @Override
  public void showEntry(LocatorBinding domain, ImageFormat2 format,
      Config4 nextRenderer, FadeEffect onFade) {
    final Item2 nextLocator = domain.getLocator();
    // Starts the caller's fade; a separate fade-in effect is created for this window alongside it.
    if (onFade != null) {
      new FadeEffect( this, FadeMode.FADE_IN, FADE_IN_DURATION, true );
      onFade.start();
    }
    final Item2 prevLocator = this.currentLocator;
    // Listeners are only moved when the locator really changes, so reshowing the same locator
    // keeps its single listener.
    if( prevLocator != null && prevLocator != nextLocator ) {
      prevLocator.removeListener( locatorListener );
      final Item2 hh = prevLocator.getLinked();
      if( hh != null ) {
        hh
        .removeListener( locatorListener );
      }
    }
    // A null locator skips listener, renderer, geometry and history updates, but the fields below
    // are still overwritten.
    if( nextLocator != null ) {
      nextLocator
      .addListener( locatorListener );
      this.applyLocator( nextLocator, domain
          .getPosition(), domain.getFieldOfView() );
      this.getCanvas().getRenderHost().setRenderer( nextRenderer );
      this.setGeometry( nextLocator.getPage() );
      // Reads the current entry before recording, so recordHistory can reject a binding equal to
      // the one already shown.
      final LocatorBinding currentBinding = currentEntry();
      this.recordHistory( this.historyIndex, currentBinding, domain );
    }
    // Fields are updated only after history is recorded, because the calls below read them through
    // getLocator and the renderer field.
    this.currentLocator = nextLocator;
    this.renderer = nextRenderer;
    this.viewCamera.show( nextLocator, this.getCaption(),
        this.isLocatorFlagged(), format );
    // Order matters: the view is reset and the marker moved before syncRenderer, which needs
    // getLocator non-null.
    this.resetRenderer();
    this.updateMarker();
    this.syncRenderer();
    this.onLocatorSwitch( prevLocator, nextLocator );
    // Marks the image as loaded and ready before the OK event, so listeners see a consistent
    // state.
    this.getRenderOptions().imageLoaded = true;
    this.setImageReady( true );
    this.setLoading( nextRenderer.isLoading() );
    this.fireEvent( EventType2.EVT_TYPE_IMAGE_OK );
    // Every app context is told of the switch and then fires the after-change action for this
    // window.
    AppContext3.forEach( (Consumer<AppContext3>) ( appContext ) -> {
      appContext.notifyLocatorChanged( this, prevLocator,
          nextLocator );
      appContext.fire(
          ActionType.AFTER_CHANGE_LOCATOR_IN_CURRENT_WINDOW,
          this );
    } );
    this.folderPanel.setWaiting( false );
    // Repaint and memory check run last, after all state changes.
    this.scheduleRepaint();
    this.warnIfLowMemory();
  }


  /**
   * True only with an app context, a non-null page, a positive pick tolerance and an open scene
   * view; the result then comes from the context's select call with both flags false.
   */
  public boolean canSelectGeometry( @Nullable  Page g ) {
    if( this.appContext == null ) {
      return false;
    }
    final SceneView camPanel = this.appContext.getSceneView();
    if( null == g || ViewerSettings.getInstance().getPickTolerance() <= 0 || null == camPanel
        || !camPanel.isOpen() ) {
      return false;
    }
    return this.appContext.select( g, false, false );
  }

  /**
   * Returns the history entry at historyIndex, or null when the index is outside 0..size-1, for
   * example -1 after removals or 0 on an empty history.
   */
  private LocatorBinding currentEntry() {
    LocatorBinding current = null;
    if( this.history.size() > this.historyIndex && this.historyIndex >= 0 ) {
      current = this.history.get( this.historyIndex );
    }
    return current;
  }


  /**
   * Shows a small undecorated dialog only while a garbage collection runs, and only when the heap
   * is close to its limit.
   */
  @Deprecated
  private void warnIfLowMemory() {
    if( this.appContext == null ) {
      return;
    }

    // maxMemory is the heap limit, totalMemory the heap currently reserved, and freeMemory the
    // unused part of that reserve.
    final long totalHeap = Runtime.getRuntime().maxMemory();
    final long usedHeap = Runtime.getRuntime().totalMemory();
    final long freeHeap = Runtime.getRuntime().freeMemory();

    // only warn when the heap is nearly exhausted
    final boolean dialog = (double) usedHeap / totalHeap > 0.8 && freeHeap < usedHeap * 0.2;

    if( !dialog ) {
      return;
    }

    final JFrame frame = this.appContext.getFrame();
    final JDialog memwarn = new JDialog( frame, strings[43], false );
    // The label text comes from the string table and a localized message with one replacement
    // applied.
    final JLabel jLabel = new JLabel( strings[75] + LocalizedText.format( strings[71], new Object[0] ).replaceAll( strings[70], strings[49] ) + strings[8] );
    final JPanel panel = new JPanel( new FlowLayout() );
    panel.add( jLabel );
    memwarn.add( panel );
    jLabel.setMaximumSize( new Dimension(400,1000 ) );
    panel.setMaximumSize( new Dimension(400,1000 ) );

    memwarn.setLocationRelativeTo( this.appContext.getFrame() );
    memwarn
    .setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
    memwarn.setUndecorated( true );
    memwarn.pack();
    memwarn.setVisible( true );
    // The dialog is visible only for the duration of this collection call, then it is hidden and
    // disposed.
    System.gc();
    memwarn.setVisible( false );
    memwarn.dispose();
  }


  /**
   * Rebuilds history against a new context, mapping each entry's locator by id, falling back to
   * its group found by name. The snapshot is taken under the history lock so the lookups run
   * without holding it. History is cleared in the final block and refilled only when the result is
   * non-empty, historyIndex still equals newIndex, and newIndex is in range; otherwise the method
   * returns false with history empty.
   */
  public boolean refreshHistory( final Context2 context ) {
    int historyCount = 0;
    int snapshotIndex;
    final List<LocatorBinding> tree = new ArrayList<>();
    synchronized( this.history ) {
      tree.addAll( this.history );
      snapshotIndex = this.historyIndex;
    }
    final ArrayList<LocatorBinding> newHist = new ArrayList<>();
    int newIndex = snapshotIndex;
    if( context != null ) {
      // Each entry maps by id first; if that fails, the anchor (parent, or the item itself) is
      // looked up by name, and a flagged original gets the flagged variant.
      for( final LocatorBinding dl : tree ) {
        final Item2 hh = dl.getLocator();
        Item2 anchor = dl.getLocator().getParent();
        if( anchor == null ) {
          anchor = hh;
        }
        final boolean isFlagged = hh.isFlagged();
        final Item2 group = anchor != null ? context
            .findByName( anchor
                .getName() ) : null;
        Item2 loc = context.findById( hh.getId() );
        if( loc == null && group != null ) {
          loc = group;
          if( isFlagged ) {
            loc = loc.toFlagged();
          }
        }
        if( loc != null ) {
          newHist.add( new LocatorBinding( this, loc, dl.getFieldOfView(),
              dl.getFormat() ) );
        } else if( newIndex > 0 && historyCount <= snapshotIndex ) {
          newIndex--;
        }
        ++historyCount;
      }
    } else {
      // Without a context nothing is rebuilt, so newHist stays empty and the method returns false.
      newIndex = 0;
    }
    synchronized( this.history ) {
      this.history.clear();
      // The field historyIndex is compared but never reassigned here, so any shift in newIndex
      // makes the refresh fail.
      if( newHist.isEmpty() || this.historyIndex != newIndex || newIndex >= newHist.size() ){
        return false;
      }
      this.history.addAll( newHist );
      return true;
    }
  }

  /**
   * Not navigable only when this is the active window and UHD mode is off.
   */
  public boolean isNavigable() {
    if( this.isActiveWindow() && !this
        .isUhdMode() ) {
      return false;
    }
    return true;
  }


  /**
   * {@inheritDoc}
   **/
  @Override
  @Exported
  public String getViewName() {
    return CommandType.POV.name();
  }


  /**
   * {@inheritDoc}
   **/
  @Override
  public boolean isReady() {
    // Ready requires the parent to be ready and a non-flagged locator whose image file resolves; a
    // flagged or missing locator gives false.
    if( !super.isReady() ) {
      return false;
    }
    if( this.getLocator() != null && !this
        .getLocator()
        .isFlagged() ) {
      final FileHandler imageFile = this.getLocator()
          .getImageFile();
      if( imageFile == null ) {
        Log.LOGGER.error( strings[45] );
        return false;
      }
      return imageFile
          .resolve( true ) != null;
    }
    return false;
  }


  /**
   * POV windows relate to every other POV window; top views relate when the session links their
   * calibration with this locator; 3D and other views never relate.
   */
  @Override
  public boolean isRelatedWindow( @Nullable  AudioDevice kp ) {
    if( kp == null ) {
      return false;
    }
    switch( kp.getDisplayMode() ) {
    case POV:
      return kp != this;
    case TOP_VIEW:
      return this.matchesLocator( kp.getCalibration() );
    case VIEW3D:
      return false;
    default:
      return false;
    }
  }


  /**
   * False when either side is missing; otherwise the session decides whether the calibration
   * contains the current locator.
   */
  private boolean matchesLocator( @Nullable  final BaseCalibration g ) {
    if( g == null ) {
      return false;
    }
    final Item2 hh = this.getLocator();
    if( hh == null ) {
      return false;
    }
    return Session2.getInstance().contains( g, hh );
  }


  /**
   * {@inheritDoc}
   **/
  @Override
  public BranchGroup buildGroupFor( final AudioDevice kp, final BranchGroup node ) {
    if(  kp instanceof SceneView) {
      final SceneView panel = (SceneView) kp;
      return this.buildMarkerGroup( panel, node );
    }
    if( !(kp instanceof PovWindow ) && !(kp instanceof FilterView) ) {
      return null;
    }
    return this.buildSelectionGroup( node );
  }


  /**
   * Builds a cursor at the view state's cursor position, only when a non-flagged locator is shown,
   * selection is visible, the window has focus, picking or measuring is on, and the cursor is
   * visible; otherwise returns null.
   */
  public BranchGroup buildSelectionGroup( final BranchGroup scene ) {
    final NodeFactory factory = this.appContext
        .getNodeFactory();
    if( this.currentLocator != null && this.selectionVisible
        && this.isFocused() && !this.currentLocator.isFlagged()
        && ( this.appContext.isPickingEnabled()
            || this.appContext.isMeasuring() ) ) {
      final PointD3 pos = this.viewState.cursor.position;
      if( this.viewState.cursor.visible ) {
        final BranchGroup nu = factory.createCursor( this.getWindowColor(),
            this.getCanvas().getSceneTransform( null ), pos );
        nu.setCapability( 17 );
        return nu;
      }
    }
    return null;
  }

  /**
   * Builds the marker shown in a scene view: a transform placed at the camera position, 100 units
   * up in y, that holds one or two fan-shaped frustum halves plus optional side triangles,
   * coloured by this window. Returns null when the window is hidden or collapsed, has no locator,
   * the viewer settings hide both markers and frustums, the views are unrelated, no page is found,
   * or the canvas has zero size.
   */
  public BranchGroup buildMarkerGroup( final SceneView camPanel, final BranchGroup minusScene ) {
    final boolean ok = this.isVisible() && this.getLocator() != null;
    if( !ok || this.isCollapsed() ) {
      return null;
    }
    final ViewerSettings vs = camPanel.getViewerSettings();
    if( vs == null ) {
      return null;
    }
    if( !vs.showsMarkers()
        && !vs.showsFrustums() ) {
      return null;
    }

    // The marker is anchored to the parent locator when one exists, so sibling locators share a
    // page.
    Item2 loc = this.getLocator();
    if( loc.getParent() != null ) {
      loc = loc.getParent();
    }

    Page g = loc.getPage();

    if( !this.isRelatedWindow( camPanel ) ) {
      return null;
    }
    // Configured marker size (25.0 when unset), overridden by the viewer's own size unless that is
    // -1.
    double scaleFactor = this.appContext.getConfig().getDouble( PovWindow.strings[6], 25.0 );
    if( vs.getMarkerSize() != -1.0F ) {
      scaleFactor = vs.getMarkerSize();
    }
    if( g == null && loc.getParent() != null ) {
      g = loc.getParent().getPage();
    }
    if( g == null ) {
      return null;
    }

    final Annotation annotation = g.getAnnotation();
    HandleStyle handleStyle = HandleStyle.UNSELECTED;

    // Selection wins over hover when picking the handle style.
    if( annotation.isSelected() ) {
      handleStyle = HandleStyle.SELECTED;
    }
    else {
      if( annotation.isHovered() ) {
        handleStyle = HandleStyle.HOVERED;
      }
    }
    final Vec3f frontCenter = Geometry2.forwardAxis();
    final int width = this.getCanvas().getWidth();
    final int height = this.getCanvas().getHeight();
    // A zero size would divide by zero in the aspect ratio below.
    if( width == 0 || height == 0 ) {
      return null;
    }
    final BranchGroup minusBranch = new BranchGroup();
    minusBranch.setCapability( 17 );


    final Vec3d scannerPosition = new Vec3d();
    final PointD3 cameraPosition = new PointD3();
    final Vec3d rayDirection = new Vec3d();
    this.getCanvas().getViewFrame( scannerPosition, cameraPosition, rayDirection, null );
    final double fovY = this.getCanvas().getFieldOfView();

    // Vertical half-extent of the frustum, scaled by the aspect ratio. Example: scale 25,
    // sin(fovY/2) = 0.5 and an 800×600 canvas give 25 × 0.5 / 1.333 = 9.375.
    final double widthRay = scaleFactor * Math.sin( (float) ( 0.5 * fovY ) )
        / ( (double) width / height );
    // The cross product of the view direction and the frame's first vector gives the second axis
    // of the marker transform.
    final Vec3d frontRay = Geometry2.cross( rayDirection, scannerPosition );
    final ExportProfile trafo = new ExportProfile();
    trafo.setOrigin( (Tuple3d) new PointD3( cameraPosition.x, cameraPosition.y + 100.0,
        cameraPosition.z ) );
    trafo.setAxes( frontRay, rayDirection, false,
        false );
    final Matrix4Store beamTrafo = trafo.toMatrix();
    final TransformGroup tfg = new TransformGroup();
    tfg.setTransform( new Transform3D( beamTrafo ) );
    tfg.setUserData( this );


    // for picking
    minusBranch.setPickable( true );
    // The branch carries this window as user data, so a pick on the marker can be traced back to
    // its window.
    minusBranch.setUserData( this );

    minusBranch.addChild( tfg );

    final Color markerColor = this.getWindowColor();
    // Two appearances: app1 for filled faces and app2 for outlines, both derived from the handle
    // style and window colour.
    final Appearance app1 = Picture.createAppearance( handleStyle,
        strings[61], "", null, markerColor,
        camPanel.getCanvas(), true );
    final Appearance app2 = Picture.createAppearance( handleStyle, "", "",
        null, markerColor, camPanel.getCanvas(), false );

    // The configured frustum mode chooses between the split frustum and the single fan below.
    final String frustumMode = this.appContext.getConfig().getString( (Object) strings[4], strings[46] );
    if( frustumMode.equals( strings[23] ) ) {
      // two frustum halves, one above and one below the view axis
      final Vec3d slantVecUp = new Vec3d( (double) 0, widthRay, scaleFactor );
      slantVecUp.normalize();
      final Vec3d slantVecUpUp = Geometry2.perpendicular( frontCenter,
          slantVecUp );
      final Vec3d slantVecDown = new Vec3d( (double) 0, -widthRay,
          scaleFactor );
      slantVecUp.normalize();
      final Vec3d slantVecDownUp = Geometry2.perpendicular( frontCenter,
          slantVecDown );
      // Each half is a fan of 180 steps spanning half the field of view, with radius equal to the
      // scale factor.
      final PointF3[] polyPathUp = GeometryFactory.createFan( new PointF3(),
          true, new Vec3f( slantVecUp ), new Vec3f( slantVecUpUp ),
          (float) ( 0.5 * fovY ), (float) scaleFactor, 180 );
      final PointF3[] polyPathDown = GeometryFactory.createFan( new PointF3(),
          true, new Vec3f( slantVecDown ),
          new Vec3f( slantVecDownUp ), (float) ( 0.5 * fovY ),
          (float) scaleFactor, 180 );

      // Either fan may come back null, in which case no marker is drawn at all.
      if( polyPathDown == null || polyPathUp == null ) {
        return null;
      }
      final Shape3D frustumTopSide = new Shape3D();
      // Each fan outline is triangulated, given normals and stripified before its geometry array
      // is taken.
      final GeometryInfo topGeo = new GeometryInfo( 5 );
      topGeo.setCoordinates( polyPathUp );
      topGeo.setStripCounts( new int[] { polyPathUp.length } );
      new Triangulator().triangulate( topGeo );
      new NormalGenerator().generateNormals( topGeo );
      new Stripifier().stripify( topGeo );

      frustumTopSide.addGeometry( topGeo.getGeometryArray() );
      frustumTopSide.setAppearance( app1 );

      final Shape3D topSideFrame = new Shape3D( GeometryFactory.createOutline(
          polyPathUp, true, new Color3f2( markerColor ), 0.0F ) );
      topSideFrame.setAppearance( app2 );

      final Shape3D frustumBottomSide = new Shape3D();
      final GeometryInfo bottomGeo = new GeometryInfo( 5 );
      bottomGeo.setCoordinates( polyPathDown );
      bottomGeo.setStripCounts( new int[] { polyPathDown.length } );
      new Triangulator().triangulate( bottomGeo );
      new NormalGenerator().generateNormals( bottomGeo );
      new Stripifier().stripify( bottomGeo );

      frustumBottomSide.addGeometry( bottomGeo.getGeometryArray() );
      frustumBottomSide.setAppearance( app1 );

      final Shape3D bottomSideFrame = new Shape3D(
          GeometryFactory.createOutline( polyPathDown, true,
              new Color3f2( markerColor ), 0.0F ) );
      bottomSideFrame.setAppearance( app2 );

      final Shape3D frustumRightSide = new Shape3D();
      final GeometryInfo rightGeo = new GeometryInfo( 5 );
      // Closing triangle from the last upper point to the first lower and first upper points; the
      // side planes are not triangulated.
      final PointF3[] rightPlane = { polyPathUp[polyPathUp.length - 1],
          polyPathDown[0], polyPathUp[0] };
      rightGeo.setCoordinates( rightPlane );
      rightGeo.setStripCounts( new int[] { rightPlane.length } );

      frustumRightSide.addGeometry( rightGeo.getGeometryArray() );
      frustumRightSide.setAppearance( app1 );

      final Shape3D rightSideFrame = new Shape3D(
          GeometryFactory.createOutline( rightPlane, true,
              new Color3f2( markerColor ), 0.0F ) );
      rightSideFrame.setAppearance( app2 );

      final Shape3D frustumLeftSide = new Shape3D();
      final GeometryInfo leftGeo = new GeometryInfo( 5 );
      // Second closing triangle, built from the last two upper points and the second-to-last lower
      // point.
      final PointF3[] leftPlane = {
          polyPathUp[polyPathUp.length - 1],
          polyPathUp[polyPathUp.length - 2],
          polyPathDown[polyPathDown.length - 2] };
      leftGeo.setCoordinates( leftPlane );
      leftGeo.setStripCounts( new int[] { leftPlane.length } );

      frustumLeftSide.addGeometry( leftGeo.getGeometryArray() );
      frustumLeftSide.setAppearance( app1 );

      final Shape3D leftSideFrame = new Shape3D(
          GeometryFactory.createOutline( leftPlane, true,
              new Color3f2( markerColor ), 0.0F ) );
      leftSideFrame.setAppearance( app2 );

      tfg.addChild( frustumTopSide );
      tfg.addChild( topSideFrame );
      tfg.addChild( frustumBottomSide );
      tfg.addChild( bottomSideFrame );
      tfg.addChild( frustumRightSide );
      tfg.addChild( rightSideFrame );
      tfg.addChild( frustumLeftSide );
      tfg.addChild( leftSideFrame );
    } else {
      // Single-fan mode points straight along z; only its filled face is added, not the outline
      // built from it.
      final Vec3d slantVec = new Vec3d( (double) 0, 0,
          scaleFactor );
      slantVec.normalize();
      final Vec3d slantVecUpUp2 = Geometry2.perpendicular( frontCenter, slantVec );
      final PointF3[] polyPath = GeometryFactory.createFan( new PointF3(),
          true, new Vec3f( slantVec ),
          new Vec3f( slantVecUpUp2 ), (float) ( 0.5 * fovY ),
          (float) scaleFactor, 180 );
      if( polyPath == null ) {
        return null;
      }
      final Shape3D frustumTopSide2 = new Shape3D();

      final GeometryInfo topGeo2 = new GeometryInfo( 5 );
      topGeo2.setCoordinates( polyPath );
      topGeo2.setStripCounts( new int[] { polyPath.length } );
      new Triangulator().triangulate( topGeo2 );
      new NormalGenerator().generateNormals( topGeo2 );
      new Stripifier().stripify( topGeo2 );
      frustumTopSide2.addGeometry( topGeo2.getGeometryArray() );
      frustumTopSide2.setAppearance( app1 );
      final Shape3D topSideFrame2 = new Shape3D(
          GeometryFactory.createOutline( polyPath, true,
              new Color3f2( markerColor ), 0.0F ) );
      topSideFrame2.setAppearance( app2 );
      tfg.addChild( frustumTopSide2 );
    }
    // Assumes currentLocator is non-null here; the earlier getLocator check covers this because
    // both read the same field.
    if( this.selectionVisible
        && this.isFocused()
        && !this.currentLocator.isFlagged() ) {
      final NodeFactory nodeFactory = this.appContext
          .getNodeFactory();
      final PointD3 pos2 = this.viewState.cursor.position;
      if( this.viewState.cursor.visible ) {
        minusBranch.addChild( nodeFactory.createCursor(
            markerColor, this.getCanvas().getSceneTransform( null ), pos2 ) );
      }
    }
    return minusBranch;
  }


  /**
   * No-op when no renderer is set.
   */
  public void resetRenderer() {
    if( this.renderer == null ) {
      return;
    }

    this.renderer.resetView();
  }

  public boolean isShowingLabels() {
    return this.showLabels;
  }


  /**
   * Repaints the 3D scene at once and also schedules the delayed window repaint.
   */
  public void setShowingLabels( final boolean show ) {
    this.showLabels = show;
    this.getCanvas().repaintScene();
    this.scheduleRepaint();
  }


  /**
   * Without a renderer, the class-wide default active state is reported.
   */
  public boolean isRendererActive() {
    if( this.renderer != null ) {
      return this.renderer.isActive();
    }
    return Config4.defaultActive;
  }

  /**
   * The overlay-disabled option is updated even when no renderer exists.
   */
  public void setRendererFlag( final boolean state ) {
    final Config4 current = this.renderer;
    if( current != null ) {
      current.setActive( state );
    }
    this.getViewOptions().overlay.disabled = !state;
  }


  /**
   * Always returns null in this window.
   */
  public ShaderAttributeValue findShaderValue( final String shaderName ) {
    return  null;
  }

  public boolean isLocatorFlagged() {
    return this.locatorIsFlagged;
  }

  public void setLocatorFlagged( final boolean flagged ) {
    this.locatorIsFlagged = flagged;
  }

  public double getFieldOfView() {
    return this.fieldOfView;
  }
  public void setFovEnabled( final boolean value ) {
    this.fovEnabled = value;
  }
  public boolean isFovEnabled() {
    return this.fovEnabled;
  }

  @Override
  public String getCaption() {
    return this.caption;
  }

  /**
   * Switches the view to the given image format.
   *
   * @param format the image format to show
   * @param force  switch even if the format is already shown
   */
  @Override
  public void openViewpoint( final ImageFormat2 format, final boolean force,
      final boolean equalLevelExclusive ) {
    if( format == null ) {
      Log.LOGGER.error( strings[5] );
      return;
    }
    if( !force
        && this.getCurrentFormat() != null && this.getCurrentFormat().equals( format ) ) {
      return;
    }
    this.currentFormat = format;
    if( equalLevelExclusive ) {
      return;
    }
    if (this.isUhdMode()
        && format.getChannel() == ChannelType.GRAY) {
      return;
    }

    // Snapshots the renderer's active state under the window lock before the reload can replace
    // the renderer.
    synchronized( this ) {
      if( this.renderer != null ) {
        this.renderState.rendererActive = this.renderer.isActive();
      }
    }
    final boolean equalLevel = this.currentLocator == null
        || !this.currentLocator.supportsFormat( format, false );
    this.loadLocator( this.currentLocator, null, null, equalLevel,
        Double.valueOf( this.getCanvas().getFieldOfView() ), format, null, true );
  }

  /**
   * Clears the locator highlight and then syncs with the project manager when enabled; it needs
   * settings and a project file for the current locator and logs an error when either is missing.
   * Sync is requested only when the app allows project sync and the file has sync enabled.
   */
  private void syncRenderer() {
    this.getLocator().setHighlighted( false );
    final ProjectManager fq = ProjectManager.getInstance();
    if( !fq.isEnabled() ) {
      return;
    }
    final Settings gx = Session2.find( this.currentLocator,
        Settings.class );
    if( gx == null ) {
      Log.LOGGER.error( strings[14] );
      return;
    }
    final ProjectFile projectFile = gx.getProjectFile();
    if( projectFile == null ) {
      Log.LOGGER.error( strings[0] );
      return;
    }
    // The query defaults to false when no context answers.
    fq.sync( this, AppContext3.query(
        AppContext3::isProjectSyncEnabled, Boolean.valueOf( false ) ).booleanValue()
        && projectFile.isSyncEnabled() );
  }


  /**
   * Only logs a warning, and only in debug mode; the angle is not applied.
   */
  public void setViewAngle( final double angle ) {
    if( !AppContext3.debugEnabled ) {
      return;
    }
    Log.LOGGER.warn( strings[66] );
  }


  /** Whether the view stays in place (its controls are locked). */
  public boolean isLocked() {
    // Reads the lock state from the canvas controls, which the constructor locks.
    return this.getCanvas().getControls().isLocked();
  }

  /**
   * Builds the window step by step. The overlay label is added, the canvas locked, and interaction
   * mode, field of view and optional format read from config. The canvas is set up as panoramic,
   * the view camera attached and aimed at the locator, export modes and overview initialised, and
   * the instance registered. The order matters: the camera must exist before setViewTransform and
   * lookAt, and setup finishes last.
   */
  public PovWindow( final Item2 pano,
      final AppContext3 appcontext, final boolean hasLabels, boolean isOlExtern ) {
    super( appcontext, isOlExtern, true, Filter5.POV );
    this.pendingCount = 0;
    this.repaintTask = this::repaintNow;
    this.overlayLabel = new ImagePanel( null );
    this.add( this.overlayLabel );
    this.getCanvas().setNavigationEnabled( false );
    this.getCanvas().getControls().setLocked( true );
    this.interactionMode = InteractionMode.DEFAULT;
    if( appcontext != null ) {
      final ConfigStore config = appcontext.getConfig();
      if( config != null ) {
        this.interactionMode = this
            .parseInteractionMode( (String) config
                .get( strings[29] ) );

        // Assumes the configured field of view is stored as a Double; a missing value would fail
        // on unboxing.
        this.fieldOfView = (Double) config.get( strings[57]
            );
        // The format is chosen only when a separate key is present: a level of 0.0 selects the
        // primary format, anything else the secondary.
        if (config.contains( strings[20])) {
          final double level = (Double) config.get( strings[47] );
          this.currentFormat = level == 0.0
              ? ImageFormat2.primary
              : ImageFormat2.secondary;
        }
      }
    }
    this.getCanvas().setPanoramic( true );
    this.setShowCompass( false );
    this.getCanvas().setZoomEnabled( true );
    this.setShowScale( true );
    this.setShowTitle( true );
    this.setShowBorder( true );
    this.listenTo( CameraEvent.CHANGE_CAMERA_FIELD_OF_VIEW );
    this.getCanvas().setRotateEnabled( false );
    this.getCanvas().setPickingEnabled( true );
    this.getCanvas().setAppearanceStyle( AppearanceStyles.pov );
    setLayout( new BorderLayout() );
    this.add( strings[16], this.getCanvas() );
    this.viewCamera = new SceneController2( pano, this.currentFormat, this.caption,
        hasLabels );
    this.getCanvas().setViewCamera( this.viewCamera );
    this.getCanvas().setViewTransform( this.viewCamera.getTransform(),
        pano != null ? pano
            .getSettings() : null,
            false );
    // At this point currentLocator is still null, so the lookAt block below does not run during
    // construction.
    this.setAnnotation( (Annotation) null );
    if( this.getLocator() != null ) {
      final PointD3 hrPos = new PointD3(
          this.getLocator().getPosition() );
      this.getCanvas().lookAt( hrPos,
          this.getLocator().getSettings() );
    }
    final PovWindow self = this;
    // A failing icon load is logged, and the window is still built without its click listener.
    try {
      this.overlayLabel
      .setImage( ResourceLoader
          .getUrl( strings[54] ) );
      this.overlayLabel.addMouseListener( new OverlayClickListener( this,
          self, appcontext ) );
    } catch( final Exception e ) {
      Log.LOGGER.error( strings[34] );
      Log.LOGGER.error( Log.stackTrace( e ) );
    }
    this.setExportMode( ExportMode.SCAN,
        ( AppContext3.scanEnabled ), false );
    this.setExportMode( ExportMode.UHD,
        ( AppContext3.uhdEnabled ), false );
    // The combined mode is on when either scan or UHD is enabled.
    final boolean on = AppContext3.scanEnabled
        || AppContext3.uhdEnabled;
    this.setExportMode( ExportMode.SCANUHD, on, false );
    this.getCanvas().setToolbarVisible( false );
    this.getCanvas()
    .initView();
    if( this.getOverview() != null ) {
      final Item2 loc = this.getCanvas()
          .getViewCamera().getLocator();
      if( loc != null && appcontext != null ) {
        final Page g = loc.getPage();
        if( g != null) {
          this.getOverview().setBounds( overviewOrigin.x, overviewOrigin.y, 200, 200);
          this.getOverview().setCalibration( g.getCalibration() );
          this.getOverview().showLocation( loc
              .getPosition(), loc.getSettings(), 3.0F, 5.0F );
          this.getOverview().centerOn(
              g.getCalibration() );
        }
      }
      // The overview is shown only when the window is at least 500×500.
      if( this.getWidth() >= 500 && this.getHeight() >= 500 ) {
        this.getOverview().setVisible( true );
      } else {
        this.getOverview().setVisible( false );
      }
    }
    PovWindow.instances.add( this );
    // Routes the canvas render stages through handleRenderStage, so the renderer can prepare and
    // draw each frame.
    this.getCanvas().setNodeFilter( (NodeFilter) this::handleRenderStage );
    this
    .setMoveMode( MoveMode.STATIONNARY );
    this.finishSetup();
  }



  /**
   * Before a render the renderer prepares its frame. After a render, with overlays on, the
   * renderer's viewport update is tried first and the parent handler is used only when that fails.
   * Returns false only when that fallback fails; every other stage goes to the parent.
   */
  @Override
  protected boolean handleRenderStage( final RenderStage flags ) {
    if( this.renderer != null && flags == RenderStage.PRE_RENDER ) {
      this.renderer.prepareFrame();
    }
    if( Config4.overlayEnabled && flags == RenderStage.POST_RENDER
        && this.renderer != null ) {
      if( !this.renderer.updateViewport( this.getCanvas(), false ) ) {
        final boolean self = super.handleRenderStage( flags );
        if( !self ) {
          return false;
        }
      }
      return true;
    }
    return super.handleRenderStage( flags );
  }

  /**
   * Jump in the history navigation.
   * <p>
   * The back/forward functionality is implemented here.
   * </p>
   *
   * @param skip The seek parameter.
   */
  @Override
  public void moveHistory( final int skip ) {
    // Clamps the target into 0..size-1 and asks the app to show that entry. The index moves only
    // when the action returns a result. Example: index 2 and skip -5 give -3, clamped to 0.
    if( CollectionUtils.isEmpty( this.history ) ) {
      return;
    }
    int sx = this.historyIndex + skip;

    if( sx < 0 ) {
      sx = 0;
    }
    if( sx >= this.history.size() ) {
      sx = this.history.size() - 1;
    }
    LocatorBinding newEntry = null;
    if( this.history.size() > sx ) {
      newEntry = this.history.get( sx );
    }
    if( newEntry != null ) {
      final ConfigStore config = new ConfigStore();
      config.put( strings[64], this );
      config.put( strings[35], newEntry.getLocator() );
      config.put( strings[24], Boolean.valueOf( true ) );
      config.put( strings[53], newEntry.getPosition() );
      config.put( strings[41], newEntry.getFieldOfView() );
      // The index is updated only on success, so a failed action leaves the current entry
      // unchanged.
      final Object result = this.appContext
          .execute( ActionType.SET_POV_PANEL, config );
      if( result != null ) {
        this.historyIndex = sx;
      }
    }
  }

  @Override
  public String[] getBackEntries() {
    // Labels of entries before the current one, nearest first. Example: index 3 gives the labels
    // of entries 2, 1 and 0.
    synchronized( this ) {
      int end = this.historyIndex;
      if( end <= 0 ) {
        end = 0;
      }
      final String[] retval = new String[end];
      for( int i = 0; i < end; ++i ) {
        retval[i] = this.history.get( end - i - 1 )
            .getLabel();
      }
      return retval;
    }
  }

  @Override
  public String[] getForwardEntries() {
    synchronized( this ) {
      // Number of entries after the current one. Example: 5 entries at index 1 give 3, the labels
      // of entries 2, 3 and 4.
      int end = this.history.size() - ( this.historyIndex + 1 );
      if( end <= 0 ) {
        end = 0;
      }
      final String[] retval = new String[end];
      for( int i = 0; i < end; ++i ) {
        retval[i] = this.history
            .get( this.historyIndex + i + 1 ).getLabel();
      }
      return retval;
    }
  }

  /**
   * Entfernt all alle Images aus der History, welche auf eine bestimmte
   * Image Position der Aufnahme zeigen.
   *
   * @param locator The location to remove.
   */
  public void removeHistoryFor( final Item2 locator ) {
    // Walks backwards so removals do not shift entries still to be visited. Each removal at or
    // before the current index moves the index down by one, and a history-change event fires once
    // if anything was removed.
    boolean hasRemoved = false;
    for( int i = this.history.size() - 1; i >= 0; --i ) {
      final LocatorBinding entry = this.history.get( i );
      if( entry.getLocator().isSameImage( locator ) ) {
        if( this.historyIndex >= i ) {
          --this.historyIndex;
        }
        this.history.remove( i );
        hasRemoved = true;
      }
    }
    if( hasRemoved ) {
      this.fireEvent( EventType2.EVT_TYPE_HISTORY_CHANGE );
    }
  }


  @Override
  public boolean isLocatorHighlighted() {
    return this.pickHighlightState( this.getLocator() );
  }

  private boolean pickHighlightState( final Item2 loc ) {
    // Flagged locators use the flagged highlight setting, and all others, including null, use the
    // default.
    if( loc != null && loc.isFlagged() ) {
      return SceneState.highlightFlagged;
    }
    return SceneState.highlightDefault;
  }



  /**
   * Picks the icon: the "on" image when state is true, otherwise a UHD or normal image. Images are
   * compared by reference and set only when different.
   */
  @Override
  public void updateOverlayIcon( final boolean state ) {
    if( this.overlayLabel == null ) {
      return;
    }
    URL p;
    if( state ) {
      p = ResourceLoader
          .getUrl( strings[21] );
    }
    else {
      if( this.isUhdMode() ) {
        p = ResourceLoader
            .getUrl( strings[50] );
      }
      else {
        p = ResourceLoader
            .getUrl( strings[39] );
      }
    }
    if( this.overlayLabel.getImage() != p ) {
      this.overlayLabel.setImage( p );
    }
  }


  /**
   * The one known command has no bound action; other commands are ignored too.
   */
  @Override
  public void actionPerformed( final ActionEvent ae ) {
    final String command = ae.getActionCommand();
    if( command.equals( strings[42] ) ) {
      // no action is bound to this command
    }
  }


  /**
   * Uses the locator's up vector when the view camera holds a locator, and +y otherwise.
   */
  @Override
  public Vec3d getViewUp() {
    Vec3d up = new Vec3d( (double) 0, 1, 0 );
    if( this.getCanvas().getViewCamera() != null
        && this.getCanvas().getViewCamera().getLocator() != null ) {
      up = this.getCanvas().getViewCamera().getLocator()
          .getUpVector();
    }
    return up;
  }

  /**
   * Disposes this window's renderer before the parent's cleanup.
   */
  @Override
  public void disposeRenderer() {
    if( this.renderer != null ) {
      this.renderer.dispose();
    }
    super.disposeRenderer();
  }

  public boolean isShowingHud() {
    return this.showingHud;
  }

  /** Shows the head-up display over the view; its icon shows it is on. */
  public void showHud( final Settings settings ) {
    this.showingHud = true;
    this.updateOverlayIcon( true );
    this.scheduleRepaint();
  }

  /** Hides the head-up display of the view; its icon shows it is off. */
  public void hideHud( final Settings settings ) {
    this.showingHud = false;
    this.updateOverlayIcon( false );
    this.scheduleRepaint();
  }

  /**
   * The flag is set and cleared around the schedule call, so it only blocks reentrant calls made
   * during that call.
   */
  @Override
  public void scheduleRepaint() {
    if( this.repaintScheduled ) {
      return;
    }
    this.repaintScheduled = true;
    try {
      SceneWindow.schedule(this.repaintTask, repaintDelayNanos, 1000L);
    } finally {
      this.repaintScheduled = false;
    }
  }


  /**
   * Shows the "on" icon when the window is inactive or the user is interacting. The renderer is
   * refreshed only when refresh-highlighting is on, the user is not interacting and the locator is
   * highlighted; then the parent repaint is scheduled.
   */
  protected void repaintNow() {
    this.updateOverlayIcon( !this.isActiveWindow() || ( this.renderState != null
        && this.renderState.interacting ) );
    final boolean model = SceneState.refreshHighlight;
    final boolean hbBackup = this.renderer != null
        && this.renderState != null && !this.renderState.interacting
        && model && this.isLocatorHighlighted();
    if( hbBackup ) {
      this.renderer.refresh();
    }
    super.scheduleRepaint();
  }

  /**
   * Ignored while hidden. Otherwise the listener is removed from the current locator, the format
   * reloads when asked, and the renderer gets the current format.
   */
  @Override
  public void onVisibilityChanged( final boolean reload ) {
    if( !this.isVisible() ) {
      return;
    }
    if( this.currentLocator != null ) {
      this.currentLocator
      .removeListener( this.locatorListener );
    }
    if( reload ) {
      this.openViewpoint(
          this.getCurrentFormat(), true, false );
    }
    if( this.renderer != null ) {
      this.renderer.setFormat( this.getCurrentFormat() );
    }
  }

  /**
   * {@inheritDoc}
   **/
  @Override
  public void setOpen( final boolean open ) {
    final boolean open0 = this.isOpen();
    super.setOpen( open );
    if( open && PovWindow.activeInstance == null) {
      PovWindow.activeInstance = this;
    }
    if( !open && PovWindow.activeInstance == this ) {
      PovWindow.activeInstance = null;
    }
    this.fireEvent(
        open ? EventType2.EVT_TYPE_OPEN
            : EventType2.EVT_TYPE_CLOSE );
    if( !open && open0 ) {
      this
      .loadLocator( null, null, null, false, Double.valueOf( 0.0 ), null, null,
          true );
    }
    if( open && !open0 ) {
      this
      .loadLocator( this.currentLocator, null, null, false,
          null, null, null, true );
    }
  }


  /**
   * Drops the active-instance claim before the parent closes the window.
   */
  @Override
  public void onClose() {
    if( PovWindow.activeInstance == this ) {
      PovWindow.activeInstance = null;
    }

    super.onClose();
  }


  /**
   * Restores the window from XML: attributes, field of view and view direction. An element whose
   * mode matches the open value opens the window and loads the locator by its number; any other
   * mode closes it. A missing text value for the zoom or direction makes the parse throw.
   */
  public void loadFromXml( final Element windowElement, final BackgroundTask loader ) {
    if( windowElement == null || this.appContext == null ) {
      return;
    }
    this.applyAttributes( XmlUtil.readAttributes( windowElement, strings[7] ) );
    final String locatorNumber = XmlUtil.getText( windowElement, strings[73] );
    final String paintMode = XmlUtil.getText( windowElement, strings[2] );
    final double zoomX = Double.parseDouble( XmlUtil.getText( windowElement, strings[44] ) );
    final String[] viewpointStr = XmlUtil.getText( windowElement, strings[52] ).split( " " );
    // Inverts saveToXml's layout: the first value is negated and the second and third are swapped,
    // giving a direction in locator space.
    final double rayX = -Double
        .parseDouble( viewpointStr[0].trim() );
    final double rayY = Double.parseDouble( viewpointStr[2].trim() );
    final double rayZ = Double.parseDouble( viewpointStr[1].trim() );
    final String fovStr = XmlUtil.getText( windowElement, strings[10] );
    this.getCanvas().setFieldOfView(zoomX);
    if( this.renderer != null ) {
      this.renderer.updateViewport( this.getCanvas(), true );
    }
    if( paintMode.equals( strings[32] ) ) {
      this.setOpen( true );
      if( locatorNumber != null && !locatorNumber.trim().equals( "" ) ) {
        // The view setting is applied once before the locator loads and again afterwards.
        if (fovStr != null) {
          this.applyViewSetting( fovStr, false );
        }
        final Item2 locator = Session2.getInstance().findLocator( locatorNumber );
        this.locatorIsFlagged = false;
        if( locator != null && locator.isFlagged() ) {
          this.locatorIsFlagged = true;
        }

        PointD3 newPoint = null;
        if (locator != null) {
          // The stored direction is turned into world space by the locator's settings and added to
          // its position to get the look-at point.
          final Vec3d dir = locator.getSettings()
              .toWorld( new Vec3d( rayX,
                  rayY, rayZ ) );
          newPoint = Geometry2.translate( locator.getPosition(),
              dir );
        }
        this.loadLocator( locator, newPoint, null, false,
            Double.valueOf( zoomX ), null, null, true );
      }
      if( fovStr != null ) {
        this.applyViewSetting( fovStr, true );
      }
      return;
    }
    this.setOpen( false );
  }



  /**
   * Writes the window number, caption (if not empty), locator number, open state, rounded field of
   * view and view direction as child elements of a new window element.
   */
  public void saveToXml( final Document xmlDoc, final Element parent ) {
    final Element windowElement = xmlDoc.createElement( strings[11] );
    parent.appendChild( windowElement );
    final Item2 currentLocator = this.getCanvas().getViewCamera().getLocator();
    final Element child = xmlDoc.createElement( strings[12] );
    child.appendChild( xmlDoc.createTextNode( String.valueOf( this.windowNumber ) ) );
    windowElement.appendChild( child );

    if( this.getCaption() != null && !this.getCaption().equals( "" ) ) {
      final Element elCaption = xmlDoc.createElement( strings[33] );
      elCaption.appendChild( xmlDoc.createTextNode( String.valueOf( this.getCaption() ) ) );
      windowElement.appendChild( elCaption );
    }

    final String number = currentLocator != null
        ? Session2.getInstance().getNumber( currentLocator ) : "";
    final Element elNumber = xmlDoc.createElement( strings[63] );
    elNumber.appendChild( xmlDoc.createTextNode( number ) );
    windowElement.appendChild( elNumber );

    final String status = this.isOpen() ? strings[9] : strings[65];
    final Element elStatus = xmlDoc.createElement( strings[60] );
    elStatus.appendChild( xmlDoc.createTextNode( status ) );
    windowElement.appendChild( elStatus );

    final int numDecimalPlaces = 3;
    // Rounds to 3 decimals. Example: 63.45678 × 1000 rounds to 63457, divided by 1000 gives
    // 63.457.
    final float zoom = (float) ( Math.round( this.getCanvas().getFieldOfView() * Math.pow( 10, numDecimalPlaces ) )
        / Math.pow( 10, numDecimalPlaces ) );
    final Element elZoom = xmlDoc.createElement( strings[68] );
    elZoom.appendChild( xmlDoc.createTextNode( Float.toString( zoom ) ) );
    windowElement.appendChild( elZoom );


    final Vec3d vectorRight = new Vec3d();
    final Vec3d vectorUp = new Vec3d();
    final PointD3 orgin = new PointD3();
    this.getCanvas().getViewFrame( vectorRight, orgin, vectorUp, null );
    // Each component is rounded to 3 decimals; x is negated and y and z swapped when written,
    // which loadFromXml undoes.
    final float x = Math.round( vectorRight.x * 1000.0 ) / 1000.0F;
    final float y = Math.round( vectorRight.y * 1000.0 ) / 1000.0F;
    final float z = Math.round( vectorRight.z * 1000.0 ) / 1000.0F;
    final String s = MessageFormat.format( strings[58], String.valueOf( -x ), String.valueOf( z ),
        String.valueOf( y ) );
    final Element elZoom2 = xmlDoc.createElement( strings[25] );
    elZoom2.appendChild( xmlDoc.createTextNode( s ) );
    windowElement.appendChild( elZoom2 );
  }

  @Override
  public boolean acceptsKey( String key ) {
    // Rejects the one label key while labels are shown; accepts all other keys.
    if( key.equals( strings[27] ) && this.showLabels ) {
      return false;
    }
    return true;
  }


  /**
   * Without an app context, the last annotation's locator is reloaded and true is returned; with
   * no such annotation the result is false. On the event dispatch thread the parent's handling is
   * sent to the executor and true is returned at once; otherwise it runs inline.
   */
  @Override
  protected boolean handleBack( final boolean forward ) {
    if( this.appContext == null ) {
      final Annotation annoToZoom = (this.viewState != null) ? this.viewState.lastAnnotation : null;
      if (annoToZoom != null) {
        this.loadLocator(annoToZoom
            .getLocator(), null, null, true, Double.valueOf( this.getCanvas().getFieldOfView() ),
            this.getCurrentFormat(), null, false);
        return true;
      }
      return false;
    }
    if (SwingUtilities.isEventDispatchThread()) {
      this.getExecutor()
      .submit( () -> super.handleBack( forward ) );
      return true;
    }
    return super.handleBack( forward );
  }

  /**
   * Keeps the overlay icon in the top-right corner. Example: width 800, icon width 32 and margin 8
   * put it at x 760, y 8.
   */
  @Override
  public void componentResized( final ComponentEvent arg ) {
    super.componentResized( arg );

    if( this.overlayLabel != null ) {
      this.overlayLabel.setBounds( getWidth() - overlayLabel.iconWidth - overlayLabel.margin,
          overlayLabel.margin, overlayLabel.iconWidth, overlayLabel.iconHeight );
    }
    if( this.renderer != null ) {
      this.renderer.updateViewport( this.getCanvas(), true );
    }
  }

  public void onReset() {
  }

  /**
   * Mirrors the global HUD setting: shows the HUD when enabled and hides it otherwise.
   */
  private void markAsRemoved( final Item2 locator ) {
    final boolean hudEnabled = SceneState.hudEnabled;
    if( hudEnabled ) {
      this.showingHud = true;
      this.showHud( (Settings) null );
      return;
    }
    this.showingHud = false;
    this.hideHud( (Settings) null );
  }

  /**
   * Loads a locator: a null item clears the window. Otherwise the flagged variant is resolved, the
   * format is matched to the locator's format set, and the request is skipped when it equals the
   * current entry unless forced or the flagged state changes. It then starts a renderer load under
   * the window lock. It does not assign currentLocator or renderer; showEntry and clearLocator do
   * that.
   */
  public void loadLocator( final Item2 preLoc, @Nullable final PointD3 position,
      final Project2 projection, final boolean fade, final Double fov,
      @Nullable final ImageFormat2 format, final LoadCallback callback, final boolean force ) {
    final Item2 prevLocator = this.currentLocator;
    if (preLoc == null) {
      this.clearLocator();
      return;
    }
    // Non-short-circuit OR; a forced call or an empty window always loads.
    boolean equalLevelExclusive = force
        | prevLocator == null;
    // Without an explicit format the window's flagged setting decides; with one, the item must be
    // flagged and the format must be the flagged format.
    final Item2 locator = Item2.resolve( preLoc,
        format == null ? this
            .isLocatorFlagged()
            : preLoc.isFlagged() && ImageFormat2.flagged.equals( format ) );
    if( prevLocator != null )
    {
      // A switch between flagged and unflagged always counts as a real change.
      equalLevelExclusive |= ( prevLocator.isFlagged() ) ^ (locator.isFlagged());
    }
    // Falls back to the window's format, then snaps to the closest format the locator offers.
    ImageFormat2 levelToLoad = format == null ? this.currentFormat : format;
    if( locator != null && locator.getFormatSet() != null ) {
      levelToLoad = locator.getFormatSet().closest( levelToLoad );
    }
    // No usable format means the load cannot start, so an error dialog is shown.
    if( levelToLoad == null ) {
      showLoadError( locator );
      return;
    }
    LocatorBinding previousEntry = null;
    if( this.history.size() > this.historyIndex && this.historyIndex >= 0) {
      previousEntry = this.history.get( this.historyIndex );
    }
    final LocatorBinding newEntry = new LocatorBinding( this, locator, fov,
        levelToLoad );
    // Unchanged requests are only logged and dropped, so repeated clicks do not restart a load.
    if ( !equalLevelExclusive && newEntry.sameAs( previousEntry ) ) {
      final String msg2 = String.format( strings[28], this
          .getTitle(), locator != null ? locator.getName() : strings[48] );
      Log.LOGGER.debug( msg2 );
      return;
    }
    PointD3 newPoint = position;
    // Without a target the current view direction is kept, translated from the new locator's
    // centre.
    if (newPoint == null) {
      final Vec3d dir = new Vec3d();
      this.getCanvas().getViewFrame( dir, null, null, projection );
      newPoint = Geometry2.translate( locator
          .getCenter(), dir );
    }
    newEntry.setPosition( newPoint );
    // Format, renderer creation and load start happen atomically with respect to other locked
    // methods.
    synchronized( this ) {
      final Item2 previous = prevLocator;
      this.currentFormat = levelToLoad;
      this.renderState.attach( this.renderer );
      // The new renderer runs in highlight mode only when the locator is highlighted and the
      // highlight renderer is enabled.
      final boolean caseFlagged = this
          .pickHighlightState( locator ) && SceneState.useHighlightRenderer;
      final Config4 tmpRenderer = this
          .createRenderer( locator, caseFlagged );
      FadeEffect fadeEffect = null;
      if( fade ) {
        fadeEffect = new FadeEffect( this, FadeMode.FADE_OUT, FADE_OUT_DURATION, false );
      }
      // The load returns a start time, which is logged with the previous and new locator names.
      final long startTime = tmpRenderer.load( newEntry, levelToLoad,
          caseFlagged, fadeEffect );
      final String prevLabel = CollectionUtils.map( previous,
          Item2::getName, strings[37] );
      final String curLabel = CollectionUtils.map( locator,
          Item2::getName, strings[26] );
      final String msg = CollectionUtils.format( strings[13],
          new Object[] { prevLabel, curLabel, Long.valueOf( startTime ) } );
      Log.timing( msg, System.currentTimeMillis() );
      // The image counts as not ready and the overlay icon shows busy until showEntry marks it
      // ready.
      this.setImageReady( false );
      this.updateOverlayIcon( true );
      PovWindow.activeInstance = this;
    }
  }


  private Config4 createRenderer( Item2 locator, final boolean active ) {
    return locator.createRenderer( this, active );
  }

  /**
   * Logs and shows an information dialog naming the locator, parented to the current app frame
   * when one exists.
   */
  public static void showLoadError( final Item2 locator ) {
    final String message = LocalizedText
        .format( strings[22], locator.getName() );
    final String title = LocalizedText
        .format( strings[55], new Object[0] );
    Log.LOGGER.error( message );
    JOptionPane.showMessageDialog( AppContext3.getCurrent() == null ? null : AppContext3.getCurrent().getFrame(),
        message, title, JOptionPane.INFORMATION_MESSAGE );
  }

  /**
   * Releases the renderer under the lock, empties the view camera, and detaches the listener
   * before dropping the locator.
   */
  private void clearLocator() {

    Log.LOGGER.debug( String.format( strings[36], this ) );

    synchronized( this ) {
      if( this.renderer != null ) {
        this.renderer.release();
        this.renderer = null;
      }
    }
    final SceneController2 viewCamera = this.getCanvas().getViewCamera();
    if( viewCamera != null ) {
      viewCamera.clear();
      viewCamera
      .show(
          (Item2) null, this.caption,
          this.isLocatorFlagged(), this.getCurrentFormat() );
    }

    if( this.currentLocator != null ) {
      this.currentLocator
      .removeListener( this.locatorListener );
    }
    this.currentLocator = null;
  }

  /**
   * Any mouse release in the window makes it the active instance.
   */
  @Override
  public void mouseReleased( final MouseEvent arg ) {
    PovWindow.activeInstance = this;
    super.mouseReleased( arg );
  }

  /**
   * The render state is marked active whatever the argument; loading follows the argument.
   */
  @Override
  public void setActive( final boolean active ) {

    this.renderState.active = true;
    this.setLoading( active );
    super.setActive( active );
  }


  /**
   * Renderer updates set the loading state only when the render state is neither frozen nor
   * untracked.
   */
  @Override
  public void onRendererUpdate( @NotNull final Config4 renderer ) {
    if( this.renderState.frozen ) {
      return;
    }

    if( !this.renderState.tracking) {
      return;
    }
    this.setLoading( renderer.isLoading() );
  }


  /**
   * Retrieve an array of all existing instances.
   *
   * @return The array of all currently existing instances.
   */
  public static PovWindow[] getInstances() {
    // Returns a snapshot copy, so callers can iterate while windows are added.
    final PovWindow[] retval = new PovWindow[PovWindow.instances
        .size()];
    for( int i = 0; i < PovWindow.instances.size(); ++i ) {
      retval[i] = PovWindow.instances.get( i );
    }
    return retval;
  }


  /**
   * Builds the context menu entries at the current mouse position through an exporter; returns
   * null without a menu factory or when preparation fails.
   */
  @Override
  public List<MenuEntry> findPickables( final InputEvent2 locEvent ) {
    MenuFactory factory = null;
    if( this.appContext != null ) {
      factory = this.appContext.getMenuFactory();
    }
    if( factory != null ) {
      final Exporter engine = new Exporter(
          strings[1], factory );
      final Point mousePt = new Point();
      // getMousePosition may return null when the pointer is outside the window.
      mousePt.setLocation( this.getMousePosition() );
      locEvent.location = (mousePt);
      if( engine.prepare( factory, locEvent ) != null ) {
        return (List) engine.collect( locEvent );
      }
    }
    return null;
  }

  /**
   * When the event's key matches this window's locator key, the close dialog flow starts.
   */
  public void onLocatorChanged( final ProjectEvent evt ) {
    if( Objects.equals(
        Session2.keyOf( (Object) this.getLocator() ),
        evt.getKey() ) ) {
      this.showCloseDialog();
    }
  }

  /**
   * Closes only when the before-close action returns true; that action must return a Boolean.
   */
  private void showCloseDialog() {
    final ConfigStore config = new ConfigStore();
    config.put( strings[18], this );
    if( (Boolean) this.appContext
        .execute( ActionType.BEFORE_CLOSE_POV_WINDOW, config ) ) {
      this.appContext.execute(
          ActionType.CLOSE_POV_WINDOW, config );
    }
  }


  /**
   * Applies a space only for the shown locator and a non-null space. A reset also removes the
   * canvas overlay.
   */
  public void applySpace( final Item2 hh, final SpaceRef spaceID,
      final boolean reset ) {
    if( hh != this.getLocator() ) {
      return;
    }
    if( spaceID == null ) {
      return;
    }
    if( this.renderer != null ) {
      this.renderer.applySpace( spaceID, reset );
    }
    if( reset ) {
      this.getCanvas().setOverlay( null );
    }
  }


  /**
   * Uses the locator's settings when a locator is shown, otherwise the parent's defaults.
   */
  @Override
  protected Settings getDefaultSettings() {
    final Item2 loc = this.getLocator();
    if( loc != null ) {
      return loc
          .getSettings();
    }
    return super.getDefaultSettings();
  }

  @Override
  public Item2 getLocator() {
    return this.currentLocator;
  }

  /** The window as a source of screenshots. */
  public Source getSource() {
    return new PovSource( this );
  }

  /** Shows the locator in this window, at the current field of view; null clears the window. */
  public void setLocator( final Item2 locator ) {
    this.loadLocator( locator, null, null, false, null, null, null, true );
  }


  /**
   * Only the active window with an app context asks the app to switch scan/UHD mode; the position
   * is passed when given.
   */
  public void switchLocatorMode( final PointD3 position ) {
    if( this.appContext == null ) {
      return;
    }
    if( !this.isActiveWindow() ) {
      return;
    }
    final ConfigStore config = new ConfigStore();
    config.put( strings[64], this );
    if( position != null ) {
      config.put( strings[51], position );
    }
    this.appContext.execute(
        ActionType.SWITCH_LOCATOR_SCANUHDMODE, config );
  }


  /**
   * Combines two picks: the parent's scene pick, and a panoramic pick that projects the mouse ray
   * into the locator's space and hits its image. When both exist, the one nearer the ray's world
   * start wins; when only one exists, it is returned.
   */
  @Override
  public PickNode pick( final int xIn, final int yIn,
      final Acceptor pickLevel,
      final boolean usePointerCrossForPicking, final boolean includeHidden,
      final int hintID, final boolean detailedScan ) {
    final PickNode resultDefault = super.pick( xIn, yIn, pickLevel,
        usePointerCrossForPicking, includeHidden, hintID, detailedScan );
    PickNode result = null;
    final PointD2 tmp = new PointD2( xIn, yIn );
    final Projection ppHelper = new Projection( this.folderPanel,
        (PointD2) null, tmp, null );

    final Item2 hh = this.getLocator();
    if( hh != null ) {
      // The eye ray is converted into locator space before picking, and the hit is converted back
      // to world space.
      final Vec3d mousePix = Project2.toLocal( ppHelper.startEye,
          hh.getSettings() );
      final PointD3 locPick = PickHelper.getPickPoint( hh,
          mousePix, pickLevel );
      if( locPick != null ) {
        final PointD3 locPickCentered = Project2
            .toGlobal( locPick, hh.getSettings() );
        // The image coordinate is computed from the same local ray and stored with the result.
        final PointD2 imagePoint = hh.toImagePoint( mousePix,
            Math.PI );
        final Node2 sn = new Node2( locPickCentered );
        result = new PickNode( sn );
        result.setPayload( hh,
            PickContext.PANORAMIC );
        result.imagePoint = imagePoint;
      }
    }
    if( result == null && resultDefault == null ) {
      return null;
    }
    if( result == null ) {
      return resultDefault;
    }
    if( resultDefault == null ) {
      return result;
    }
    final double distance = Geometry2.distance( (Tuple3d) ppHelper.startWorld, (Tuple3d) result
        .getPosition() );
    final double distanceDefault = Geometry2.distance( (Tuple3d) ppHelper.startWorld, (Tuple3d) resultDefault
        .getPosition() );
    return ( distance < distanceDefault ) ? result : resultDefault;
  }


  /**
   * Manual panels are applied with the overlay detached; automatic panels attach the overlay
   * first.
   */
  public synchronized void setPanels( final List<Project2> panels, final boolean manual ) {
    this.manualPanels = manual;
    if (manual) {
      this.applyPanels(panels, true);
      this.setOverlayAttached( false );
      return;
    }
    this.setOverlayAttached( true );
    this.applyPanels( panels, false );
  }

  /**
   * Adds the renderer's scene group to the root only when it has no parent, avoiding a second
   * parent. Inactive detaches it; no renderer or group does nothing.
   */
  private synchronized void setOverlayAttached( final boolean active ) {
    final BranchGroup pcGroup = CollectionUtils.map(
        this.renderer, current -> current.sceneGroup, null );

    if( pcGroup == null ) {
      return;
    }
    if( active ) {
      if( pcGroup.getParent() != null ) {
        return;
      }
      this.folderPanel.getRootGroup()
      .addChild( pcGroup );
      return;
    }
    pcGroup.detach();
  }

  public Item2 getCurrentLocator() {
    return this.currentLocator;
  }



  /**
   * Marks the window idle, repaints, updates loading from the renderer and fires the finished
   * event. Both heap figures come from maxMemory, so a collection runs whenever free memory is
   * below 30% of the heap limit.
   */
  @Override
  public boolean onFinished() {
    this.getRenderOptions().busy = false;
    this.scheduleRepaint();
    final long free = Runtime.getRuntime().freeMemory();
    final long total = Runtime.getRuntime().maxMemory();
    final long max = Runtime.getRuntime().maxMemory();
    if( max > 0.8 * total && free < 0.3 * max ) {
      System.gc();
    }
    this.setLoading(
        this.renderer != null && this.renderer
        .isLoading() );
    this.fireEvent( EventType2.EVT_TYPE_FINISHED );
    return true;
  }

  /**
   * Moves the overview only with a current app context. The calibration is replaced and recentred
   * when the page's calibration changes, and the locator's position is shown at sizes 3 and 10.
   */
  private void updateMarker() {
    final OverviewMap marker = this.getOverview();
    if( AppContext3.getCurrent() == null || marker == null ) {
      return;
    }
    final Page currentGeometry = this.currentGeometry();
    final BaseCalibration currentCal = currentGeometry != null ? currentGeometry
        .getCalibration() : null;
    final boolean changed = marker.getCalibration() != currentCal;
    if( changed ) {
      marker.setCalibration( currentCal );
    }
    if( changed ) {
      marker.centerOn( currentCal );
    }
    if( this.getCurrentLocator() != null ) {
      marker.showLocation(
          this.getCurrentLocator().getPosition(),
          this.getCurrentLocator().getSettings(), 3.0F, 10.0F );
    }
  }

  @Nullable
  private Page currentGeometry() {
    return CollectionUtils.map( this.currentLocator,
        Item2::getPage, (Page) null );
  }

  /**
   * Refreshes the overlay only once initialised and rendering; failures are logged with the window
   * title and do not propagate.
   */
  public synchronized void onLocatorSwitch( final Item2 preLoc,
      final Item2 newLoc ) {
    if( !this.isInitialized() || !this.isRendering() ) {
      return;
    }
    try {
      this.refreshOverlay( (Settings) null );
    } catch( final Exception e ) {
      Log.LOGGER
      .error( strings[31] + this.getTitle() );
      Log.LOGGER.error( Log.stackTrace( e ) );
    }
  }


  /**
   * Distance from the locator to the pick ray under the mouse, in the locator's settings.
   */
  public double distanceTo( @NotNull  final Item2 locator ) {
    final Point mousePos = new Point( this.getMousePosition() );
    return locator.distanceTo( this.getCanvas().pickRay( mousePos.x,
        mousePos.y, locator
        .getSettings() ) );
  }

  /**
   * The parent always moves without a member and with the 3D flag off; the member is selected here
   * only when off3D is set.
   */
  @Override
  protected void moveTo( final PointD3 locPick,
      final SceneObject lrmMember, final boolean off3D ) {
    super.moveTo( locPick, null, false );
    if( off3D ) {
      this.select( lrmMember );
    }
  }


  /**
   * Returns false when the transfer data cannot be read, is invalid, or there is no app context;
   * otherwise true, even when nothing is done. Dropped pages open in this POV window through the
   * before-set and set actions; layers attach themselves to the window.
   */
  @Override
  protected boolean handleDrop( final DropTargetDropEvent dtde ) {
    final Transferable transferable = dtde.getTransferable();
    final ValueTransferable data;
    try {
      data = (ValueTransferable) transferable
          .getTransferData( ValueTransferable.FLAVOR);
    }
    catch (final Exception e) {
      Log.LOGGER
          .debug( Log.stackTrace( e ) );
      return false;
    }
    if( !data.isValid() ) {
      return false;
    }
    final AppContext3 wm = AppContext3.getCurrent();
    if( wm == null ) {
      return false;
    }
    final Exportable object = data.getValue();
    if( object instanceof Page ) {
      // Page drops are accepted but ignored when this window is not in POV mode.
      if( this.getDisplayMode() != Filter5.POV ) {
        return true;
      }
      final Annotation anno = ((Page) object).getAnnotation();
      final ConfigStore config = new ConfigStore();
      config.put( strings[64], this );
      config.put( strings[15], anno );
      config.put( strings[30], anno
          .getLocator() );
      config.put( (Object) strings[3], (Object) null );
      config.put( (Object) strings[74], (Object) null );
      boolean openPov = true;
      if( !AppContext3.openPovOnDrop ) {
        openPov = false;
      }
      config.put( strings[56], Boolean.valueOf( openPov ) );
      // The set action runs only when the before-set action returns true.
      if( !(Boolean) wm
          .execute( ActionType.BEFORE_SET_POV_PANEL, config ) ) {
        return true;
      }
      wm.execute( ActionType.SET_POV_PANEL,
          config );
      return true;
    }
    if( object instanceof Layer2 ) {
      ((Layer2) object).attachTo( this );
    }
    return true;
  }

  /**
   * Gathers dropped image files into a new image group named after the first accepted file. The
   * group is placed at the scene point under the drop, relative to the current locator, added to
   * the active settings, and a group-modified event is fired. Files rejected by the extension
   * filter are skipped.
   */
  @Override
  protected boolean handleFileDrop( DropTargetDropEvent dtde, List<File> files,
      @NotNull  EntryListener el ) {
    final FileNameExtensionFilter imageFilter = new FileNameExtensionFilter(
        strings[69], strings[38], strings[67], strings[62], strings[19], strings[72] );
    final Settings gx = AppContext4.getActiveSettings();
    final ImageGroup imageGroup = new ImageGroup(
        this.getProject(), gx );
    final PickResult where = SceneWindow.pick( dtde
        .getLocation().x, dtde.getLocation().y, imageGroup,
        this.getProject(), this.getCanvas(), true,
        false, this.getCanvas().getPickMode(), true );
    final Item2 currentLocator = this.getLocator();
    imageGroup.setDate( new Date() );
    String name = "";
    for( final File file : files ) {
      if( imageFilter.accept( file )) {
        if( name.equals( "" ) ) {
          name = FilenameUtils.getBaseName( file.getName());
        }
        imageGroup.addImage( file.toPath(), false, true );
      }
    }
    imageGroup.setName( name, false );
    imageGroup.placeAt( Project2.toLocal( where.point, imageGroup
        .getSettings() ), currentLocator, true );
    final Document2 sceneUi = AppContext4.getInstance(
        true ).getDocument();
    gx.getGroups().add(
        imageGroup, sceneUi, new Option2( false, true, false ),
        true, -1, null );
    sceneUi.getEvents().fire(
        ChangeKind.GROUP_MODIFIED, sceneUi,
        false );
    // When the counter is zero the binding tag is reset.
    if( Counter.getCount() == 0 ) {
      LocatorBinding.setTag( "" );
    }
    return true;
  }

  /**
   * Resets the renderer, then looks along +z from the current view position.
   */
  @Override
  public void onDefaultView() {
    this.resetRenderer();
    this.lookAlong( new Vec3d( (double) 0, 0, 1 ) );
  }

  /**
   * Moves the view to the point one step along w from the current frame position.
   */
  public void lookAlong( final Vec3d w ) {
    final PointD3 targetPos = new PointD3();
    this.getCanvas().getViewFrame( null, targetPos, null, null );
    this.moveTo( Geometry2.translate( targetPos, w ), null, false );
  }


  /**
   * Zoom, reset and station tools are always listed; screenshot and station switching are left out
   * on touch screens.
   */
  @Override
  protected java.util.List<NavMode> buildToolbar() {
    final java.util.List<NavMode> tools = new ArrayList<>();
    tools.add( NavMode.ZOOM );
    tools.add( NavMode.RESET_VIEW);
    tools.add( NavMode.SEPARATOR);
    tools
    .add( NavMode.DISPLAY_STATIONS);
    tools
    .add( NavMode.FOREIGN_STATIONS );
    tools
    .add( NavMode.LOCALIZE_ON_2D );
    if( !DeviceFeature.TOUCH_SCREEN.isEnabled() ) {
      tools.add( NavMode.SCREENSHOT );
      tools.add( NavMode.SWITCH_STATIONS );
    }
    return tools;
  }

  /**
   * Resets the field of view to the canvas default.
   */
  @Override
  public void refreshButtons() {
    this.getCanvas().setFieldOfView(
        this.getCanvas().getDefaultFieldOfView() );
  }


  public void updateRenderer() {
    if( this.renderer != null ) {
      this.renderer.update();
    }
  }

  /**
   * Package-level access to the window's context object, which is created with the window.
   */
  static WindowContext getWindowContext( final PovWindow window ) {
    return window.windowContext;
  }

  /**
   * Decoded string constants.
   */
  private static final String[] strings;

  static {
    // Fills 76 slots with empty strings, then reads chunks from the data, each preceded by its
    // length character. Each character is XORed with key ^ mask(index % 7), and the result is
    // interned into the next slot. When the first data runs out, one second pass runs with its own
    // data, key and starting length.
    final String[] decoded = new String[76];
    int count = 0;
    String data = "";
    int length = data.length();
    char chunkLength = 'D';
    int key = 105;
    boolean lastPart = false;
    int offset = -1;
    // each chunk is prefixed by its length; the second part uses another key
    java.util.Arrays.fill(decoded, "");
    if (data.length() > 0)
    while( true ) {
      ++offset;
      final char[] chars = data.substring( offset, offset + chunkLength ).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) ( chars[index] ^ ( key ^ mask( index % 7 ) ) );
        ++index;
      } while( index < chars.length );
      decoded[count++] = new String( chars ).intern();
      offset += chunkLength;
      // The character after a chunk gives the next chunk's length; offset is then advanced past it
      // at the start of the next iteration.
      if( offset < length ) {
        chunkLength = data.charAt( offset );
        continue;
      }
      if( lastPart ) {
        break;
      }
      lastPart = true;
      data = "";
      length = data.length();
      chunkLength = '\f';
      key = 102;
      offset = -1;
    }
    // The public keys must be read after this assignment, so they come last.
    strings = decoded;
    titleKey = strings[17];
    labelKey = strings[40];
    emptyKey = strings[23];
  }

  /**
   * Gives the per-position value that cycles every 7 characters in the loop above.
   */
  private static int mask( final int position ) {
    switch( position ) {
    case 0:
      return 81;
    case 1:
      return 3;
    case 2:
      return 102;
    case 3:
      return 46;
    case 4:
      return 61;
    case 5:
      return 95;
    default:
      return 82;
    }
  }

}
