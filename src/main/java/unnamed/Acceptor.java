package unnamed;

import app.image.PointQuality;

/**
 * <p>An object which determines whether an appearance is acceptable.</p>
 *
 */
public interface Acceptor
{
    /**
     * Returns whether the supplied item is acceptable.
     * @param item the appearance to check
     * @return whether the item is acceptable
     */
    public boolean accepts( PointQuality item );
}
