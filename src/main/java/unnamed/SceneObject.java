package unnamed;

import app.math.Matrix3;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.Point3Api;
import app.math.PointD3;
import app.math.PointF3;
import app.math.IntPoint;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import annotations.Exported;

import java.awt.Color;
import java.awt.Point;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javafx.util.Pair;

import javax.swing.ImageIcon;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Transform3D;

public abstract class SceneObject extends PropertyNode implements Listenable, CanvasView, DataSource {
    protected PickRequest viewState = new PickRequest();
    private boolean dirty = false;

    protected java.util.Date updateDate;
    protected java.util.Date loadDate;

    @NotNull
    protected List<Record2> items = new ArrayList<>();

    protected SceneObject() {
        super(null);
    }

    @Nullable
    @Override
    public Settings getContext() {
        return context;
    }

    @Override
    public final TransformMode[] getItems() {
        AppContext3 app = AppContext3.getInstance();
        return app != null && app.isAlternateMode() ? getAlternateHandles() : getDefaultHandles();
    }

    protected TransformMode[] getDefaultHandles() {
        return TransformState.DEFAULT;
    }

    protected TransformMode[] getAlternateHandles() {
        return TransformState.ALTERNATE;
    }

    @Override
    public void dispatch(Event2 event) {
        Listenable.super.dispatch(event);
    }

    @Override
    public abstract boolean acceptsDevice(@Nullable AudioDevice device);

    public boolean canSelect() {
        return true;
    }

    public ToolContext createAction(TransformMode mode, ItemSelection selection) {
        ToolContext action = new ToolContext();
        action.setKey(getKey());
        action.setMode(mode);
        action.setSelection(selection);
        return action;
    }

    public ToolContext createDefaultAction() {
        return createAction(null, null);
    }

    public abstract void refreshStructure();

    public abstract String getKey();

    public abstract BoundingBox2 getBoundingBox();

    /** The name of the object (its kinds name it; as a pick target and as a source of settings alike). */
    @Override
    public abstract String getName();

    public abstract BoundingBox2 getLocalBoundingBox();

    public abstract BoundingBox2 getBaseBoundingBox();

    public abstract BoundingBox2 computeBounds(ExportProfile profile);

    public abstract PointF3 getPosition();

    public abstract boolean setPosition(PointF3 point, boolean notify);

    public abstract boolean setPositionFrom(Point3Api point, boolean notify);

    public abstract void setLocalMatrix(Matrix4 matrix);

    public abstract Matrix4Store getOuterMatrix();

    public abstract Matrix4Store getInverseOuterMatrix();

    public abstract boolean isEditable();

    public abstract void setSelectedIndex(int index);

    public abstract void setAttribute(String key, String value, boolean notify);

    public abstract String getAttributeValue(String key);

    public abstract double distanceFrom(PointD3 point);

    public abstract Context2 getOwnerContext();

    public abstract Collection getActions(InputEvent2 event);

    public abstract boolean ignores(AppState state, Picture view);

    public abstract boolean isInsideIn(double x, double y, double z, Matrix4Store toLocal);

    public abstract boolean isOverlappingIn(double x, double y, double z, Matrix4Store toLocal);

    public abstract boolean containsPointIn(PointD3 point, Matrix4Store toLocal);

    public abstract boolean containsBoundsIn(BoundingBox2 bounds, Matrix4Store toLocal);

    public abstract double getDistanceIn(PointD3 point, Matrix4Store toLocal);

    public abstract double getRangeIn(PointD3 point, Matrix4Store toLocal);

    public abstract double getRangeAtIn(double x, double y, double z, Matrix4Store toLocal);

    public abstract double getDistanceAtIn(double x, double y, double z, Matrix4Store toLocal);

    public abstract boolean isNearIn(BoundingBox2 bounds, Matrix4Store toLocal);

    public abstract boolean overlapsBoundsIn(BoundingBox2 bounds, Matrix4Store toLocal);

    public abstract FilterResult getBoundsHitIn(BoundingBox2 bounds, Matrix4Store toLocal);

    public abstract FilterResult getBoundsHitAtIn(BoundingBox2 bounds, Matrix4Store toLocal);

    public float getExtent() {
        BoundingBox2 bounds = getBoundingBox();
        if (!BoundingBox2.isValid(bounds))
            return 0;
        return 2.2F * (float) Geometry2.distance(bounds.getCenter(), bounds.getCorner(0, false));
    }

    public PointD3 getWorldCenter() {
        Settings settings = getContext();
        PointD3 center = getPosition().toDouble();
        if (settings != null && settings.hasTransform())
            settings.getTransform(false).transform(center);
        return center;
    }

    public boolean acceptsTool(TransformMode mode, int index) {
        return true;
    }

    /** Whether the object can be moved in the mode (in the picture, null for any): it is unlocked and takes the tool on an axis. */
    public boolean canTransform(TransformMode mode, Picture picture) {
        if (mode == null || mode == TransformMode.DEFAULT || isLocked())
            return false;
        return acceptsTool(mode, 0) || acceptsTool(mode, 1) || acceptsTool(mode, 2);
    }

    /** Size of the transform handles drawn for the object, from its extent. */
    public float getHandleScale() {
        float extent = getExtent();
        return extent > 0 ? extent / HandleBase.HANDLE_SCALE : HandleBase.UNIT_SCALE;
    }

    /** Whether the handles follow the object's own frame rather than the project's. */
    public boolean usesOwnTransform(Picture picture) {
        return getLocalMatrix() != null;
    }

    public Project2 getProject() {
        return Session2.findProject(this);
    }

    /** Where the handles are put: the pivot of the selection. */
    public PointF3 getSelectionCenter(boolean world) {
        return getPivotPoint(world);
    }

    public PointF3 getPivot(boolean world) {
        return getPivotPoint(world);
    }

    /** Keeps the object's current state in the drawer's history, so that the edit can be undone. */
    public void commitHistory() {
        ConstraintDrawer.getInstance().getHistory().set(this, createDefaultAction());
    }

    public boolean isDraggable() {
        return true;
    }

    public boolean acceptsTarget(AudioDevice device) {
        if (device == null)
            return true;
        return acceptsDevice(device.getOwner());

    }

    public boolean checkTarget(AudioDevice device) {
        if (device == null) {
            return false;
        }
        if (!device.getCanvas().accepts(this))
            return false;
        return isPickable(device, true, true);

    }

    public boolean isPickable(AudioDevice device, boolean allowOverlay, boolean checkReadOnly) {
        if (checkReadOnly && isReadOnly())
            return false;
        SceneController2 controller = device != null ? device.getCanvas().getController() : null;
        if (!acceptsNode(controller != null ? controller.getDelegate() : null))
            return false;
        if (allowOverlay) {
            PickResult2 result = getOverlayState();
            if (result != null ? (result.space == PickSpace.OVERLAY) : false) {
                return true;
            }
        }
        return acceptsTarget(device);

    }

    @Override
    public abstract boolean isHighlighted();

    public double getTolerance() {
        return 0.1;
    }

    @Override
    public abstract boolean canPick();

    @Override
    public abstract void setVisible3D(boolean visible);

    @Override
    public abstract void repaint();

    @Override
    public abstract boolean acceptsFilter(Filter5 filter);

    @Override
    public abstract boolean isExpanded();

    @Override
    public abstract boolean acceptsNode(Item2 node);

    @Override
    public abstract int pick(int x, int y, Picture picture, PointD3 point, double tolerance);

