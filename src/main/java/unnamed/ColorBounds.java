/*
 * Two value ranges defaulting to 0–255, plus three scale factors.
 */
package unnamed;

class ColorBounds {

    int lowA = 0;
    int lowB = 0;

    int highA = 255;
    int highB = 255;

    float scaleX;
    float scaleY;
    float scaleZ;

}
