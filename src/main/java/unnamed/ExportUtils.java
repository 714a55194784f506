/*
 * Centralizes the project's export work: a string table built once at class load feeds the unit
 * and header constants and every message, file suffix and format pattern below. Values are turned
 * into text by formatValue and the formatPoint/formatScaled family, which multiply metre values by
 * 1000 and print them with a US decimal point. Reports, per-face detail files, per-group sheet and
 * coordinate files, an XML listing and a binary dump are each written by one method that logs its
 * I/O errors and returns false instead of throwing. Several entry points only delegate:
 * writeReportDefault, writeReportAlt, exportTextReport and the two map-driven exporters.
 */
package unnamed;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import org.jogamp.vecmath.Tuple3f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utilitaires centralisés pour l'export du projet (rapports, fichiers binaires, coordonnées…).
 */
public class ExportUtils {
    /** Table des chaînes chiffrées, déchiffrée au chargement de la classe. */
    private static final String[] STRINGS = decodeStrings();

    /**
     * Locale and digit count that putFormatted passes to formatValue.
     */
    private static final Locale LOCALE = Locale.FRENCH;
    private static final int PRECISION = 5;

    // --- Dimensions / unités ---
    public static final LocalizedText MEASURE_MASS = new LocalizedText(STRINGS[13]);
    public static final LocalizedText MEASURE_VOLUME = new LocalizedText(STRINGS[15]);
    public static final LocalizedText MEASURE_LENGTH = new LocalizedText(STRINGS[82]);
    public static final LocalizedText MEASURE_AREA = new LocalizedText(STRINGS[29]);
    public static final LocalizedText MEASURE_ANGLE = new LocalizedText(STRINGS[48]);
    public static final LocalizedText MEASURE_TIME = new LocalizedText(STRINGS[79]);
    public static final LocalizedText MEASURE_SPEED = new LocalizedText(STRINGS[116]);
    public static final LocalizedText MEASURE_FORCE = new LocalizedText(STRINGS[50]);
    public static final LocalizedText MEASURE_PRESSURE = new LocalizedText(STRINGS[99]);
    public static final LocalizedText MEASURE_DENSITY = new LocalizedText(STRINGS[4]);
    public static final LocalizedText MEASURE_ENERGY = new LocalizedText(STRINGS[10]);
    public static final LocalizedText MEASURE_POWER = new LocalizedText(STRINGS[113]);
    public static final LocalizedText MEASURE_TEMPERATURE = new LocalizedText(STRINGS[72]);
    public static final LocalizedText MEASURE_FLOW = new LocalizedText(STRINGS[64]);
    public static final LocalizedText MEASURE_STRESS = new LocalizedText(STRINGS[62]);
    public static final LocalizedText MEASURE_RATIO = new LocalizedText(STRINGS[87]);
    public static final LocalizedText MEASURE_COUNT = new LocalizedText(STRINGS[85]);

    // --- En-têtes d'export ---
    public static final String HEADER_TITLE = STRINGS[9];
    public static final String HEADER_AUTHOR = STRINGS[95];
    public static final String HEADER_DATE = STRINGS[30];
    public static final String HEADER_VERSION = STRINGS[76];
    public static final String HEADER_SOURCE = STRINGS[65];

