package unnamed;

import java.util.ArrayList;

public class SessionState implements Resettable {

    public ArrayList<Entry> entries = null;
    public LabelNode primaryRef = null;
    public Activity activeItem = null;
    public ChartItem currentEntry = null;
    public int hashSeed = 503;
    public int stepSize = 1;
    public int retryCount = 0;

    @Override
    public void reset() {
        entries = null;
        primaryRef = null;
        activeItem = null;
        hashSeed = 503;
        stepSize = 1;
        retryCount = 0;
    }

}
