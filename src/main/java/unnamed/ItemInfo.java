package unnamed;

/**
 * Plain data holder for the properties of an item.
 */
public class ItemInfo
{
    public int index = -1;
    public String title;
    public String description = null;
    public String url = null;
    public String comment = null;

    public boolean enabled;
    public boolean deleted;
    public boolean readOnly;
    public boolean hidden;
    public boolean modified;
    public long sizeBytes;
}
