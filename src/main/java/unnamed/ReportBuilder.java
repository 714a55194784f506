/*
 * Computes a rotation angle from the horizontal anchor positions of two marker overlays, each
 * taken relative to its image width, and applies it either through an Item2 built from inputPath
 * or by editing the key/value text file at outputPath. Callers fill the public fields and the
 * start and end overlays first, then call save or process. process checks every input before
 * touching the file, reads it whole, rewrites the vector lines from Item2, then places an angle
 * line and writes everything back. Log text comes from the static messages table, filled once at
 * class load.
 */
package unnamed;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.math.IntPoint;
import app.math.PointF2;

public class ReportBuilder {

    public String name = null;
    public String label = null;
    public String unit = null;
    public String inputPath = null;
    public String source = null;
    public String target = null;
    public String outputPath = null;
    public String tag = null;

    /**
     * Overlays whose anchors give the two horizontal positions; process and save dereference both,
     * so they must be set first.
     */
    public MarkerOverlay start = null;
    public MarkerOverlay end = null;

    /**
     * Image sizes whose x values divide the anchor x positions in process and save, turning
     * positions into fractions of width.
     */
    public IntPoint startSize = null;
    public IntPoint endSize = null;

    public boolean flipped = false;

    /**
     * Indexed only by fixed positions across the class; the table holds 26 entries.
     */
    private static final String[] messages;

