package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ImageIcon;

import app.image.AssetRef;
import app.image.AssetStream;
import app.image.ImageCache;
import app.image.ResourceCache;
import app.image.SourceKind;
import app.image.StringResource;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Find an element inside an SVG file and display it
 *
 */
public class SvgRasterizer {
    private SvgRasterizer() {
    }

    /**
     * Return a rendered instance of the designated SVG resource.
     *
     * @param url SVG URL
     * @param width target width
     * @param height target height
     * @param bg optional override for background color
     * @param idToOmit not used
     * @return rendering of the file rasterized to fit within a box of the given width and height, preserving the aspect ratio
     */
    public static BufferedImage renderUrl(URL url, int width, int height, Color bg, String idToOmit) {
        if (url == null)
            return null;
        try {
            System.setProperty(strings[1], strings[16]);
            SAXSVGDocumentFactory factory = createSvgFactory();
            if (factory == null)
                return null;
            Document document = factory.createDocument(url.toString());

            Node targetNode = document.getElementsByTagName(strings[20]).item(0);
            String targetText = "";
            if (targetNode != null) {
                targetText = document.getElementsByTagName(strings[5]).item(0).getTextContent();
            }

            // the replacements applied depend on the platform name
            String osName = AppContext.getOsName();
            if (osName == null)
                osName = strings[10];
            if (!osName.contains(strings[11]) && !osName.contains(strings[0])) {
                targetText = targetText.replace(strings[9], strings[6]);
                targetText = targetText.replace(strings[25], strings[14]);
            } else {
                targetText = targetText.replace(strings[18], strings[21]);
                targetText = targetText.replace(strings[27], strings[19]);
            }

            if (targetNode != null)
                document.getElementsByTagName(strings[5]).item(0).setTextContent(targetText);

            return rasterize(width, height, bg, document);
        } catch (IOException e) {
            final String s = new StringBuilder(strings[26]).append(url).toString();
            Log.LOGGER.error(s);
            Log.LOGGER.error(e);
            return null;
        }
    }

    private static SAXSVGDocumentFactory createSvgFactory() {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        return new SAXSVGDocumentFactory(parser);
    }

    private static BufferedImage rasterize(int width, int height, Color bg, Document document) {
        UserAgentAdapter uagent = new UserAgentAdapter();
        BridgeContext context = new BridgeContext(uagent);
        GraphicsNode originalGraphicsNode = new GVTBuilder().build(context, document);

        double originalHeight = context.getDocumentSize().getHeight();
        double originalWidth = context.getDocumentSize().getWidth();

        BufferedImage bImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) bImg.getGraphics();
        if (bg != null) {
            g2d.setColor(bg);
            g2d.fillRect(0, 0, width, height);
        }

