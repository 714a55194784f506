/*
 * Supplies shared drawing styles for handles in a Java 3D scene and a 2D AWT overlay: colours,
 * alpha composites, a font attribute map, and Java 3D attribute objects cached under string keys.
 * Class loading fills the key table and the static colour and scale defaults, and loadStyles can
 * later replace scales, line widths and colours from a settings store. The constructor copies
 * attribute templates into per-instance caches, registers colours into static override maps that
 * all instances share, and builds a default appearance. getAppearance and getCachedAppearance turn
 * a style and keys into a composite key, then reuse or build the Appearance through Appearance2.
 * They hand out copies when a per-call transparency or wireframe mode must change it, while the
 * colour lookups resolve a handle colour by a fixed order of selected state, material, registered
 * override and caller fallback.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import app.math.Color3f2;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TransparencyAttributes;

/**
 * Instances own the attribute caches, while colours, scales and override maps are static and
 * shared by every instance, so a value loaded once applies to all later lookups.
 */
public class AppearanceStyles {
    private static final boolean enabledFlag = false;
    public static final int widthLimit = 12;
    public static final int heightLimit = 6;
    public static final int depthLimit = 4;
    public static final int countLimit = 12;
    /**
     * Same value as the texture mode the constructor sets on its texture template, which in Java
     * 3D is TextureAttributes.REPLACE.
     */
    public static final int textureMode = 5;
    public static final int defaultIndex = 0;
    private ConfigStore settings = new ConfigStore();
    /**
     * Per-instance caches keyed by style key strings; the store methods put private copies here,
     * so an object stored under several keys gives each key its own independent entry.
     */
    private Map<String, TransparencyAttributes> transparencyCache = new HashMap<String, TransparencyAttributes>();
    private Map<String, PolygonAttributes> polygonCache = new HashMap<String, PolygonAttributes>();
    private Map<String, LineAttributes> lineCache = new HashMap<String, LineAttributes>();
    private Map<String, PointAttributes> pointCache = new HashMap<String, PointAttributes>();
    private Map<String, Material> materialCache = new HashMap<String, Material>();
    /**
     * Filled lazily by getCachedAppearance with one Appearance per distinct composite key; nothing
     * in this class removes entries.
     */
    private Map<String, Appearance> appearanceCache = new HashMap<String, Appearance>();
    /**
     * Built at the end of the constructor from the UNSELECTED style with a yellow fallback colour,
     * without being placed in appearanceCache.
     */
    public Appearance defaultAppearance;
    /** Handles not selected are drawn opaque over what lies below. */
    public static final Composite defaultComposite = AlphaComposite.SrcOver;
    public static final Composite selectedComposite;
    public static final Composite hoveredComposite;
    public static final Composite transparentComposite;
    /**
     * Mutable: loadStyles may replace selectedVertexVector and then derives selectedColor from it
     * through toColor, keeping the two in step.
     */
    public static Color selectedColor;
    public static Color3f2 selectedVertexVector;
    /**
     * Returned by fixedColorOf when no override, no selected vertex and no fallback colour apply;
     * blue unless changed.
     */
    public static Color3f2 fallbackVector;
    public static final Color whiteColor;
    public static final Color3f2 whiteVector;
    public static final Color redColor;
    public static final Color3f2 redVector;
    public static final Color greenColor;
    public static final Color3f2 greenVector;
    public static final Color blueColor;
    public static final Color3f2 blueVector;
    public static final Color yellowColor;
    public static final Color3f2 yellowVector;
    public static final Color lightGrayColor;
    public static final Color3f2 lightGrayVector;
    public static final Color darkGrayColor;
    public static final Color3f2 darkGrayVector;
    public static final Color blackColor;
    public static final Color3f2 blackVector;
    /**
     * Filled once in the static block with a family taken from the key table, a white foreground
     * and size 15.
     */
    public static final Hashtable<TextAttribute, Object> fontAttributes;
    /**
     * Scales and widths start at 1 in the static block and may be replaced by loadStyles;
     * instances read them when they are built.
     */
    private static float faceScale;
    private static float frontScale;
    private static float sideScale;
    private static float backScale;
    private static float lineWidth;
    private static float lineWidthThin;
    private static float lineWidthThick;
    /**
     * Copied into each new instance's rendering template, so a later loadStyles call only affects
     * instances created after it.
     */
    private static int alphaTestFunction;
    private static float alphaTestValue;
    private static float shininess;
    /**
     * Public and mutable; the static block sets points to 1, lines to 2 and markers to 5.
     */
    public static float pointScale;
    public static float lineScale;
    public static float markerScale;
    /**
     * Key-to-colour maps read by colorOf and awtColorOf, textColorOf, and fixedColorOf
     * respectively; a later write to a key replaces the earlier colour.
     */
    public static Map<String, Color3f2> colorOverrides;
    public static Map<String, Color3f2> textColorOverrides;
    public static Map<String, Color3f2> fixedColorOverrides;
    /**
     * Templates built by the constructor; the line and rendering templates are handed to
     * Appearance2.build for every appearance this instance creates.
     */
    private LineAttributes lineTemplate = null;
    private Material materialTemplate = null;
    private ColoringAttributes coloringTemplate = null;
    private RenderingAttributes renderingTemplate = null;
    private TextureAttributes textureTemplate = null;
    /**
     * Set only by loadStyles, each falling back to pure AWT red, green or blue when the store
     * yields null; until loadStyles runs they stay null.
     */
    private static Color3f2 defaultRedVector;
    private static Color3f2 defaultGreenVector;
    private static Color3f2 defaultBlueVector;
    /**
     * Every style, setting and override key in this class is an index into this table.
     */
    private static final String[] keyTable;

