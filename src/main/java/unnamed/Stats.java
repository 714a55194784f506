package unnamed;

/**
 * Represents a summary of used and remaining values.
 */
public class Stats 
{
    public int      total      		= 0;
	public float    remaining       = 0;
	public int      used      		= 0;
	public float    current         = 0;
}