        // Rendering quality, then scale the image to fit
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        final double scaleX = width / originalWidth;
        final double scaleY = height / originalHeight;
        double ratio = Math.min(scaleX, scaleY);
        g2d.scale(ratio, ratio);
        g2d.translate(0, 0);
        originalGraphicsNode.paint(g2d);
        g2d.dispose();
        return bImg;
    }

    public static BufferedImage renderUrl(URL url, int width, int height) {
        return renderUrl(url, width, height, null, null);
    }

    public static BufferedImage renderUrl(URL url, int size) {
        return renderUrl(url, size, size, null, null);
    }

    /**
     * Scale the SVG image to the provided width and height.
     *
     * @param url The url of the SVG file
     * @param size The width and height of the SVG image
     * @return The BufferedImage of the SVG file
     */
    public static BufferedImage renderUrlString(String url, int size) {
        BufferedImage bi = null;
        try {
            bi = renderUrl(new URL(url), size, size, null, null);
        } catch (MalformedURLException e) {
            Log.LOGGER.error(strings[12]);
        }
        return bi;
    }

    public static BufferedImage renderElement(String idToRender, Color color, String attributeValue) {
        int docWidth = 200;
        int docHeight = 200;
        return renderElement(idToRender, color, attributeValue, docWidth, docHeight);
    }

    /**
     * Render an element from an SVG file
     *
     * @param idToRender The identifier of the element to render
     * @param color Optional color set on the element
     * @param attributeValue Value set on an attribute of the element, or null
     * @return The BufferedImage of the rendered document
     */
    public static BufferedImage renderElement(String idToRender, Color color, String attributeValue,
            int docWidth, int docHeight) {
        boolean hasColor = color != null;
        try {
            // charger le document SVG XML
            Path svgPath = Paths.get(resources.resolveName(strings[3], false));
            AssetRef sourceRef = AssetRef.of(SourceKind.APP_PACKAGE, svgPath);
            StringResource resource = ResourceCache.registry.load(sourceRef);

            Document document = parseDocument(resource);
            if (document == null) {
                Log.LOGGER.error(strings[2], resource);
                return null;
            }

            // rechercher l'élément désigné dans le document XML
            Element docRoot = document.getDocumentElement();
            Element chosenElement = XmlUtil.findChildByAttribute(docRoot, idToRender);
            if (chosenElement != null) {
                chosenElement.setAttribute(strings[22], strings[4]);
                if (hasColor)
                    chosenElement.setAttribute(strings[24], CollectionUtils.toHex(color));
                else
                    chosenElement.setAttribute(strings[7], strings[17]);

                if (attributeValue != null)
                    chosenElement.setAttribute(strings[15], attributeValue);
                else
                    chosenElement.setAttribute(strings[28], "");
            } else {
                Log.LOGGER.error(strings[13], idToRender);
            }

            BufferedImage result = rasterize(docWidth, docHeight, null, document);
            return result;
        } catch (DOMException e) {
            Log.LOGGER.error(Log.stackTraceOf(e));
        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTraceOf(e));
        }
        return null;
    }

    /**
     * Icon of the SVG resource rendered at size x size, its opaque pixels tinted with the given color when one is set.
     */
    public static ImageIcon loadSvgIcon(URL url, int size, Color tint) {
        BufferedImage img = renderUrl(url, size);
        if (img == null)
            img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        else if (tint != null) {
            int rgb = tint.getRGB() & 0xFFFFFF;
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++)
                    img.setRGB(x, y, (img.getRGB(x, y) & 0xFF000000) | rgb);
        }
        return new ImageIcon(img);
    }

    private static Document parseDocument(StringResource resource) {
        try {
            SAXSVGDocumentFactory factory = createSvgFactory();
            if (factory == null)
                return null;

            AssetRef assetRef = resource.getRef();
            InputStream in;
            if (assetRef.isEmbedded())
                in = new ByteArrayInputStream(resource.getText().getBytes(StandardCharsets.UTF_8));
            else
                in = ((ImageCache) resource.getCache()).getSource(assetRef).getAsset().open();
            Document doc = factory.createDocument(null, in);
            doc.normalize();
            return doc;
        } catch (Exception e) {
            Log.LOGGER.error(strings[23]);
            Log.LOGGER.error(Log.stackTraceOf(e));
            return null;
        }
    }


    private final static AppResources resources;

    // décodage de notre tableau de chaînes de caractères

    private final static String[] strings;
    static {
        String[] table = new String[29];
        int iTab = 0;

        String d = "";
        int m = d.length();
        char k = '\u0004';
        int q = -1;

        java.util.Arrays.fill(table, "");
        l: while (true) {
            if (d.length() == 0) { strings = table; resources = new AppResources(strings[8]); break l; }
            int key = 7;
            q++;
            String xyz = d.substring(q, q + k);
            int mode = -1;
            while (true) {
                // chaque caractère est combiné avec la clé et une des constantes numériques
                char[] arrX = xyz.toCharArray();
                int kx = 0;
                do {
                    int salt;
                    switch (kx % 7) {
                    case 0:
                        salt = 105;
                        break;
                    case 1:
                        salt = 29;
                        break;
                    case 2:
                        salt = 70;
                        break;
                    case 3:
                        salt = 95;
                        break;
                    case 4:
                        salt = 50;
                        break;
                    case 5:
                        salt = 24;
                        break;
                    default:
                        salt = 3;
                        break;
                    }
                    arrX[kx] = (char) (arrX[kx] ^ (key ^ salt));
                    kx++;
                } while (kx < arrX.length);
                String mhb = new String(arrX).intern();
                switch (mode) {
                case 0:
                    table[iTab++] = mhb;
                    if ((q += k) < m) {
                        k = d.charAt(q);
                        break;
                    }
                    strings = table;
                    resources = new AppResources(strings[8]);
                    break l;
                default:
                    table[iTab++] = mhb;
                    if ((q += k) < m) {
                        k = d.charAt(q);
                        continue l;
                    }
                    // passage à la seconde chaîne codée
                    d = "";
                    m = d.length();
                    k = '\u0007';
                    q = -1;
                    break;
                }
                key = 116;
                q++;
                xyz = d.substring(q, q + k);
                mode = 0;
            }
        }
    }
}