    static {
        // The lookup keys are stored scrambled and decoded once when the class loads.
        String[] table = new String[105];
        // Every slot is pre-filled, so an index the unpacked data does not reach still yields a
        // non-null string.
        java.util.Arrays.fill(table, "");
        // The second unpack starts at the count returned by the first, so both runs fill one
        // contiguous stretch of the table.
        int count = unpack("", 29, 101, table, 0);
        unpack("", 8, 23, table, count);
        keyTable = table;
        // Each named colour keeps its AWT and vector forms from the same StandardColor constant,
        // so toColor can map a vector back to the identical AWT object.
        whiteColor = StandardColor.COLOR_WHITE.getColor();
        whiteVector = StandardColor.COLOR_WHITE.getVector();
        redColor = StandardColor.COLOR_RED.getColor();
        redVector = StandardColor.COLOR_RED.getVector();
        greenColor = StandardColor.COLOR_GREEN.getColor();
        greenVector = StandardColor.COLOR_GREEN.getVector();
        blueColor = StandardColor.COLOR_BLUE.getColor();
        blueVector = StandardColor.COLOR_BLUE.getVector();
        yellowColor = StandardColor.COLOR_YELLOW.getColor();
        yellowVector = StandardColor.COLOR_YELLOW.getVector();
        lightGrayColor = StandardColor.COLOR_LIGHT_GRAY.getColor();
        lightGrayVector = StandardColor.COLOR_LIGHT_GRAY.getVector();
        darkGrayColor = StandardColor.COLOR_DARK_GRAY.getColor();
        darkGrayVector = StandardColor.COLOR_DARK_GRAY.getVector();
        blackColor = StandardColor.COLOR_BLACK.getColor();
        blackVector = StandardColor.COLOR_BLACK.getVector();
        fontAttributes = new Hashtable<TextAttribute, Object>();
        fontAttributes.put(TextAttribute.FAMILY, keyTable[22]);
        fontAttributes.put(TextAttribute.FOREGROUND, Color.WHITE);
        fontAttributes.put(TextAttribute.SIZE, new Float(15.0f));
        // Rule 3 is AlphaComposite.SRC_OVER, so these blend over what lies below at alphas 0.5,
        // 0.2 and 0.1.
        selectedComposite = AlphaComposite.getInstance(3, 0.5f);
        hoveredComposite = AlphaComposite.getInstance(3, 0.2f);
        transparentComposite = AlphaComposite.getInstance(3, 0.1f);
        // Selection colours start white and the fallback vector starts blue; loadStyles can change
        // the selection pair later.
        selectedColor = whiteColor;
        selectedVertexVector = whiteVector;
        fallbackVector = blueVector;
        faceScale = 1.0f;
        frontScale = 1.0f;
        sideScale = 1.0f;
        backScale = 1.0f;
        lineWidth = 1.0f;
        lineWidthThin = 1.0f;
        lineWidthThick = 1.0f;
        alphaTestFunction = 2;
        alphaTestValue = 1.0f;
        // Read by the constructor's material template and passed to every buildAppearance call.
        shininess = 64.0f;
        pointScale = 1.0f;
        lineScale = 2.0f;
        markerScale = 5.0f;
        colorOverrides = new HashMap<String, Color3f2>();
        textColorOverrides = new HashMap<String, Color3f2>();
        fixedColorOverrides = new HashMap<String, Color3f2>();
    }

