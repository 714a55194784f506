/*
 * Holds one shared set of viewer display settings and reads and writes them as child elements of a
 * DOM element. The tag names come from a packed table that is unpacked in the static initialiser,
 * which must run before the singleton is built because a field default reads it. Every setter
 * clears usingDefaults, and saveTo writes nothing while it is still set; loadFrom clears it after
 * reading, so loaded values are saved back. Loading keeps the current value for a missing tag and
 * maps some out-of-range numbers, read as percentages, into fixed ranges.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ViewerSettings
{

/**
 * Bounds in centimetres that loadFrom checks the converted scale against.
 */
public static final int MIN_DISTANCE = 20;
public static final int MAX_DISTANCE = 250;

public static final int MIN_ANGLE = 20;
public static final int MAX_ANGLE = 250;

public static final int MIN_ZOOM = 10;
public static final int MAX_ZOOM = 300;
public static final int DEFAULT_ZOOM = 30;

// -------------------------------------------------------------------------------------------------------------------
// XML tag names, decoded at class load. Set up before INSTANCE, which reads one of them.

private static final String[] lookupKeys = decodeKeys();

private static String[] decodeKeys()
{
    // Holds up to 39 names and is pre-filled, so a slot that no chunk reaches holds a string
    // rather than null.
    String[] keys = new String[39];
    java.util.Arrays.fill(keys, "");

    // The second table is appended after the first by starting at the count the first call
    // returns; each table has its own first-chunk length and mask.
    int count = unpackKeys("", 30, 1, keys, 0);
    unpackKeys("", 18, 113, keys, count);

    return keys;
}

// A packed string is a row of chunks; the first chunk's length is given, each later chunk is preceded by its length.
private static int unpackKeys(String packed, int firstLength, int mask, String[] keys, int count)
{
    // An empty table adds nothing and returns count unchanged.
    if (packed.isEmpty()) return count;
    int length = packed.length();
    int chunkLength = firstLength;
    // Starts at -1 because each pass first steps past a length char, landing on 0 the first time.
    // E.g. with a first length of 3 and a length char of 2 at index 3 in a 6-char string, chars
    // 0–2 form a name, pos reaches 3 and reads 2, the next pass takes chars 4–5, and pos reaches 6
    // and returns.
    int pos = -1;

    while (true)
    {
        pos++;
        char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

        int i = 0;
        do
        {
            // Each char is XORed with the mask and with a key that repeats every 7 positions,
            // counted from the start of its own chunk.
            chars[i] = (char) (chars[i] ^ (mask ^ keyAt(i)));
            i++;
        }
        while (i < chars.length);

        // Interned so equal names share one String; count ends as the next free slot, and more
        // chunks than the array holds throw ArrayIndexOutOfBoundsException.
        keys[count++] = new String(chars).intern();

        pos += chunkLength;
        if (pos >= length) return count;
        // The char's code becomes the next chunk length; a length that runs past the end makes
        // substring throw StringIndexOutOfBoundsException.
        chunkLength = packed.charAt(pos);
    }
}

private static int keyAt(int i)
{
    // Picks one of seven fixed values by i mod 7, so index 7 gives the same value as index 0.
    switch (i % 7)
    {
        case 0: return 23;
        case 1: return 43;
        case 2: return 27;
        case 3: return 28;
        case 4: return 85;
        case 5: return 3;
        default: return 29;
    }
}

// -------------------------------------------------------------------------------------------------------------------
// Singleton stuff

private static final ViewerSettings INSTANCE = new ViewerSettings();

public static ViewerSettings getInstance()
{
    return INSTANCE;
}

// -------------------------------------------------------------------------------------------------------------------
// settings

protected boolean usingDefaults = true;

protected boolean showOutline = true;
protected boolean flipNormals = false;
protected boolean smoothShading = true;

protected float scale = 1.0f;
protected float smoothness = 0.100f; // 0 - 1.0 range
protected float zoomLimit = 10.0f;
protected float stepSize = 2.0f;

protected float spacingPercent = 2.0f;
protected float gap = 5.0f;

protected float fontSize = 18.0f;

protected String label = null;
protected int index = -1;
protected float opacity = 1.0f;
protected float lineWidth = 1.0f;
protected float radius = 8.0f;
/**
 * Reads the decoded table. If lookupKeys were declared below INSTANCE, it would still be null when
 * the constructor runs this initialiser, and this line would throw NullPointerException.
 */
protected String texturePath = lookupKeys[2];
protected int slot = -1;
protected float speed = 1.0f;
protected int mode = 0;


public boolean getShowOutline()
{
    return showOutline;
}

public boolean getFlipNormals()
{
    return flipNormals;
}

