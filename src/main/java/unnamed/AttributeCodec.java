/*
 * Describes a fixed 20-byte point record format that is neither compressed nor extended and
 * reports the OCTREE_LEGACY kind. Reading, writing and iterating records are handed to
 * ColoredVertex, and iteration also receives formatId, which the static initializer computes once.
 * Attributes come from Defaults2.defaultAttributes, and createCodec returns null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class AttributeCodec
    implements CacheSizes
{
    /**
     * size of a point record in bytes
     */
    public static final int recordSize = 20;

    @Override
    public boolean isCompressed()
    {
        return false;
    }

    @Override
    public boolean isExtended()
    {
        return false;
    }

    @Override
    public boolean readAndCheck( final DataInputStream stream, final VertexSink ray )
            throws IOException
    {
        // Exactly one record is consumed: readFully blocks until recordSize bytes arrive and
        // throws EOFException if the stream ends first, so a partial record is never checked.
        final var bytes = new byte[ recordSize ];
        stream.readFully( bytes );

        final var point = ColoredVertex.readInto( bytes, 0, ray );

        // The result only tells whether ColoredVertex.readInto returned an object; the returned
        // point itself is not kept.
        if ( point != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int getRecordSize( )
    {
        return recordSize;
    }

    @Override
    public void writeRecord( final DataOutputStream stream, final Point2 point )
            throws IOException
    {
        ColoredVertex.writeTo( stream, point );
    }

    @Override
    public Iterator<Point2> readRecords(
        final int num,
        final ByteBuffer data
    )
    {
        return ColoredVertex.iterate( num, data, formatId );
    }

    @Override
    public LocatorType getKind()
    {
        return LocatorType.OCTREE_LEGACY;
    }

    @Override
    public AttributeSet createAttributes()
    {
        return Defaults2.defaultAttributes;
    }

    @Override
    public OctreeNode2 createCodec()
    {
        return null;
    }

    /**
     * format name passed on when reading records
     */
    private static final String formatId;

    static
    {
        formatId = decode( "", 34 );
    }

    private static String decode( final String encoded, final int base )
    {
        final var chars = encoded.toCharArray();
        var i = 0;

        // The length check is needed because the do-while body runs before its condition, so empty
        // input would otherwise index chars[0].
        if ( chars.length > 0 )
        do
        {
            final int mask = switch ( i % 7 )
            {
                case 0 -> 78;
                case 1 -> 52;
                case 2 -> 47;
                case 3 -> 48;
                case 4 -> 36;
                case 5 -> 84;
                default -> 50;
            };
            // Each character is XORed with base combined with one of seven masks, chosen by
            // position modulo 7.
            chars[ i ] = (char) ( chars[ i ] ^ ( base ^ mask ) );
            ++i;
        }
        while ( i < chars.length );

        return new String( chars ).intern();
    }
}
