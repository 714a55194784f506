/*
 * A Java 3D canvas that adds only a Counter array, held in a static field that every instance and
 * caller shares.
 */
package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

public class SharedCanvas extends Canvas3D {

    private static Counter[] sharedItems;

    static {
        // The array gets one empty slot only if nothing has set it yet; setSharedItems can replace
        // it later, even with null.
        if (getSharedItems() == null) {
            setSharedItems(new Counter[1]);
        }
    }

    public SharedCanvas(GraphicsConfiguration graphicsConfig) {
        super(graphicsConfig);
    }

    public SharedCanvas(GraphicsConfiguration graphicsConfig, boolean offScreen) {
        super(graphicsConfig, offScreen);
    }

    public static void setSharedItems(Counter[] sharedItems) {
        SharedCanvas.sharedItems = sharedItems;
    }

    public static Counter[] getSharedItems() {
        return sharedItems;
    }
}