public boolean getSmoothShading()
{
    return smoothShading;
}

public float getScale()
{
    return scale;
}

public float getSmoothness()
{
    return smoothness;
}

public float getZoomLimit()
{
    return zoomLimit;
}

public float getSpacingPercent()
{
    // Stored as a percentage but returned as a fraction: the default 2.0 comes back as 0.02.
    // setSpacingPercent and loadFrom both take the percentage form.
    return spacingPercent * 0.01f;
}

public float getStepSize()
{
    return stepSize;
}

public String getLabel()
{
    return label;
}

public int getIndex()
{
    return index;
}

public float getGap()
{
    return gap;
}

public float getFontSize()
{
    return fontSize;
}

public float getOpacity()
{
    return opacity;
}

public float getLineWidth()
{
    return lineWidth;
}

public float getRadius()
{
    return radius;
}

public String getTexturePath()
{
    return texturePath;
}

public int getSlot()
{
    return slot;
}

public float getSpeed()
{
    return speed;
}

public int getMode()
{
  return mode;
}

/** How far (pixels) from a page a click still picks it; 0 switches picking of pages off. */
protected float pickTolerance = 5.0f;
/** Whether the views show the markers (and view frustums) of the other views. */
protected boolean showMarkers = true, showFrustums = true;
/** The size of those markers; -1 sizes them by the view. */
protected float markerSize = -1.0f;

public float getPickTolerance()
{
  return pickTolerance;
}

public boolean showsMarkers()
{
  return showMarkers;
}

public boolean showsFrustums()
{
  return showFrustums;
}

public float getMarkerSize()
{
  return markerSize;
}

/** The length of the view markers, as {@link #getMarkerSize()}. */
public float getLength()
{
  return markerSize;
}

public void setShowOutline(boolean showOutline)
{
    this.showOutline = showOutline;
    // Every setter clears usingDefaults so that a later saveTo writes the settings out.
    usingDefaults = false;
}

public void setFlipNormals(boolean flipNormals)
{
    this.flipNormals = flipNormals;
    usingDefaults = false;
}

public void setSmoothShading(boolean smoothShading)
{
    this.smoothShading = smoothShading;
    usingDefaults = false;
}

public void setScale(float scale)
{
    this.scale = scale;
    usingDefaults = false;
}

public void setSmoothness(float smoothness)
{
    this.smoothness = smoothness;
    usingDefaults = false;
}

public void setZoomLimit(float zoomLimit)
{
    this.zoomLimit = zoomLimit;
    usingDefaults = false;
}

public void setSpacingPercent(float spacingPercent)
{
    this.spacingPercent = spacingPercent;
    usingDefaults = false;
}

public void setStepSize(float stepSize)
{
    this.stepSize = stepSize;
    usingDefaults = false;
}

public void setLabel(String label)
{
  this.label = label;
  usingDefaults = false;
}

public void setIndex(int index)
{
  this.index = index;
  usingDefaults = false;
}

public void setGap(float gap)
{
    this.gap = gap;
    usingDefaults = false;
}

public void setFontSize(float fontSize)
{
    this.fontSize = fontSize;
    usingDefaults = false;
}

public void setOpacity(float opacity)
{
    this.opacity = opacity;
    usingDefaults = false;
}

public void setLineWidth(float lineWidth)
{
    this.lineWidth = lineWidth;
    usingDefaults = false;
}

public void setRadius(float radius)
{
    this.radius = radius;
    usingDefaults = false;
}

public void setTexturePath(String texturePath)
{
    this.texturePath = texturePath;
    usingDefaults = false;
}

public void setSlot(int slot)
{
    this.slot = slot;
    usingDefaults = false;
}

public void setSpeed(float speed)
{
    this.speed = speed;
    usingDefaults = false;
}

public void setMode(int mode)
{
  this.mode = mode;
  usingDefaults = false;
}

public ViewerSettings()
{
    usingDefaults = true;
}

// -------------------------------------------------------------------------------------------------------------------
// save/load settings as XML.

