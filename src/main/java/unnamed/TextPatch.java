/*
 * Draws a textured patch of a unit sphere as a Java 3D TriangleStripArray, through a shader
 * appearance that has attributes for fade, position, offset, scale and rotation. create works out
 * the ring count from the resolution, reuses or builds a geometry shared through a static cache
 * keyed by ByteQuad, and then constructs the patch under a group that is rotated a quarter turn
 * about Y and scaled. The texture is loaded lazily and cached, with this patch registered as its
 * listener. setVisibility(SHOWN) binds the texture at once if it is ready, or when loading ends.
 * setTexture starts the fade, or falls back to a default texture. Shader attribute names come from
 * a static table filled at class load. finish releases the appearance and the listener.
 */
package unnamed;

import app.image.Buffer2;
import app.image.ImageRequest;
import app.image.ImageSource2;
import app.image.Listener;
import app.image.ResourceCache;
import app.image.TextureResource;
import app.math.PointD3;
import app.math.Vec3f;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TriangleStripArray;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple2i;

public class TextPatch extends FadingShape implements Listener<Texture> {
  private static final double TWO_PI = Math.PI * 2.0 ;

  /**
   * Divided by res with integer division in create, so res 20 gives 50/20 = 2, which is then
   * raised to MIN_SEGMENTS, 3.
   */
  private static final int SIZE_BUDGET = 50 ;
  private static final int MIN_SEGMENTS = 3 ;
  private static final boolean ALWAYS = true ;
  private static final boolean NEVER = false ;

  protected final ShaderAttributeWrapper fadeProperty ;
  protected final ShaderAttributeWrapper xProperty ;
  protected final ShaderAttributeWrapper yProperty ;
  protected final ShaderAttributeWrapper offsetProperty ;
  protected final ShaderAttributeWrapper scaleProperty ;
  protected final ShaderAttributeWrapper rotationProperty ;

  static final int MODE_NONE  = 0 ;
  static final int MODE_ONE   = 1 ;
  static final int MODE_TWO   = 2 ;
  static final int MODE_THREE = 3 ;
  static final int MODE_FOUR  = 4 ;
  static final int MODE_FIVE  = 5 ;
  
  
  private int segment, slice ;
  
  @NotNull final private FileHandler model ;
  /**
   * Shared by every patch. Lookups depend on ByteQuad equality, so equal quads reuse one strip
   * array.
   */
  final private static HashMap <ByteQuad, Geometry> geometryCache ;
  
