/*
 * Places the tiles of a sphere model by their distance to the view point. computePositions scores
 * each tile by its nearest corner after flipping, transforming and projecting that corner to the
 * plane, and collects tiles inside the footprint radius for BasePlacer to sort and show. setModel
 * must be given a TiledSphereView first, since isReady needs both the model and its renderer.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec2d;

import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;

import org.jogamp.vecmath.Tuple2d;

public final class CircularPlacer extends BasePlacer
{
    private TiledSphereView model;
    private CubeMapTexture view;

    public CircularPlacer(AudioDevice context)
    {
        super(context);
    }

    @Override
    public void detach()
    {
        model = null;
    }

    @Override
    public void setModel(Config4 model)
    {
        // Any other Config4 type is rejected; detach later clears only the model, which is enough
        // to make isReady false.
        if (!(model instanceof TiledSphereView)) throw new IllegalArgumentException(invalidModelMessage);
        this.model = (TiledSphereView) model;
        view = this.model.getRenderer();
    }

    @Override
    protected boolean isReady()
    {
        return (model != null && view != null);
    }

    @Override
    protected Config4 getModel()
    {
        return (model);
    }

    @Override
    protected BaseTexture getView()
    {
        return (view);
    }

    /**
     * Computes the distance of each tile to the specified point and collects the tiles within the footprint radius.
     * The other tiles are hidden.
     * @return false if the placement has been superseded
     */
    @Override
    protected boolean computePositions(Footprint footprint, PointD2 point, List<FadingShape> result, long gen)
    {
        Matrix4Store matrix = Transforms.create();
        boolean computeVisibility = TileQuadFactory.computeCode() != 0;

        boolean checkNext = computeVisibility;
        for (var iter = model.getTiles().iterator(); !checkNext || iter.hasNext(); checkNext = true)
        {
            final var tile = iter.next();
            // Checked per tile, so a superseded placement returns false with the result partly
            // filled, and BasePlacer then skips sorting and attaching.
            if (!isCurrent(gen)) return(false);
            // A tile scores its smallest penalised corner distance; a tile with no corners gets
            // Double.MAX_VALUE and falls outside any finite radius.
            final double distance = Stream.of(tile.getCorners()).mapToDouble(distanceFunction(footprint, point, matrix)).min().orElse(Double.MAX_VALUE);
            if (distance <= footprint.radius)
            {
                tile.setSortKey(distance);
                result.add(tile);
                if (computeVisibility) continue;
            }
            tile.setSortKey(0.0);
            tile.setVisibility(Visibility.HIDDEN);
        }
        return (true);
    }

    private ToDoubleFunction<? super PointD3> distanceFunction(Footprint footprint, PointD2 point, Matrix4Store matrix)
    {
        return (corner ->
        {
            var p = corner.copy();
            TransformUtils.applyFlip(p);
            // One matrix from Transforms.create serves every corner of every tile within a single
            // computePositions call.
            matrix.transform(p);
            var dist = wrappedOffset(ArrayUtils.projectToPlane(p, -Math.PI / 2), point);
            final double d = dist.length();
            // Example: d 0.3 with the x offset past half the footprint width and y within half the
            // height gives 0.6; with both axes past, it gives 1.2.
            boolean xPlus = Math.abs(dist.x) >= footprint.width * 0.5, yPlus = Math.abs(dist.y) >= footprint.height * 0.5;
            // Corners beyond half the view extent count double for each such axis
            return (xPlus ? 2 * d : d) * (yPlus ? 2 : 1);
        });
    }

    /**
     * Wraps one axis of the specified vector -> result is normalized to [0, 2 * Math.PI)
     */
    private Vec2d wrappedOffset(Tuple2d distance, Tuple2d location)
    {
        // Both differences are made non-negative before wrapping, and only x is reduced modulo 2π:
        // an x offset of 7.0 becomes about 0.717, while y stays as is.
        var dist = new Vec2d(Math.abs(distance.x - location.x), Math.abs(distance.y - location.y));
        dist.x = wrapAngle(dist.x, 2 * Math.PI);
        return (dist);
    }

    private double wrapAngle(double angle, double limit)
    {
        // Negative angles wrap upward: -1 with limit 2π gives about 5.283, and -2π gives 0.
        return (angle < 0 ? (limit - Math.abs(angle) % limit) % limit : angle % limit);
    }

    private static final String invalidModelMessage;

    // Decodes the stored message
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do
        {
            int key;
            switch (index % 7)
            {
                case 0: key = 51; break;
                case 1: key = 106; break;
                case 2: key = 51; break;
                case 3: key = 26; break;
                case 4: key = 54; break;
                case 5: key = 7; break;
                default: key = 96; break;
            }
            // Each char is XORed with 39 combined with a key picked by index modulo 7; applying
            // the same XOR a second time restores the input.
            chars[index] = (char) (chars[index] ^ (39 ^ key));
            index++;
        }
        while (index < chars.length);
        invalidModelMessage = new String(chars).intern();
    }
}
