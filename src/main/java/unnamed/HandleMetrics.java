package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/** Sizes of the handles drawn on editable shapes, scaled to the resolution of the screen. */
public final class HandleMetrics {
   /** Handle size, in pixels, on a screen of {@link #BASE_DPI}. */
   private static final int BASE_SIZE = 6;
   private static final int BASE_DPI = 96;
   /**
    * The screen resolution is measured once, when the class loads.
    */
   private static final HandleMetrics instance = new HandleMetrics(screenDpi());

   private final int size;

   private HandleMetrics(int dpi) {
      // The size scales with the dpi but never drops below the base. At 144 dpi, 6 * 144 / 96 = 9;
      // at 72 dpi it stays 6.
      this.size = Math.max(BASE_SIZE, Math.round(BASE_SIZE * dpi / (float) BASE_DPI));
   }

   public static HandleMetrics getInstance() {
      return instance;
   }

   /** Width of a handle, in pixels. */
   public int handleSize() {
      return size;
   }

   private static int screenDpi() {
      // Without a display there is no resolution to ask for, so the base resolution is used.
      if (GraphicsEnvironment.isHeadless()) return BASE_DPI;
      try {
         return Toolkit.getDefaultToolkit().getScreenResolution();
      } catch (RuntimeException e) {
         return BASE_DPI;
      }
   }
}
