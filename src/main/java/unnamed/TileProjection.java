package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Where a picture lies in the scene: the picture's pixels are laid out on a plane ({@code x} to the right,
 * {@code z} up, {@code scale} scene units per pixel), which the transform places in the scene.
 */
public class TileProjection {
    @NotNull
    private final String baseName;
    @Nullable
    private String note;
    private double scale = 1.0;
    private final Matrix4Store transform = new Matrix4Store();
    private final Matrix4Store inverse = new Matrix4Store();
    private boolean dirty = true;

    public TileProjection(@NotNull String baseName) {
        // The name is required.
        this.baseName = Objects.requireNonNull(baseName);
        transform.setIdentity();
    }

    /** File name of the picture, absolute or relative to its calibration's folder. */
    public String getBaseName() {
        return baseName;
    }

    /** Text shown for the picture, its file name when none was set. */
    public String getNote() {
        return note != null ? note : baseName;
    }

    public void setNote(@Nullable String note) {
        this.note = note;
    }

    /** Scene units per pixel. */
    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        // Also rejects NaN and zero; toLocal divides by the scale.
        if (!(scale > 0)) throw new IllegalArgumentException(String.valueOf(scale));
        this.scale = scale;
    }

    /** Places the picture's plane in the scene. */
    public void setTransform(@NotNull Matrix4Store transform) {
        this.transform.set(transform);
        // Marks the inverse stale; it is only rebuilt by updateMatrix.
        dirty = true;
    }

    /** The picture's file: its name resolved against the calibration's folder unless it is absolute. */
    public Path resolveAbsolutePath(@Nullable BaseCalibration calibration) {
        Path path = Paths.get(baseName);
        // An absolute name, or none to resolve against, is taken against the working directory.
        if (path.isAbsolute() || calibration == null) return path.toAbsolutePath();
        return calibration.getDirectory().resolve(path).toAbsolutePath();
    }

    /** The scene point of pixel (x, y) of the picture. */
    public PointD3 toScreen(double x, double y) {
        // Pixel y runs along scene z and the plane lies at y = 0: scale 0.5 puts pixel (10, 4) at
        // (5, 0, 2) before the transform.
        PointD3 point = new PointD3(x * scale, 0.0, y * scale);
        transform.transform(point);
        return point;
    }

    /** Brings the inverse transform up to date; with {@code force} even when the transform did not change. */
    public void updateMatrix(boolean force) {
        if (!dirty && !force) return;
        // The inverse stays stale until this runs; toLocal uses it as it is.
        inverse.invert(transform);
        dirty = false;
    }

    /** The pixel of the picture a scene point falls on; call {@link #updateMatrix(boolean)} first. */
    public PointD2 toLocal(PointD3 scenePoint) {
        PointD3 local = new PointD3(scenePoint);
        inverse.transform(local);
        // The distance from the plane (local y) is dropped; (5, 0, 2) at scale 0.5 gives pixel
        // (10, 4).
        return new PointD2(local.x / scale, local.z / scale);
    }
}
