/*
 * Packs a protocol id, a message code and a list of strings into one byte array, and unpacks the
 * strings again. Each string is written as one length byte followed by its UTF-8 bytes, so
 * encode(5, 100, {"ab", "c"}) gives 5, 100, 2, 'a', 'b', 1, 'c'. Where UTF-8 is unavailable, the
 * platform default encoding is used on both sides.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class MessageCodec
{
    public static byte[] encode(byte protocolId, byte messageCode, String[] data)
    {
        byte[] strings = encodeStrings(data);
        byte[] buffer = new byte[2 + strings.length];
        buffer[0] = protocolId;
        buffer[1] = messageCode;
        System.arraycopy(strings, 0, buffer, 2, strings.length);
        return buffer;
    }

    private static int utf8Length(String str)
    {
        try
        {
            return str.getBytes("UTF8").length;
        }
        catch (UnsupportedEncodingException uee)
        {
        }
        return str.getBytes().length;
    }

    public static String[] decodeStrings(int count, byte[] buffer, int offset)
    {
        String[] restored = new String[count];
        return decodeInto(restored, buffer, offset);
    }

    private static String[] decodeInto(String[] restored, byte[] buffer, int offset)
    {
        // Decoding never reads past the buffer: a missing length byte yields an empty string, and
        // a length longer than the bytes left is cut to what remains.
        for (int i = 0; i < restored.length; i++)
        {
            int bytes = 0;
            if (offset < buffer.length)
            {
                bytes = buffer[offset++] & 0xFF;
            }
            int remaining = buffer.length - offset;
            if (bytes > remaining)
            {
                bytes = remaining > 0 ? remaining : 0;
            }
            byte[] bstr = new byte[bytes];
            System.arraycopy(buffer, offset, bstr, 0, bytes);
            offset += bytes;
            try
            {
                restored[i] = new String(bstr, "UTF8");
            }
            catch (UnsupportedEncodingException uee)
            {
                restored[i] = new String(bstr);
            }
        }
        return restored;
    }

    private static byte[] encodeStrings(String[] data)
    {
        int fullLen = 0;
        for (int i= 0; i < data.length; i++)
        {
            fullLen += utf8Length(data[i]);
        }
        // One extra byte per string holds its length prefix.
        fullLen += data.length;
        byte[] result = new byte[fullLen];

        int offset = 0;
        for (int i = 0; i < data.length; i++)
        {
            byte[] bstr;
            try
            {
                bstr = data[i].getBytes("UTF8");
            }
            catch (UnsupportedEncodingException uee)
            {
                bstr = data[i].getBytes();
            }
            // The length is stored in a single byte and read back as 0 to 255, so a string
            // round-trips only if its encoded form is at most 255 bytes.
            result[offset++] = (byte) bstr.length;
            System.arraycopy(bstr, 0, result, offset, bstr.length);
            offset += bstr.length;
        }
        return result;
    }
}
