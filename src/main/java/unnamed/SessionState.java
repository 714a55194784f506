/*
 * Public-field chart session state whose reset() nulls the references and restores the numeric
 * defaults of 503, 1 and 0.
 */
package unnamed;

import java.util.ArrayList;

public class SessionState implements Resettable {

    public ArrayList<Entry> entries = null;
    public LabelNode primaryRef = null;
    public Activity activeItem = null;
    public ChartItem currentEntry = null;
    /** The chart item under the mouse, found while painting. */
    public ChartItem hovered = null;
    public int hashSeed = 503;
    public int stepSize = 1;
    public int retryCount = 0;

    @Override
    public void reset() {
        entries = null;
        primaryRef = null;
        activeItem = null;
        hovered = null;
        hashSeed = 503;
        stepSize = 1;
        retryCount = 0;
    }

}
