/*
 * Holds one named surface look (face mode, transparency and diffuse, ambient and specular colours)
 * and builds Java3D appearances for handles and outlines. The two static methods work as a pair:
 * buildKey joins a style, an appearance entry, texture, shape, the resolved colour and an
 * edges-only flag into one text key, and build splits that key back and makes a new Appearance
 * from it. build starts from the attributes the caches hold under the entry, or from built-in
 * defaults when there are none. It reads only the style, entry, colour and flag fields of the key.
 */
package unnamed;

import java.awt.Color;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;

import app.math.Color3f2;

/**
 * A named surface look (material colours, transparency and polygon mode) as kept with exported
 * geometry; and the building of the Java3D appearances of handles and outlines from a key that
 * names their style, their appearance entry and colour.
 */
public class Appearance2 {

    /**
     * Fields are joined with this sign, so no field may contain it; otherwise build would read the
     * wrong fields.
     */
    private static final String SEPARATOR = "|";

    private String name;
    private boolean backFaceNormalFlip;
    /**
     * New looks cull back faces and fill polygons until setMode changes them.
     */
    private int cullFace = PolygonAttributes.CULL_BACK;
    private int polygonMode = PolygonAttributes.POLYGON_FILL;
    private float transparency;
    /**
     * The default colours are light grey diffuse, dark grey ambient and black specular.
     */
    private final Color3f diffuse = new Color3f(0.8f, 0.8f, 0.8f);
    private final Color3f ambient = new Color3f(0.2f, 0.2f, 0.2f);
    private final Color3f specular = new Color3f(0f, 0f, 0f);

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /** How faces are drawn, as Java3D's {@link PolygonAttributes}: normal flip, culled side, polygon mode. */
    public void setMode(final boolean backFaceNormalFlip, final int cullFace, final int polygonMode) {
        this.backFaceNormalFlip = backFaceNormalFlip;
        this.cullFace = cullFace;
        this.polygonMode = polygonMode;
    }

    /** 0 for opaque up to 1 for invisible. */
    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(final float transparency) {
        this.transparency = transparency;
    }

    public void setDiffuse(final float r, final float g, final float b) {
        diffuse.set(r, g, b);
    }

    public void setAmbient(final float r, final float g, final float b) {
        ambient.set(r, g, b);
    }

    public void setSpecular(final float r, final float g, final float b) {
        specular.set(r, g, b);
    }

    /**
     * A copy is handed out, so a caller's changes never reach the stored colour.
     */
    public Color3f getDiffuse() {
        return new Color3f(diffuse);
    }

    public Color3f getAmbient() {
        return new Color3f(ambient);
    }

    public Color3f getSpecular() {
        return new Color3f(specular);
    }

    // appearances of handles and outlines

    /**
     * The key an appearance is cached and built under: the style, the appearance entry (the
     * name its attributes are stored under), texture, shape, colour and whether only edges are drawn.
     * Entries without stored attributes fall back to the default ones.
     */
    public static String buildKey(final HandleStyle style, final String key, final String texture, final String shapeKey,
            final Color fallbackColor, final Picture picture, final boolean onlyEdges,
            final Map<String, TransparencyAttributes> transparencyCache, final Map<String, PolygonAttributes> polygonCache,
            final Map<String, LineAttributes> lineCache, final Map<String, PointAttributes> pointCache,
            final Map<String, Material> materialCache) {
        // The colour goes into the key as three floats, so appearances that differ only in colour
        // get different keys.
        final Color3f2 color = AppearanceStyles.fixedColorOf(style, key, fallbackColor);
        // Null entry, texture and shape become empty text, so every key has eight fields.
        final String entry = key == null ? "" : key;
        return String.join(SEPARATOR, style.name(), entry, texture == null ? "" : texture, shapeKey == null ? "" : shapeKey,
                Float.toString(color.x), Float.toString(color.y), Float.toString(color.z), Boolean.toString(onlyEdges));
    }

