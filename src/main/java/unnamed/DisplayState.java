package unnamed;

import java.awt.Color;
import java.util.List;

/**
 * Plain data holder for a display state with its color and items.
 */
public class DisplayState
{
    public long timestamp;

    public List<ItemInfo> items = null;
    public Color color = null;

    public boolean visible; 
    public boolean selected; 
    public boolean locked; 
}
