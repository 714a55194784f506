/*
 * Holds one root chart item and forwards refresh to it. Calling refresh before setRoot fails with
 * a NullPointerException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.TreeMap;

public class RootHolder {

    private ChartItem root = null;

    public void setRoot(ChartItem rt) {
        root = rt;
    }

    public ChartItem getRoot() {
        return root;
    }

    public void refresh(ArrayList<LabelNode> nodes, TreeMap<String, ChartItem> links, boolean calculate) {
        root.refresh(nodes, links, calculate);
    }

}
