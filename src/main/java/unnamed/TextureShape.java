/*
 * Shows geometry with a texture that a TextureResource delivers asynchronously. Until it is ready,
 * the appearance is fully transparent with no texture bound at unit 0; when whenReady completes,
 * applyTexture sets edge clamping and filters on a texture that is not yet live, drops the
 * transparency and binds the resource. The shape registers itself as the resource's listener, and
 * matches reports whether its appearance is live.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import app.image.Buffer2;
import app.image.Listener;
import app.image.TextureResource;

import java.util.Objects;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransparencyAttributes;

class TextureShape extends Shape3D implements Listener<Texture> {

  private final TextureResource textureSource;
  private final Appearance appearance;
    
  public TextureShape(@NotNull GeometryArray geometry, @NotNull TextureResource texture, @NotNull Canvas3D target) {
    super(geometry, AppearanceBase.textureHelper.attach(target));
    this.appearance = Objects.requireNonNull(getAppearance());
    // Both capabilities let applyTexture change the texture and transparency after the shape is
    // live.
    appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
    appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
    appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, 1.0f));
    textureSource = Objects.requireNonNull(texture);
    AppearanceBase.textureHelper.bind(appearance, 0, null);
    textureSource.withListener(this).whenReady().thenAccept(this::applyTexture);
  }

  private final static String tag = new String("");

  private void applyTexture(@NotNull Texture texture) {
    try {
      if (!texture.isLive()) {
        texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
        texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
        texture.setMagFilter(10);
        texture.setMinFilter(3);
      }
      appearance.setTransparencyAttributes(null);
      AppearanceBase.textureHelper.bind(appearance, 0, textureSource);
    } catch (Exception ex) {
      String text = Log.describe(ex);
      Log.LOGGER.debug(tag+text);
    }
  }

  @Override
  public boolean matches(Buffer2<? extends Texture> parent) {
    return getAppearance().isLive();
  }
}
