/*
 * Declares how a position becomes an encoded point, either alone or under a view matrix, with an
 * Acceptor judging point quality; subclasses supply every conversion.
 */
package app.image;

import java.util.List;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;
import unnamed.Acceptor;
import unnamed.ImageFormat;

public abstract class ImageEncoder {

    public static final ImageFormat DEFAULT_IMAGE_FORMAT = ImageFormat.PNG;

    public static final int DEFAULT_VERSION = 2;

    /**
     * the default container format
     */
    public static final ColorSpace DEFAULT_CONTAINER = ColorSpace.FORMAT_V1;

    public abstract PointD3 encode(Vec3d position, Acceptor filter);

    /**
     * like {@link #encode(Vec3d, Acceptor)}, using the given view matrix.
     */
    public abstract PointD3 encode(Matrix4Store viewMatrix, Vec3d position, Acceptor filter);

    /**
     * Unlike the single-point forms, this takes a PointD3, uses both a scene and a view matrix,
     * and returns a list.
     */
    public abstract List<PointD3> encodeAll(Matrix4Store sceneMatrix, Matrix4Store viewMatrix, PointD3 position, Acceptor filter);
}
