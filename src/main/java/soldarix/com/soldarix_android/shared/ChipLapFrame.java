/*
 * Decodes a raw frame held as a byte array into frame number, battery level, an id and lap times.
 * There are two layouts: a 20-byte broadcast frame and a longer frame carrying 4-byte lap entries,
 * and isBroadcast decides which offsets each accessor reads. Times are counts of 1/1024 s that
 * toStrCents renders as clock text.
 */
package soldarix.com.soldarix_android.shared;

import android.util.Log;

public class ChipLapFrame<T>
{
    // --------------------------------------------- class variables -----------------------------------------
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    // --------------------------------------------- instance variables --------------------------------------
    byte[]value;
    int pos;

    public int chrBat;
    public long chrCents;
    public String chrLap;
    public String chrSplit;
    public String chrID;

    // --------------------------------------------- constructor --------------------------------------
    public ChipLapFrame(byte[] value, int pos)
    {
        this.value  = value;
        this.pos    = pos;
    }
    public ChipLapFrame( byte[] value )
    {
        this.value = value;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public byte[] getValue(){ return value; }
    public void setValue(byte[] value){ this.value = value; }
    private int get( int pos ) { return (int)(value[pos] & 0xff); }

    // -----------------------------------------------------------------------------------------------------------
    public boolean isBroadcast()
    {
        // A broadcast frame is exactly 20 bytes, with ASCII 'X' first and a carriage return (0x0d)
        // last; any other array uses the long layout.
        return (value.length == 20) && (get(0) == 'X') && (get(19) == 0x0d);
    }
    // -----------------------------------------------------------------------------------------------------------
    private long getLong(int pos)
    {
        // Little-endian, keeping only the low 6 bits of the fourth byte so values stay below 2^30:
        // bytes 10 00 00 C1 give 16 + 0x1000000 = 16777232.
        int v1 = get(pos);
        int v2 = get(pos+1);
        int v3 = get(pos+2);
        int v4 = get(pos+3) & 0x3f;

        return v1 + 256 * v2 + (65536*v3) + (0x1000000*v4);
    }
     // -----------------------------------------------------------------------------------------------------------
    public int hr(){ return(0);}
    // -----------------------------------------------------------------------------------------------------------
    public int frameNumber(){ return( isBroadcast() ?  get( 1) : get( 8) ); }
    public int batLevel()   { return( (isBroadcast() ?  get(18) : get( 9))  & 0x0f); }
    public int globalCount(){ return( isBroadcast() ?  0 : get(10) ); }
    public int count()      { return( isBroadcast() ?  1 : get(11) ); }
    /**
     * Long-layout entries are 4 bytes each from offset 16, so lap(0) is bytes 16..19 and lap(2) is
     * bytes 24..27; a broadcast frame ignores n and reads offset 14.
     */
    public long lap( int n )     { return( isBroadcast() ?  getLong(14) : getLong( (n*4)+16 )); }
    public long offset()    { return( isBroadcast() ?  getLong(6) : getLong(12)); }
    public long fromLap()   { return( isBroadcast() ?  getLong(10): lap(0)); }

    // -----------------------------------------------------------------------------------------------------------
    public long block()
    {
        // Logs at error level on each call. The result is the lap selected by count() minus
        // fromLap, e.g. 5120 - 1024 = 4096 counts, shown as "00:04.00".
        Log.e("Lap",""+lap(count()));
        Log.e("Offset",""+offset());
        return( lap(count()) - fromLap());
    }
    // -----------------------------------------------------------------------------------------------------------
    public long split()
    {
        return( lap(count()) - offset());
    }
    // -----------------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------
    public String id()
    {
        // Both layouts give two ASCII characters and a little-endian 16-bit number padded to four
        // digits: 'A','B',0x2A,0x00 give "AB-0042".
        if (isBroadcast())
        {
            String A = String.valueOf((char) get( 2));
            String B = String.valueOf((char) get( 3));
            int  num = get(4) + (get(5) * 256);
            return (A+B+"-"+String.format("%04d",num));
        }
        else
        {
            String A = String.valueOf((char) get( 4));
            String B = String.valueOf((char) get( 5));
            int  num = get(6) + (get(7) * 256);
            return (A+B+"-"+String.format("%04d",num));
        }
    }
    // -----------------------------------------------------------------------------------------------------------
    public String blockStr(){
        Log.e("bolckstr",""+toStrCents(block()));
        return(toStrCents(block()));
    }
    /**
     * Uses lap n-1 as the start, so lapStr(1) is the time from entry 0 to entry 1.
     */
    public String lapStr( int n){ return(toStrCents( lap(n) - lap(n-1))); }
    public String splitStr(){ return(toStrCents(split())); }

    // -----------------------------------------------------------------------------------------------------------
    public int realLength(){ return( value.length ); }

    public String toStrCents( long units)
    {
        // Dividing by 10.24 turns counts into hundredths, truncated by the int cast: 6144 gives
        // 600, so frac is 0 and sec is 6, shown as "00:06.00".
        double cents = units / 10.24;
        long   chks  = (int) cents;
        long   frac  = chks % 100;
        long   sec   = (chks - frac)/100;
        long   min = sec / 60;
        long   hour = min/60;

        sec = sec % 60;
        min = min % 60;

        // The hour field appears only from 3600 s up: 3686400 counts give "01:00:00.00".
        if( hour == 0)
        {
            return (String.format("%02d:%02d.%02d", min, sec, frac));
        }
        return(String.format("%02d:%02d:%02d.%02d", hour,min,sec, frac));
    }

    // ------------------------------- class methods -------------------------------------------------------------------

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            // High nibble first, so byte 0x3C becomes "3C"; the & 0xFF keeps negative bytes from
            // giving a negative index.
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

     public String toHex() { return(""); }
}
