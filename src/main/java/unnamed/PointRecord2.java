package unnamed;

import app.math.PackedPoint;
import app.math.Point3i2;
import java.util.ArrayList;
import java.util.Iterator;

public class PointRecord2
{
    public PackedPoint position = new PackedPoint();
    public int tag = 0;

    public void setPosition(float x, float y, float z)
    {
        this.position.x = x;
        this.position.y = y;
        this.position.z = z;
    }

    public void setSize(int size)
    {
        this.position.w = (float)size;
    }

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    public float getX()
    {
        return this.position.x;
    }

    public float getY()
    {
        return this.position.y;
    }

    public float getZ()
    {
        return this.position.z;
    }

    public int getSize()
    {
        return (int)this.position.w;
    }

    public int getTag()
    {
        return this.tag;
    }

    public PointRecord2()
    {
    }

    public PointRecord2(PackedPoint position, int tag)
    {
        this.position.set(position);
        this.tag = tag;
    }

    public PointRecord2(float x, float y, float z, int size, int tag)
    {
        this.setPosition(x, y, z);
        this.setSize(size);
        this.tag = tag;
    }

    public PointRecord2(PointRecord2 other)
    {
        this.position.set(other.position);
        this.tag = other.tag;
    }

    public static int recordSize(String format)
    {
        return format.equals(lookupStrings[1])?11:20;
    }

    public static byte[] encodeAll(ArrayList<PointRecord2> records, String format, Point3i2 origin, int scale)
    {
        if(records != null && records.size() != 0)
        {
            byte[] bytes = new byte[recordSize(format)*records.size()];
            int offset = 0;

            PointRecord2 record;
            for(Iterator iterator = records.iterator(); iterator.hasNext(); offset = record.writeTo(bytes, format, origin, scale, offset))
            {
                record = (PointRecord2)iterator.next();
            }

            return bytes;
        } else {
            return null;
        }
    }

    public int writeTo(byte[] bytes, String format, Point3i2 origin, int scale, int offset)
    {
        String[] flags = Node5.controlFlags();
        if(format.equals(lookupStrings[0])) {
            // Compact record: 16-bit fixed-point offsets from the origin, 24-bit size, 16-bit tag
            try {
                float originX = -origin.x;
                float originY = origin.z;
                float originZ = origin.y;
                float deltaX = -(this.position.x - originX);
                float deltaY = this.position.y - originY;
                float deltaZ = this.position.z - originZ;
                float scaledX = deltaX*256.0F*256.0F/scale;
                float scaledY = deltaY*256.0F*256.0F/scale;
                float scaledZ = deltaZ*256.0F*256.0F/scale;
                int fixedX = (int) scaledX;
                int fixedY = (int) scaledY;
                int fixedZ = (int) scaledZ;
                int highX = fixedX/256;
                if(highX == 256) {
                    highX = 255;
                }

                int lowX = fixedX - 256*highX;
                int highY = fixedY/256;
                if(highY == 256) {
                    highY = 255;
                }

                int lowY = fixedY - 256*highY;
                int highZ = fixedZ/256;
                if(highZ == 256) {
                    highZ = 255;
                }

                int lowZ = fixedZ - 256*highZ;
                byte highXByte = (byte) (highX - 128);
                byte lowXByte = (byte) (lowX - 128);
                byte highYByte = (byte) (highY - 128);
                byte lowYByte = (byte) (lowY - 128);
                byte highZByte = (byte) (highZ - 128);
                byte lowZByte = (byte) (lowZ - 128);
                bytes[offset] = highXByte;
                offset++;
                bytes[offset] = lowXByte;
                offset++;
                bytes[offset] = highZByte;
                offset++;
                bytes[offset] = lowZByte;
                offset++;
                bytes[offset] = highYByte;
                offset++;
                bytes[offset] = lowYByte;
                offset++;
                int size = this.getSize();
                int sizeHigh = size >> 16&255;
                int sizeMiddle = size >> 8&255;
                int sizeLow = size&255;
                byte sizeHighByte = (byte) (sizeHigh - 128);
                byte sizeMiddleByte = (byte) (sizeMiddle - 128);
                byte sizeLowByte = (byte) (sizeLow - 128);
                bytes[offset] = sizeHighByte;
                offset++;
                bytes[offset] = sizeMiddleByte;
                offset++;
                bytes[offset] = sizeLowByte;
                offset++;
                int tagHigh = this.tag/256;
                int tagLow = this.tag - 256*tagHigh;
                byte tagHighByte = (byte) (tagHigh - 128);
                byte tagLowByte = (byte) (tagLow - 128);
                bytes[offset] = tagHighByte;
                offset++;
                bytes[offset] = tagLowByte;
                return offset + 1;
            } catch (Exception e) {
                Log.LOGGER.debug(Log.stackTrace(e));
                if (flags != null) {
                    return offset;
                }
            }
        }

        // Full record: five 4-byte integers (x, z, y scaled by 1000, size, tag)
        byte[] encoded = CollectionUtils.intToBytes(-((int)(this.position.x*1000.0F)));
        for(int i = 0; i < 4; ++i) {
            bytes[offset + i] = encoded[i];
        }
        offset += 4;

        encoded = CollectionUtils.intToBytes((int)(this.position.z*1000.0F));
        for(int i = 0; i < 4; ++i) {
            bytes[offset + i] = encoded[i];
        }
        offset += 4;

        encoded = CollectionUtils.intToBytes((int)(this.position.y*1000.0F));
        for(int i = 0; i < 4; ++i) {
            bytes[offset + i] = encoded[i];
        }
        offset += 4;

        encoded = CollectionUtils.intToBytes(this.getSize());
        for(int i = 0; i < 4; ++i) {
            bytes[offset + i] = encoded[i];
        }
        offset += 4;

        encoded = CollectionUtils.intToBytes(this.tag);
        for(int i = 0; i < 4; ++i) {
            bytes[offset + i] = encoded[i];
        }
        return offset + 4;
    }