    /**
     * Splits packed into length-prefixed segments and decodes each into target from offset,
     * returning the next free index. The first segment has firstLength chars; after each segment
     * the next char gives the following segment's length and is skipped by the position++ at the
     * loop top. Example: with firstLength 2 and input of two chars, a char of value 3 and three
     * more chars, two entries are written and offset + 2 is returned. Empty input writes nothing
     * and returns offset unchanged.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int offset) {
        int length = firstLength;
        int position = -1;
        if (packed.length() == 0) return offset;
        while (true) {
            position++;
            // A length char that runs past the end makes substring throw, so the packed data must
            // be well formed.
            target[offset++] = decode(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length()) {
                return offset;
            }
            length = packed.charAt(position);
        }
    }

    /**
     * XORs each char with key combined with one of seven fixed masks chosen by index % 7, so the
     * mask pattern repeats every seven chars and applying the same key again restores the input.
     * The result is interned, so equal keys share one String instance.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        // The length check keeps the do-while from touching chars[0] of an empty segment.
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 35;
                    break;
                case 4:
                    mask = 61;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns a fresh, uncached Appearance with Java 3D defaults.
     */
    public static Appearance newAppearance() {
        return new Appearance();
    }

    /**
     * Resolves a colour that does not follow the material. A registered fixed override wins for
     * every style, even SELECTED_VERTEX, and a null override value counts as absent. Otherwise
     * SELECTED_VERTEX gives the selected vertex vector, while other styles use the fallback. A
     * null fallback gives fallbackVector; otherwise each 0-255 channel is divided by 255, so
     * Color(255, 128, 0) becomes (1.0, about 0.502, 0.0).
     */
    public static Color3f2 fixedColorOf(HandleStyle style, String key, Color fallbackColor) {
        Color3f2 result = null;
        if (fixedColorOverrides.containsKey(key)) {
            result = fixedColorOverrides.get(key);
        }
        if (result != null) {
            return result;
        }
        // UNSELECTED, SELECTED and HOVERED have no case body and continue to the fallback checks
        // below.
        switch (style) {
            case SELECTED_VERTEX: {
                return selectedVertexVector;
            }
            case UNSELECTED:
            case SELECTED:
            case HOVERED: 
        }
        if (fallbackColor == null) {
            return fallbackVector;
        }
        return new Color3f2((float)fallbackColor.getRed() / 255.0f, (float)fallbackColor.getGreen() / 255.0f, (float)fallbackColor.getBlue() / 255.0f);
    }

    /**
     * Has no SELECTED_VERTEX case: a material on the appearance wins, then a text override for the
     * key, then fallbackColor scaled to 0-1, which must be non-null when reached. The material
     * branch returns a new vector filled with the diffuse colour, so callers may change it without
     * touching the material.
     */
    public static Color3f2 textColorOf(HandleStyle style, String key, Color fallbackColor, Appearance appearance) {
        if (appearance != null) {
            Material material = appearance.getMaterial();
            if (material != null) {
                Color3f2 c = new Color3f2();
                material.getDiffuseColor(c);
                return c;
            }
        }
        Color3f2 result = null;
        if (textColorOverrides.containsKey(key)) {
            result = textColorOverrides.get(key);
        }
        if (result != null) {
            return result;
        }
        return new Color3f2((float)fallbackColor.getRed() / 255.0f, (float)fallbackColor.getGreen() / 255.0f, (float)fallbackColor.getBlue() / 255.0f);
    }

    /**
     * Precedence: SELECTED_VERTEX returns the shared selectedVertexVector itself rather than a
     * copy, then the appearance's material diffuse colour, then colorOverrides, then fallbackColor
     * converted channel by channel, which must be non-null by then.
     */
    public static Color3f2 colorOf(HandleStyle style, String key, Color fallbackColor, Appearance appearance) {
        if (style == HandleStyle.SELECTED_VERTEX) {
            return selectedVertexVector;
        }
        if (appearance != null) {
            Material material = appearance.getMaterial();
            if (material != null) {
                Color3f2 c = new Color3f2();
                material.getDiffuseColor(c);
                return c;
            }
        }
        Color3f2 result = null;
        if (colorOverrides.containsKey(key)) {
            result = colorOverrides.get(key);
        }
        if (result != null) {
            return result;
        }
        return new Color3f2((float)fallbackColor.getRed() / 255.0f, (float)fallbackColor.getGreen() / 255.0f, (float)fallbackColor.getBlue() / 255.0f);
    }

