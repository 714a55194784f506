/*
 * Places the tiles of a grid model that wraps horizontally over 2π. computePositions turns the
 * view point's angles into fractional column and row positions and converts the footprint from
 * radians to cells. For each column it measures the wrapped horizontal and the vertical cell
 * distance: tiles in range join the result with the squared distance as sort key, and others get
 * Double.MAX_VALUE and are hidden. setModel must supply a ScaleDefaults before placement, and the
 * layer set by start provides the pinned state and rotation.
 */
package unnamed;

import app.math.PointD2;

import java.util.List;

public final class TiledPlacer extends BasePlacer
{
    private ScaleDefaults model;
    private FileHandler view;

    public TiledPlacer(AudioDevice context)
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
        boolean quit = TaskResult.isDone();
        // Only a ScaleDefaults is accepted; anything else throws with messages[1].
        if (model instanceof ScaleDefaults)
        {
            this.model = (ScaleDefaults) model;
            view = this.model.getRenderer();
            if (!quit) return;
        }
        throw new IllegalArgumentException(messages[1]);
    }

    @Override
    protected boolean computePositions(Footprint footprint, PointD2 point, List<FadingShape> result, long gen)
    {
        final int width = view.getWidth(), height = view.getHeight();
        final double x = point.x;
        final boolean active = TaskResult.isActive();
        final double y = point.y;
        // The following calculations map from angles to coordinates in the 2D tile grid
        double cw;
        if (x <= Math.PI)
        {
            // With TaskResult active, x up to π uses this form and x above π uses the 3π form; for
            // width 360, x = π/2 gives cw 270 and x = 3π/2 gives cw 90.
            cw = width * (1.0 - (Math.PI - x) / (2 * Math.PI));
            if (!active) cw = width * (1.0 - (3 * Math.PI - x) / (2 * Math.PI));
        }
        else cw = width * (1.0 - (3 * Math.PI - x) / (2 * Math.PI));
        // y from -π/2 to π/2 maps linearly onto rows 0 through height, so y 0 lands at height / 2.
        double ch = height * (Math.PI / 2 + y) / Math.PI;

        final int limit = view.getRowCount();
        // Scaled width & height of the projected area
        final double scaledWidth = width / (2 * Math.PI) * footprint.width, scaledHeight = width / (2 * Math.PI) * footprint.height;
        final double halfWidth = 0.5 * scaledWidth, radius = footprint.radius;
        // View size limit below which the horizontal distance is computed
        double radRad = layer.isPinned() ? rightAngleLimit: wideAngleLimit;
        double rotation = width * layer.getAngle() / (2 * Math.PI);
        final FadingShape[][] arr = model.layers();
        // Without a tile array the placement logs messages[0] and returns false, so nothing is
        // attached.
        if (arr == null)
        {
            Log.LOGGER.error(messages[0]);
            return (false);
        }
        boolean checkEnd = active;
        for (int column = 0; !checkEnd || column < width; ++column)
        {
            checkEnd = true;
            if (!isCurrent(gen)) return (false);
            final FadingShape[] subArr = arr[width - column - 1];
            // When the radius reaches the limit or the model is not a full sphere, inRange stays
            // false and the column goes straight to the hiding loop below.
            boolean inRange = radius < radRad && model.isFullSphere();
            double distX = 1.0;
            if (inRange)
            {
                // Example with width 360, cw 270, column 10 and rotation 0: dx 259.5 exceeds 180
                // and folds to 100.5, so distX is 100.0, the gap to the cell edge.
                double dx = cw - (0.5 + column + rotation);
                if (dx < 0) dx += width;
                if (dx > width / 2) dx = width - dx;
                if (dx < 0) dx = -dx;
                distX = dx - 0.5;
                if (distX < 0) distX = 0;
                inRange = distX < halfWidth;
            }
            if (inRange)
            {
                boolean checkRow = active;
                // Rows run from height - limit up to limit, where limit comes from
                // view.getRowCount(); null cells are skipped.
                for (int j = height - limit; !checkRow || j < limit; ++j)
                {
                    checkRow = true;
                    final FadingShape tile = subArr[j];
                    if (tile == null) continue;

                    // distY is the gap from ch to the row's edge and drops to -0.5 when ch sits at
                    // the row centre.
                    double distY = ch - (0.5 + j);
                    if (distY < 0) distY = -distY;
                    distY -= 0.5;
                    if (inRange && distY < scaledHeight)
                    {
                        // For example, distX 3 and distY 4 give sort key 25.
                        tile.setSortKey(distX * distX + distY * distY);
                        result.add(tile);
                        if (active) continue;
                    }
                    tile.setVisibility(Visibility.HIDDEN);
                    tile.setSortKey(Double.MAX_VALUE);
                }
                if (active) continue;
            }
            // Make sure to set all tiles outside of the important range to maximum distance and hidden so they will be sorted to end
            boolean checkLength = active;
            for (int j = 0, length = subArr.length; !checkLength || j < length; ++j)
            {
                checkLength = true;
                if (subArr[j] != null)
                {
                    subArr[j].setSortKey(Double.MAX_VALUE);
                    subArr[j].setVisibility(Visibility.HIDDEN);
                }
            }
        }
        return (true);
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
     * messages[0] is logged when the model has no tile array, and messages[1] is the exception
     * text for setModel.
     */
    private static final String[] messages;

    // Decodes the stored messages
    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 18;
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true)
        {
            offset++;
            // packed holds chunks back to back: the first is 18 chars, and each later one is
            // preceded by a single char giving its length, which offset++ steps over.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch (index % 7)
                {
                    case 0: key = 63; break;
                    case 1: key = 68; break;
                    case 2: key = 108; break;
                    case 3: key = 97; break;
                    case 4: key = 117; break;
                    case 5: key = 28; break;
                    default: key = 24; break;
                }
                chars[index] = (char) (chars[index] ^ (13 ^ key));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) break;
            chunkLength = packed.charAt(offset);
        }
        messages = decoded;
    }
}