    /**
     * Report writers below join lines with a literal "\n", not with LINE_SEPARATOR.
     */
    public static final String EMPTY = "";
    public static final String EMPTY_TEXT = "";
    public static final String EMPTY_LINE = "";
    public static final String NEWLINE = "\n";
    public static final String HEADER_NOTE = STRINGS[34];
    /**
     * Platform dependent, so it can differ from NEWLINE.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();
    public static final String TAB = "\t";

    public static final String HEADER_FOOTER = STRINGS[125];

    // --- Unités ---
    public static final AppResources UNIT_LENGTH_MM = new AppResources(STRINGS[100]);
    /**
     * Used by resolveFile to map every path given to newWriter and newReader.
     */
    public static final AppResources UNIT_LENGTH_CM = new AppResources(STRINGS[107]);
    /**
     * Used by writeCoordinates to build each group's file name, as UNIT_LENGTH_MM is by
     * writeSheet.
     */
    public static final AppResources UNIT_LENGTH_M = new AppResources(STRINGS[84]);
    public static final AppResources UNIT_AREA_M2 = new AppResources(STRINGS[117]);
    public static final AppResources UNIT_VOLUME_M3 = new AppResources(STRINGS[2]);
    public static final AppResources UNIT_MASS_KG = new AppResources(STRINGS[126]);
    public static final AppResources UNIT_MASS_G = new AppResources(STRINGS[78]);
    public static final AppResources UNIT_TIME_S = new AppResources(STRINGS[97]);
    public static final AppResources UNIT_TIME_MIN = new AppResources(STRINGS[80]);
    public static final AppResources UNIT_ANGLE_DEG = new AppResources(STRINGS[66]);
    public static final AppResources UNIT_ANGLE_RAD = new AppResources(STRINGS[102]);
    public static final AppResources UNIT_FORCE_N = new AppResources(STRINGS[14]);
    public static final AppResources UNIT_PRESSURE_PA = new AppResources(STRINGS[49]);
    public static final AppResources UNIT_PRESSURE_KPA = new AppResources(STRINGS[60]);
    public static final AppResources UNIT_ENERGY_J = new AppResources(STRINGS[81]);
    public static final AppResources UNIT_POWER_W = new AppResources(STRINGS[124]);
    public static final AppResources UNIT_TEMP_C = new AppResources(STRINGS[114]);
    public static final AppResources UNIT_SPEED_MS = new AppResources(STRINGS[36]);
    public static final AppResources UNIT_DENSITY_KGM3 = new AppResources(STRINGS[27]);
    public static final AppResources UNIT_FLOW_LS = new AppResources(STRINGS[47]);
    public static final AppResources UNIT_STRESS_MPA = new AppResources(STRINGS[31]);
    public static final AppResources UNIT_RATIO = new AppResources(STRINGS[59]);
    public static final AppResources UNIT_COUNT = new AppResources(STRINGS[24]);
    public static final AppResources UNIT_PERCENT = new AppResources(STRINGS[58]);

    // Autres unités
    public static final AppResources UNIT_LENGTH_FT = new AppResources(STRINGS[20]);
    public static final AppResources UNIT_LENGTH_IN = new AppResources(STRINGS[3]);
    public static final AppResources UNIT_AREA_FT2 = new AppResources(STRINGS[122]);
    public static final AppResources UNIT_VOLUME_L = new AppResources(STRINGS[25]);
    public static final AppResources UNIT_MASS_LB = new AppResources(STRINGS[105]);
    public static final AppResources UNIT_TIME_H = new AppResources(STRINGS[54]);
    public static final AppResources UNIT_ANGLE_GRAD = new AppResources(STRINGS[123]);
    public static final AppResources UNIT_AREA_MM2 = new AppResources(STRINGS[73]);
    public static final AppResources UNIT_VOLUME_ML = new AppResources(STRINGS[32]);
    public static final AppResources UNIT_FORCE_KN = new AppResources(STRINGS[56]);
    public static final AppResources UNIT_ENERGY_KJ = new AppResources(STRINGS[52]);
    public static final AppResources UNIT_POWER_KW = new AppResources(STRINGS[115]);
    public static final AppResources UNIT_SPEED_KMH = new AppResources(STRINGS[121]);

    public static final CellType[] DEFAULT_CELL_TYPES = { CellType.STANDARD };

    /**
     * Only static members, so the class is never instantiated.
     */
    private ExportUtils() {
    }

    /**
     * Runs as the initializer of STRINGS, which is declared before all other constants because
     * their initializers index it and static fields initialize in textual order. The 130 slots are
     * first filled so any slot no block writes holds a non-null value; the second block starts at
     * the index where the first stopped.
     */
    private static String[] decodeStrings() {
        final String[] out = new String[130];
        java.util.Arrays.fill(out, "");
        final int count = decodeBlock(out, 0, "", 6, 73);
        decodeBlock(out, count, "", 4, 35);
        return out;
    }

