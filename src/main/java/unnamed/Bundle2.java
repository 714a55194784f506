/*
 * Plain data holder exposing a title, options, regions, ids, a source profile and labels.
 */
package unnamed;

import app.math.Label;
import java.util.List;

public class Bundle2 {
    public String title;

    public SphereCluster options;

    public List<Point2> regions;

    public List<Integer> ids;

    public ExportProfile source;

    public List<Label> labels;
}
