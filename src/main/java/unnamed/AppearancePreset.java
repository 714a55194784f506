package unnamed;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;

/**
 * Prepared appearances that factories hand out first; a factory makes a new one when the
 * prepared one is already live in a scene.
 */
public enum AppearancePreset {
  /** Flat shading: one colour per face. */
  FLAT(ColoringAttributes.SHADE_FLAT);

  private final int shadeModel;
  private Appearance appearance;

  AppearancePreset(int shadeModel) {
    this.shadeModel = shadeModel;
  }

  /** The prepared appearance (made on first use). */
  public synchronized Appearance getAppearance() {
    // Made lazily under the enum constant's lock, so there is one appearance per preset, with a
    // black colour and the preset's shade model.
    if (appearance == null) {
      appearance = new Appearance();
      appearance.setColoringAttributes(new ColoringAttributes(0f, 0f, 0f, shadeModel));
    }
    return appearance;
  }
}
