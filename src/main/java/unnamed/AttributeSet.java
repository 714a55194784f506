package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Database of point record attributes.
 *
 * The encoding of this object consists of an integer indicating the number of attributes,
 * followed by each of those attributes.
 *
 */
public class AttributeSet
{
    /**
     * Gets the total bytes of the attributes added while a level is set.
     * @return total bytes of the added attributes
     */
    public int getTotalBytes( ) {
        return totalBytes;
    }

    /**
     * Returns whether this attribute set has a level.
     * @return whether the level is not negative
     */
    public boolean hasLevel( ) {
        return this.level >= 0;
    }

    /** The list of attributes */
    List<ExtendedRecord> attributes;
    /** The level of the attribute set, negative for none */
    private int level = -1;
    /** total bytes of the attributes added while a level is set */
    private int totalBytes = 0;

    /**
     * Gets the list of attributes.
     * @return list of attributes
     */
    public List<ExtendedRecord> getAttributes( )
    {
        return this.attributes;
    }

    /**
     * Creates a new attribute database.
     * @param level the level to use
     */
    public AttributeSet( final int level )
    {
        this.attributes = new ArrayList<>();
        this.level = level;
    }

    /**
     * Creates a new attribute database.
     * @param level the level to use
     * @param parent parent attribute database
     */
    public AttributeSet(
        final int level,
        final AttributeSet parent
    )
    {
        this( level );

        if ( parent != null )
        {
            this.addAllCompatible( parent.getAttributes() );
        }
    }

    /**
     * Creates a new attribute database and reads it into memory
     * @param stream input stream to read from
     * @throws IOException If an I/O error occurs.
     */
    public AttributeSet( final DataInputStream stream )
            throws IOException
    {
        this.read( stream );
    }

    /**
     * Adds a new attribute.
     * @param attrib the attribute to add
     * @return whether the attribute was successfully added
     */
    public boolean addAttribute( final ExtendedRecord attrib )
    {
        final var result = this.checkAdd( attrib );

        if ( result )
        {
            this.attributes.add( attrib );

            if(hasLevel())
            {
                this.totalBytes += attrib.getNumber();
            }
        }

        return result;
    }

    /**
     * Finds all matching attributes {@literal ( same type and overlapping range )}.
     * @param attrib the attribute to match
     * @return list of matching attributes
     */
    public List<ExtendedRecord> findMatching( final ExtendedRecord attrib )
    {
        return this.attributes.stream()
            .filter( a -> a.getCategory() == attrib.getCategory() )
            .filter( a -> a.getRange().overlaps( attrib.getRange() ) )
            .collect( Collectors.toList() );
    }

    /**
     * Finds all attributes with matching type {@literal ( ignores range )}.
     * @param attrib the attribute to match
     * @return list of matching attributes
     */
    public List<ExtendedRecord> findByType( final ExtendedRecord attrib )
    {
        return this.attributes.stream()
            .filter( a -> a.getCategory() == attrib.getCategory() )
            .collect( Collectors.toList() );
    }

    /**
     * Checks whether attribute may be added, logs error if not.
     * @param attrib the attribute to add
     * @return whether the attribute may be added
     */
    public boolean checkAdd( final ExtendedRecord attrib )
    {
        return this.hasLevel()
            ? this.checkLeveled( attrib )
            : this.checkUnique( attrib );
    }

    /**
     * Checks whether the attribute may be added with level checking on, logs error if not.
     * @param attrib the attribute to add
     * @return whether the attribute may be added
     */
    public boolean checkLeveled( final ExtendedRecord attrib )
    {
        if ( ! attrib.getRange().covers( this.level ) )
        {
            return false;
        }

        final var oldAttribs = this.findByType( attrib );

        if ( oldAttribs.isEmpty() )
        {
            return true;
        }

        if ( attrib.getCategory() == AttributeKind.FLAG )
        {
            if(attrib.getFlags() < 0) {
                Log.LOGGER.error( attrib + messages[2]);
            }

            for ( final var candidate : oldAttribs )
            {
                if ( candidate.getFlags() == attrib.getFlags() )
                {
                    Log.LOGGER.error( attrib.getCategory() + messages[0] + this.level );

                    return false;
                }
            }

            return true;
        }

        Log.LOGGER.error( attrib + messages[3] + this.level );

        return false;
    }