    @Override
    public abstract int pickNearest(int x, int y, Picture picture, PointD3 point, double tolerance);

    @Override
    public abstract int pickAll(int x, int y, Picture picture, PointD3 point, double tolerance);

    @Override
    public abstract int pickWithFilter(int x, int y, SceneController2 controller, Picture picture, PointD3 point, Vec3d direction, double tolerance);

    @Override
    public abstract int getPickCount();

    @Override
    public abstract IntPoint getVertex(int index, Picture picture);

    @Override
    public abstract int indexOfCanvas(Canvas3D canvas);

    @Override
    public abstract boolean isHit(int x, int y, Picture picture);

    public ExportProfile getScaleHandle() {
        Matrix4 matrix = copyLocalMatrix();
        matrix.setScale(1.0F);
        return new ExportProfile(matrix);

    }

    public void applyMatrix(ToolContext action, Matrix4Store base) {
        Matrix4 matrix = action != null ? (Matrix4) action.get(strings[0]) : null;
        if (matrix == null) {
            return;
        }
        Matrix4Store combined = new Matrix4Store(base);
        combined.mul(new Matrix4Store(matrix));
        applyProperty(AxisKey.MATRIX, combined, false);
    }

    public boolean acceptsInput(Picture picture) {
        return false;
    }

    @Override
    public void attach(TransformMode mode, ConfigStore history) {
    }