// ignored if using defaults
public void saveTo(Element parent, String tag)
{
    String keys[] = lookupKeys; String v;
    // The owner document is fetched before the defaults check, so parent must be non-null even
    // when nothing is written.
    Document doc = parent.getOwnerDocument();

    if (usingDefaults) return;  // write nothing.

    // All settings go under one new child named by tag, appended after parent's existing children;
    // each setting becomes a child element that holds its value as text.
    Element root = doc.createElement(tag);
    parent.appendChild(root);

    // -----------------------------------------

    Element showOutlineElem = doc.createElement(keys[31]);
    // Booleans are written as 1 or 0.
    v = String.valueOf(showOutline ? 1 : 0);
    showOutlineElem.appendChild(doc.createTextNode(v));
    root.appendChild(showOutlineElem);

    // -----------------------------------------

    Element flipNormalsElem = doc.createElement(keys[37]);
    v = String.valueOf(flipNormals ? 1 : 0);
    flipNormalsElem.appendChild(doc.createTextNode(v));
    root.appendChild(flipNormalsElem);

    // -----------------------------------------

    Element smoothShadingElem = doc.createElement(keys[20]);
    v = String.valueOf(smoothShading ? 1 : 0);
    smoothShadingElem.appendChild(doc.createTextNode(v));
    root.appendChild(smoothShadingElem);

    // -----------------------------------------

    Element scaleElem = doc.createElement(keys[0]);
    // Floats go through String.valueOf, e.g. 1.0f is written as 1.0, which Float.parseFloat reads
    // back.
    v = String.valueOf(scale);
    scaleElem.appendChild(doc.createTextNode(v));
    root.appendChild(scaleElem);

    // -----------------------------------------

    Element smoothnessElem = doc.createElement(keys[30]);
    v = String.valueOf(smoothness);
    smoothnessElem.appendChild(doc.createTextNode(v));
    root.appendChild(smoothnessElem);

    // -----------------------------------------

    Element zoomLimitElem = doc.createElement(keys[11]);
    v = String.valueOf(zoomLimit);
    zoomLimitElem.appendChild(doc.createTextNode(v));
    root.appendChild(zoomLimitElem);

    // -----------------------------------------

    Element stepSizeElem = doc.createElement(keys[26]);
    v = String.valueOf(stepSize);
    stepSizeElem.appendChild(doc.createTextNode(v));
    root.appendChild(stepSizeElem);

    // -----------------------------------------

    Element spacingPercentElem = doc.createElement(keys[4]);
    v = String.valueOf(spacingPercent);
    spacingPercentElem.appendChild(doc.createTextNode(v));
    root.appendChild(spacingPercentElem);

    // -----------------------------------------

    Element gapElem = doc.createElement(keys[29]);
    v = String.valueOf(gap);
    gapElem.appendChild(doc.createTextNode(v));
    root.appendChild(gapElem);

    // -----------------------------------------

    Element fontSizeElem = doc.createElement(keys[25]);
    v = String.valueOf(fontSize);
    fontSizeElem.appendChild(doc.createTextNode(v));
    root.appendChild(fontSizeElem);

    // -----------------------------------------

    Element modeElem = doc.createElement(keys[17]);
    v = String.valueOf(mode);
    modeElem.appendChild(doc.createTextNode(v));
    root.appendChild(modeElem);

    // Label and texture path are left out while null, so a later load keeps whatever those fields
    // hold at that time.
    if (label != null)
    {
      Element labelElem = doc.createElement(keys[21]);
      labelElem.appendChild(doc.createTextNode(label));
      root.appendChild(labelElem);
    }

    // -----------------------------------------

    Element indexElem = doc.createElement(keys[23]);
    v = String.valueOf(index);
    indexElem.appendChild(doc.createTextNode(v));
    root.appendChild(indexElem);

    // -----------------------------------------

    Element opacityElem = doc.createElement(keys[35]);
    v = String.valueOf(opacity);
    opacityElem.appendChild(doc.createTextNode(v));
    root.appendChild(opacityElem);

    // -----------------------------------------

    Element lineWidthElem = doc.createElement(keys[12]);
    v = String.valueOf(lineWidth);
    lineWidthElem.appendChild(doc.createTextNode(v));
    root.appendChild(lineWidthElem);

    // -----------------------------------------

    Element radiusElem = doc.createElement(keys[13]);
    v = String.valueOf(radius);
    radiusElem.appendChild(doc.createTextNode(v));
    root.appendChild(radiusElem);

    // -----------------------------------------

    if (texturePath != null)
    {
      Element texturePathElem = doc.createElement(keys[36]);
      texturePathElem.appendChild(doc.createTextNode(texturePath));
      root.appendChild(texturePathElem);
    }

    // -----------------------------------------

    Element slotElem = doc.createElement(keys[10]);
    v = String.valueOf(slot);
    slotElem.appendChild(doc.createTextNode(v));
    root.appendChild(slotElem);

    // -----------------------------------------

    Element speedElem = doc.createElement(keys[15]);
    v = String.valueOf(speed);
    speedElem.appendChild(doc.createTextNode(v));
    root.appendChild(speedElem);
}

