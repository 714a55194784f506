/*
 * Builds textured quads for one cube-map face divided into a square grid of tileCount tiles per
 * side, where tileCount is the provider's page count. createTile wraps a grid position in a
 * TexturedQuad bound to this factory. buildQuad produces the quad's transformed corners and two
 * texture-coordinate sets, and getRootLayer and getLayer load the face's base page or one tile's
 * mipmap page through the shared ResourceCache. A static flag shared across the process also
 * drives computeCode, which LocatorExporter consults.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.image.AccessMode;
import app.image.ArchiveEntry;
import app.image.ResourceCache;
import app.image.TextureResource;

import java.util.Objects;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.TexCoord2f;

public class TileQuadFactory
{
    /**
     * Static and shared by every instance and by LocatorExporter; it starts at 0 until setFlag
     * changes it.
     */
    private static int flag;
    private final CubeMapTexture provider;
    private final Side grid;
    private final ImageFormat2 baseKey;
    final Config4 palette;
    private final int tileCount;

    public final float scale;

    public TileQuadFactory(CubeMapTexture provider, Side grid, float scale, Config4 palette, ImageFormat2 baseKey)
    {
        this.provider = Objects.requireNonNull(provider);
        this.grid = Objects.requireNonNull(grid);
        this.palette = Objects.requireNonNull(palette);
        this.baseKey = Objects.requireNonNull(baseKey);
        // The stored scale is the argument divided by Geometry2.SCALE_DIVISOR.
        this.scale = (float)(scale / Geometry2.SCALE_DIVISOR);
        this.tileCount = provider.countPages();
    }

    @NotNull
    public TexturedQuad createTile(int hPosition, int vPosition)
    {
        return new TexturedQuad(this, hPosition, vPosition);
    }

    /**
     * Fills alternateVertices (length at least 4) as a side effect. Example with tileCount 4, so
     * sizeH is 0.5: x=1 gives left 0 and right 0.5, and y=1 gives bottom -0.5 and top 0. So x
     * counts leftward from the right edge of [-1,1] and y counts upward from the bottom.
     */
    QuadArray buildQuad(int x, int y, PointD3[] alternateVertices)
    {
        float sizeH = 2f / tileCount;
        float posH = 1f - x * sizeH;
        float posV = -1f + y * sizeH;

        float left = posH - sizeH;
        float right = posH;
        float top = posV + sizeH;
        float bottom = posV;

        // Four vertices with two texture-coordinate sets, mapped to texture units 0 and 1.
        QuadArray geometry = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2,
        2, new int[] { 0, 1 });

        Matrix4Store geometryMatrix = ArrayUtils.multiply(TexturedQuad.rotation, grid.getTransform());

        // Corners go in the order right-bottom, left-bottom, left-top, right-top, matching the
        // texture coordinates set below.
        alternateVertices[0] = transformPoint(geometryMatrix, right, bottom, scale);
        alternateVertices[1] = transformPoint(geometryMatrix, left, bottom, scale);
        alternateVertices[2] = transformPoint(geometryMatrix, left, top, scale);
        alternateVertices[3] = transformPoint(geometryMatrix, right, top, scale);

        geometry.setCoordinates(0, alternateVertices);

        float textureSize = (1f / tileCount);

        int flags = getFlag();

        // Set 0 picks this tile's cell of the whole-face image: with tileCount 4 and x=y=1 it
        // spans 0.25 to 0.5 on both axes, while set 1 covers the full 0 to 1 range of a per-tile
        // texture.
        geometry.setTextureCoordinate(0, 0, new TexCoord2f(x * textureSize, y * textureSize));
        geometry.setTextureCoordinate(0, 1, new TexCoord2f((x+1) * textureSize, y * textureSize));
        geometry.setTextureCoordinate(0, 2, new TexCoord2f((x+1) * textureSize, (y+1) * textureSize));
        geometry.setTextureCoordinate(0, 3, new TexCoord2f(x * textureSize, (y+1) * textureSize));

        geometry.setTextureCoordinate(1, 0, new TexCoord2f(0, 0));
        geometry.setTextureCoordinate(1, 1, new TexCoord2f(1, 0));
        geometry.setTextureCoordinate(1, 2, new TexCoord2f(1, 1));
        geometry.setTextureCoordinate(1, 3, new TexCoord2f(0, 1));

        if (flags != 0)
        {
            int counter = Counter.getValue();
            counter++;
            Counter.setValue(counter);
        }

        return geometry;
    }

    private PointD3 transformPoint(Matrix4d matrix, double x, double y, double scale)
    {
        // The point sits on the z=1 plane and is scaled before the matrix is applied, so scale
        // sets its distance from the origin.
        PointD3 point = new PointD3(x, y, 1);
        point.scale(scale);
        matrix.transform(point);
        return point;
    }

    TextureResource getRootLayer()
    {
        var page = provider.getPage(baseKey, grid);
        var archiveEntry = ArchiveEntry.of(page, AccessMode.ANY);
        return ResourceCache.registry.load(archiveEntry);
    }

    TextureResource getLayer(int h, int v)
    {
        // Rows are flipped: with tileCount 4, v=0 reads page row 3.
        var page = provider.getPageAt(ImageFormat2.COLOR_MIPMAP, grid, h, tileCount - 1 - v);
        var archiveEntry = ArchiveEntry.of(page, AccessMode.ANY);
        return ResourceCache.registry.load(archiveEntry);
    }

    public static void setFlag(int flag) {
        TileQuadFactory.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Returns 47 when the flag is 0 and 0 for any other value.
     */
    public static int computeCode() {
        if (getFlag() == 0) {
            return 47;
        }
        return 0;
    }

    static {
        if (getFlag() != 0) {
            setFlag(94);
        }
    }
}