    /**
     * AWT counterpart of colorOf with the same order. Material and override vectors go through
     * toColor, so one equal to a standard colour comes back as that StandardColor object. The
     * fallback is returned unchanged, possibly null.
     */
    public static Color awtColorOf(HandleStyle style, String key, Color fallbackColor, Appearance appearance) {
        if (style == HandleStyle.SELECTED_VERTEX) {
            return selectedColor;
        }
        if (appearance != null) {
            Material material = appearance.getMaterial();
            if (material != null) {
                Color3f2 c = new Color3f2();
                material.getDiffuseColor(c);
                return AppearanceStyles.toColor(c);
            }
        }
        Color3f2 result = null;
        if (colorOverrides.containsKey(key)) {
            result = colorOverrides.get(key);
        }
        if (result != null) {
            Color c = AppearanceStyles.toColor(result);
            return c;
        }
        return fallbackColor;
    }

    /**
     * Prefers the StandardColor whose vector equals the input; otherwise scales each 0-1 component
     * by 255 and truncates, so 0.5 gives 127. Components outside 0-1 give channel values that the
     * Color constructor rejects with IllegalArgumentException.
     */
    public static Color toColor(Color3f2 color3f2) {
        Color3f2 c;
        for (StandardColor g : StandardColor.values()) {
            c = g.getVector();
            if (!c.equals(color3f2)) continue;
            return g.getColor();
        }
        return new Color((int)(255.0f * color3f2.x), (int)(255.0f * color3f2.y), (int)(255.0f * color3f2.z));
    }

    /**
     * Same scaling as toColor's last step without the StandardColor lookup, so it returns a new
     * Color on each call.
     */
    public static Color toAwtColor(Color3f2 color3f2) {
        return new Color((int)(255.0f * color3f2.x), (int)(255.0f * color3f2.y), (int)(255.0f * color3f2.z));
    }

    /**
     * Inverse scaling: 255 becomes 1.0 and 128 about 0.502; a null color throws
     * NullPointerException.
     */
    public static Color3f2 toVector(Color color) {
        return new Color3f2((float)color.getRed() / 255.0f, (float)color.getGreen() / 255.0f, (float)color.getBlue() / 255.0f);
    }

    /**
     * Each store method saves a deep Java 3D copy, so one template object can be stored under many
     * keys and later changed or reused without altering what is cached.
     */
    private void storePointAttributes(PointAttributes value, String key) {
        PointAttributes copy = (PointAttributes)value.cloneNodeComponent(true);
        this.pointCache.put(key, copy);
    }

    private void storeMaterial(Material value, String key) {
        Material copy = (Material)value.cloneNodeComponent(true);
        this.materialCache.put(key, copy);
    }

    private void storeLineAttributes(LineAttributes value, String key) {
        LineAttributes copy = (LineAttributes)value.cloneNodeComponent(true);
        this.lineCache.put(key, copy);
    }

    private void storeTransparencyAttributes(TransparencyAttributes value, String key) {
        TransparencyAttributes copy = (TransparencyAttributes)value.cloneNodeComponent(true);
        this.transparencyCache.put(key, copy);
    }

    private void storePolygonAttributes(PolygonAttributes value, String key) {
        PolygonAttributes copy = (PolygonAttributes)value.cloneNodeComponent(true);
        this.polygonCache.put(key, copy);
    }

    /**
     * Writes one transparency value into every cached TransparencyAttributes object, skipping null
     * entries; since each key holds its own copy, every key is changed separately.
     */
    private void setAllTransparency(float percentage) {
        for (Map.Entry<String, TransparencyAttributes> entry : this.transparencyCache.entrySet()) {
            TransparencyAttributes ta = entry.getValue();
            if (ta == null) continue;
            ta.setTransparency(percentage);
        }
    }

    /**
     * The register methods write into static maps, so a registration from any instance is seen by
     * all; registering a key again replaces its colour.
     */
    private static void registerSelectedColor(Color3f2 max, String key) {
        colorOverrides.put(key, max);
    }

    public static void registerTextColor(Color3f2 max, String key) {
        textColorOverrides.put(key, max);
    }

    private static void registerFixedColor(Color3f2 max, String key) {
        fixedColorOverrides.put(key, max);
    }