    // Chaque entrée est suivie de la longueur de l'entrée suivante ; la première longueur est fixée
    private static int decodeBlock(final String[] out, int count, final String block, int length, final int key) {
        // A block with nothing to read writes no slot and hands back the index unchanged.
        if (block.isEmpty()) {
            return count;
        }
        int pos = 0;
        while (true) {
            // substring throws StringIndexOutOfBoundsException if a declared length runs past the
            // end of the block.
            final char[] chars = block.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Each char is XORed with the block key combined with a position mask, so the same
                // char decodes differently at positions 0 and 1; applying the same XOR again gives
                // the input back.
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
            }
            // Interned, so equal table entries share one instance.
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return count;
            }
            // The char right after an entry is read as a number, its char code, giving the next
            // entry's length; pos then skips it.
            length = block.charAt(pos);
            pos++;
        }
    }

    /**
     * Seven-value cycle picked by index modulo 7, so index 7 gets the same mask as index 0 and
     * index 9 the same as index 2.
     */
    private static int mask(final int index) {
        switch (index % 7) {
            case 0:
                return 120;
            case 1:
                return 124;
            case 2:
                return 70;
            case 3:
                return 54;
            case 4:
                return 23;
            case 5:
                return 72;
            default:
                return 63;
        }
    }

    /**
     * Construit un document XML DOM listant les noms des éléments de {@code cao} et l'écrit dans {@code file}.
     *
     * @param file fichier cible
     * @param cao  source CAO racine
     * @param m    transformation de placement
     * @return true si la construction et l'écriture ont réussi
     */
    public static boolean writeXmlDocument(final File file, final SceneObject cao, final Matrix4Store m) {
        // Only parser-configuration and transformer failures turn into false; createElement throws
        // the unchecked DOMException when a name is not a legal XML name, and that escapes the
        // method.
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document doc = builder.newDocument();

            // A single root element; everything below is appended as its direct children.
            final Element root = doc.createElement(STRINGS[38]);
            doc.appendChild(root);

            // Support pour Archive avec Consumer
            if (cao instanceof Archive archive) {
                // Archives visited by forEachArchive each add one empty child named after the
                // archive, before any node children.
                archive.forEachArchive((Consumer<Archive>) obj -> {
                    Element elem = doc.createElement(obj.getName());
                    root.appendChild(elem);
                });
            }

            // One child per collected node, named by its group name; several nodes of one group
            // give several siblings with the same name.
            final List<Node4> nodes = Archive.collectNodes(cao);
            for (final Node4 node : nodes) {
                final Element el = doc.createElement(node.getGroupName());
                root.appendChild(el);
            }

            final Transformer trans = TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(STRINGS[28], STRINGS[110]);
            trans.setOutputProperty(STRINGS[26], "");
            // Serializes the whole DOM to the file in one call after the tree is complete.
            trans.transform(new DOMSource(doc), new StreamResult(file));

            return true;
        } catch (ParserConfigurationException | TransformerException ex) {
            Log.LOGGER.debug(Log.describe(ex));
            return false;
        }
    }

    private static Charset charset() {
        // Charset.forName throws an unchecked exception if the table entry is not a known charset
        // name.
        return Charset.forName(STRINGS[5]);
    }

    /**
     * Create a BufferedWriter for a target file path.
     */
    public static BufferedWriter newWriter(final Path target) throws IOException {
        // The path is mapped through resolveFile first; FileWriter then creates or truncates the
        // file.
        final File file = resolveFile(target);
        final Charset cs = charset();
        return new BufferedWriter(new FileWriter(file, cs));
    }

    private static File resolveFile(final Path target) {
        return UNIT_LENGTH_CM.resolve(target, true).toFile();
    }

    /**
     * Create a BufferedReader for a target file path.
     */
    public static BufferedReader newReader(final Path target) throws IOException {
        final File file = resolveFile(target);
        final Charset cs = charset();
        return new BufferedReader(new FileReader(file, cs));
    }

    /**
     * Reads all lines from the given path using the configured charset.
     *
     * @param target source path
     * @return la liste des lignes du fichier
     * @throws IOException si la lecture du fichier echoue
     */
    public static List<String> readAllLines(final Path target) throws IOException {
        // Unlike newReader, reads the given path as is, without resolveFile.
        return Files.readAllLines(target, charset());
    }

    /**
     * Writes one file per map entry through MetadataWriter and stops at the first failure, leaving
     * files already written in place; with a HashMap from groupByName the order of groups is not
     * fixed.
     */
    public static boolean exportGroups(final Path root, final Map<String, List<Node4>> items) {
        for (final Map.Entry<String, List<Node4>> e : items.entrySet()) {
            final String name = e.getKey();
            final List<Node4> faces = e.getValue();
            Log.LOGGER.info(STRINGS[33], name);
            if (!MetadataWriter.saveFile(root, name, faces, NullReporter.INSTANCE)) {
                Log.LOGGER.error(STRINGS[120], name);
                return false;
            }
        }
        return true;
    }

    public static void putFormatted(final Key key, final Object value, final Map<Key, String> map) {
        // A null value stores null in the map, as formatValue returns null for it.
        map.put(key, formatValue(value, LOCALE, PRECISION));
    }

    // Formatage et délégations
    public static String formatValue(final Object value, final Locale loc, final int number) {
        // The instanceof checks run in order, so a FileCell is handled as a quantity even if it
        // would match a later type.
        if (value == null) {
            return null;
        }
        if (value instanceof FileCell) {
            return CollectionUtils.clean(formatQuantity((FileCell<?>) value, loc, number));
        }
        if (value instanceof Color) {
            return CollectionUtils.clean(ColorUtils.toText((Color) value));
        }
        if (value instanceof Number) {
            // Integral numbers print through toString with no locale formatting; others go through
            // formatNumber with the given digit count and locale.
            if (ColorUtils.isIntegral((Number) value)) {
                return CollectionUtils.clean(value.toString());
            }
            return CollectionUtils.clean(DisplayItem.formatNumber((Number) value, number, 1, loc));
        }
        if (value instanceof Browser) {
            return CollectionUtils.clean(value.toString());
        }
        if (value instanceof String) {
            return (String) value;
        }
        // Booleans, paths and enum constants are printed raw, without the clean step applied to
        // the types above.
        if (value instanceof Boolean || value instanceof Path || value.getClass().isEnum()) {
            return value.toString();
        }
        // Any other type is logged as an error but still formatted through toString, so callers
        // always get text for non-null input.
        Log.LOGGER.error(STRINGS[16], value);
        return CollectionUtils.clean(value.toString());
    }

    /**
     * Length, surface, volume, angle and time are converted to metre, square metre, cubic metre,
     * radian and second before formatting, so for example a length given in millimetres is printed
     * in metres; other dimensions keep their own unit.
     */
    private static String formatQuantity(final FileCell<?> q, final Locale loc, final int n) {
        final Dimension2 type = q.getDimension();
        switch (type) {
            case LENGTH:
                return q.convertTo(LengthUnit.METRE).format(n, loc);
            case SURFACE:
                return q.convertTo(AreaUnit.METRE2).format(n, loc);
            case VOLUME:
                return q.convertTo(VolumeUnit.METRE3).format(n, loc);
            case ANGLE:
                return q.convertTo(AngleUnit.RADIAN).format(n, loc);
            case TIME:
                return q.convertTo(TimeUnit2.SECONDS).format(n, loc);
            default:
                return q.format(n, loc);
        }
    }

    public static Map<String, List<Node4>> groupByName(final SceneObject cao) {
        return groupByName(Archive.collectNodes(cao));
    }

    public static Map<String, List<Node4>> groupByName(final List<Node4> nodes) {
        // Nodes are appended to their group in list order, so each group keeps the input order; a
        // null list gives an empty map rather than null.
        final Map<String, List<Node4>> out = new HashMap<>();
        if (nodes == null) {
            return out;
        }
        for (final Node4 node : nodes) {
            final String name = node.getGroupName();
            // A null group name becomes a HashMap key like any other.
            List<Node4> list = out.get(name);
            if (list == null) {
                list = new ArrayList<>();
                out.put(name, list);
            }
            list.add(node);
        }
        return out;
    }

    // LOGIQUE MÉTIER PARTAGÉE

    public static boolean writeReport(final File target, final SceneObject obj,
            final ArrayList<Color> originalColors,
            final Matrix4Store placement) {
        try {
            final List<String> lines = new ArrayList<>();

            final AppContext3 ctx = AppContext3.current();
            // First line carries the application title and version, followed by one blank line.
            lines.add(STRINGS[61] + ctx.getTitle() + STRINGS[106] + ctx.getVersion() + "");
            lines.add("");

            // Timestamp pattern comes from the table; a new SimpleDateFormat per call, since that
            // class is not thread-safe.
            final String now = new SimpleDateFormat(STRINGS[77]).format(new Date());
            lines.add(now);
            lines.add(STRINGS[21]);
            lines.add(STRINGS[96]);
            lines.add(STRINGS[109]);
            lines.add(STRINGS[63]);
            lines.add(STRINGS[7]);
            lines.add("" + obj.getName());

            // The object appends its own body lines between the fixed header and footer, receiving
            // the colours and placement untouched.
            obj.appendReportLines(lines, 0, obj, originalColors, placement);

            lines.add(STRINGS[71]);
            lines.add(STRINGS[118]);
            // The trailing empty entry makes the joined content end with a newline.
            lines.add("");

            final String content = String.join("\n", lines);
            // FileWriter without a charset writes in the platform default, unlike newWriter.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(target))) {
                writer.write(content);
            }
            return true;
        } catch (final IOException e) {
            Log.LOGGER.error(STRINGS[1] + Log.describe(e));
            return false;
        }
    }

    public static boolean isSupportedStyle(final CellType type) {
        return DataFormat.MSZ.equals(type) || DataFormat.VSZ.equals(type);
    }

    public static boolean isSupportedShape(final FileExtension format) {
        return DataFormat.MSZ.supports(format) || DataFormat.VSZ.supports(format);
    }

    public static boolean writeReportDefault(final File target, final SceneObject cao, final Matrix4Store placement) {
        // The colour list starts with one null entry and room for 64 before it has to grow.
        final ArrayList<Color> originalColors = new ArrayList<>(64);
        originalColors.add(null);
        return writeReport(target, cao, originalColors, placement);
    }

    public static void writeReportAlt(final File file, final SceneObject document, final Matrix4Store m,
            final boolean wrOrd) {
        // Delegates to writeTextReport and discards its success flag.
        writeTextReport(file, document, m, wrOrd);
    }

    /**
     * Écrit le rapport texte du projet, puis un fichier de détail des faces lorsqu'il y en a.
     */
    public static boolean writeTextReport(final File target, final SceneObject document, final Matrix4Store m,
            final boolean writeOrder) {
        final SimpleDateFormat sdf = new SimpleDateFormat(STRINGS[39]);
        final List<String> lines = new ArrayList<>();

        // Falls back to the default version when no AppContext instance exists; otherwise version
        // name and build name are concatenated.
        String version = AppContext.defaultVersion();
        final AppContext app = AppContext.getInstance();
        if (app != null) {
            version = app.getVersionName() + "" + app.getBuildName();
        }

        lines.add(STRINGS[53]);
        lines.add(STRINGS[74] + AppContext3.current().getTitle());
        lines.add(STRINGS[98]);
        lines.add(STRINGS[37]);
        lines.add(STRINGS[17] + sdf.format(new Date()));
        lines.add(STRINGS[67] + version);
        lines.add(STRINGS[90]);
        lines.add(STRINGS[51]);

        // The document adds its own body lines; STRINGS[111] and writeOrder pass through
        // unchanged.
        document.appendTextReportLines(lines, 0, document, m, STRINGS[111], writeOrder);

        boolean written = false;
        // A failed main report only sets written to false; the detail file below is still
        // attempted.
        try (BufferedWriter w = new BufferedWriter(new FileWriter(target))) {
            w.write(String.join("\n", lines));
            written = true;
        } catch (IOException e) {
            Log.LOGGER.error(STRINGS[68] + Log.describe(e));
        }

        boolean success = true;
        final List<Face> faces = new ArrayList<>();
        Archive owner = null;
        // Detail lines exist only for a single Face (its archive is the owner) or an Archive (its
        // Face nodes, archive as owner); any other object gets no detail file.
        if (document instanceof Face) {
            owner = ((Face) document).getArchive();
            faces.add((Face) document);
        } else if (document instanceof Archive) {
            final Archive archive = (Archive) document;
            archive.forEachNode(face -> {
                if (face instanceof Face) {
                    faces.add((Face) face);
                }
            });
            owner = archive;
        }

        if (!CollectionUtils.isEmpty(faces) && owner != null) {
            final String tab = "\t";
            final String sep = "";
            final List<String> detail = new ArrayList<>();

            detail.add(STRINGS[119]);
            detail.add(STRINGS[18] + AppContext3.current().getTitle());
            detail.add(STRINGS[75]);
            detail.add(STRINGS[112]);
            detail.add(STRINGS[69] + sdf.format(new Date()));
            detail.add(STRINGS[88] + version);
            detail.add(STRINGS[40]);

            boolean created = false;
            for (final Face face : faces) {
                // Faces that are not exportable or have fewer than two points add no line, so they
                // cannot set created.
                if (!face.isExportable()) {
                    continue;
                }

                final List<? extends Tuple3f> coords = face.getPoints(false);
                if (CollectionUtils.isEmpty(coords) || coords.size() < 2) {
                    continue;
                }

                created = true;

                // Layer is the face archive's location relative to the owner's.
                final String layer = face.getArchive().getLocation().relativePath(owner.getLocation());
                // Spaces are removed from the face name so it reads as one token in the
                // tab-separated line.
                final String roleName = face.getName().replaceAll(" ", "");
                String firstLine = STRINGS[104] + "" + roleName + tab
                        + STRINGS[23] + sep + layer + sep;

                final String origin = stripNewlines(face.getSourceName());
                if (!CollectionUtils.isBlank(origin)) {
                    final String packedOrigin = origin.replace(sep, "");
                    firstLine = firstLine + tab + STRINGS[70] + sep + packedOrigin + sep;
                }
                detail.add(firstLine);

                // Un contour fermé ajoute le segment du dernier point vers le premier
                final int total = coords.size() + (face.isClosed() ? 1 : 0);
                for (int i = 0; i < total - 1; i++) {
                    final PointD3 p0 = new PointD3(coords.get(i));
                    final PointD3 p1 = new PointD3(coords.get((i + 1) % coords.size()));
                    final String line = STRINGS[46] + tab
                            + STRINGS[41] + formatPoint(p0, face.getProject(), m, null)
                            + tab + STRINGS[57] + formatPoint(p1, face.getProject(), m, null)
                            + tab + STRINGS[22] + sep + formatScaled(2.0f * face.getHalfWidth(false), m) + sep;
                    detail.add(line);
                }
            }

            // The detail file sits next to the target: its base name plus a fixed suffix. If no
            // face qualified, nothing is written and success stays true.
            if (created) {
                final String parent = FileUtil.baseName(target.getAbsolutePath());
                final File out = new File(parent + STRINGS[86]);
                try (BufferedWriter w = new BufferedWriter(new FileWriter(out))) {
                    w.write(String.join("\n", detail));
                } catch (IOException ioe) {
                    Log.LOGGER.error(STRINGS[43] + Log.describe(ioe));
                    success = false;
                }
            }
        }
        return written && success;
    }

    public static String nameOrDefault(final String s, final int role, final SceneObject cao, final boolean ord) {
        // A blank name is replaced by the role's default before normalizing.
        String str = CollectionUtils.isBlank(s) ? Node4.defaultName(role) : s;
        str = "" + CollectionUtils.normalize(str);
        if (ord && cao instanceof Archive) {
            // Prefix from the archive is added only when ordering is asked for and the object is
            // an Archive.
            str = ((Archive) cao).prefixFor(cao, ord) + str;
        }
        // Spaces are removed after prefixing, so any in the prefix go too.
        return str.replaceAll(" ", "");
    }

    public static String stripNewlines(final String text) {
        // Null gives an empty string; only "\n" is removed, so a carriage return stays.
        return text != null ? CollectionUtils.normalize(text.replace("\n", "")) : "";
    }

    public static String formatPoint(PointD3 coordinate, final Project2 scaled2D,
            final Matrix4Store m, final String label) {
        // Transforms a copy by the placement, then scales each axis by 1000, e.g. x = 0.0125
        // becomes 12.5 before the pattern is applied; the cast to float happens before the
        // multiply.
        coordinate = TransformUtils.transformedPoint(new PointD3(coordinate), m);
        // Locale.US keeps a decimal point whatever LOCALE is.
        final String s = String.format(Locale.US, STRINGS[83], (float) coordinate.x * 1000.0f);
        final String s2 = String.format(Locale.US, STRINGS[83], (float) coordinate.y * 1000.0f);
        final String s3 = String.format(Locale.US, STRINGS[83], (float) coordinate.z * 1000.0f);
        return STRINGS[55] + s + STRINGS[91]
                + STRINGS[44] + s2 + STRINGS[6]
                + STRINGS[12] + s3 + STRINGS[103]
                + (CollectionUtils.isBlank(label) ? "" : (STRINGS[129] + label));
    }

    public static String formatVector(final Matrix4 vector3, final Matrix4Store transform,
            final Project2 coordinates) {
        // The transform and vector are composed first; the project's own transform is then placed
        // ahead of that chain.
        final Matrix4Store chain = MatrixUtil.composeAll(new Object[] { transform, vector3 });
        final Matrix4Store originalChain = MatrixUtil.compose(
                new Matrix4Store[] { coordinates.getTransform(false), chain });
        return TransformUtils.format(new Matrix4(originalChain), true, false);
    }

    public static String formatDouble(double value) {
        // Value is rounded by VectorMath before formatting, so the pattern sees the rounded
        // number.
        value = VectorMath.round(value);
        return String.format(Locale.US, STRINGS[35], value) + STRINGS[0];
    }

    /** An angle given in radians, written in degrees. */
    public static String formatAngle(double radians) {
        // Four decimals with a decimal point, e.g. Math.PI / 2 gives "90.0000".
        return String.format(Locale.US, "%.4f", Math.toDegrees(radians));
    }

    /**
     * A null transform means scale 1; e.g. value 0.004 with scale 2 gives 8 before the pattern and
     * the suffix are applied.
     */
    public static String formatScaled(double value, final Matrix4Store transform) {
        double scaleFactor = 1.0;
        if (transform != null) {
            scaleFactor = transform.getScale();
        }
        return String.format(Locale.US, STRINGS[83], scaleFactor * value * 1000.0) + STRINGS[92];
    }

    public static String unitSymbol(final String unit) {
        // Comparison is on the upper-cased input, so case does not matter; a null unit throws
        // NullPointerException.
        final String upper = unit.toUpperCase();
        if (upper.equals(STRINGS[128])) {
            return STRINGS[94];
        }
        if (upper.equals(STRINGS[108])) {
            return STRINGS[128];
        }
        if (upper.equals(STRINGS[45])) {
            return STRINGS[8];
        }
        // Any input matching none of the checks gets the same symbol as STRINGS[45].
        return STRINGS[8];
    }

    /**
     * Writes one sheet file per group through writeSheet and stops at the first group that fails.
     */
    public static boolean exportCoordinates(final Path root, final Map<String, List<Node4>> data) {
        for (final Map.Entry<String, List<Node4>> entry : data.entrySet()) {
            if (!writeSheet(root, entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes one coordinates file per group through writeCoordinates and stops at the first group
     * that fails.
     */
    public static boolean exportDetails(final Path root, final Map<String, List<Node4>> data) {
        for (final Map.Entry<String, List<Node4>> entry : data.entrySet()) {
            if (!writeCoordinates(root, entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    public static boolean copyFile(final File source, final Path destination) {
        // The output path is the source path resolved with a fixed child name.
        final Path resolved = source.toPath().resolve(STRINGS[19]);
        // Fails early, with an error log, when the destination is missing or does not exist on
        // disk.
        if (CollectionUtils.isMissing(destination) || !destination.toFile().exists()) {
            Log.LOGGER.error(STRINGS[101] + destination);
            return false;
        }
        if (FileUtil.prepare(resolved, true)) {
            // Runs destination as the command with the source and resolved paths as arguments;
            // success means exit code 0, and a failing prepare step returns false without running
            // it.
            final int exit = ConsoleUtil.runCommand(destination.toString(), source.toString(),
                    resolved.toString());
            return exit == 0;
        }
        return false;
    }

    /**
     * Écrit le fichier de feuille d'un groupe de noeuds.
     *
     * @param target dossier cible
     * @param name   nom du groupe
     * @param faces  noeuds a exporter
     * @return true si l'ecriture a reussi ou s'il n'y avait rien à écrire
     */
    public static boolean writeSheet(final Path target, final String name, final List<Node4> faces) {
        if (faces.isEmpty()) {
            return true;
        }

        // The first node alone decides whether the group has a sheet and which columns head it;
        // rows are then written for every node, the first included.
        final Node4 face = faces.get(0);
        if (!face.hasSheet()) {
            return true;
        }

        // File name derived from the group name through UNIT_LENGTH_MM.
        final File output = target.resolve(UNIT_LENGTH_MM.resolveName(name, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(output))) {
            // Two header lines, a timestamp and the tab-joined column names, both with the shared
            // header prefix, come before the rows.
            writer.write(Header.DEFAULT.prefix() + STRINGS[11] + DateUtils.formatTimestamp() + "\n");
            writer.write(Header.DEFAULT.prefix()
                    + CollectionUtils.join("\t", face.getColumns())
                    + STRINGS[89]);

            for (final Node4 obj : faces) {
                obj.writeSheetRow(writer);
            }
        } catch (IOException ex) {
            Log.LOGGER.error(STRINGS[127] + Log.describe(ex));
            return false;
        }

        return true;
    }

    /**
     * Écrit le fichier de coordonnées d'un groupe de noeuds.
     *
     * @param target dossier cible
     * @param name   nom du groupe
     * @param faces  noeuds a exporter
     * @return true si l'ecriture a reussi ou s'il n'y avait rien à écrire
     */
    public static boolean writeCoordinates(final Path target, final String name, final List<Node4> faces) {
        if (faces.isEmpty()) {
            return true;
        }

        // As in writeSheet, the first node decides whether this group produces a file at all.
        final Node4 face = faces.get(0);
        if (!face.hasCoordinates()) {
            return true;
        }

        final File output = target.resolve(UNIT_LENGTH_M.resolveName(name, true)).toFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(output))) {
            writer.write(Header.DEFAULT.prefix()
                    + Header.DEFAULT.format(STRINGS[93], DateUtils.formatTimestamp())
                    + "\n");

            // A blank line separates the header from the coordinate rows.
            writer.write("\n");

            for (final Node4 obj : faces) {
                obj.writeCoordinateRow(writer);
            }
        } catch (IOException ex) {
            Log.LOGGER.error(STRINGS[42] + Log.describe(ex));
            return false;
        }

        return true;
    }

    /**
     * Export binaire des noeuds de la source CAO.
     *
     * @param target fichier cible
     * @param cao    source CAO
     * @param m      transformation de placement
     * @return true si l'ecriture a reussi
     */
    public static boolean writeBinaryEntries(final File target, final SceneObject cao, final Matrix4Store m) {
        // The stream is created before nodes are collected, so a null node list still leaves an
        // empty output and returns true.
        try (BinaryOutput stream = new BinaryOutput(target)) {
            final List<Node4> range = Archive.collectNodes(cao);
            if (range != null) {
                for (final Node4 node : range) {
                    // Each node writes itself with the placement applied; try-with-resources
                    // closes the stream even when a write fails.
                    node.writeBinary(stream, m);
                }
            }
            return true;
        } catch (IOException ioe) {
            Log.LOGGER.debug(Log.describe(ioe));
            return false;
        }
    }

    public static boolean exportTextReport(final File target, final SceneObject cao2, final Matrix4Store m,
            final boolean writeOrder) {
        return writeTextReport(target, cao2, m, writeOrder);
    }

    public static boolean writeUnsupported(final File file, final SceneObject cao, final Matrix4Store m) {
        return false;
    }

    /** Names of the files the program writes and follows. */
    public static final class FileNames {
        /**
         * Holds only static helpers.
         */
        private FileNames() {
        }

        /**
         * A file name made from a free text: the characters no file system takes are replaced by '_'.
         *
         * @param strict also drop the leading and trailing spaces and dots some file systems refuse
         */
        public static String toFileName(final String name, final boolean strict) {
            final StringBuilder sb = new StringBuilder(name.length());
            for (final char c : name.toCharArray()) {
                // Control chars below 32 and the chars \ / : * ? " < > | become '_', e.g. "a:b."
                // becomes "a_b.".
                sb.append(c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
            }
            String result = sb.toString();
            if (strict) {
                // Strict mode trims runs of leading and trailing spaces and dots, so "a:b." gives
                // "a_b" and "..." gives an empty string.
                result = result.replaceAll("^[ .]+|[ .]+$", "");
            }
            // An empty result is replaced by "_", so the returned name is never empty; a null name
            // throws NullPointerException.
            return result.isEmpty() ? "_" : result;
        }

        /** Whether a file is one to follow: not hidden, not a temporary or lock file of an editor. */
        public static boolean accepts(final File file) {
            if (file == null) {
                return false;
            }
            final String name = file.getName();
            // Rejects empty names, names starting with "." or "~", names ending with "~", and
            // ".tmp" in any case, e.g. "Report.TMP"; Locale.ROOT keeps the lower-casing the same
            // in every locale.
            return !name.isEmpty() && !name.startsWith(".") && !name.startsWith("~") && !name.endsWith("~")
                && !name.toLowerCase(Locale.ROOT).endsWith(".tmp");
        }
    }
}
