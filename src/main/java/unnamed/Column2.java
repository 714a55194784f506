/*
 * Stores doubles for the variables of an XmlDataSet, one array per variable with a slot per row,
 * and reads cells by row with a variable name or index. fillVector builds a point from three
 * chosen variables of a row, and copyTo passes every variable of a row to a RenderParams.
 */
package unnamed;

import app.math.PointD3;

public class Column2 {
    final double[][] values;
    public final int columns;
    public int cursor;
    final XmlDataSet schema;

    public Column2(XmlDataSet schema, int rows) {
        this.schema = schema;
        this.columns = rows;
        values = new double[schema.names.size()][rows];
    }

    public Number getValue(int row, String name) {
        // An unknown name gives index -1 from indexOf, so the array access throws.
        return values[schema.names.indexOf(name)][row];
    }

    public Number getValue(int row, int index) {
        return values[index][row];
    }

    public void fillVector(int row, int[] properties, boolean polar, PointD3 outVector) {
        if (!polar) {
            outVector.set(
                    getValue(row, properties[0]).doubleValue(),
                    getValue(row, properties[1]).doubleValue(),
                    getValue(row, properties[2]).doubleValue()
            );
        } else {
            // In polar mode properties must list r, theta and phi in that order; the direction
            // comes from theta and phi and is then scaled by r.
            final double r = getValue(row, properties[0]).doubleValue();
            final double theta = getValue(row, properties[1]).doubleValue();
            final double phi = getValue(row, properties[2]).doubleValue();

            ArrayUtils.directionFromAngles(theta, phi, outVector);
            outVector.scale(r);
        }
    }

    public void copyTo(int row, RenderParams target) {
        for (int i = 0; i < schema.names.size(); i++) {
            target.setParam(schema.names.get(i), getValue(row, i));
        }
    }
}
