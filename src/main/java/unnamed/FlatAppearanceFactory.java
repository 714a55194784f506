/*
 * Builds appearances without shaders: each is the shared flat preset while that is not live, or
 * else a fresh appearance, tagged with this factory and its canvas and tracked in the inherited
 * list. Each appearance gets one texture; a nonzero function argument or a shader appearance draws
 * a logged warning, but the texture is still set.
 */
package unnamed;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ShaderAppearance;

import app.image.TextureResource;

/**
 * An appearance factory without shader support that applies a single
 * texture to plain appearances.
 */
class FlatAppearanceFactory extends AppearanceBase {
  /**
   * Warning texts logged by applyTexture: index 1 for a nonzero function argument, index 0 for a
   * shader appearance.
   */
  private static final String[] warnMessages = decodeStrings();

  /** Decodes the length-prefixed, XOR-masked blob into the message table. */
  private static String[] decodeStrings() {
    int[] mask = {16, 113, 92, 35, 22, 101, 60};
    String[] table = new String[2];
    int index = 0;
    String blob = "";
    int length = blob.length();
    char segmentLength = 'd';
    int position = -1;
    java.util.Arrays.fill(table, "");
    if (blob.length() > 0)
    while (true) {
      position++;
      char[] chars = blob.substring(position, position + segmentLength).toCharArray();
      int i = 0;
      do {
        chars[i] = (char) (chars[i] ^ (53 ^ mask[i % 7]));
        i++;
      } while (i < chars.length);
      table[index++] = new String(chars).intern();
      position += segmentLength;
      if (position >= length) {
        return table;
      }
      // each following segment is prefixed by its length
      segmentLength = blob.charAt(position);
    }
    return table;
  }

  FlatAppearanceFactory(String name) {
    super(name);
  }

  @Override
  protected boolean isPlainAppearance(Appearance appearance) {
    return !(appearance instanceof ShaderAppearance);
  }

  @Override
  public Appearance createAppearance(Canvas3D canvas) {
    Appearance appearance = AppearancePreset.FLAT.getAppearance();

    // NOTE: only allocate a new appearance if we MUST
    if(appearance == null || appearance.isLive()) {
      appearance = new Appearance();
      appearance.setCapability(3);
      appearance.setCapability(7);
      appearance.setCapability(21);
    }

    // Ties the appearance to this factory and its canvas before initialize runs on it.
    appearance.setUserData(new AppearanceUserData(this, canvas));
    appearances.add(appearance);

    initialize(appearance);

    return appearance;
  }

  @Override
  protected AppearanceBase applyTexture(Appearance appearance, int func, TextureResource tex) {
    if(func != 0) {
      Log.LOGGER.warn(warnMessages[1]);
    }
    if(!isPlainAppearance(appearance)) {
      Log.LOGGER.warn(warnMessages[0]);
    }

    appearance.setTexture(resolveTexture(appearance, tex));

    // Returns this so calls can be chained.
    return this;
  }
}