    /**
     * Reads optional overrides from the context's settings, or from a fresh ConfigStore when the
     * context is null. Values are cast directly, so stored numbers must be Double (Integer for the
     * alpha test function) and colours Color3f2, or a ClassCastException follows. Instances built
     * before this call keep the values they copied.
     */
    public static void loadStyles(AppContext3 matrix) {
        ConfigStore store = matrix == null ? new ConfigStore() : matrix.getSettings();
        if (store.contains(keyTable[8])) {
            shininess = (float)((Double)store.get(keyTable[35])).doubleValue();
        }
        if (store.contains(keyTable[64])) {
            selectedVertexVector = (Color3f2)store.get(keyTable[99]);
            selectedColor = AppearanceStyles.toColor(selectedVertexVector);
        }
        // Line widths cascade: the general width sets all three, the thick key then sets thick and
        // thin, and the thin key sets thin alone.
        if (store.contains(keyTable[11])) {
            lineWidth = (float)((Double)store.get(keyTable[101])).doubleValue();
            lineWidthThick = lineWidth;
            lineWidthThin = lineWidth;
        }
        if (store.contains(keyTable[78])) {
            lineWidthThick = (float)((Double)store.get(keyTable[18])).doubleValue();
            lineWidthThin = lineWidthThick;
        }
        if (store.contains(keyTable[48])) {
            lineWidthThin = (float)((Double)store.get(keyTable[92])).doubleValue();
        }
        // Thick is recomputed as twice thin whatever was loaded for it: with only a general width
        // of 1.5, thin is 1.5 and thick 3.0.
        lineWidthThick = 2.0f * lineWidthThin;
        // Face scales cascade the same way: the face key sets all four, the side key sets side,
        // front and back, and the front and back keys each set only their own.
        if (store.contains(keyTable[29])) {
            faceScale = (float)((Double)store.get(keyTable[93])).doubleValue();
            sideScale = faceScale;
            frontScale = faceScale;
            backScale = faceScale;
        }
        if (store.contains(keyTable[61])) {
            sideScale = (float)((Double)store.get(keyTable[94])).doubleValue();
            frontScale = sideScale;
            backScale = sideScale;
        }
        if (store.contains(keyTable[49])) {
            frontScale = (float)((Double)store.get(keyTable[15])).doubleValue();
        }
        if (store.contains(keyTable[90])) {
            backScale = (float)((Double)store.get(keyTable[98])).doubleValue();
        }
        if (store.contains(keyTable[33])) {
            alphaTestFunction = (Integer)store.get(keyTable[41]);
        }
        if (store.contains(keyTable[16])) {
            alphaTestValue = (float)((Double)store.get(keyTable[59])).doubleValue();
        }
        // The three default vectors are read unconditionally; a null result falls back to pure AWT
        // red, green or blue below.
        defaultRedVector = (Color3f2)store.get(keyTable[4]);
        defaultGreenVector = (Color3f2)store.get(keyTable[96]);
        defaultBlueVector = (Color3f2)store.get(keyTable[25]);
        if (defaultRedVector == null) {
            defaultRedVector = new Color3f2(Color.red);
        }
        if (defaultGreenVector == null) {
            defaultGreenVector = new Color3f2(Color.green);
        }
        if (defaultBlueVector == null) {
            defaultBlueVector = new Color3f2(Color.blue);
        }
    }

    /** The styles of the point-of-view windows. */
    public static final AppearanceStyles pov = new AppearanceStyles();

