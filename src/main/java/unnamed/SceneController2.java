package unnamed;

import org.jogamp.java3d.Transform3D;

/**
 * Controls the camera of a panorama view: which panorama item is shown, under which caption and
 * image format, and the camera transform the view's canvas follows.
 */
public class SceneController2 {

    /** Tile indices that every panorama view keeps hidden; null when there are none. */
    private static int[] sharedIndices;
    /** Option flags shared by the panorama views; null when none are set. */
    private static int[] flags;

    private final Item2 panorama;
    private final boolean labelsShown;
    private final Transform3D transform = new Transform3D();
    private Item2 shown;
    private String caption;
    private boolean flagged;
    private ImageFormat2 format;
    private Node4 activeContainer;

    public SceneController2(final Item2 panorama, final ImageFormat2 format, final String caption, final boolean labelsShown) {
        this.panorama = panorama;
        // The view starts on its own panorama.
        this.shown = panorama;
        this.format = format;
        this.caption = caption;
        this.labelsShown = labelsShown;
    }

    public static int[] getSharedIndices() {
        return sharedIndices;
    }

    public static void setSharedIndices(final int[] indices) {
        // The array is stored as given, so later changes to it show in every view.
        sharedIndices = indices;
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(final int[] value) {
        flags = value;
    }

    /** Shows another item (null to show nothing) with its caption, flag and image format. */
    public synchronized void show(final Item2 item, final String caption, final boolean flagged, final ImageFormat2 format) {
        this.shown = item;
        this.caption = caption;
        this.flagged = flagged;
        // A null format keeps the previous one, while caption and flag are always replaced.
        if (format != null) {
            this.format = format;
        }
    }

    /** Forgets the shown item; the camera stays where it is. */
    public synchronized void clear() {
        this.shown = null;
        this.caption = null;
        this.flagged = false;
        // The format is kept, but the active container is dropped along with the shown item.
        this.activeContainer = null;
    }

    /** The item shown, which picking in this view is restricted to. */
    public synchronized Item2 getDelegate() {
        return shown;
    }

    /** The locator shown, as {@link #getDelegate()}. */
    public synchronized Item2 getLocator() {
        // This returns the same item as getDelegate.
        return shown;
    }

    public Item2 getPanorama() {
        return panorama;
    }

    public synchronized String getCaption() {
        return caption;
    }

    public synchronized boolean isFlagged() {
        return flagged;
    }

    public synchronized ImageFormat2 getFormat() {
        return format;
    }

    public boolean isLabelsShown() {
        return labelsShown;
    }

    /** The camera transform; changes to it are seen by the canvas it was handed to. */
    public Transform3D getTransform() {
        return transform;
    }

    public void setTransform(final Transform3D value) {
        // The values are copied into the held transform, so the canvas that holds this object
        // follows the change.
        transform.set(value);
    }

    /** The container being edited in this view, whose elements picks go to first; null for none. */
    public synchronized Node4 getActiveContainer() {
        return activeContainer;
    }

    public synchronized void setActiveContainer(final Node4 container) {
        this.activeContainer = container;
    }
}
