/*
 * Decodes one raw chip frame, in either of two byte layouts, into lap times, id, frame number and
 * battery level, and formats tick counts as times. A 20-byte frame starting with 'X' and ending in
 * 0x0D is read as a broadcast with fixed field offsets. Any other array uses a second layout, with
 * laps stored from byte 16 onward.
 */
package soldarix.com.soldarix_android.Services;

public class ChipLapFrame<T>
{
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    byte[] value;

    public String chrID;
    public String chrLap;
    public String chrSplit;
    public int chrBat;
    public long chrCents;

    public ChipLapFrame(byte[] value)
    {
        this.value = value;
    }

    private int get(int i)
    {
        // Reads byte i as unsigned 0-255; an index past the array end throws.
        return (int) value[i] & 0xFF;
    }

    public boolean isBroadcast()
    {
        return value.length == 20 && get(0) == 'X' && get(19) == 0x0D;
    }

    // Little-endian value from four bytes, top two bits of the last byte masked off
    private long getLong(int i)
    {
        // E.g. bytes 0x10, 0x27, 0, 0 give 16 + 39*256 = 10000; the mask keeps the result below
        // 2^30.
        return get(i + 0) + get(i + 1) * 256 + get(i + 2) * 65536 + (get(i + 3) & 63) * 16777216;
    }

    public long lap(int index)
    {
        long l;
        if (isBroadcast())
        {
            l = getLong(14);
        } else
        {
            // Lap n sits in four bytes at 16 + 4n, e.g. lap 2 at bytes 24-27; a broadcast holds
            // one lap at byte 14 whatever the index.
            int i = index * 4 + 16;
            l = getLong(i);
        }
        return l;
    }

    public String id()
    {
        // Two ASCII characters, a dash, then a little-endian 16-bit number padded to four digits,
        // e.g. 'A', 'B', 0x39, 0x05 give "AB-1337".
        return
                isBroadcast()
                        ? (String.valueOf(((char) get(2))) + String.valueOf(((char) get(3))) + "-" + String.format("%04d", get(4) + get(5) * 256))
                        : (String.valueOf(((char) get(4))) + String.valueOf(((char) get(5))) + "-" + String.format("%04d", get(6) + get(7) * 256));
    }

    public int frameNumber()
    {
        return isBroadcast() ? get(1) : get(8);
    }

    public int batLevel()
    {
        return isBroadcast() ? get(18) & 0x0F : get(9) & 0x0F;
    }

    public int hr()
    {
        return 0;
    }

    public int globalCount()
    {
        return isBroadcast() ? 0 : get(10);
    }

    public int count()
    {
        return isBroadcast() ? 1 : get(11);
    }

    public long offset()
    {
        return isBroadcast() ? getLong(6) : getLong(12);
    }

    public long fromLap()
    {
        return isBroadcast() ? getLong(10) : lap(0);
    }

    /**
     * Time from the starting lap to lap count(); a broadcast uses its own start field at byte 10.
     */
    public long block()
    {
        return lap(count()) - fromLap();
    }

    public long split()
    {
        return lap(count()) - offset();
    }

    public String blockStr()
    {
        return toStrCents(block());
    }

    public String lapStr(int index)
    {
        return toStrCents(lap(index) - lap(index - 1));
    }

    public String splitStr()
    {
        return toStrCents(split());
    }

    public String toHex()
    {
        return "";
    }

    public int realLength()
    {
        return this.value.length;
    }

    // Converts raw ticks (1024 per second) to a "mm:ss.cc" or "hh:mm:ss.cc" string
    public String toStrCents(long cents)
    {
        // Divides ticks by 10.24 to get hundredths, e.g. 66560 ticks give 6500. That splits into
        // 00 hundredths and 65 seconds, i.e. 1 minute 5 seconds, printed "01:05.00".
        cents = (int) ((double) cents / 10.24d);
        cents -= cents % 1;

        long centes = cents % 100;
        cents = cents / 100;
        long seconds = cents % 60;
        cents = cents / 60;
        long minutes = cents % 60;
        cents = cents / 60;
        long hours = cents;

        // Hours appear only when non-zero.
        return hours == 0
                ? String.format("%02d:%02d.%02d", minutes, seconds, centes)
                : String.format("%02d:%02d:%02d.%02d", hours, minutes, seconds, centes);
    }

    /**
     * Two uppercase hex digits per byte, high nibble first, e.g. 0x3A gives "3A".
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++)
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
