/*
 * Wraps one PropertyMap, set at construction and returned unchanged by getDr.
 */
package unnamed;

public class DrHolder {
    private PropertyMap dr = null;

    public DrHolder(PropertyMap dr) {
        this.dr = dr;
    }

    public PropertyMap getDr() {
        return dr;
    }
}