    public static PointRecord2 readFrom(byte[] bytes, String format, Point3i2 origin, int scale, int stride, int[] cursor)
    {
        String[] flags = Node5.controlFlags();
        int recordSize = recordSize(format);
        if(cursor[0] + recordSize > bytes.length) {
            return null;
        }

        byte[] buffer = new byte[4];
        float originX = -origin.x;
        float originY = origin.z;
        float originZ = origin.y;

        for(int position = cursor[0]; position < bytes.length; position += recordSize) {
            if(position*recordSize%stride == 0) {
                float size;
                int tag;
                float x;
                float y;
                float z;
                decode: {
                    if(format.equals(lookupStrings[0])) {
                        byte highXByte = bytes[position + 0];
                        byte lowXByte = bytes[position + 1];
                        byte highZByte = bytes[position + 2];
                        byte lowZByte = bytes[position + 3];
                        byte highYByte = bytes[position + 4];
                        byte lowYByte = bytes[position + 5];
                        byte sizeHighByte = bytes[position + 6];
                        byte sizeMiddleByte = bytes[position + 7];
                        byte sizeLowByte = bytes[position + 8];
                        byte tagHighByte = bytes[position + 9];
                        byte tagLowByte = bytes[position + 10];
                        int highX = highXByte + 128;
                        int lowX = lowXByte + 128;
                        int highZ = highZByte + 128;
                        int lowZ = lowZByte + 128;
                        int highY = highYByte + 128;
                        int lowY = lowYByte + 128;
                        int sizeHigh = sizeHighByte + 128;
                        int sizeMiddle = sizeMiddleByte + 128;
                        int sizeLow = sizeLowByte + 128;
                        int tagHigh = tagHighByte + 128;
                        int tagLow = tagLowByte + 128;
                        int fixedX = (highX&255)<<8 | lowX&255;
                        int fixedY = (highY&255)<<8 | lowY&255;
                        int fixedZ = (highZ&255)<<8 | lowZ&255;
                        size = (sizeHigh&255)<<16 | (sizeMiddle&255)<<8 | sizeLow&255;
                        tag = (tagHigh&255)<<8 | tagLow&255;
                        if(fixedX == 0 && fixedY == 0 && fixedZ == 0) {
                            Log.LOGGER.error(lookupStrings[2]);
                        }

                        float deltaX = (float)fixedX*scale/65536.0F;
                        float deltaY = (float)fixedY*scale/65536.0F;
                        float deltaZ = (float)fixedZ*scale/65536.0F;
                        x = originX - deltaX;
                        y = originY + deltaY;
                        z = originZ + deltaZ;
                        if(flags != null) {
                            break decode;
                        }
                    }

                    for(int i = 0; i < 4; ++i) {
                        buffer[i] = bytes[position + i];
                    }
                    x = -(float)CollectionUtils.bytesToInt(buffer)/1000.0F;

                    for(int i = 0; i < 4; ++i) {
                        buffer[i] = bytes[position + 4 + i];
                    }
                    z = CollectionUtils.bytesToInt(buffer)/1000.0F;

                    for(int i = 0; i < 4; ++i) {
                        buffer[i] = bytes[position + 8 + i];
                    }
                    y = CollectionUtils.bytesToInt(buffer)/1000.0F;

                    for(int i = 0; i < 4; ++i) {
                        buffer[i] = bytes[position + 12 + i];
                    }
                    size = CollectionUtils.bytesToInt(buffer);

                    for(int i = 0; i < 4; ++i) {
                        buffer[i] = bytes[position + 16 + i];
                    }
                    tag = CollectionUtils.bytesToInt(buffer);
                }

                PointRecord2 record = new PointRecord2(x, y, z, (int)size, tag);
                cursor[0] += recordSize;
                return record;
            }

            cursor[0] += recordSize;
        }

        return null;
    }

    private static final String[] lookupStrings;
    // Decodes the length-prefixed, XOR-encoded lookup strings
    static
    {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0005';
        int index = -1;

        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while(true)
        {
            index++;
            char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
            int position = 0;
            do
            {
                int key;
                switch(position % 7)
                {
                    case 0:
                        key = 67;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 34;
                        break;
                    case 4:
                        key = 23;
                        break;
                    case 5:
                        key = 59;
                        break;
                    default:
                        key = 7;
                        break;
                }

                chars[position] = (char)(chars[position]^(60^key));
                position++;
            }
            while(position < chars.length);

            decoded[count++] = new String(chars).intern();
            if((index += segmentLength) >= encodedLength)
            {
                break;
            }
            segmentLength = encoded.charAt(index);
        }

        lookupStrings = decoded;
    }
}
