package unnamed;

public class Defaults2
{
    private static final String[] strings;

    static
    {
        final var decoded = new String[ 13 ];
        java.util.Arrays.fill( decoded, "" );
        final var count = unpack( "", '\u0015', 80, decoded, 0 );
        unpack( "", '\u0003', 80, decoded, count );
        strings = decoded;
    }

    public static final AttributeSet defaultAttributes =
        Cell.find( createDefault(), 0, OctreeSource.class )[0].getMetadata();

    public static final Class<OctreeSource> formatClass =
        OctreeSource.class
    ;

    public static AttributeSet createDefault( )
    {
        final var db = new AttributeSet( -1, null );

        db.addAttribute( new ExtendedRecord(
            AttributeKind.COORDS,
            12, DataType.XYZ_MM_SIGNED,
            Encoding.DEFAULT,  strings[ 2 ]
        ) );

        db.addAttribute( new ExtendedRecord(
            AttributeKind.COLOR_IRGB,
            4, DataType.UNSIGNED,
            Encoding.DEFAULT,  strings[ 9 ]
        ) );

        db.addAttribute( new ExtendedRecord(
            AttributeKind.SOURCE_ID,
            4, DataType.UNSIGNED,
            Encoding.DEFAULT,  strings[ 5 ]
        ) );

        return db;
    }

    public static AttributeSet createSimple(
        final boolean alwaysRead,
        final int pointBytes,
        final boolean includeNormal,
        final int version
    )
    {
        return createFormat( alwaysRead, pointBytes, includeNormal, false, version );
    }

    public static AttributeSet createFormat(
        final boolean alwaysRead,
        final int pointBytes,
        final boolean includeNormal,
        final boolean allowTags,
        final int version
    )
    {
        final var db = new AttributeSet( -1 );

        Log.LOGGER.debug( strings[ 6 ] );

        db.addAttribute( new ExtendedRecord(
            AttributeKind.COORDS,
            12, DataType.XYZ_FLOAT_MOTOR, Encoding.DEFAULT,  strings[ 3 ]
        ) );

        switch ( version )
        {
            case 1:
                db.addAttribute( new ExtendedRecord(
                    AttributeKind.COLOR_INTENSITY,
                    1, DataType.UNSIGNED, Encoding.DEFAULT,  strings[ 7 ]
                ) );
                break;

            case 3:
                db.addAttribute( new ExtendedRecord(
                    AttributeKind.COLOR_RGB,
                    3, DataType.UNSIGNED, Encoding.DEFAULT,  strings[ 11 ]
                ) );
                break;

            case 4:
                db.addAttribute( new ExtendedRecord(
                    AttributeKind.COLOR_IRGB,
                    4, DataType.UNSIGNED, Encoding.DEFAULT,  strings[ 1 ]
                ) );
                break;

            default:

                Log.LOGGER.error( strings[ 0 ] +
                    version +
                    strings[ 4 ]
                );
        }

        PointCloud.configure( db, pointBytes );

        if ( alwaysRead )
        {
            db.addAttribute( new ExtendedRecord(
                AttributeKind.QUALITY_V1,
                1, DataType.UNSIGNED, Encoding.DEFAULT,  strings[ 8 ]
            ) );
        }

        if ( includeNormal )
        {
            db.addAttribute( new ExtendedRecord(
                AttributeKind.NORMAL,
                4, DataType.GENERIC, Encoding.DEFAULT,  strings[ 12 ]
            ) );
        }

        if ( allowTags )
        {
            db.addAttribute( new ExtendedRecord(
                (byte) 0,
                4, DataType.GENERIC, Encoding.DEFAULT,  strings[ 10 ], null
            ) );
        }

        return db;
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
                case 0 -> 115;
                case 1 -> 48;
                case 2 -> 90;
                case 3 -> 123;
                case 4 -> 110;
                case 5 -> 22;
                default -> 115;
            };
            chars[ i ] = (char) ( chars[ i ] ^ ( base ^ mask ) );
            ++i;
        }
        while ( i < chars.length );

        return new String( chars ).intern();
    }

}