  private TextureResource cachedTexture ;
  final private float scale ;
  final private Shape3D shape ;
  
  
  private ImageFormat2 mode ;
  final private static String [] strings ;
  
  
  //  The shader names are stored as two encoded blocks of length-prefixed
  //  segments; only the first segment's length is kept outside its block.
  static {
    // Slots the blocks don't fill keep the fill value rather than null.
    final String [] decoded = new String[17] ;
    java.util.Arrays.fill(decoded, "") ;
    // The count returned by the first block is the start index for the second, so the second
    // block's names follow the first block's names.
    int count = decodeBlock("", 12, 92, decoded, 0) ;
    decodeBlock("", 13, 103, decoded, count) ;
    strings = decoded ;
    geometryCache = new HashMap <ByteQuad, Geometry> () ;
  }
  
  
  /**
   * Cuts the block into segments. The first segment is firstLength chars long, and each later one
   * is preceded by a single char whose code is its length. For example, firstLength 3 followed by
   * a char of code 2 yields a 3-char segment and a 2-char segment. Each segment is decoded into
   * into[count++], and the new count is returned. An empty block leaves count unchanged.
   */
  private static int decodeBlock(
      String block, int firstLength, int key, String [] into, int count
  ) {
    int start  = 0 ;
    int length = firstLength ;
    if (block.length() == 0) return count ;
    while (true) {
      into[count++] = decode(block.substring(start, start + length), key) ;
      start += length ;
      if (start >= block.length()) return count ;
      length = block.charAt(start) ;
      start++ ;
    }
  }
  
  
  private static String decode(String segment, int key) {
    final char [] chars = segment.toCharArray() ;
    int n = 0 ;
    if (chars.length > 0)
    do {
      // Each char is XORed with the block key and with this class's own per-position mask.
      chars[n] ^= key ^ maskFor(n) ;
      n++ ;
    } while (n < chars.length) ;
    return new String(chars).intern() ;
  }
  
  
  private static int maskFor(int position) {
    switch (position % 7) {
    case 0  : return 3  ;
    case 1  : return 26 ;
    case 2  : return 21 ;
    case 3  : return 6  ;
    case 4  : return 47 ;
    case 5  : return 56 ;
    default : return 39 ;
    }
  }
  
  
  private TextPatch(
      ScaleDefaults defaults,
      int segment, int slice,
      Geometry geometry, boolean flipped,
      float scale,
      ImageFormat2 mode, @NotNull
      FileHandler model
  ) {
    // The superclass must be constructed first, because appearance, builder and group, used below,
    // come from it.
    super(strings[0], defaults) ;
    
    this.scale = scale ;
    this.mode  = mode  ;
    fadeProperty     = builder.attribute(appearance, strings[5], Float  .class) ;
    xProperty        = builder.attribute(appearance, strings[8], Float  .class) ;
    yProperty        = builder.attribute(appearance, strings[2], Float  .class) ;
    offsetProperty   = builder.attribute(appearance, strings[1], Point2i.class) ;
    scaleProperty    = builder.attribute(appearance, strings[10], Float  .class) ;
    rotationProperty = builder.attribute(appearance, strings[13], Float  .class) ;
    
    // Every shader attribute starts at zero until applyParams sets real values.
    fadeProperty    .setValue(0f          ) ;
    xProperty       .setValue(0f          ) ;
    yProperty       .setValue(0f          ) ;
    offsetProperty  .setValue(new Point2i() ) ;
    scaleProperty   .setValue(0f          ) ;
    rotationProperty.setValue(0f          ) ;
    
    this.model = Objects.requireNonNull(model) ;
    shape = new Shape3D(geometry) ;
    shape.setAppearance(appearance) ;
    group.addChild(shape) ;
    this.segment = segment ;
    this.slice   = slice ;
    
    // Turns the patch a quarter turn about Y and scales it uniformly by scale.
    final Transform3D t = new Transform3D() ;
    t.rotY(Math.PI / 2) ;
    t.setScale(scale) ;
    group.setTransform(t) ;
  }
  
  
  /**
   * Only the first call chooses a format, fallback or mode, sized by slice and segment. Later
   * calls return the cached resource, so changes to the model's fallback choice don't apply
   * afterwards.
   */
  public TextureResource getTexture() {
    if (cachedTexture != null) return cachedTexture ;
    
    if (model != null) {
      ImageFormat2 mNew = model.useFallbackFormat() ?
          ImageFormat2.FALLBACK : mode ;
      
      final ImageSource2<ImageFormat2> candidate = model.resolve(
          mNew.withSize(slice, segment)
      ) ;
      // Registering this patch as a listener is undone in finish.
      cachedTexture = ResourceCache.registry.load(
          ImageRequest.of(candidate)
      ).withListener(this) ;
    }
    
    return cachedTexture ;
  }
  

