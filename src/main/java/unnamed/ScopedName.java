/*
 * Pairs a name with a PointD3 owner, both set at construction.
 */
package unnamed;

import app.math.PointD3;

public class ScopedName {
    String name;
    PointD3 owner;
    ScopedName(String t, PointD3 m) {
        this.name = t;
        this.owner = m;
    }
}