    /**
     * Checks whether the attribute may be added with level checking off, logs error if not.
     * @param attrib the attribute to add
     * @return whether the attribute may be added
     */
    public boolean checkUnique( final ExtendedRecord attrib )
    {
        final var oldAttribs = this.findMatching( attrib );

        if ( oldAttribs.isEmpty() )
        {
            return true;
        }

        Log.LOGGER.error( attrib + messages[5] );

        for ( final var before : oldAttribs )
        {
            Log.LOGGER.error( before );
        }

        return false;
    }

    /**
     * Adds all attributes from the supplied list which are compatible with the level of this attribute set.
     * @param attrs the list of attributes to add
     */
    public void addAllCompatible( final List<ExtendedRecord> attrs )
    {
        for ( final var attrib : attrs )
        {
            if ( attrib.getRange().covers( this.level ) )
            {
                this.addAttribute( attrib );
            }
        }
    }

    /**
     * Finds the first attribute with a specific kind
     * @param kind the kind of attribute to find
     * @return the first such attribute, or null if none exists with that kind
     */
    public ExtendedRecord findByKind( final AttributeKind kind )
    {
        for ( final var attrib : this.attributes )
        {
            if ( attrib.getCategory() == kind )
            {
                return attrib;
            }
        }

        return null;
    }


    /**
     * Counts the number of flags in the attribute set
     * @return the number of flags
     */
    public int countFlags( )
    {
        var count = 0;

        for ( final var attrib : this.attributes )
        {
            if ( attrib.getCategory() == AttributeKind.FLAG )
            {
                ++count;
            }
        }

        return count;
    }

    /**
     * Writes an attribute database to a stream
     * @param stream the stream in which to write the database
     * @return number of bytes in encoded database
     * @throws IOException on I/O error
     */
    public int write( final DataOutputStream stream )
        throws IOException
    {
        if ( this.hasLevel() )
        {
            throw asIoException( new IOException( messages[4] ) );
        }

        stream.writeInt( this.attributes.size() );
        int length = 4;

        for ( final var attr : this.attributes )
        {
            length += attr.write( stream );
        }

        return length;
    }

    /**
     * Reads an attribute database from a stream
     * @param stream the stream from which to read the database
     * @throws IOException on I/O error
     */
    public void read( final DataInputStream stream )
        throws IOException
    {
        if ( this.hasLevel() )
        {
            throw asIoException( new IOException( messages[7] ) );
        }

        final var numAttribs = stream.readInt();
        this.attributes = new ArrayList<>();

        for ( var i = 0; i < numAttribs; ++i )
        {
            final var attr = new ExtendedRecord( stream );
            this.attributes.add( attr );
        }
    }

    /**
     * Prints attribute database to a stream.
     * @param stream the stream in which to print the database
     */
    public void dump( final PrintWriter stream )
    {
        stream.println( this.attributes.size() + messages[1] );

        for ( final var attr : this.attributes )
        {
            stream.println( messages[6] + attr.toString() );
        }
    }


    private static final String[] messages;

    static
    {
        final var decoded = new String[ 8 ];
        java.util.Arrays.fill( decoded, "" );
        final var count = unpack( "", ';', 65, decoded, 0 );
        unpack( "", '\u0002', 3, decoded, count );
        messages = decoded;
    }

    /**
     * Splits a packed string into length-prefixed segments and decodes each into the array.
     * @param packed the packed string
     * @param segmentLength length of the first segment
     * @param base value mixed into the decoding mask
     * @param out the array receiving the decoded strings
     * @param count the first free index in the array
     * @return the next free index in the array
     */
    private static int unpack( final String packed, int segmentLength, final int base, final String[] out, int count )
    {
        if ( packed.isEmpty() )
        {
            return count;
        }
        var pos = 0;

        while ( true )
        {
            out[ count++ ] = decode( packed.substring( pos, pos + segmentLength ), base );
            pos += segmentLength;

            if ( pos >= packed.length() )
            {
                return count;
            }

            segmentLength = packed.charAt( pos );
            ++pos;
        }
    }

    private static String decode( final String segment, final int base )
    {
        final var chars = segment.toCharArray();
        var i = 0;

        do
        {
            final int mask = switch ( i % 7 )
            {
                case 0 -> 31;
                case 1 -> 74;
                case 2 -> 90;
                case 3 -> 115;
                case 4 -> 93;
                case 5 -> 74;
                default -> 13;
            };
            chars[ i ] = (char) ( chars[ i ] ^ ( base ^ mask ) );
            ++i;
        }
        while ( i < chars.length );

        return new String( chars ).intern();
    }

    /**
     * Returns exception in IOException wrapper.
     * @param e wrapped exception
     * @return wrapped exception
     */
    private static IOException asIoException( final IOException e )
    {
        return e;
    }
}