  @Override
  public void applyParams(
      Float x,
      Float y,
      Float s,
      Float r,
      Tuple2i o,
      Float f
  ) {
    // The superclass handles the parameters first. Each shader attribute is then written only if
    // its value changed.
    super.applyParams(x, y, s, r, o, f) ;
    
    fadeProperty    .setIfChanged(f) ;
    xProperty       .setIfChanged(x) ;
    yProperty       .setIfChanged(y) ;
    offsetProperty  .setIfChanged(o) ;
    scaleProperty   .setIfChanged(r) ;
    rotationProperty.setIfChanged(s) ;
  }

  
  /**
   * Binds texture units 0, 1, 3, 4 and 5. Unit 2 holds the patch's own texture and is set by
   * setTexture and finish.
   */
  public void bindTextures(Map <TextureIndex, TextureResource> bindings) {
    builder.setAttribute(appearance, 0, findTexture(bindings, TextureIndex.TEXT_INDEX_COLOR  )) ;
    builder.setAttribute(appearance, 1, findTexture(bindings, TextureIndex.TEXT_INDEX_DEPTH    )) ;
    builder.setAttribute(appearance, 3, findTexture(bindings, TextureIndex.TEXT_INDEX_MASK_Z   )) ;
    builder.setAttribute(appearance, 4, findTexture(bindings, TextureIndex.TEXT_INDEX_PATCH_COLOR_Z  )) ;
    builder.setAttribute(appearance, 5, findTexture(bindings, TextureIndex.TEXT_INDEX_PATCH_DEPTH_Z)) ;
  }
  
  
  /**
   * A missing or unloaded binding falls back to the default texture, so a unit is never bound to a
   * texture that isn't ready.
   */
  private TextureResource findTexture(Map <TextureIndex, TextureResource> bindings, TextureIndex index) {
    TextureResource found = bindings.get(index) ;
    if (found == null || ! found.isLoaded()) {
      return TextureResource.getDefault() ;
    }
    else return found ;
  }
  
  
  /**
   * Does nothing once finished, when there is no appearance, or when the state is unchanged, so
   * the same state can be set again without reloading.
   */
  @Override
  public void setVisibility(@NotNull Visibility state) {
    Objects.requireNonNull(state) ;
    if (appearance == null || ended) return ;
    if (state == visibility) return ;
    visibility = state ;
    
    switch (visibility) {
    case HIDDEN :
      setTexture((TextureResource) null) ;
      break ;
    
    case SHOWN :
      // Stays inactive until a usable texture is bound, either right away or through
      // onTextureLoaded.
      active = false ;
      final TextureResource texture = getTexture() ;
      if (texture.isLoaded()) {
        setTexture(texture) ;
        return ;
      }
      texture.whenLoaded().thenAccept(this::onTextureLoaded) ;
      break ;
    
    case DEBUG :
      applyDefaults(ScaleDefaults.DEBUG) ;
      break ;
    }
  }
  
  
  @Override
  public synchronized void finish() {
    // Set first so that setTexture and setVisibility return early from here on.
    ended = true ;
    builder.release(appearance) ;
    if (cachedTexture != null) {
      cachedTexture.removeListener(this) ;
    }
    builder.setAttribute(appearance, 2, null) ;
  }
  
  
  /**
   * Example: x 5, z 2 and res 4 give segment 2 and slice 4*2-1-5 = 2, with x >= res true.
   */
  static public TextPatch create(
      ScaleDefaults def,
      final int   x,
      final int   z,
      final int   res,
      final float r,
      ImageFormat2 mode,
      @NotNull FileHandler file
  ) {
    final int plugLength = Math.max(
        MIN_SEGMENTS,
        (int) Math.ceil(SIZE_BUDGET / res)
    ) ;
    final ByteQuad quad = new ByteQuad(
        x, z, res, plugLength
    ) ;
    Geometry g = null ;
    // On a miss, buildGeometry stores the new strip array in the cache itself.
    if (geometryCache.containsKey(quad)) {
      g = geometryCache.get(quad) ;
    }
    else {
      g = buildGeometry(quad) ;
    }
    
    return new TextPatch(
        def,
        z, res * 2 - 1 - x,
        g, x >= res, r,
        mode,
        file
    ) ;
  }
  
  
  /**
   * Builds c strips, one per ring. Each strip holds c+1 columns with two vertices each, so
   * plugLength is 2+2c. With c = 3 that is 8 vertices per strip and 24 in total.
   */
  static private Geometry buildGeometry(final ByteQuad quad) {
    byte c = quad.segments ;
    
    final int plugLength = 2 + c * 2 ;
    int [] lengths = new int[c] ;
    Arrays.fill(lengths, plugLength) ;
    final int vCount = plugLength * c ;
    
    
    final int vecIndices = 39 ;
    final int coordSets = 2 ;
    // Java 3D's texture-coordinate set map: units 0 and 1 read set 0, and unit 2 reads set 1.
    final int [] vectorCounts = {
      0, 0, 1
    } ;
    // The patch starts at xStart across and zStart in height, both as fractions of limit. hStep is
    // one cell of 1/limit.
    final double xStart = 0.5 * quad.offset / quad.limit  ;
    final double zStart = 1 - quad.minimum / (double) quad.limit ;
    final double hStep = 1.0 / quad.limit ;

    
    final PointD3 vertex = new PointD3() ;
    final Vec3f   norm = new Vec3f() ;
    final TexCoord2f texC = new TexCoord2f() ;
    final TexCoord2f texD = new TexCoord2f() ;
    final TriangleStripArray strip = new TriangleStripArray(
        vCount, vecIndices, coordSets, vectorCounts, lengths
    ) ;
    
    // Maps height to latitude: height 1 gives -π/2, 0.5 gives 0, and 0 gives π/2.
    double theta = Math.PI * 0.5 - zStart * Math.PI ;
    double height = zStart ;
    double sinTheta = Math.sin(theta) ;
    double cosTheta = Math.cos(theta) ;
    
    final Color3f COL1 = new Color3f(1f, 0f, 0.5f) ;
    final Color3f COL2 = new Color3f(0f, 1f, 0.5f) ;
    final Color3f COL3 = new Color3f(0f, 0.5f, 1f) ;
    final Color3f COL4 = new Color3f(0.5f, 1f, 0f) ;
    final Color3f [] palette = { COL1, COL2, COL3, COL4 } ;
    
    int v = 0 ;
    
    final float [] rimXMin = new float[c + 1],
                   rimXMax = new float[c + 1]  ;
    
    for (int cy = 1 ; cy <= c ; cy++) {
      final double prevHeight = height ;
      final double prevTheta = theta ;
      final double prevSinTheta = sinTheta ;
      final double prevCosTheta = cosTheta ;
      
      // Each ring drops height by hStep/c, so after c rings the patch spans exactly one hStep.
      height = zStart - (double) cy * hStep / c ;
      theta = Math.PI * 0.5 - height * Math.PI ;
      sinTheta = Math.sin(theta) ;
      cosTheta = Math.cos(theta) ;
      
      for (int cx = 0 ; cx <= c ; cx++) {
        // Columns advance by half as much as rings, so the patch spans 0.5*hStep around the axis.
        final double cur  = xStart + (double) cx * 0.5 * hStep / c ;
        final double gamma = TWO_PI * cur ;
        final double sinGamma = Math.sin(gamma) ;
        final double cosGamma = Math.cos(gamma) ;
        // A point on the unit sphere. Its normal is its negated position, so it faces inward.
        vertex.set(
            sinGamma * Math.abs(cosTheta),
            sinTheta,
            -cosGamma * Math.abs(cosTheta)
        ) ;
        norm.set(
            -(float) vertex.x,
            -(float) vertex.y,
            -(float) vertex.z
        ) ;
        
        // Set 0 follows the position on the sphere, while set 1, texD, runs from 0 to 1 across the
        // patch's own grid.
        texC.x = (float) cur;
        texC.y = 1 - (float) height ;
        
        if (cy == 1) rimXMin[cx] = texC.x ;
        if (cy == c) rimXMax[cx] = texC.x ;
        
        texD.x = (float) cx / c ;
        texD.y = (float) cy / c ;
        
        
        
        // Colors cycle through the palette by vertex index.
        final Color3f color = palette[v % palette.length] ;
        
        // A failing setter is logged at debug, and v still advances, so later vertices stay in
        // their slots.
        try {
          strip.setNormal          (v, norm) ;
          strip.setCoordinate      (v, vertex) ;
          strip.setTextureCoordinate(0, v, texC) ;
          strip.setTextureCoordinate(1, v, texD) ;
          strip.setColor           (v, color) ;
        }
        catch (Exception e) {
          Log.LOGGER.debug(Log.stackTrace(e)) ;
        }
        v++ ;
        
        //  Second vertex of the pair lies on the previous ring.
        vertex.set(
            sinGamma * Math.abs(prevCosTheta),
            prevSinTheta,
            -cosGamma * Math.abs(prevCosTheta)
        ) ;
        norm.set(
            -(float) vertex.x,
            -(float) vertex.y,
            -(float) vertex.z
        ) ;
        
        texC.y = 1 - (float) prevHeight ;
        
        texD.y = (float) (cy - 1) / c ;
        
        
        final Color3f color2 = palette[v % palette.length] ;
        
        try {
          strip.setNormal          (v, norm) ;
          strip.setCoordinate      (v, vertex) ;
          strip.setTextureCoordinate(0, v, texC) ;
          strip.setTextureCoordinate(1, v, texD) ;
          strip.setColor           (v, color2) ;
        }
        catch (Exception e) {
          Log.LOGGER.debug(Log.stackTrace(e)) ;
        }
        v++ ;
      }
    }

    geometryCache.put(quad, strip) ;
    return strip ;
  }
  
  
  @Override
  public void setColor(float r, float g, float b, float o, float l) {
    // Each channel goes to its own named shader attribute.
    builder.setAttributeValue(appearance, strings[4], r, NEVER) ;
    builder.setAttributeValue(appearance, strings[6], g, NEVER) ;
    builder.setAttributeValue(appearance, strings[15], b, NEVER) ;
    builder.setAttributeValue(appearance, strings[16], o, NEVER) ;
    builder.setAttributeValue(appearance, strings[3], l, NEVER) ;
  }
  

