/*
 * Tool that merges a Solid with a Plane into a new Solid. createSteps declares two selection
 * steps, a Solid and then a Plane; accepts checks each candidate against the current step index;
 * and computeInput reads both results in that order, converts the plane's point and translation
 * into the solid's settings and builds the merged shape.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

import java.util.List;

import javax.swing.JToolBar;

public class MergeCommand extends Tool
{
    private static final String[] strings;

    // Decodes the obfuscated string table from two encoded sources.
    static
    {
        // Same two-source decoding as in the other classes, with ten slots, a second key of 7 and
        // a second starting chunk length of 25.
        final String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u0017';
        int key = 33;
        boolean lastSource = false;
        int position = -1;
        java.util.Arrays.fill(decoded, "");
        if (source.length() > 0)
        while (true)
        {
            position++;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                final int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength)
            {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource)
              { break; }
            source = "";
            sourceLength = source.length();
            chunkLength = '\u0019';
            key = 7;
            position = -1;
            lastSource = true;
        }
        strings = decoded;
    }

  /**
   * These constructors only forward to Tool.
   */
  public MergeCommand(List<MenuEntry> owner, int rawKeyCode) { super(owner, rawKeyCode); }

  public MergeCommand(JToolBar owner, int rawKeyCode) { super(owner, rawKeyCode); }

  public MergeCommand(int rawKeyCode, List<ButtonFactory> factories)
    { super(rawKeyCode, factories); }

  @Override
  public List<ClassSetBinding> createSteps()
    {
    // The step order fixes the result indices that computeInput casts: index 0 is the Solid and
    // index 1 is the Plane.
    return CollectionUtils.toList(
      new ClassSetBinding(Solid.class, new LocalizedText(strings[9]), strings[1]),
      new ClassSetBinding(Plane.class, new LocalizedText(strings[8]), strings[3])
      );
    }

  @Override
  public LocalizedText getLabel()
    { return new LocalizedText(strings[4]); }

  @Override
  public String getDescription()
    { return strings[5]; }

  @Override
  public boolean accepts(final Object candidate)
    {
    if (!super.accepts(candidate))
      { return false; }
    // Index 0 is accepted once super.accepts passes; index 1 also needs a valid Plane, so an
    // invalid plane gives true && (false || true) and is rejected; any other index is always
    // rejected with an error logged.
    if ((index != 0) && ((index != 1) || !((Plane) candidate).isValid()))
      {
      Log.LOGGER.error(strings[6]);
      return false;
      }

    return true;
    }

  @Override
    public Object computeInput()
    {
        // Assumes both steps are complete, with results in step order.
        final Solid solid = (Solid) results.get(0);
        final Plane plane = (Plane) results.get(1);
        final Solid ret = mergeSolid(solid, plane);
        // A null from mergeSolid, as for an invalid plane, is passed on without setting a range.
        if (ret == null)
        { return null; }
        // The merged solid takes its range from the plane's start and end.
        ret.setRange(plane.getStart(), plane.getEnd());
        return ret;
    }

  private Solid mergeSolid(final Solid solid, final Plane plane)
  {
    // Validity is checked again here; a failure is logged and null is returned.
    if (!plane.isValid())
      {
        Log.LOGGER.error(strings[0]);
        return null;
      }

    final Settings settings = solid.getOwnSettings();
    final PointD3 startingPoints = solid.getShape();
    // The plane's first point is converted as a point and its translation as a vector, each from
    // the plane's settings into the solid's, so all merge inputs share one frame.
    final PointD3 basePoint = Session2.transform(new PointD3(plane.getPoint(0, false)), plane.getOwnSettings(), settings);
    final Vec3d planeOffset = Session2.convertVector(plane.getTranslation(), plane.getOwnSettings(), settings);
    final PointD3 mergedPoints = new PointD3();
    Geometry2.mergePoints(startingPoints, basePoint, planeOffset, mergedPoints);
    // The result is a new Solid with the source solid's settings and its own fresh context.
    final Solid mergedSolid = new Solid(AppContext3.createContext(), settings);
    mergedSolid.setShape(mergedPoints, false);
    // The name joins table strings with the solid's and the plane's names.
    mergedSolid.setName(new StringBuilder(strings[7]).append(solid.getName()).append(strings[2]).append(plane.getName()).toString(), false);
    // Rebuilt after the shape is set.
    mergedSolid.rebuild();
    return mergedSolid;
  }
}
