/*
 * Records one detected corner: its pixel position, response strength and the detector that found
 * it.
 */
package unnamed;

class Corner {
    int x, y;
    float strength;
    final CornerDetector detector;

    public Corner(CornerDetector detector, int x, int y, float strength) {
        this.detector = detector;
        this.x = x;
        this.y = y;
        this.strength = strength;
    }
}