    public boolean isInside(double x, double y, double z, Project2 project) {
        return isInsideIn(x, y, z, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public boolean isOverlapping(double x, double y, double z, Project2 project) {
        return isOverlappingIn(x, y, z, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public boolean containsPoint(PointD3 point, Project2 project) {
        return containsPointIn(point, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public boolean containsBounds(BoundingBox2 bounds, Project2 project) {
        return containsBoundsIn(bounds, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public double getDistance(PointD3 point, Project2 project) {
        return getDistanceIn(point, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public double getSquaredDistance(PointD3 point, Project2 project) {
        return getRangeIn(point, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public double getRange(PointD3 point, Project2 project) {
        return getRangeIn(point, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public double getRangeAt(double x, double y, double z, Project2 project) {
        return getRangeAtIn(x, y, z, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public double getDistanceAt(double x, double y, double z, Project2 project) {
        return getDistanceAtIn(x, y, z, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public boolean isNear(BoundingBox2 bounds, Project2 project) {
        return isNearIn(bounds, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public boolean overlapsBounds(BoundingBox2 bounds, Project2 project) {
        return overlapsBoundsIn(bounds, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public FilterResult getBoundsHit(BoundingBox2 bounds, Project2 project) {
        return getBoundsHitIn(bounds, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public FilterResult getBoundsHitAt(BoundingBox2 bounds, Project2 project) {
        return getBoundsHitAtIn(bounds, Session2.getInstance().getRelativeTransform(project, getContext()));
    }

    public boolean isInteractive() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public abstract void clearPicks();

    public PickRequest getViewState() {
        return viewState;
    }

    public void selectIndex(int index, boolean notify) {
        if (!isIndexValid(index))
            return;
        if (notify) {
            fireChange(ChangeKind.SELECTED_VERTEX_INDEX_MODIFIED, false);
        }
    }

    public void applyViewState(PickRequest request) {
        this.viewState.copyFrom(request);
        attachCanvas(this.viewState.getOverlayVertex(), this.viewState.getCanvas());
        selectIndex(this.viewState.getSceneVertex(), true);
        noteChange(request.getDetail(), false);
    }

    @Override
    public abstract void attachCanvas(int index, Canvas3D canvas);

    @Override
    public abstract boolean isIndexValid(int index);

    public void noteChange(Object detail, boolean notify) {
    }

    public boolean isRendered() {
        return viewState.hasAny();
    }

    public boolean isHidden() {
        return viewState.hasScene();
    }

    public boolean isFrozen() {
        return viewState.hasOverlay();
    }

    public PickResult2 getOverlayState() {
        return viewState.toResult();
    }

    public boolean updateDateIfNewer(java.util.Date date) {
        if (date != null && (this.updateDate == null || date.after(this.updateDate))) {
            this.updateDate = date;
            return true;
        }
        return false;
    }

    @Override
    public boolean applyDate(java.util.Date date) {
        this.loadDate = date;
        return true;
    }

    @Override
    public java.util.Date getCurrentDate() {
        return this.loadDate;
    }

    @Override
    @Exported
    public java.util.Date getDateValue() {
        if (this.updateDate == null)
            return this.loadDate;
        return this.updateDate;
    }

    @Exported
    public String formatDate2(String pattern) {
        return DateUtils.formatDateWith(getDateValue(), pattern);
    }

    @Override
    public abstract boolean contains(ConstraintDrawer drawer, Picture picture);

    @Override
    public abstract void setSelectable(boolean selectable);

    @Override
    public abstract boolean isActive();

    public void fireChange(@NotNull ChangeKind kind, boolean notify) {
        fireChangeWithData(kind, notify, null);
    }

    @Override
    public abstract void fireChangeWithData(ChangeKind kind, boolean notify, Object data);

    public boolean handleInput(boolean prepare, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, boolean nextInteractive) {
        if (prepare) {
            beforeEdit();
        }
        String command = "";
        ConstraintDrawer drawer = ConstraintDrawer.getInstance();
        SceneController2 controller = null;
        if (picture != null) {
            controller = picture.getController();
        }
        Item2 node = null;
        if (controller != null) {
            node = controller.getDelegate();
        }
        boolean contains = contains(drawer, picture);
        TransformMode mode = drawer != null ? drawer.mode : TransformMode.DEFAULT;
        if (drawer != null && !drawer.isIdle() && mode != TransformMode.DEFAULT) {
            switch (mode) {
                case TRANSLATE:
                    if (canTransform(mode, picture))
                        command = strings[6];
                    break;
                case ROTATE:
                    if (canTransform(mode, picture))
                        command = strings[8];
                    break;
                default:
                    break;
            }
        } else {
            if (!force && contains)
                return contains;
            updateDateIfNewer(new Date());
            PickResult2 result = getOverlayState();
            if (result != null && result.space == PickSpace.SCENE) {
                if (result.index != -1) {
                    switch (result.kind) {
                        case VERTEX:
                            command = strings[15];
                            break;
                        case EDGE:
                            command = strings[7];
                            break;
                        case FACE:
                            command = strings[38];
                            break;
                        default:
                            break;
                    }
                }
            }
            if (command.equals("")) {
                boolean interactive = isInteractive();
                setDirty(nextInteractive);
                if (interactive) {
                    command = strings[18];
                } else {
                    command = strings[39];
                }
            }
        }
        if (!command.equals("")) {
            if (dispatchCommand(command, drawer, picture, selection, x, y, point, force, node))
                setSelectable(true);
            if (command.equals(strings[5]) || command.equals(strings[3])) {
                fireChange(ChangeKind.MATRIX_MODIFIED, true);
            } else {
                fireChange(ChangeKind.STRUCTURE_MODIFIED, true);
            }
        }
        return contains;
    }

    public void beforeEdit() {
    }

    public final boolean dispatchCommand(String command, ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
        onCommandStart(command, drawer, picture, selection, x, y, point, force, node);
        boolean handled = false;
        if (command.equals(strings[37])) {
            handled = runFourthCommand(drawer, picture, selection, x, y, point, force, node);
        } else if (command.equals(strings[34])) {
            handled = runFifthCommand(drawer, picture, selection, x, y, point, force, node);
        } else if (command.equals(strings[36])) {
            handled = runThirdCommand(drawer, picture, selection, x, y, point, force, node);
        } else if (command.equals(strings[19])) {
            handled = runSecondCommand(drawer, picture, selection, x, y, point, force, node);
        } else if (command.equals(strings[20])) {
            handled = runFirstCommand(drawer, picture, selection, x, y, point, force, node);
        } else {
            CommandFallback.handle(this, command, picture, selection.start, selection.end, x, y);
        }
        boolean result = false;
        if (handled) {
            result = onCommandEnd(command, drawer, picture, selection, x, y, point, force, node);
            return result;
        }
        invalidateBounds();
        return result;
    }

    @Override
    @Deprecated
    public abstract PointF3 getItemFor(int index, boolean world);

    public PointD3 getPoint(int index) {
        return Project2.toWorld(getItemFor(index, false), getContext());
    }

    public List<PointD3> getPoints() {
        int count = getCapacity();
        if (count == 0)
            return null;
        Matrix4Store transform = getWorldToLocal();
        List<PointD3> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PointF3 vertex = getItemFor(i, true);
            if (vertex == null)
                list.add(null);
            else {
                PointD3 point = new PointD3(vertex);
                transform.transform(point);
                list.add(point);
            }
        }
        return list;
    }

    public Matrix4Store getWorldToLocal() {
        Project2 project = this.getContext();
        return MatrixUtil.multiply(new Matrix4Store[]{project == null ? null : project.getTransform(false), getOuterMatrix()});

    }

    public Matrix4Store getLocalToWorld() {
        Project2 project = this.getContext();
        return MatrixUtil.multiply(new Matrix4Store[]{getInverseOuterMatrix(), project == null ? null : project.getInverseTransform(false)});

    }

    public List<PointD3> toWorldPoints(List<PointF3> list) {
        if (CollectionUtils.isEmpty(list))
            return null;
        List<PointD3> result = new ArrayList<>();
        Settings settings = getContext();
        for (PointF3 point : list)
            result.add(Project2.toWorld(point, settings));
        return result;
    }

    public static List<PointD3> transformPoints(List<PointF3> list, Matrix4Store transform) {
        if (CollectionUtils.isEmpty(list))
            return null;
        List<PointD3> result = new ArrayList<>();
        for (PointF3 point : list) {
            PointD3 converted = point != null ? new PointD3(point) : null;
            if (converted != null) {
                if (transform != null)
                    transform.transform(converted);
            }
            result.add(converted);
        }
        return result;
    }

    @Override
    @Deprecated
    public abstract int getCapacity();

    public PointF3[] getPointPair(int index, boolean world) {
        return null;
    }

    public List<PointF3> getPointList(int index, boolean world) {
        return null;
    }

    public Record2 getChild(int index, ItemCategory category) {
        if (!isSupported())
            return null;
        switch (category) {
            case DEFAULT:
                return getDefaultChild();
            case STRUCTURE:
                return getSecondaryChild(index);
            case USER_DEFINED:
                return getItem(index);
            default:
                return null;
        }
    }

    public Record2 getDefaultChild() {
        return isSupported() ? Record2.createDefault() : null;
    }

    public Record2 getSecondaryChild(int index) {
        return null;
    }

    public Record2 getItem(int index) {
        return items != null && index < items.size() ? items.get(index) : null;
    }

    @Nullable
    public Record2 getItemAt(int i) {
        if (!isSupported())
            return null;
        // 1. Check Default object child.
        if (i == 0)
            return getDefaultChild();
        i--;
        // 2. Check Secondary objects.
        if (i < getSecondaryCount())
            return getSecondaryChild(i);
        i = i - getSecondaryCount();
        // 3. Check User defined.
        if (i < getListCount())
            return getItem(i);
        return null;
    }

    public Matrix4Store getPivot(long mode, PointD3 point, Project2 project, boolean flip, double scale) {
        BoundingBox2 bounds = getBoundingBox();
        if (!BoundingBox2.isValid(bounds))
            return null;
        Matrix4Store rotation = flip ? TransformUtils.flipRotationCopy : null;
        PointD3 origin = null;
        switch ((int) mode) {
            case 2:
                origin = bounds.getCenter();
                break;
            default:
                origin = new PointD3();
                break;
        }
        Matrix4Store scaled = MatrixUtil.withScale(rotation, scale);
        Vec3d offset = Geometry2.difference(MatrixUtil.transformed(origin, scaled), Project2.transformPoint(point, project));
        Matrix4Store translation = MatrixUtil.identityDouble();
        translation.setTranslation(offset);
        return MatrixUtil.multiply(new Matrix4Store[]{translation, scaled});

    }

    public List<Record2> getItemList() {
        return IntStream.range(0, getItemCount()).mapToObj(this::getItemAt).map(Record2::copy).collect(Collectors.toList());
    }

    public int getItemCount() {
        if (!isSupported())
            return 0;
        return countOf(ItemCategory.DEFAULT) + countOf(ItemCategory.STRUCTURE) + countOf(ItemCategory.USER_DEFINED);
    }

    public int getSecondaryCount() {
        return 0;
    }

    public int getListCount() {
        return items != null ? items.size() : 0;
    }

    public int countOf(ItemCategory category) {
        if (!isSupported())
            return 0;
        switch (category) {
            case DEFAULT:
                return 1;
            case USER_DEFINED:
                return getListCount();
            case STRUCTURE:
                return getSecondaryCount();
            default:
                return 0;
        }
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isAvailable() {
        return false;
    }

    public void addItem(Record2 item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (!items.contains(item))
            items.add(item);
        item.setCategory(ItemCategory.USER_DEFINED);
    }

    public int indexOf(int i, ItemCategory category) {
        int count = countOf(category);
        if (i >= count) {
            return -1;
        }
        int objects = countOf(ItemCategory.STRUCTURE);
        switch (category) {
            case DEFAULT:
                return 0;
            case STRUCTURE:
                return i - 1;
            case USER_DEFINED:
                return i - 1 - objects;
            default:
                return -1;
        }
    }

    // Drops every item from the given position to the end of the list.
    public void removeItem(int pos) {
        while (items.size() > pos)
            items.remove(pos);
    }

    public void removeSelected(int i) {
        int objectIndex = indexOf(i, ItemCategory.USER_DEFINED);
        int selected = getSelectedIndex();
        if (selected != -1) {
            if (objectIndex == selected) {
                setSelectedIndex(0);
                items.remove(i);
                return;
            }
            if (objectIndex < selected) {
                setSelectedIndex(selected - 1);
            }
        }
        items.remove(i);
    }

    public Record2 getCurrentItem() {
        return getItemAt(getSelectedIndex());
    }

    @NotNull
    public PointF3 getCurrentPoint() {
        Record2 item = getCurrentItem();
        if (item == null)
            return new PointF3();
        return new PointF3(item.getPoint());
    }

    @Override
    public abstract int getSelectedIndex();

    @NotNull
    public PointF3 getCurrentTransform() {
        Matrix4 matrix = getCombinedTransform();
        PointF3 point = new PointF3();
        matrix.transform(point);
        return point;
    }

    @NotNull
    public boolean moveToPoint(@Nullable PointF3 point) {
        if (point == null)
            return false;
        MatrixUtil.invert(getCombinedTransform()).transform(point);
        getLocalMatrix().transform(point);
        return setPosition(point, false);
    }

    private void rotateFrom(Vec3d angles) {
        Matrix3 rotation = MatrixUtil.rotationFromEuler(angles);
        Matrix4 matrix = getCombinedTransform();
        matrix.setRotation(rotation);
        applyOffset(matrix);
    }

    private void applyRotation(Vec3d angles) {
        Matrix3 rotation = MatrixUtil.rotationFromEuler(angles);
        getLocalMatrix().setRotation(rotation);
        setLocalMatrix(getLocalMatrix());
    }

    public Vec3d getAngleValue() {
        return MatrixUtil.toEuler(getCombinedTransform());
    }

    @NotNull
    protected Matrix4 getCombinedTransform() {
        return MatrixUtil.multiplyFloat(new Matrix4[]{getLocalMatrix(), getOffsetTransform()});
    }

    @NotNull
    private Matrix4 getOffsetTransform() {
        PointF3 point = getCurrentPoint();
        Matrix4 matrix = MatrixUtil.identityFloat();
        matrix.setTranslation(point.toVector());
        return matrix;
    }

    @NotNull
    protected Matrix4 getInverseOffset() {
        return MatrixUtil.invert(getOffsetTransform());
    }

    protected void applyOffset(Matrix4 matrix) {
        setLocalMatrix(MatrixUtil.multiplyFloat(new Matrix4[]{matrix, getInverseOffset()}));
    }

    public PointF3 getPivotPoint(boolean world) {
        Matrix4 worldMatrix = getWorldMatrix();
        Matrix4 localMatrix = getLocalMatrix();
        BoundingBox2 bounds = getBoundingBox();
        if (!BoundingBox2.isValid(bounds))
            return null;
        PickResult2 result = getOverlayState();
        PointF3 pivot;
        Record2 item = getCurrentItem();
        if (item != null) {
            pivot = new PointF3(item.getPoint());
            if (!world && localMatrix != null)
                localMatrix.transform(pivot);
        } else {
            pivot = new PointF3(bounds.getCenter());
            if (world && worldMatrix != null)
                worldMatrix.transform(pivot);
        }
        if (result != null && result.index != -1) {
            if (result.space == PickSpace.SCENE) {
                switch (result.kind) {
                    case VERTEX:
                        return new PointF3(getItemFor(result.index, world));
                    case EDGE:
                        PointF3[] ends = getPointPair(result.index, world);
                        if (ends != null) {
                            return Geometry2.midpoint(ends[0], ends[1]);
                        }
                        // an edge without end points continues like a face
                    case FACE:
                        List<PointF3> corners = getPointList(result.index, world);
                        if (corners != null) {
                            PointD3 center = Centroids.of(corners);
                            pivot = center != null ? new PointF3(center) : null;
                            if (pivot != null) {
                                return pivot;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return pivot;
    }

    public boolean canModify() {
        if (!isEditable()) {
            return false;
        }
        ConstraintDrawer drawer = ConstraintDrawer.getInstance();
        TransformMode mode = drawer.mode;
        if (drawer.isIdle() || mode == TransformMode.DEFAULT) {
            return false;
        }
        return true;
    }

    public void onCommandStart(String command, ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
    }

    public boolean onCommandEnd(String command, ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
        return false;
    }

    public boolean runFirstCommand(ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
        return false;
    }

    public boolean runSecondCommand(ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
        return false;
    }

    public boolean runThirdCommand(ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
        return false;
    }

    public boolean runFourthCommand(ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
        return false;
    }

    public boolean runFifthCommand(ConstraintDrawer drawer, Picture picture, ItemSelection selection, int x, int y, PointD3 point, boolean force, Item2 node) {
        return false;
    }

    public void resetEditState() {
        ConstraintDrawer drawer = ConstraintDrawer.getInstance();
        ConfigStore history = drawer != null ? drawer.getHistory() : null;
        if (history != null) {
            history.clear();
        }
        AngleState.getInstance().reset();
        refreshStructure();
        fireChange(ChangeKind.STRUCTURE_MODIFIED, false);
    }

    @Override
    public Matrix4 copyLocalMatrix() {
        return new Matrix4(this.getLocalMatrix());
    }

    @Override
    public Matrix4 copyWorldMatrix() {
        return new Matrix4(this.getWorldMatrix());
    }

    @Override
    public abstract Matrix4 getLocalMatrix();

    @Override
    public abstract Matrix4 getWorldMatrix();

    public Transform3D createTransform3D() {
        BoundingBox2 bounds = getBoundingBox();
        if (!BoundingBox2.isValid(bounds))
            return null;
        return buildTransform3D(bounds.getCenter());
    }

    protected Transform3D buildTransform3D(PointD3 center) {
        ExportProfile profile = getBounds();
        if (profile == null)
            return null;
        Matrix4 local = getLocalMatrix();
        if (local == null)
            return null;
        BoundingBox2 bounds = computeBounds(profile);
        if (!BoundingBox2.isValid(bounds))
            return null;
        PointD3 min = bounds.getMin();
        PointD3 max = bounds.getMax();
        double dx = Math.max(max.x - min.x, Constants.MIN_EXTENT);
        double dy = Math.max(max.y - min.y, Constants.MIN_EXTENT);
        double dz = Math.max(max.z - min.z, Constants.MIN_EXTENT);
        Transform3D transform = new Transform3D();
        transform.set(local);
        if (center != null) {
            transform.setTranslation(new Vec3f((float) center.x, (float) center.y, (float) center.z));
        }
        transform.setScale(new Vec3d(dx, dy, dz));
        return transform;
    }

    private ExportProfile getBounds() {
        Matrix4 local = getLocalMatrix();
        if (local == null)
            return null;
        BoundingBox2 localBounds = getLocalBoundingBox();
        BoundingBox2 bounds = getBoundingBox();
        if (BoundingBox2.isValid(localBounds) && BoundingBox2.isValid(bounds))
            return new ExportProfile(local);
        return null;
    }

    @Override
    public void invalidate() {
    }

    public void setPropertyFlag(@NotNull DrawMode mode, boolean value) {
        applyPropertyFlag(mode, false, value);
        setPropertyValue(mode, true, value);
    }

    /** Where the object stands among the layers; null while it belongs to no layer group. */
    private LayerConfig layerConfig;

    public LayerConfig getLayerConfig() {
        return layerConfig;
    }

    public void setLayerConfig(LayerConfig layerConfig) {
        this.layerConfig = layerConfig;
    }

    public void applyPropertyFlag(@NotNull DrawMode mode, boolean value, boolean propagate) {
        LayerConfig config = getLayerConfig();
        if (config == null)
            return;
        LayerGroup group = config.getGroup();
        if (group == null)
            return;
        LayerFlags flags = group.getLayerFlags();
        if (flags == null)
            return;
        flags.apply(mode, value, propagate);
    }

    public abstract boolean isDrawnIn3D();

    public final void setDrawnIn3D(boolean value, boolean propagate) {
        setPropertyValue(DrawMode.DRAWN_IN_3D, value, propagate);
    }

    public abstract boolean isDrawnInMap();

    public final void setDrawnInMap(boolean value, boolean propagate) {
        setPropertyValue(DrawMode.DRAWN_IN_MAP, value, propagate);
    }

    public abstract boolean isDrawn();

    public final void setDrawn(boolean value, boolean propagate) {
        setPropertyValue(DrawMode.DRAWN, value, propagate);
    }

    public void setPropertyValue(@NotNull DrawMode mode, boolean value, boolean propagate) {
        notifyPropertyChanged(mode, (Object) null);
    }

    public void setAllDrawn(boolean value, boolean propagate) {
        setDrawnIn3D(value, propagate);
        setDrawn(value, propagate);
        setDrawnInMap(value, propagate);
    }

    public abstract boolean isLocked();

    public abstract boolean setDrawState(boolean value, boolean propagate);

    @Override
    public boolean isEnabled() {
        return isLocked();
    }

    @Override
    public boolean applyBoolean(boolean value, boolean propagate) {
        return setDrawState(value, propagate);
    }

    @Override
    public abstract Browser getStyle();

    public abstract void setStyle(Browser link, boolean notify);

    @Override
    public boolean isDisplayable() {
        return Browser.isValid(getStyle());
    }

    @Override
    public Stream<Key> streamProperties() {
        return Stream.concat(super.streamProperties(), Stream.of(DrawMode.values()));
    }

    @Override
    public Object getProperty(Key key) {
        DimensionKind dimension = key.as(DimensionKind.class);
        if (dimension != null) {
            switch (dimension) {
                case DIMENSIONS:
                    return getBoundsSize3D();
                default:
                    break;
            }
        }
        DrawMode mode = key.as(DrawMode.class);
        if (mode == null)
            return super.getProperty(key);
        switch (mode) {
            case COLOR:
                return getColor();
            case CENTER_PIVOT:
                return getCurrentTransform();
            case CENTER_TRANSLATE:
                return null;
            case EULER_ANGLES_PIVOT:
                return getAngleValue();
            case POS_MIN:
                return getBoundingBox().getMin();
            case POS_MAX:
                return getBoundingBox().getMax();
            case DRAWN:
                return isDrawn();
            case DRAWN_IN_3D:
                return isDrawnIn3D();
            case DRAWN_IN_MAP:
                return isDrawnInMap();
            case HYPERLINK:
                return getStyle();
            default:
                break;
        }
        Log.LOGGER.error(strings[40] + getClass().getSimpleName() + strings[4] + key + "");
        return null;
    }

    public abstract Color getColor();

    @Override
    public String getPropertyString(Key key) {
        DrawMode mode = key.as(DrawMode.class);
        if (mode == null)
            return super.getPropertyString(key);
        switch (mode) {
            case COLOR:
                return ColorUtils.toText(this.getColor());
            case HYPERLINK:
                return getStyle().toString();
            default:
                return null;
        }
    }

    @Override
    public boolean applyProperty(Key key, Object value, boolean notify) {
        DrawMode mode = key.as(DrawMode.class);
        if (mode == null) {
            DimensionKind dimension = key.as(DimensionKind.class);
            if (dimension != null) {
                switch (dimension) {
                    default:
                        return false;
                }
            }
            return super.applyProperty(key, value, notify);
        }
        Object previous = getProperty(key);
        switch (mode) {
            case POS_MIN:
            case POS_MAX:
                return false;
            case CENTER_TRANSLATE:
                return false;
            case CENTER_PIVOT:
                applyPointValue(value, mode, notify, previous);
                break;
            case COLOR:
                if (value instanceof Color) {
                    boolean propagate = (Boolean) getProperty(Option.PROPAGATE);
                    this.applyColor((Color) value, propagate, propagate);
                    break;
                }
                return false;
            case DRAWN:
            case DRAWN_IN_3D:
            case DRAWN_IN_MAP:
                if (value instanceof Boolean) {
                    boolean drawn = (Boolean) value;
                    if (key == DrawMode.DRAWN) {
                        setDrawn(drawn, notify);
                    } else if (key == DrawMode.DRAWN_IN_MAP) {
                        setDrawnInMap(drawn, notify);
                    } else {
                        setDrawnIn3D(drawn, notify);
                    }
                    break;
                }
                return false;
            case HYPERLINK:
                if (value instanceof String) {
                    this.setStyle(new Browser((String) value, URI.class), notify);
                    break;
                }
                if (value instanceof Browser) {
                    this.setStyle((Browser) value, notify);
                    break;
                }
                return false;
            case EULER_ANGLES_PIVOT:
                applyEulerValue(value, key, notify, previous);
                break;
            default:
                break;
        }
        notifyPropertyChanged(key, previous);
        return true;
    }

    public boolean applyPointValue(Object value, Key key, boolean notify, Object previous) {
        boolean centerPivot = key == DrawMode.CENTER_PIVOT;
        Matrix4 matrix = copyLocalMatrix();
        if (value instanceof Point3Api) {
            if (centerPivot) {
                this.moveToPoint(new PointF3(((Point3Api) value).toPoint()));
            } else {
                this.setPositionFrom((Point3Api) value, false);
            }
            notifyPropertyChanged(AxisKey.MATRIX, matrix);
            notifyPropertyChanged(centerPivot ? AxisKey.CENTER : DrawMode.CENTER_PIVOT, matrix);
            refreshAfter(key, previous, true, notify, notify);
            return true;
        }
        return false;
    }

    public boolean applyEulerValue(Object value, Key key, boolean notify, Object previous) {
        boolean applied = false;

        if (value instanceof Vec3d) {
            boolean pivot = key == DrawMode.EULER_ANGLES_PIVOT;
            Vec3d angles = new Vec3d((Vec3d) value);
            Matrix4 matrix = pivot ? getCombinedTransform() : copyLocalMatrix();
            matrix.setRotation(MatrixUtil.rotationFromEuler(angles));
            if (pivot) {
                applyOffset(matrix);
                matrix = copyLocalMatrix();
            }
            applyProperty(AxisKey.MATRIX, matrix, notify);
            invalidateBounds();
            notifyPropertyChanged(pivot ? (Key) AxisKey.EULER_ANGLES : (Key) DrawMode.EULER_ANGLES_PIVOT, (Object) null);
            refreshAfter(key, previous, true, notify, notify);
            applied = true;
        } else {
            Log.LOGGER.error(strings[16] + key + strings[10] + value);
        }
        return applied;
    }

    public void invalidateBounds() {
        notifyPropertyChanged(DimensionKind.DIMENSIONS, (Object) null);
        notifyPropertyChanged(DrawMode.POS_MAX, (Object) null);
        notifyPropertyChanged(DrawMode.POS_MIN, (Object) null);
    }

    protected void refreshAfter(Key key, Object previous, boolean repaint, boolean recalculate, boolean sync) {
        invalidate();
        if (repaint) {
            repaint();
        }
        if (recalculate) {
            fireChange(ChangeKind.RECALCULATE_SHAPE, false);
        }
        if (sync) {
            syncLinked(false);
        }
        if (key != null) {
            notifyPropertyChanged(key, previous);
        }
    }

    public void syncLinked(boolean value) {
    }

    protected abstract void applyColor(Color color, boolean propagate, boolean propagateChildren);

    @Nullable
    public Vec3d getBoundsSize3D() {
        BoundingBox2 bounds = getBoundingBox();
        return bounds == null ? null : bounds.getDimensions();
    }

    @Override
    @Deprecated
    public String getPropertyText(Key key, Header header) {
        DrawMode mode = key.as(DrawMode.class);
        if (mode == null)
            return super.getPropertyText(key, header);
        return strings[24];
    }

    @Override
    public AccessMode getPropertyState(Key key, Object value) {
        DrawMode mode = key.as(DrawMode.class);
        if (mode == null) {
            DimensionKind dimension = key.as(DimensionKind.class);
            if (dimension != null) {
                switch (dimension) {
                    default:
                        return AccessMode.READ_ONLY;
                }
            }
            return super.getPropertyState(key, value);
        }
        switch (mode) {
            case DRAWN:
            case DRAWN_IN_MAP:
                return AccessMode.ENABLED;
            case COLOR:
                return getReadOnlyAccess();
            case POS_MAX:
            case POS_MIN:
                return AccessMode.READ_ONLY;
            case DRAWN_IN_3D: {
                AppContext3 app = AppContext3.getInstance();
                return app != null && app.isAdvanced() ? AccessMode.ENABLED : AccessMode.READ_ONLY;
            }
            default:
                return getAccess();
        }
    }

    @Override
    public AccessMode getAccess() {
        return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
    }

    public AccessMode getReadOnlyAccess() {
        return AccessMode.READ_ONLY;
    }

    @Override
    public boolean visit(@NotNull ActionGroup group) {
        ContextKey title = new ContextKey(getName());
        List<MenuEntry> entries = new ArrayList<>();
        addHyperlinkEntries(entries);
        ImageIcon icon = this instanceof Node4 ? MenuItems.getIcon((Node4) this) : null;
        if (group.isEnabled()) {
            ContextActionItem item = new ContextActionItem(this, title, null, false);
            item.setIcon(icon);
            group.addItem(item);
            super.visit(group);
            group.addItems(entries);
            return true;
        }
        Collection actions = getActions(new InputEvent2(null, this, new Point()));
        if (!CollectionUtils.isEmpty(actions)) {
            ActionSource source = new ActionSource(title);
            source.setIcon(icon);
            source.setActions(actions);
            source.setTarget(this);
            group.addItem(source);
        }
        group.addItems(entries);
        return true;
    }

    private void addHyperlinkEntries(@NotNull List<MenuEntry> list) {
        Object value = getProperty(DrawMode.HYPERLINK);
        Browser hyperlink = value instanceof Browser ? (Browser) value : new Browser();

        if (!hyperlink.isEmpty()) {
            MenuEntry header = new MenuAction((LocalizedText) new ContextKey(TextUtils.wrapMarkup(LocalizedText.format(strings[35], new Object[0]), false)), (Runnable) null);
            header.setTarget(this);
            list.add(header);

            String name = hyperlink.isFile() ? hyperlink.getPath().getFileName().toString() : strings[17];
            String label = TextUtils.wrapMarkup(strings[28] + hyperlink.toString() + strings[9] + name + strings[12], false);
            MenuEntry open = new ContextActionItem(this, new ContextKey(label), this::isDisplayable, false);
            open.setTarget(this);
            list.add(open);
        }
    }

    private static boolean isValidHit(String s) {
        if (isNotBlank(s)) {
            if (!isBlank(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBlank(String s) {
        return "".equals(s);
    }

    private static boolean isNotBlank(String s) {
        return !"".equals(s);
    }

    private static String trimHitName(String s) {
        if (s == null) {
            return "";
        }
        if (s.contains("")) {
            return s.split("")[0].trim();
        } else {
            return s.trim();
        }
    }

    public Item2 getHitAt(boolean reload, boolean cachedOnly, boolean apply) {
        return findHit(
                usesSelection(),
                reload,
                cachedOnly,
                apply,
                NullReporter.INSTANCE);
    }

    public Item2 getPrimaryHit() {
        return findHit(
                usesSelection(),
                false,
                false,
                false, NullReporter.INSTANCE);
    }

    public Item2 findHit(boolean preferNearest, boolean reload, boolean cachedOnly, boolean apply, @NotNull ParserContext reporter) {
        Item2[] hits = findHits();
        if (hits == null && reload)
            hits = pickHitsWith(cachedOnly, apply, reporter);
        return pickHit(preferNearest, hits);
    }

    public void runHitBatch(boolean force, boolean cachedOnly, @NotNull BackgroundTask task) {
        List<Context2> layers = getVisibleLayers();
        if (!hasAllRoots(layers))
            return;
        BoundingBox2 bounds = getBoundingBox();
        if (!BoundingBox2.isValid(bounds))
            return;
        if (!force) {
            if (hasHits())
                return;
        }
        List<SceneObject> matchedNodes = new ArrayList<>();
        List<SceneObject> searchedNodes = new ArrayList<>();
        if (bounds.getRadius() < 0.5) {
            matchedNodes.add(this);
        } else {
            searchedNodes.add(this);
        }
        layers.iterator().forEachRemaining(layer -> {
            linkHits(layer, matchedNodes, searchedNodes, cachedOnly, task);
        });
    }

    public static void linkHits(Context2 layer,
                                List<SceneObject> matchedNodes,
                                List<SceneObject> searchedNodes,
                                boolean cachedOnly,
                                @NotNull BackgroundTask task) {
        if (layer == null)
            return;
        Settings settings = layer.getSettings();
        if (settings == null)
            return;
        task.setMessage(LocalizedText.format(strings[33], new Object[0]));
        task.setProgress(Float.valueOf(0.0F));
        int total = matchedNodes.size() + searchedNodes.size();
        if (total == 0)
            return;
        float step = 50.0F / total;
        if (cachedOnly) {
            applyEach(
                    matchedNodes,
                    task,
                    step);
        } else {
            matchHits(layer, matchedNodes, task, settings, step);
        }
        applyEachWith(searchedNodes, cachedOnly, task, step);
        task.setStatus(strings[25]);
        task.done();
    }

    protected static boolean applyEach(@Nullable List<SceneObject> objectList,
                                       BackgroundTask task,
                                       float step) {
        if (CollectionUtils.isEmpty(objectList))
            return false;
        for (SceneObject node : objectList) {
            if (task.isCancelled()) {
                return true;
            }
            node.pickHitsWith(true, true, task);
            task.advance(step);
        }

        return true;
    }

    protected static void matchHits(Context2 layer,
                                    List<SceneObject> nodes,
                                    BackgroundTask task,
                                    Settings settings,
                                    float step) {
        if (CollectionUtils.isEmpty(nodes))
            return;
        List<PointD3> positions = new ArrayList<>();
        for (SceneObject node : nodes) {
            positions.add(Session2.convertPoint(node.getBoundingBox().getCenter(), node.getContext(), settings));
        }

        List<Item2> nearby = new ArrayList<>();
        layer.getTree().forEachItem(entry -> {
            Item2 item = entry.getItem();
            PointD3 itemPosition = item != null ? item.getPosition() : null;
            if (itemPosition != null) {
                boolean closeEnough = false;
                for (PointD3 position : positions) {
                    double distance = Geometry2.distance(itemPosition, position);
                    if (distance < 10) {
                        closeEnough = true;
                        break;
                    }
                }

                if (closeEnough)
                    nearby.add(item);
            }
            return true;
        });

        List<Item2> candidates = nearby;
        float candidateStep = 50.0F / (candidates.isEmpty() ? 1 : candidates.size());

        if (nodes.size() == 1) {
            PointD3 position = positions.get(0);
            List<Item2> sorted = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            for (Item2 item : nearby) {
                double distance = Geometry2.distance(item.getPosition(), position);
                int insertAt = -1;
                for (int j = 0; j < distances.size(); j++) {
                    double known = distances.get(j);
                    if (distance < known) {
                        insertAt = j;
                        break;
                    }
                }

                if (insertAt != -1) {
                    sorted.add(insertAt, item);
                    distances.add(insertAt, distance);
                } else {
                    sorted.add(item);
                    distances.add(distance);
                }
            }
            candidates = sorted;
        }

        List<Item2[]> hits = DepthMapRenderer.assignNearest(
                candidates,
                positions,
                0.01,
                task,
                candidateStep);
        if (hits != null && hits.size() == positions.size()) {
            for (int i = 0; i < hits.size(); i++) {
                SceneObject node = nodes.get(i);
                Item2[] existingHits = node.getCachedHits();
                Item2[] newHits = hits.get(i);
                node.setHitOutput(false, null, 0.0);
                if (newHits != null && (newHits[0] != null || newHits[1] != null)) {
                    node.applyHits(newHits, true);
                } else {
                    node.setAttribute(strings[27], strings[30], true);
                    node.applyHits(existingHits, true);
                }
            }
        }
    }

    protected static boolean applyEachWith(List<SceneObject> objectList,
                                           boolean cachedOnly,
                                           BackgroundTask task,
                                           float step) {
        if (CollectionUtils.isEmpty(objectList))
            return false;
        for (SceneObject node : objectList) {
            if (task.isCancelled()) {
                return false;
            }
            node.pickHitsWith(cachedOnly, true, task);
            task.advance(step);
        }

        return true;
    }

    @Nullable
    public Item2[] findHits() {
        Context2 root = getContext().getRoot();

        boolean[] specified = new boolean[2];
        boolean[] empty = new boolean[2];
        Item2[] hits = new Item2[2];
        for (int i = 0; i < 2; i++) {
            String nameStr = getAttributeValue(DepthMapRenderer.pathTemplates[i]);
            specified[i] = isNotBlank(nameStr);
            empty[i] = isBlank(nameStr);
            if (isValidHit(nameStr)) {
                String nameClean = trimHitName(nameStr);
                if (!CollectionUtils.isNullOrEmpty(nameClean)) {
                    hits[i] = root.findItem(nameClean);
                }
            }
        }

        if (!specified[0] && !specified[1])
            return null;
        return hits;
    }

    public boolean hasHits() {
        Item2[] hits = findHits();
        return hits != null;
    }

    public Item2 pickHit(boolean preferNearest, @Nullable Item2[] hits) {
        Item2 hit = null;
        if (CollectionUtils.isNullOrEmpty(hits))
            return null;

        hit = hits[0];
        if (!preferNearest || hits[1] == null) {
            return hit;
        }

        if (hit == null) {
            hit = hits[1];
        } else {
            double first = distanceFrom(hits[0].getAnchor());
            double second = distanceFrom(hits[1].getAnchor());
            hit = first < second ? hits[0] : hits[1];
        }
        return hit;
    }

    public String getHitName() {
        Item2 hit = getPrimaryHit();
        return hit != null ? hit.getName() : "";
    }

    /** Shows the object in the image taken nearest to it (finding the images that see it when needed). */
    public void attachToNearest() {
        Item2 hit = findHit(true, true, false, true, NullReporter.INSTANCE);
        if (hit != null)
            AppContext3.getInstance().openItem(hit, true, true);
    }

    public boolean usesSelection() {
        return false;
    }

    public BoundingBox2 getRawBounds() {
        return getBaseBoundingBox();
    }

    public Item2[] pickHitsWith(boolean cachedOnly, boolean apply, @NotNull ParserContext reporter) {
        Log.LOGGER.debug(strings[29], getDisplayName());

        if (getPosition() == null)
            return new Item2[0];

        Item2[] cachedHits = getCachedHits();
        if (CollectionUtils.isNullOrEmpty(cachedHits))
            return new Item2[0];

        if (cachedOnly) {
            return cachedHits;
        }

        List<Context2> roots = getVisibleLayers();
        if (!hasAllRoots(roots))
            return new Item2[0];

        List<Item2> nearby = collectHits(roots);

        setHitOutput(false, null, 0.0);

        Item2[] hits = null;
        for (Project2 project : Session2.getInstance().getProjects(true)) {
            Path path = null;
            if (DepthMapRenderer.initialized) {
                path = Paths.get(project.getDirectory(), strings[26]);
            }

            hits =
                    DepthMapRenderer.renderKeyframes(
                            nearby,
                            getRawBounds(),
                            copyLocalMatrix(),
                            project,
                            path,
                            getName().replace("", ""),
                            reporter);
        }

        if (hits == null || (hits[0] == null && hits[1] == null)) {
            // Nothing new was found: keep the cached hits.
            setAttribute(strings[13], strings[1], apply);
            applyHits(cachedHits, apply);
            return hits;
        }

        applyHits(hits, apply);
        return hits;
    }

    private List<Item2> collectHits(List<Context2> roots) {
        List<Item2> nearby = new ArrayList<>();
        for (Context2 root : roots) {
            root.getTree().forEachItem(entry -> {
                Item2 item = entry.getItem();
                PointD3 position = item != null ? item.getPosition() : null;
                if (position != null) {
                    double distance = distanceFrom(position);
                    if (distance > 0 && distance < 10)
                        nearby.add(item);
                }
                return true;
            });
        }
        return nearby;
    }

    private boolean hasAllRoots(List<Context2> roots) {
        if (CollectionUtils.isEmpty(roots)) {
            return false;
        }
        for (Context2 root : roots) {
            if (root.getTree() == null) {
                return false;
            }
        }
        return true;
    }

    public Item2[] getCachedHits() {
        List<Context2> roots = getVisibleLayers();
        if (!hasAllRoots(roots))
            return new Item2[0];

        PointF3 cached = getPosition();
        if (cached == null)
            return new Item2[0];

        Item2[] hits = findNearestHit(roots, cached);

        return hits;
    }

    private Item2[] findNearestHit(List<Context2> roots, PointF3 cachedPoint) {
        Item2[] hits = new Item2[2];
        hits[0] = null;
        hits[1] = null;

        double[] minRange = new double[2];
        minRange[0] = Double.POSITIVE_INFINITY;
        minRange[1] = Double.POSITIVE_INFINITY;

        for (Context2 root : roots) {
            root.getTree().forEachItem(entry -> {
                Item2 item = entry.getItem();
                PointD3 position = item != null ? item.getPosition() : null;
                if (position != null) {
                    double distance = Geometry2.distanceTo(position, cachedPoint);
                    boolean isDisplaced = item.isDisplaced();
                    int type = isDisplaced ? 1 : 0;
                    if (distance < minRange[type]) {
                        minRange[type] = distance;
                        hits[type] = item;
                    }
                }
                return true;
            });
        }
        return hits;
    }

    protected List<Context2> getVisibleLayers() {
        List<Project2> projects = Session2.getInstance().getProjects(true);
        List<Context2> roots = new ArrayList<>();
        for (Project2 project : projects) {
            roots.add(project.getRoot());
        }
        return roots;
    }

    public void setHitOutput(boolean show, ProgressPanel panel, double progress) {

        setFlag(strings[32], false);
        setFlag(strings[23], false);
        setFlag(strings[27], show);

        double limit = 100.0 * progress;
        ProgressPanel.addProgress(panel, limit);
    }

    public void setHitsTo(Item2[] hits, boolean apply) {
        setHitOutput(false, null, 0.0);
        setHitsAs(hits, strings[31], apply);
    }

    public void applyHits(@Nullable Item2[] hits, boolean apply) {
        if (CollectionUtils.isNullOrEmpty(hits))
            return;
        boolean[] existing = new boolean[2];
        existing[1] = hits[1] != null;
        existing[0] = !existing[1] && hits[0] != null;
        String[] keys = new String[]{strings[21], strings[22]};

        for (int i = 0; i < 2; i++) {
            Item2 hit = hits[i];
            if (hit != null) {
                PointD3 position = Session2.convertPoint(hit.getPosition(), hit.getSettings(), getContext());
                setAttribute(
                        keys[i],
                        hit.getName() + "" + ColorUtils.toText(position),
                        existing[i]);
            }
        }
    }

    public void setHitsAs(Item2[] hits, String category, boolean apply) {
        applyHits(hits, false);
        setAttribute(strings[27], category, apply);
    }

    public RenderRecord createHitRecord(Item2 hit, PointD3 drawPoint) {
        if (hit == null)
            return null;

        Project2 project = hit.getProject();
        if (project == null || project.isDisposed() || !project.isLoaded())
            return null;

        PointD3 position = drawPoint;
        if (position == null) {
            if (getPosition() == null) {
                Log.LOGGER.error(strings[11] + getDisplayName() + strings[2]);
                return null;
            }
            position = new PointD3(getPosition());
        }

        Double weight = null;
        RenderRecord record = new RenderRecord();
        record.node = hit;
        record.weight = weight;
        record.position = position;
        record.appearance = getContext();
        return record;
    }

    public void snapToCalibration() {
        AppContext3 app = AppContext3.getInstance();
        if (!isDrawnInMap()) {
            setDrawnInMap(
                    true,
                    true);
        }
        BaseCalibration[] found = new BaseCalibration[]{null};
        Context2 owner = getOwnerContext();
        if (owner == null || owner.getTree() == null)
            return;
        BoundingBox2 ownBounds = getBoundingBox();
        if (!BoundingBox2.isValid(ownBounds))
            return;
        Accumulator lowest = new Accumulator(Double.POSITIVE_INFINITY);
        owner.getTree().forEachCalibration(calibration -> {
            BoundingBox2 bounds = calibration.getBoundingBox();
            if (calibration.getCount() > 0 && BoundingBox2.isValid(bounds)) {
                if (ownBounds.intersects(bounds)) {

                    double bottom = bounds.getMin().y;

                    if (bottom < lowest.get()) {
                        lowest.set(bottom);
                        found[0] = calibration;
                    }
                }
            }
            return true;
        });

        BaseCalibration calibration = found[0];
        if (calibration == null) {
            SceneView view = CollectionUtils.mapOrDefault(app.getDocumentView(), DocumentView::getSceneView, null);
            if (view != null)
                calibration = view.getBaseCalibration();
        }

        if (calibration == null)
            return;
        BoundingBox2 bounds = null;
        bounds = getBoundingBox();
        if (!BoundingBox2.isValid(bounds)) {
            String message = MessageFormat.format(strings[14], getDisplayName());
            Log.LOGGER.error(message);
            return;
        }

        PointD3 basePoint = bounds.getCenter();

        AppContext4.getInstance().reset();
        AppContext4.getInstance().select(calibration);
        Project2 project = Session2.projectOf((Object) calibration);
        if (app.getDocumentView() != null)
            app.getDocumentView().openNode(
                    calibration,
                    basePoint,
                    getContext(),
                    true);
        project.getRoot().add((PropertyNode) calibration);
        AppContext4.getInstance().add(this);
    }

    public abstract void renderLayer(List<String> keywords,
                                     int withHits,
                                     SceneObject mainNode,
                                     Matrix4Store base,
                                     String delimiters,
                                     boolean enabled);

    public abstract void renderColoredLayer(List<String> keywords,
                                            int withHits,
                                            SceneObject mainNode,
                                            ArrayList<Color> palette,
                                            Matrix4Store base);

    public List<Pair<String, String>> getAttributes(String s) {
        return null;
    }

    private static int sentinel;

    public static void setSentinel(int sentinel) {
        SceneObject.sentinel = sentinel;
    }

    public static int getSentinel() {
        return sentinel;
    }

    public static int getSentinelCode() {
        if (getSentinel() == 0) {
            return 94;
        }
        return 0;
    }

    private final static String blank = "";

    private static final String[] strings;

    static {
        String[] decoded = new String[41];
        int count = 0;
        setSentinel(51);
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0005';
        int position = -1;
        int key = 82;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            position++;
            String part = data.substring(position, position + partLength);
            char[] chars = part.toCharArray();
            int length = chars.length;
            int index = 0;
            // each character is XOR-ed with the block key and a rotating mask
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            partLength = '\u0019';
            position = -1;
            key = 60;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Adds the report line of the object (indented by its depth): its name, kind and position, placed
     * by the transform when one is given; its colour joins the colours (for groups, of each object).
     */
    public void appendReportLines(List<String> lines, int depth, SceneObject root, List<Color> colors, Matrix4Store placement) {
        lines.add("\t".repeat(Math.max(0, depth)) + getName() + "\t" + getKind() + "\t" + placedPosition(placement));
        if (colors != null)
            colors.add(getColor());
    }

    /** Adds the text report line of the object: the prefix, its place in the order when asked, its name and position. */
    public void appendTextReportLines(List<String> lines, int depth, SceneObject root, Matrix4Store placement, String prefix, boolean withOrder) {
        String order = withOrder ? (lines.size() + 1) + "\t" : "";
        lines.add((prefix == null ? "" : prefix) + "\t".repeat(Math.max(0, depth)) + order + getName() + "\t" + placedPosition(placement));
    }

    private String placedPosition(Matrix4Store placement) {
        PointF3 position = getPosition();
        if (position == null)
            return "";
        PointD3 p = position.toDouble();
        if (placement != null)
            placement.transform(p);
        return p.x + "\t" + p.y + "\t" + p.z;
    }

    // ---- picking in the views ----

    /** The world position of the vertex, or null when there is none. */
    public PointD3 pointAt(int index) {
        PointF3 p = isIndexValid(index) ? getItemFor(index, true) : null;
        return p == null ? null : new PointD3(p);
    }

    /** Whether the object is the shape being drawn: clicks then draw it and insert no vertices. */
    public boolean isMeshDrawMode() {
        AppState state = AppState.get();
        return state != null && state.isDrawing() && state.editShape() == this;
    }

    /**
     * Handles a pick at the event's pixel: the vertex there (the nearest one with {@code nearest}) is
     * selected, unless {@code lock} keeps the selection; tells whether a vertex was hit.
     */
    public boolean handlePick(boolean lock, Picture view, ItemSelection event, int row, int image, PointD3 point,
            boolean add, boolean nearest) {
        if (view == null || event == null)
            return false;
        int index = nearest ? pickNearest(event.x, event.y, view, point, PickScheduler.pickWidth)
                : pick(event.x, event.y, view, point, PickScheduler.pickWidth);
        if (index < 0)
            return false;
        if (!lock)
            setSelectedIndex(index);
        return true;
    }

    /** Whether the object's geometry must be made again before it is drawn; objects that keep none never do. */
    public boolean needsRefresh() {
        return false;
    }

    /** Makes the object's structure again. */
    public void refresh() {
        refreshStructure();
    }

    /** Moves the object to the position and tells the listeners; whether it moved. */
    @Override
    public boolean setPosition(PointD3 position) {
        return position != null && setPosition(new PointF3(position), true);
    }
}