    /**
     * Prepares templates from the static settings current at this moment, then fills this
     * instance's caches and the shared override maps. The pov instance is built during class
     * loading, after the static block and before any loadStyles call. It therefore uses the static
     * defaults, and the three default colour vectors are still null when it registers them, which
     * fixedColorOf treats as no override.
     */
    public AppearanceStyles() {
        this.lineTemplate = new LineAttributes(1.0f, 0, true);
        this.lineTemplate.setLineAntialiasingEnable(true);
        this.lineTemplate.setCapability(1);
        this.materialTemplate = new Material();
        this.materialTemplate.setCapability(0);
        this.materialTemplate.setCapability(1);
        this.materialTemplate.setLightingEnable(true);
        // Shininess is captured here, so a later loadStyles change does not reach this template.
        this.materialTemplate.setShininess(shininess);
        this.coloringTemplate = new ColoringAttributes();
        // Shade model 1 is ColoringAttributes.NICEST.
        this.coloringTemplate.setShadeModel(1);
        this.renderingTemplate = new RenderingAttributes();
        this.renderingTemplate.setCapability(3);
        this.renderingTemplate.setCapability(11);
        this.renderingTemplate.setCapability(1);
        this.renderingTemplate.setCapability(13);
        this.renderingTemplate.setCapability(10);
        this.renderingTemplate.setAlphaTestFunction(alphaTestFunction);
        this.renderingTemplate.setAlphaTestValue(alphaTestValue);
        this.textureTemplate = new TextureAttributes();
        this.textureTemplate.setTextureMode(5);
        PointAttributes attributes = new PointAttributes();
        // Points under this key are 20 pixels wide without antialiasing.
        attributes.setPointSize(20.0f);
        attributes.setPointAntialiasingEnable(false);
        this.storePointAttributes(attributes, keyTable[56]);
        AppearanceStyles.registerSelectedColor(redVector, keyTable[103]);
        LineAttributes attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(2.0f);
        // Line pattern 2 is LineAttributes.PATTERN_DOT; pattern 0 below is PATTERN_SOLID.
        attributes2.setLinePattern(2);
        this.storeLineAttributes(attributes2, keyTable[26]);
        // A fresh object is made for each width and pattern group because store copies whatever
        // the object holds at call time; keys in one group get equal but separate copies.
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(1.5f);
        this.storeLineAttributes(attributes2, keyTable[62]);
        this.storeLineAttributes(attributes2, keyTable[81]);
        this.storeLineAttributes(attributes2, keyTable[54]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(1.0f);
        attributes2.setLinePattern(0);
        this.storeLineAttributes(attributes2, keyTable[45]);
        this.storeLineAttributes(attributes2, keyTable[47]);
        this.storeLineAttributes(attributes2, keyTable[68]);
        this.storeLineAttributes(attributes2, keyTable[89]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(2.0f);
        attributes2.setLinePattern(0);
        this.storeLineAttributes(attributes2, keyTable[79]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(2.0f);
        attributes2.setLinePattern(2);
        this.storeLineAttributes(attributes2, keyTable[52]);
        this.storeLineAttributes(attributes2, keyTable[85]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(1.0f);
        attributes2.setLinePattern(2);
        this.storeLineAttributes(attributes2, keyTable[53]);
        this.storeLineAttributes(attributes2, keyTable[80]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(1.0f);
        this.storeLineAttributes(attributes2, keyTable[42]);
        this.storeLineAttributes(attributes2, keyTable[0]);
        this.storeLineAttributes(attributes2, keyTable[46]);
        this.storeLineAttributes(attributes2, keyTable[72]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(3.0f);
        this.storeLineAttributes(attributes2, keyTable[34]);
        this.storeLineAttributes(attributes2, keyTable[67]);
        this.storeLineAttributes(attributes2, keyTable[70]);
        this.storeLineAttributes(attributes2, keyTable[7]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(2.0f);
        this.storeLineAttributes(attributes2, keyTable[86]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(6.0f);
        this.storeLineAttributes(attributes2, keyTable[9]);
        attributes2 = new LineAttributes();
        attributes2.setLineAntialiasingEnable(true);
        attributes2.setLineWidth(2.0f);
        this.storeLineAttributes(attributes2, keyTable[65]);
        this.storeLineAttributes(attributes2, keyTable[40]);
        PolygonAttributes pa = new PolygonAttributes();
        // Mode 2 is POLYGON_FILL and cull 0 is CULL_NONE, so both sides are drawn filled, with
        // back-face normals flipped so the rear side is lit.
        pa.setPolygonMode(2);
        pa.setCullFace(0);
        pa.setBackFaceNormalFlip(true);
        this.storePolygonAttributes(pa, keyTable[32]);
        this.storePolygonAttributes(pa, keyTable[75]);
        this.storePolygonAttributes(pa, keyTable[30]);
        this.storePolygonAttributes(pa, keyTable[60]);
        this.storePolygonAttributes(pa, keyTable[88]);
        this.storePolygonAttributes(pa, keyTable[100]);
        this.storePolygonAttributes(pa, keyTable[6]);
        this.storePolygonAttributes(pa, keyTable[1]);
        pa = new PolygonAttributes();
        pa.setPolygonMode(2);
        // CULL_BACK drops faces turned away from the viewer.
        pa.setCullFace(1);
        this.storePolygonAttributes(pa, keyTable[55]);
        this.storePolygonAttributes(pa, keyTable[27]);
        this.storePolygonAttributes(pa, keyTable[13]);
        pa = new PolygonAttributes();
        // POLYGON_LINE draws only the edges.
        pa.setPolygonMode(1);
        pa.setCullFace(0);
        this.storePolygonAttributes(pa, keyTable[28]);
        TransparencyAttributes ta = new TransparencyAttributes();
        // Mode 0 is TransparencyAttributes.FASTEST; the transparency value runs from 0 for opaque
        // to 1 for fully clear.
        ta.setTransparencyMode(0);
        ta.setTransparency(0.1f);
        this.storeTransparencyAttributes(ta, keyTable[51]);
        ta = new TransparencyAttributes();
        ta.setTransparencyMode(0);
        ta.setTransparency(0.3f);
        this.storeTransparencyAttributes(ta, keyTable[87]);
        this.storeTransparencyAttributes(ta, keyTable[50]);
        this.storeTransparencyAttributes(ta, keyTable[14]);
        this.storeTransparencyAttributes(ta, keyTable[2]);
        this.storeTransparencyAttributes(ta, keyTable[23]);
        this.storeTransparencyAttributes(ta, keyTable[73]);
        this.storeTransparencyAttributes(ta, keyTable[74]);
        this.storeTransparencyAttributes(ta, keyTable[36]);
        // Some keys appear in both the polygon and transparency caches; the maps are separate, so
        // both entries are kept.
        this.storeTransparencyAttributes(ta, keyTable[60]);
        this.storeTransparencyAttributes(ta, keyTable[88]);
        this.storeTransparencyAttributes(ta, keyTable[100]);
        this.storeTransparencyAttributes(ta, keyTable[37]);
        this.storeTransparencyAttributes(ta, keyTable[76]);
        this.storeTransparencyAttributes(ta, keyTable[91]);
        this.storeTransparencyAttributes(ta, keyTable[5]);
        this.storeTransparencyAttributes(ta, keyTable[82]);
        this.storeTransparencyAttributes(ta, keyTable[77]);
        this.storeTransparencyAttributes(ta, keyTable[71]);
        this.storeTransparencyAttributes(ta, keyTable[24]);
        this.storeTransparencyAttributes(ta, keyTable[31]);
        this.storeTransparencyAttributes(ta, keyTable[57]);
        this.storeTransparencyAttributes(ta, keyTable[102]);
        ta = new TransparencyAttributes();
        ta.setTransparencyMode(0);
        ta.setTransparency(0.7f);
        this.storeTransparencyAttributes(ta, keyTable[63]);
        ta = new TransparencyAttributes();
        ta.setTransparencyMode(0);
        ta.setTransparency(1.0f);
        // Transparency 1.0 makes shapes under these keys fully clear.
        this.storeTransparencyAttributes(ta, keyTable[10]);
        this.storeTransparencyAttributes(ta, keyTable[75]);
        this.storeTransparencyAttributes(ta, keyTable[104]);
        this.storeTransparencyAttributes(ta, keyTable[19]);
        // Fixed colours registered here override every style in fixedColorOf, including the
        // selected-vertex colour.
        AppearanceStyles.registerFixedColor(whiteVector, keyTable[51]);
        AppearanceStyles.registerFixedColor(whiteVector, keyTable[17]);
        AppearanceStyles.registerFixedColor(whiteVector, keyTable[39]);
        // These three vectors come from loadStyles and are null if it has not run yet.
        AppearanceStyles.registerFixedColor(defaultRedVector, keyTable[69]);
        AppearanceStyles.registerFixedColor(defaultGreenVector, keyTable[66]);
        AppearanceStyles.registerFixedColor(defaultBlueVector, keyTable[43]);
        AppearanceStyles.registerFixedColor(redVector, keyTable[83]);
        AppearanceStyles.registerFixedColor(blueVector, keyTable[12]);
        AppearanceStyles.registerFixedColor(greenVector, keyTable[38]);
        AppearanceStyles.registerFixedColor(redVector, keyTable[21]);
        AppearanceStyles.registerFixedColor(yellowVector, keyTable[97]);
        AppearanceStyles.registerFixedColor(yellowVector, keyTable[84]);
        AppearanceStyles.registerFixedColor(yellowVector, keyTable[75]);
        AppearanceStyles.registerFixedColor(greenVector, keyTable[60]);
        AppearanceStyles.registerFixedColor(greenVector, keyTable[88]);
        AppearanceStyles.registerFixedColor(redVector, keyTable[100]);
        AppearanceStyles.registerFixedColor(whiteVector, keyTable[95]);
        AppearanceStyles.registerFixedColor(redVector, keyTable[44]);
        // Goes through the same key and build path as cached appearances but does not go into
        // appearanceCache.
        this.defaultAppearance = this.buildAppearance(this.buildAppearanceKey(HandleStyle.UNSELECTED, keyTable[20], "", "", yellowColor, null, false));
    }

    /**
     * Joins the style inputs with this instance's caches into the string that identifies an
     * appearance; getCachedAppearance depends on equal inputs producing equal keys.
     */
    private String buildAppearanceKey(HandleStyle style, String key, String texture, String shapekey, Color fallbackColor, Picture picture, boolean onlyEdges) {
        return Appearance2.buildKey(style, key, texture, shapekey, fallbackColor, picture, onlyEdges, this.transparencyCache, this.polygonCache, this.lineCache, this.pointCache, this.materialCache);
    }

    /**
     * Builds a new Appearance for a key from the caches, the line and rendering templates and the
     * current static widths and shininess.
     */
    private Appearance buildAppearance(String key) {
        return Appearance2.build(key, this.transparencyCache, this.polygonCache, this.lineCache, this.pointCache, this.materialCache, this.lineTemplate, this.renderingTemplate, lineWidth, lineWidthThin, lineWidthThick, shininess);
    }

    /**
     * Builds a lit Material from 0-255 channels with black ambient and half-grey specular; for
     * example (255, 0, 0) gives diffuse (1.0, 0.0, 0.0). Each call returns a new object outside
     * all caches.
     */
    public static Material createMaterial(int r, int g, int b, float shininess) {
        Color3f2 col = new Color3f2((float)r / 255.0f, (float)g / 255.0f, (float)b / 255.0f);
        Material material = new Material();
        material.setCapability(0);
        material.setCapability(1);
        material.setLightingEnable(true);
        material.setShininess(shininess);
        material.setDiffuseColor(col);
        material.setAmbientColor(new Color3f2(0.0f, 0.0f, 0.0f));
        material.setSpecularColor(new Color3f2(0.5f, 0.5f, 0.5f));
        return material;
    }

    /**
     * A miss builds the appearance once and stores it, so later calls with the same inputs share
     * one Appearance object, and a change to that object reaches every caller of the key.
     */
    public Appearance getCachedAppearance(HandleStyle style, String appearanceKey, String texture, String shapeKey, Color fallbackColor, Picture picture, boolean onlyEdges) {
        String key = this.buildAppearanceKey(style, appearanceKey, texture, shapeKey, fallbackColor, picture, onlyEdges);
        Appearance appearance = this.appearanceCache.get(key);
        if (appearance == null) {
            appearance = this.buildAppearance(key);
            this.appearanceCache.put(key, appearance);
            // Logs the cache size at debug level each time it reaches a multiple of ten, such as
            // 10, 20 or 30 entries.
            if (this.appearanceCache.size() % 10 == 0) {
                Log.LOGGER.debug(keyTable[3] + this.appearanceCache.size());
            }
        }
        return appearance;
    }

    /**
     * Selection takes precedence over hover, so selected and hovered together give SELECTED; the
     * cached appearance is then fetched with no shape key.
     */
    public Appearance getAppearance(String appearanceKey, boolean initiallySelected, boolean initiallyHovered, float alpha, String texture, String colorKey, Color fallbackColor, Picture picture, boolean onlyEdges) {
        HandleStyle style = HandleStyle.UNSELECTED;
        if (initiallySelected) {
            style = HandleStyle.SELECTED;
        } else if (initiallyHovered) {
            style = HandleStyle.HOVERED;
        }
        Appearance appearance = this.getCachedAppearance(style, appearanceKey, texture, null, fallbackColor, picture, onlyEdges);
        // A per-call alpha applies only to unselected, unhovered shapes whose texture differs from
        // keyTable[58], and only when alpha is not the -1 sentinel. The cached appearance is
        // deep-copied first so other users of its key keep their transparency; alpha 0.4 yields a
        // copy with FASTEST transparency 0.4.
        if (!keyTable[58].equals(texture) && !initiallySelected && !initiallyHovered && alpha != -1.0f) {
            Appearance copy = (Appearance)appearance.cloneNodeComponent(true);
            TransparencyAttributes ta = new TransparencyAttributes();
            ta.setTransparencyMode(0);
            ta.setTransparency(alpha);
            copy.setTransparencyAttributes(ta);
            appearance = copy;
        }
        // In wireframe mode the result is copied again and given POLYGON_LINE, so the cached entry
        // stays filled while this caller draws edges only. The fresh PolygonAttributes also drops
        // any cull or normal-flip setting the cached one had.
        if (AppContext3.current() != null && AppContext3.current().isWireframe()) {
            Appearance copy = (Appearance)appearance.cloneNodeComponent(true);
            PolygonAttributes pa = new PolygonAttributes();
            pa.setPolygonMode(1);
            copy.setPolygonAttributes(pa);
            appearance = copy;
        }
        return appearance;
    }

}
