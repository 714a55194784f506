/*
 * Groups child chart items under a header row and draws that group on the chart. place sets the
 * label's own vertical position and then stacks the children below the header, one row each. paint
 * and paintGuides return early for a hidden label unless the owner shows all items, and otherwise
 * draw the label's part before passing the same arguments to every child. Each returns true if
 * this label or any child reports a hit. describe builds a text from entries of a string table,
 * the context, the start and end dates, the description and the links. The string table is filled
 * once, in the static initializer.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;
import java.util.Iterator;

import app.math.PointD2;
import app.math.PointF2;

public class LabelNode extends ChartItem implements Describable {

    /**
     * Starts as an empty string, so getText returns null only after setText(null).
     */
    private String text = "";

    /**
     * Holds 14 shared strings, read by index: slot 3 gives the header font name in paint, slot 12
     * gives the kind, and the others go into describe.
     */
    private static final String[] TEXTS;

    static {
        String[] strings = new String[14];
        int count = 0;
        // Every slot starts as a string, so a slot that decoding does not reach still reads as a
        // string rather than null.
        java.util.Arrays.fill(strings, "");
        // The returned count is where the second call starts writing, so its entries follow those
        // of the first call. The two calls pass different first lengths and keys.
        count = decodeAll(strings, count, "", '\u0010', 65);
        decodeAll(strings, count, "", '\b', 3);
        TEXTS = strings;
    }

    // splits the encoded text into length-prefixed chunks and decodes each one into the table
    private static int decodeAll(String[] target, int count, String encoded, int firstLength, int key) {
        // The caller gives the length of the first chunk, and each later chunk's length is the
        // char that comes after the previous chunk. With firstLength 16, chars 0 to 15 form the
        // first chunk, char 16 gives the next length n, and the next chunk spans chars 17 to 16 +
        // n. Empty input writes nothing and returns count unchanged.
        int chunkLength = firstLength;
        int index = 0;
        if (encoded.length() == 0)
            return count;
        while (true) {
            target[count++] = decode(encoded.substring(index, index + chunkLength), key);
            index += chunkLength;
            if (index >= encoded.length()) {
                return count;
            }
            // Reads the length char as its numeric value, then moves past it to the start of the
            // chunk.
            chunkLength = encoded.charAt(index);
            index++;
        }
    }

    /**
     * XORs each char with key ^ mask, where the mask repeats every 7 positions; position 8 uses
     * 59, since 8 % 7 is 1. The result is interned, so equal strings share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        // Skips the loop for an empty chunk; the do-while would otherwise read chars[0].
        if (chars.length > 0)
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    public String getText() {
        return text;
    }

    /** Whether the label is shown (enabled) in the chart. */
    public boolean isActive() {
        return isEnabled();
    }

    /** The activities filed under the label: its sub-items that are activities. */
    public List<Activity> getActivities() {
        // Builds a new list on each call, in the order getSubItems gives.
        List<Activity> activities = new ArrayList<>();
        for (ChartItem item : getSubItems())
            if (item instanceof Activity)
                activities.add((Activity) item);
        return activities;
    }

    public void setText(String str) {
        this.text = str;
    }

    LabelNode() {
    }

    /**
     * The context set here is what paint shows in the header and what describe embeds.
     */
    LabelNode(String context) {
        this.context = context;
    }

    LabelNode(String[] fields, String key, ArrayList<String> links, String name, String label, String category, Calendar startTime, Calendar startLimit, Calendar endTime, Calendar endLimit, Calendar actualStart, Calendar actualEnd, String note, String extra) {
        // The "" + label prefix turns a null label into the text "null" before it reaches the
        // superclass.
        super(fields, key, links, name, "" + label, category, startTime, startLimit, endTime, endLimit, actualStart, actualEnd, note, extra);
    }

    @Override
    public boolean place(int off) {
        // Children start below the header and step down by rowHeight. With off 100, headerHeight
        // 20 and rowHeight 15, three children are placed at 120, 135 and 150. The method always
        // returns true.
        this.position = off;
        int y = position + getLayout().headerHeight;
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            ((ChartItem) iterator.next()).place(y);
            y += getLayout().rowHeight;
        }
        return true;
    }

    @Override
    public boolean paint(boolean draw, PointF2 mouse, Graphics2D g, Calendar calendar, TimeContext timeContext, SessionState state, int viewWidth) {
        // A hidden label returns false without painting its children, so none of them can report a
        // hit.
        if (!owner.isShowAll() && !this.visible) {
            return false;
        }
        boolean hit = false;
        Color lineColor = new Color(100, 100, 100);
        Stroke stroke = null;
        BasicStroke thinStroke = new BasicStroke(0.5F);
        Composite composite = null;
        Composite lineComposite = null;
        AffineTransform transform = new AffineTransform();
        transform.setToIdentity();
        ItemLayout layout = getLayout();
        int headerHeight = layout.headerHeight;
        int rowHeight = layout.rowHeight;
        int width = layout.width;
        Color fill = new Color(255, 255, 255);
        // The box height is the header plus one row per child, for example 20 + 15 × 3 = 65. The
        // call runs whether draw is set or not, and its result alone decides this label's own hit.
        if (Painter.drawRect(draw, mouse, g, new PointD2(0.0, position), width, headerHeight + rowHeight * children.size(), ShapeStyle.FILLED, fill, lineColor, stroke, thinStroke, composite,
                lineComposite)) {
            hit = true;
            state.hovered = this;
        }
        if (draw) {
            Painter.drawLine(g, new PointD2(0.0, position), new PointD2(viewWidth, position), lineColor, thinStroke, lineComposite);
        }
        // Concatenating with "" shows a null context as "null".
        String label = "" + this.context;
        if (draw) {
            // Style 0 is Font.PLAIN, at size 16.
            Font font = new Font(TEXTS[3], 0, 16);
            float textHeight = Painter.getTextHeight(g, label, font);
            // vertically centre the label inside the header row
            Painter.drawText(g, label, new PointD2(0.0, position + 0.5 * headerHeight + 0.5 * textHeight), font, false, new Color(0, 0, 0), new Color(0, 0, 0), 2.0F,
                    0.0F, transform);
        }
        // Children are painted after the header, so they draw on top of it. The loop does not stop
        // at the first hit, so every child is still painted.
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            if (((ChartItem) iterator.next()).paint(draw, mouse, g, calendar, timeContext, state, viewWidth)) {
                hit = true;
            }
        }
        return hit;
    }

    @Override
    public boolean paintGuides(boolean draw, PointF2 mouse, Graphics2D g, Calendar calendar, TimeContext timeContext, SessionState state, int viewWidth) {
        if (!owner.isShowAll() && !this.visible) {
            return false;
        }
        boolean hit = false;
        Color lineColor = new Color(100, 100, 100);
        BasicStroke thinStroke = new BasicStroke(0.5F);
        AlphaComposite.getInstance(3, 0.3F);
        Composite composite = null;
        new AffineTransform().setToIdentity();
        ItemLayout layout = getLayout();
        int headerHeight = layout.headerHeight;
        int rowHeight = layout.rowHeight;
        int width = layout.width;
        if (draw) {
            // Only the top separator is drawn here, so the label itself never reports a hit in
            // this pass; only its children can.
            Painter.drawLine(g, new PointD2(0.0, position), new PointD2(viewWidth, position), lineColor, thinStroke, composite);
        }
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            if (((ChartItem) iterator.next()).paintGuides(draw, mouse, g, calendar, timeContext, state, viewWidth)) {
                hit = true;
            }
        }
        return hit;
    }

    @Override
    public boolean visit(Node4 n) {
        // Stops at the first child that returns false and passes that false up. With no children
        // it returns true.
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            if (!((ChartItem) iterator.next()).visit(n)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String describe() {
        String[] strings = TEXTS;
        // Start and end dates are formatted with the patterns in slots 0 and 9.
        String result = strings[7] + context + strings[4];
        result = result + strings[10];
        result = result + strings[8] + DateUtil.format(getStart().getTime(), strings[0])
                + strings[5] + DateUtil.format(getEnd().getTime(), strings[9]) + strings[13];
        result = result + strings[6] + getDescription() + strings[11];
        // Adds the link section only when the links field holds at least one entry. Each link is
        // wrapped between slots 1 and 11.
        if (links != null && links.size() > 0) {
            result = result + strings[2];
            Iterator iterator = getLinks().iterator();
            while (iterator.hasNext()) {
                String link = (String) iterator.next();
                result = result + TEXTS[1] + link + TEXTS[11];
            }
        }
        return result;
    }

    @Override
    public String getKind() {
        // The kind is table entry 12.
        return TEXTS[12];
    }

}