    /** Builds the appearance for a key made by {@link #buildKey}. */
    public static Appearance build(final String key, final Map<String, TransparencyAttributes> transparencyCache,
            final Map<String, PolygonAttributes> polygonCache, final Map<String, LineAttributes> lineCache,
            final Map<String, PointAttributes> pointCache, final Map<String, Material> materialCache,
            final LineAttributes lineTemplate, final RenderingAttributes renderingTemplate, final float lineWidth,
            final float lineWidthThin, final float lineWidthThick, final float shininess) {
        // The sign is escaped because split takes a regular expression. The limit of -1 keeps
        // empty fields, so "HOVERED|||||1.0|0.0|0.0|true" still gives eight parts, with parts[1]
        // empty.
        final String[] parts = key.split("\\" + SEPARATOR, -1);
        final HandleStyle style = HandleStyle.valueOf(parts[0]);
        final String entry = parts[1];
        final Color3f color = new Color3f(Float.parseFloat(parts[4]), Float.parseFloat(parts[5]), Float.parseFloat(parts[6]));
        final boolean onlyEdges = Boolean.parseBoolean(parts[7]);

        final Appearance appearance = new Appearance();

        // A stored material is cloned so that setting its diffuse colour does not change the
        // cached one that other appearances share.
        final Material stored = materialCache.get(entry);
        final Material material;
        if (stored != null) {
            material = (Material) stored.cloneNodeComponent(true);
        } else {
            material = new Material();
            material.setLightingEnable(true);
            material.setShininess(shininess);
            material.setAmbientColor(0f, 0f, 0f);
            material.setSpecularColor(0.5f, 0.5f, 0.5f);
        }
        // The key's colour always replaces the diffuse colour, whether the material was stored or
        // made here.
        material.setDiffuseColor(color);
        appearance.setMaterial(material);

        // Line attributes come from the entry, else from the template, else from a new antialiased
        // set. Each choice is a fresh object, so the width set below never touches a shared one.
        final LineAttributes line = lineCache.get(entry);
        final LineAttributes lines;
        if (line != null) {
            lines = (LineAttributes) line.cloneNodeComponent(true);
        } else if (lineTemplate != null) {
            lines = (LineAttributes) lineTemplate.cloneNodeComponent(true);
        } else {
            lines = new LineAttributes();
            lines.setLineAntialiasingEnable(true);
        }
        // Selected and hovered handles get the thick width, a selected vertex the thin one, and
        // any other style the normal width.
        switch (style) {
            case SELECTED:
            case HOVERED:
                lines.setLineWidth(lineWidthThick);
                break;
            case SELECTED_VERTEX:
                lines.setLineWidth(lineWidthThin);
                break;
            default:
                lines.setLineWidth(lineWidth);
                break;
        }
        appearance.setLineAttributes(lines);

        // Point and transparency attributes are set only when the entry stores them. Otherwise the
        // appearance keeps Java3D's own defaults.
        final PointAttributes points = pointCache.get(entry);
        if (points != null) {
            appearance.setPointAttributes((PointAttributes) points.cloneNodeComponent(true));
        }
        final TransparencyAttributes transparency = transparencyCache.get(entry);
        if (transparency != null) {
            appearance.setTransparencyAttributes((TransparencyAttributes) transparency.cloneNodeComponent(true));
        }
        final PolygonAttributes polygon = polygonCache.get(entry);
        // With nothing stored, polygons are filled, neither side is culled and there is no depth
        // offset.
        final PolygonAttributes polygons = polygon != null ? (PolygonAttributes) polygon.cloneNodeComponent(true)
                : new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0f);
        // Edges-only changes the mode of the copy to lines, even when the stored attributes say
        // fill.
        if (onlyEdges) {
            polygons.setPolygonMode(PolygonAttributes.POLYGON_LINE);
        }
        appearance.setPolygonAttributes(polygons);
        // Each appearance gets its own copy of the rendering template.
        if (renderingTemplate != null) {
            appearance.setRenderingAttributes((RenderingAttributes) renderingTemplate.cloneNodeComponent(true));
        }
        return appearance;
    }
}
