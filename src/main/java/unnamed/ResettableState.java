/*
 * Public-field selection state; reset() clears primary and secondary and restores 503, 1 and 0,
 * but leaves entries and tertiary untouched.
 */
package unnamed;

import java.util.ArrayList;

public class ResettableState implements Resettable {

    public ArrayList<NodeData> entries = null;
    public Booking primary = null;
    public SceneNode2 secondary = null;
    public DataRecord tertiary = null;
    public int hashSeed = 503;
    public int stepSize = 1;
    public int retryCount = 0;

    @Override
    public void reset() {
        primary = null;
        secondary = null;
        hashSeed = 503;
        stepSize = 1;
        retryCount = 0;
    }

}