    // Unpacks the message table: two packed literals split into length-prefixed chunks, each XOR-masked.
    static {
        String[] decoded = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 35;
        boolean secondPart = false;
        // The array is pre-filled, so slots the unpacking does not reach are never null.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                // Each character is XORed with the current key combined with a mask that cycles
                // over seven values by position within the chunk.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character right after a chunk gives the next chunk's length, so chunks chain
            // through the literal until its end.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The first literal switches to the second with a new key and starting length, and the
            // second pass ends the loop.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '4';
            pos = -1;
            key = 108;
            secondPart = true;
        }
        messages = decoded;
    }

    public String getName() {
        return this.name;
    }

    public String getShortName() {
        // A null name gives an empty result rather than an exception.
        if (this.name == null) return "";
        String s = this.name.replace("", "");
        return s.contains("") ? s.substring(s.lastIndexOf("") + 1) : s;
    }

    public String getLabel() {
        return this.label;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getInputPath() {
        return this.inputPath;
    }

    public String getSource() {
        return this.source;
    }

    public String getTarget() {
        return this.target;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    /**
     * Chooses one of two table entries depending on flipped.
     */
    public String getStatusText() {
        return this.flipped ? messages[14] : messages[25];
    }

    public void setStart(MarkerOverlay s) {
        this.start = s;
    }

    public void setEnd(MarkerOverlay e) {
        this.end = e;
    }

    /**
     * Needs inputPath, both overlays and both sizes set; the angle comes from computeAngle with
     * the stored sizes rather than the overlays' own image sizes.
     */
    public void save(boolean isNumeralPresentation) {
        Item2 is2 = new Item2(Paths.get(this.inputPath), null, true);
        double ang = ReportBuilder.computeAngle(this.start, this.end, new Dimension(this.startSize.x, this.startSize.y),
                new Dimension(this.endSize.x, this.endSize.y));
        is2.applyAngle(ang, isNumeralPresentation);
    }

    public static double computeAngle(MarkerOverlay s, MarkerOverlay e) {
        return computeAngle(s, e, s.getImageSize(), e.getImageSize());
    }

    /**
     * The difference of the two anchor x fractions times a full turn: anchors at 500 of width 2000
     * and 750 of width 1000 give 0.75 minus 0.25, that is 0.5, so the angle is π.
     */
    public static double computeAngle(MarkerOverlay s, MarkerOverlay e, Dimension ds, Dimension de) {
        PointF2 ps = s.getAnchor();
        return (e.getAnchor().x / de.width - ps.x / ds.width) * 2.0 * Math.PI;
    }

    /**
     * Each failed check logs and returns before the output file is opened, leaving it unchanged.
     */
    public void process() {
        boolean batch = ZoomablePanel.isBatchMode();
        Log.LOGGER.info(messages[18] + this.outputPath);
        if (!new File(this.inputPath).exists()) {
            Log.LOGGER.error(messages[4] + this.inputPath);
            return;
        }
        final Item2 is2 = new Item2(Paths.get(this.inputPath), null, true);
        Path dir = is2.getDataPath();
        if (!dir.toFile().exists()) {
            Log.LOGGER.error(messages[13] + this.inputPath);
            return;
        }
        File outputFile = new File(this.outputPath);
        if (!outputFile.exists()) {
            Log.LOGGER.error(messages[21] + this.outputPath);
            return;
        }
        // start and end themselves are not checked; only the anchors they return are.
        final PointF2 ps = this.start.getAnchor();
        if (ps == null) {
            Log.LOGGER.error(messages[9] + this.inputPath);
            return;
        }
        final PointF2 pe = this.end.getAnchor();
        if (pe == null) {
            Log.LOGGER.error(messages[23] + this.outputPath);
            return;
        }
        if (this.startSize == null) {
            Log.LOGGER.error(messages[20] + this.inputPath);
            return;
        }
        if (this.endSize == null) {
            Log.LOGGER.error(messages[3] + this.outputPath);
            return;
        }
        // Same formula as computeAngle, but with the stored integer sizes.
        final double ang = (pe.x / this.endSize.x - ps.x / this.startSize.x) * 2.0 * Math.PI;
        // An exactly zero angle is only warned about, and the file is not rewritten.
        if (ang == 0.) {
            Log.LOGGER.warn(messages[22] + this.outputPath);
            return;
        }
        // The whole file is held in memory so lines can be replaced or inserted by index before
        // writing back.
        List<String> lines = new ArrayList<>();
        try (FileReader fileReader = new FileReader(this.outputPath); BufferedReader bufReader = new BufferedReader(fileReader)) {
            String line;
            while ((line = bufReader.readLine()) != null) {
                lines.add(line);
            }
            int idx = 0;
            int idxPrecRot = -1;
            int idxAxRot = -1;
            for (String currStr : lines) {
                // Only lines that split into more than one piece are treated as key/value entries;
                // idx still advances for every line so it stays aligned with the list.
                String[] outputSplit = currStr.split(messages[1]);
                if (outputSplit.length > 1) {
                    String key = outputSplit[0];
                    // In batch mode a matched entry also runs every entry after it.
                    boolean fallThrough = false;
                    // Only the positions of the two rotation keys are recorded here; their lines
                    // are handled after the loop.
                    if (key.equals(messages[16])) {
                        idxPrecRot = idx;
                        fallThrough = batch;
                    }
                    if (fallThrough || key.equals(messages[7])) {
                        idxAxRot = idx;
                        fallThrough = batch;
                    }
                    if (fallThrough || key.equals(messages[0])) {
                        // Each vector is written as negated x, then z, then y.
                        lines.set(idx, messages[11] + (-is2.getOriginVector().x) + " " + is2.getOriginVector().z + " " + is2.getOriginVector().y);
                        fallThrough = batch;
                    }
                    if (fallThrough || key.equals(messages[10])) {
                        lines.set(idx, messages[17] + (-is2.getPrimaryAxis().x) + " " + is2.getPrimaryAxis().z + " " + is2.getPrimaryAxis().y);
                        fallThrough = batch;
                    }
                    if (fallThrough || key.equals(messages[19])) {
                        lines.set(idx, messages[15] + (-is2.getSecondaryAxis().x) + " " + is2.getSecondaryAxis().z + " " + is2.getSecondaryAxis().y);
                        fallThrough = batch;
                    }
                    if (fallThrough || key.equals(messages[5])) {
                        lines.set(idx, messages[12] + (-is2.getTertiaryAxis().x) + " " + is2.getTertiaryAxis().z + " " + is2.getTertiaryAxis().y);
                    }
                }
                idx++;
            }
            // An existing line for the first rotation key is replaced; otherwise a new line is
            // inserted just before the second rotation key's line, shifting it down by one, or
            // appended at the end when neither key was found.
            if (idxPrecRot != -1) {
                lines.set(idxPrecRot, messages[2] + ang);
            } else if (idxAxRot != -1) {
                lines.add(idxAxRot, messages[2] + ang);
            } else {
                lines.add(messages[6] + ang);
            }
        } catch (Exception e) {
            Log.LOGGER.error(messages[24] + Log.describe(e));
        }
        // Rewrites outputPath from the collected lines, replacing its previous contents.
        try (FileWriter fileWriter = new FileWriter(this.outputPath); PrintWriter writer = new PrintWriter(fileWriter)) {
            if (writer != null) {
                for (String s : lines) {
                    writer.println(s);
                }
                writer.close();
            }
        } catch (IOException ex) {
            Log.LOGGER.error(messages[8] + Log.describe(ex));
        }
    }
}