// keeps the current value of every setting whose tag is missing.
public void loadFrom(Element parent, String tag)
{
    String keys[] = lookupKeys;
    String x;

    String relaxed = EnvironmentUtil.getRelaxStrings();

    // If no element is found, the method returns before usingDefaults is cleared, so every field
    // keeps its value.
    Element root = XmlUtil.getFirstElement(parent, tag);
    if (root == null) return;   // current values still accessible.

    // A null text skips the block and keeps the field unchanged; every block below follows this
    // rule.
    x = XmlUtil.getTagText(root, keys[1]);
    if (x != null)
    {
        showOutline = x.equals("");

        if (relaxed == null && x.equals(""))
            showOutline = false;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[34]);
    if (x != null)
    {
        flipNormals = x.equals("");

        if (relaxed == null && x.equals(""))
            flipNormals = false;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[9]);
    if (x != null)
    {
        smoothShading = x.equals("");

        if (relaxed == null && x.equals(""))
            smoothShading = false;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[3]);
    if (x != null)
    {
        // Float.parseFloat throws NumberFormatException on malformed text. It is not caught here,
        // so fields read before it keep their new values and usingDefaults stays as it was.
        float v = Float.parseFloat(x);

        FileCell<LengthUnit> vc = new FileCell<LengthUnit>(LengthUnit.METRE, v);

        // scale is given in metres; a value outside 20..250 cm is read as a percentage of that range.

        float united = vc.convertTo(LengthUnit.CENTIMETER).floatValue();

        // E.g. 0.5 m is 50 cm, inside the range, and is kept. 50 is 5000 cm, outside the range, so
        // it is read as 50% and mapped to 20 + 230 × 0.5 = 135 cm, then stored as 1.35 m.
        if (united < MIN_DISTANCE || united > MAX_DISTANCE)
        {
            float imperialLength = v / 100.0f;   // assume percent.
            imperialLength = MIN_DISTANCE + (MAX_DISTANCE - MIN_DISTANCE) * imperialLength;

            vc = new FileCell<LengthUnit>(LengthUnit.CENTIMETER, imperialLength);

            v = vc.convertTo(LengthUnit.METRE).floatValue();
        }

        scale = v;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[22]);
    if (x != null)
    {
        float v = Float.parseFloat(x);

        // values outside 0..1 are read as a percentage and clamped.
        if (v < 0 || v > 1)
        {
            v /= 100.0f; // assume percent.
            if (v < 0.01f) v = 0.01f;
            if (v > 0.29999998f) v = 0.29999998f;
        }

        smoothness = v;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[32]);
    if (x != null)
    {
        // Zoom limit, step size and spacing are stored as read, with no range check; spacing stays
        // in percent form.
        zoomLimit = Float.parseFloat(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[5]);
    if (x != null)
    {
        stepSize = Float.parseFloat(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[33]);
    if (x != null)
    {
        spacingPercent = Float.parseFloat(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[19]);
    if (x != null)
    {
        // Goes through setFontSize, which also clears usingDefaults; the end of the method clears
        // it anyway.
        setFontSize(Float.parseFloat(x));
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[18]);
    if (x != null)
    {
        float v = Float.parseFloat(x);

        // values outside 1..30 are read as a percentage of that range.
        if (v > 30.0f || v < 1.0f)
        {
            float c = v / 100.0f;    // assume percent.
            v = 1.0f + (30.0f - 1.0f) * c;
        }

        gap = v;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[8]);
    if (x != null)
    {
      // Integer.parseInt rejects fractional text such as 1.0 with NumberFormatException, but
      // saveTo writes the int fields without a fraction.
      mode = Integer.parseInt(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[24]);
    if (x != null)
    {
      // Label and texture path are stored as getTagText returns them, with no checks.
      label = x;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[28]);
    if (x != null)
    {
      index = Integer.parseInt(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[14]);
    if (x != null)
    {
      opacity = Float.parseFloat(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[38]);
    if (x != null)
    {
        float v = Float.parseFloat(x);

        // values outside 0.2..2.5 are read as a percentage of that range.
        if (v > 2.5f || v < 0.19999999f)
        {
          float c = v / 100.0f;    // assume percent.
          v = 0.19999999f + (2.5f - 0.19999999f) * c;
        }

        lineWidth = v;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[6]);
    if (x != null)
    {
      // Radius, opacity and speed are taken as read, with no range check.
      radius = Float.parseFloat(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[7]);
    if (x != null)
    {
      texturePath = x;
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[27]);
    if (x != null)
    {
      slot = Integer.parseInt(x);
    }

    // -----------------------------------------

    x = XmlUtil.getTagText(root, keys[16]);
    if (x != null)
    {
        // Speed is the last setting read. After it, usingDefaults is cleared, so a following
        // saveTo writes every field, loaded or not.
        float v = Float.parseFloat(x);
        speed = v;
    }

    // -----------------------------------------

    usingDefaults = false;
}

} // end class ViewerSettings