  /**
   * Does nothing once finished or without an appearance.
   */
  public void setTexture(@Nullable TextureResource t) {
    if (appearance == null || ended) return ;
    
    // An unusable texture leaves the patch inactive, resets the fade start and the entry value,
    // and binds the default texture to unit 2.
    if (! Buffer2.isUsable(t)) {
      active = false ;
      startTime = 0 ;
      entry.setValue(0f) ;
      builder.setAttribute(appearance, 2, TextureResource.getDefault()) ;
      return ;
    }

    active = true ;
    // The texture's defaults are applied before it is bound and the fade starts.
    applyDefaults(t.getDefaults()) ;
    builder.setAttribute(appearance, 2, t) ;
    startFade() ;
  }
  
  
  @Override
  public boolean matches(Buffer2 <? extends Texture> t) {
    // True only when the patch is not hidden, its group is live, and t equals the cached texture.
    if (
      visibility == Visibility.HIDDEN ||
      ! group.isLive() || t == null ||
      ! t.equals(cachedTexture)
    ) return false ;
    return true ;
  }
  
  
  /**
   * Writes 1 or 0 to the visibility attribute for one of three indices. Any other index is logged
   * as an error.
   */
  public void setIndexVisible(@NotNull TextureIndex type, boolean visible) {
    float visibValue = visible ? 1 : 0 ;
    
    switch (type) {
    
    case TEXT_INDEX_MASK_Z :
      builder.setAttributeValue(appearance, strings[14], visibValue, NEVER) ;
      break ;
      
    case TEXT_INDEX_PATCH_COLOR_Z :
      builder.setAttributeValue(appearance, strings[9], visibValue, NEVER) ;
      break ;
      
    case TEXT_INDEX_PATCH_DEPTH_Z :
      builder.setAttributeValue(appearance, strings[7], visibValue, NEVER) ;
      break ;
      
    default :
      Log.LOGGER.error(strings[11]) ;
    }
  }
  
  
  public void setVisible(boolean visible) {
    builder.setAttributeValue(appearance, strings[12], visible ? 1.0f : 0.0f, NEVER) ;
  }
  
  
  /**
   * Checks visibility again, since it may have changed while the texture loaded. It binds
   * getTexture()'s result rather than t.
   */
  private void onTextureLoaded(final Texture t) {
    if (visibility == Visibility.SHOWN) {
      setTexture(getTexture()) ;
    }
  }
}
