package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.PointD3;

import java.util.Objects;


/**
 * A LocatorBinding is a Locator associated with a PovWindow.
 *
 */
public record LocatorBinding(@NotNull Item2 locator,
                             @NotNull PointD3 transform,
                             @NotNull ImageFormat2 type,
                             @NotNull Double fov,
                             @NotNull PovWindow parent)
{
    /**
     * Static, so one label is shared by every binding; toString and equality do not use it.
     */
    private static String label= null;

    public void setTransform(final PointD3 transform1)
    {
       // Copies the values into the existing PointD3 rather than replacing it, so anyone holding
       // getTransform sees the change.
       transform.set(transform1);
    }

    public LocatorBinding(final @NotNull PovWindow parent,
                          final @NotNull Item2 locator,
                          final @NotNull Double fov,
                          final @NotNull ImageFormat2 aType)
    {
      // Arguments are reordered into the canonical constructor, the transform starts as a fresh
      // PointD3, and only the locator is checked for null here.
      this(Objects.requireNonNull(locator, strings[1]),
           new PointD3(),
           aType, fov, parent);

      // Frame 0 is this constructor, so frame 1 names the method that created the binding for the
      // debug log.
      final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
      Log.LOGGER.debug(new StringBuilder(strings[3])
           .append(this)
           .append(strings[2])
           .append(stackTraceElements[1].getMethodName())
           .toString());
    }

    @Override // Object
    public String toString()
    { return new StringBuilder(strings[0])
            .append(parent.getTitle())
            .append(strings[4])
            .append(locator.getName())
            .toString();
    }

  @Nullable
  public String getName()
  {
      // The canonical constructor does not check for null, so a binding built that way can hold a
      // null locator.
      return (locator != null) ?
              locator.getName() :
              null;
  }
    @Override // Object
    public int hashCode()
    { return locator.hashCode() ^ type.hashCode() ^ fov.hashCode() ^ transform.hashCode(); }

    @Override // Object
    public boolean equals(final Object candidate)
    {
        // Equality depends only on the locators, through isSameAs.
        return (candidate instanceof LocatorBinding) && isSameAs((LocatorBinding) candidate);
    }

  public boolean isSameAs(LocatorBinding that)
    {
    // A null argument is never the same; a null locator matches only another null locator,
    // otherwise the comparison is left to Item2.isSameAs.
    if (that == null)
      { return false; }
    if (this.locator == null)
      { return that.locator == null; }
    return this.locator.isSameAs(that.locator);
    }

    /**
     * Gets the locator that is associated with a PovWindow.
     *
     * @return the locator
     */
    @NotNull
    public Item2 getLocator()
    { return locator; }

    public @NotNull PointD3 getTransform()
    { return transform; }

    public @NotNull ImageFormat2 getType()
    { return type; }

    public @NotNull Double getFov()
    { return fov; }

  public @NotNull PovWindow getParent()
  {
    return parent;
  }

    /**
     * Alias of isSameAs.
     */
    public boolean sameAs(final LocatorBinding that)
    { return isSameAs(that); }

    /** The view direction point of the entry, as {@link #getTransform()}. */
    public @NotNull PointD3 getPosition()
    { return transform; }

    /**
     * Copies into the existing point through setTransform.
     */
    public void setPosition(final PointD3 position)
    { setTransform(position); }

    public @NotNull Double getFieldOfView()
    { return fov; }

    public @NotNull ImageFormat2 getFormat()
    { return type; }

    /**
     * Alias of setLabel.
     */
    public static void setTag(final String tag)
    { setLabel(tag); }

    public static void setLabel(final String label1)
    {
        label = label1;
    }

    public static String getLabel()
    {
        return label;
    }
    private static final String[] strings;

    // Decodes the obfuscated string table from two encoded sources.
    static
    {
        // Fills a table of five strings from two encoded sources in turn: each chunk is XORed with
        // key combined with a mask chosen by position modulo 7, and the character after a chunk
        // gives the length of the next one.
        final String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u0011';
        int key = 61;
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
                        mask = 18;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 77;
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
            // After the first source runs out, the loop switches to the second with its own key
            // and starting chunk length; running out of the second ends the loop.
            if (lastSource)
              { break; }
            source = "";
            sourceLength = source.length();
            chunkLength = '\b';
            key = 30;
            position = -1;
            lastSource = true;
        }
        strings = decoded;
    }
}
