/*
 * Parses a packet of up to 61 bytes. Bytes 0..29 form a record and bytes 30..60 a response, each a
 * run of length-prefixed elements laid out as [len][type][data]. init resets the fields and
 * decodes both halves. The record gives id, prefix, offset, fromLap, block, versions and battery,
 * while the response appends up to nine 3-byte lap marks and raises count. The lap, block and
 * split helpers derive durations in 1/1024 s counts, which toStrCents formats.
 */
package soldarix.com.soldarix_android.shared;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public class FxScanRecord {
    // Lap data
    public int batLevel;
    public String hexVersionStr, bleVersionStr;
    public float hexVersionFloat, bleVersionFloat;
    public int hexVersionInt, bleVersionInt;
    /**
     * These come from the marked 0xff element of the record; block, fromLap and offset are 30-bit
     * counts that the duration helpers subtract.
     */
    public int ident, lapNumber, count, offset, fromLap, block;
    public String prefix;
    private String scanName;
    /**
     * Holds up to nine absolute lap marks from the response, stored in order; count is one more
     * than the number stored.
     */
    public int lap[];

    private int id;

    public int split;
    private byte[] value;
    int pos;

    public FxScanRecord(byte[] value)
    {
        init(value, 0);
    }

    public FxScanRecord(byte[] value, int pos)
    {
        init(value, pos);
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void init(byte[] value, int pos)
    {
        this.value = value;
        this.pos = pos;
        // count starts at 1 because decodeScanResponse uses count-1 both as the next free lap slot
        // and to find the next 3-byte position.
        this.count = 1;
        this.prefix = "--";
        this.id = 0;
        lap = new int[9];
        // The record is decoded first and the response second. Each leaves the defaults when its
        // element is absent, so a record without the marker keeps prefix "--" and id 0.
        decodeScanRecord();
        decodeScanResponse();
    }

    public byte[]getValue(){ return value; }

    private int get( int pos ) { return (int)(value[pos] & 0xff); }

    /**
     * Little-endian 16-bit: bytes 0x2A,0x01 give 42 + 256 = 298.
     */
    private int getWord(int pos)
    {
        int v1 = get(pos);
        int v2 = get(pos+1);
        return v1+(v2 * 256);
    }

    /**
     * The top byte is masked to 6 bits, so the result is under 2^30 and never negative as an int.
     */
    private int getLong(int pos)
    {
        int v1 = get(pos);
        int v2 = get(pos+1);
        int v3 = get(pos+2);
        int v4 = get(pos+3) & 0x3f;

        return v1 + 256 * v2 + (65536*v3) + (0x1000000*v4);
    }

    private int getLong3(int pos)
    {
        int v1 = get(pos);
        int v2 = get(pos+1);
        int v3 = get(pos+2);

        return v1 + 256 * v2 + (65536*v3) ;
    }



    public int block()
    {
        // With block 800 and fromLap 100 this gives 700 counts.
        return(this.block - this.fromLap);
    }

    public int split()
    {
        return(this.block - this.offset);
    }

    public String id()
    {
        String str = prefix + "-" + String.format(Locale.getDefault(), "%04d", this.id );
        return(str);
    }

    public byte[] getScanRecord()
    {
        byte[] scanRecord = Arrays.copyOfRange(value, 0, 30);
        return scanRecord;
    }

    public byte[] getScanResponse()
    {
        // Starts at 30, or at value.length when the input is shorter so the copy does not throw,
        // and pads with zeros up to index 61.
        byte[] scanResponse = Arrays.copyOfRange(value, Math.min(30, value.length), 61);
        return(scanResponse);
    }

    public String blockStr()
    {
        return(toStrCents( block()));
    }

    /**
     * Lap durations are 1-based. With fromLap 100, lap {300, 550}, block 800 and count 3, lap(1) =
     * 200, lap(2) = 250 and lap(3) = 800 - 550 = 250, since the last lap ends at block.
     */
    public long lap( int n)
    {
        if( n-1 == 0)
            return(this.lap[n-1] - this.fromLap);

        if( n-1 == this.count-1)
            return(this.block - this.lap[n-2]);

        return (this.lap[n-1] - this.lap[n-2]);
    }
    public String lapStr( int n)
    {
        if( n-1 == 0)
            return(toStrCents(this.lap[n-1] - this.fromLap));

        if( n-1 == this.count-1)
            return(toStrCents(this.block - this.lap[n-2]));

        return  (toStrCents( this.lap[n-1] - this.lap[n-2]));
    }
    public String splitStr()
    {
        return(toStrCents(split()));
    }

    /**
     * Walks the elements in the first 30 bytes. Each length byte covers the type and data, so the
     * next element starts at i + 1 + len, and a zero length byte is stepped over singly.
     */
    private void decodeScanRecord()
    {
        int len = 0;
        byte[] data;
        int code = 0;

        for( int i=0; i < 30 && i < value.length;)
        {
            len = (int)(value[i+0] & 0xff);
            if( len <= 0)
            {
                i++;
                continue;
            }
            if( i + 1 >= value.length)
                break;
            code = (int)(value[i+1] & 0xff);
            switch( code )
            {
                case 0x01:
                    break;
                case 0xff:
                    // Requires the marker bytes 0x63 0x03 and room up to i+26, the battery byte;
                    // any other 0xff element is ignored.
                    if( (i + 26 < value.length) && (get(i+2) == 0x63) && (get(i+3) == 0x03) )
                    {
                        this.ident   = get(i+4);
                        this.lapNumber = get(i+5);
                        this.prefix = "" + (char) get(i + 6) + (char) get(i + 7);
                        this.id = getWord(i + 8);
                        this.offset = getLong(i + 10);
                        this.fromLap = getLong(i + 14);
                        this.block = getLong(i + 18);
                        Log.d("FromLap",this.fromLap+" BLOCK : "+this.block);
                        hexVersionInt = get(i+24);
                        hexVersionStr = String.format(Locale.US,"%03d",hexVersionInt);
                        // Each version is one byte printed as three digits with a point after the
                        // first: 123 becomes "1.23" and 1.23f, and 5 becomes "0.05".
                        hexVersionStr = hexVersionStr.substring(0,1)+"."+hexVersionStr.substring(1);
                        hexVersionFloat = Float.parseFloat(hexVersionStr);

                        bleVersionInt = get(i+25) & 0x000000ff;
                        bleVersionStr = String.format(Locale.US,"%03d",bleVersionInt);
                        bleVersionStr = bleVersionStr.substring(0,1)+"."+bleVersionStr.substring(1);
                        bleVersionFloat = Float.parseFloat(bleVersionStr);
                        // The battery byte is an ASCII digit, so subtracting 48 ('0') turns '7'
                        // into 7.
                        batLevel = get( i+26) - 48;
                    }
                    break;
                case 0x09:
                    // Start, length, name byte values
                    if( i + 2 <= value.length)
                    {
                        // The name runs from i+2 up to, but not including, i+1+len, because len
                        // also counts the type byte.
                        data = (java.util.Arrays.copyOfRange(value, (i+2), (i+1+len)));
                        try {
                            this.scanName = new String( data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 0x0a:
                    break;
                default:
                    // unknown elements are skipped by their full length
                    break;
            } //------------------------END SWITCH-----------------------------------------

            i += 1 + len;
        } //--------------------------END FOR-------------------------------------------------
    }

    /**
     * Walks bytes 30..60. Unlike the record walk, bytes that are not 0xff elements advance the
     * scan by one, so they are scanned byte by byte rather than skipped whole.
     */
    private void decodeScanResponse()
    {
        int len = 0;
        int code = 0;
        for( int i=30; i < 61 && i < value.length;)
        {
            len = (int)(value[i+0] & 0xff);
            if( len <= 0)
            {
                i++;
                continue;
            }
            if( i + 1 >= value.length)
                break;
            code = (int)(value[i+1] & 0xff);
            switch( code )
            {
                case 0xff:
                    if( (i + 3 < value.length) && (get(i+2) == 0x63) && (get(i+3) == 0x03) )
                    {
                        // Lap k sits at i+4+3*(count-1), so the first is at i+4 and the second at
                        // i+7. A position past the array reads as 0 and ends the list.
                        int lapPos = (this.count-1) * 3 + i+4;
                        int lap = (lapPos + 2 < value.length) ? getLong3(lapPos) : 0;
                        // Stops at a zero lap or after nine laps, leaving count at the number of
                        // laps stored plus one, and at most 10.
                        while( lap != 0)
                        {
                            if( this.count >= 10) break;  // 9 laps is max
                            this.lap[count-1] = lap;

                            count++;
                            if( count == 10) break;
                            lapPos = (count-1) * 3 + i+4;
                            lap = (lapPos + 2 < value.length) ? getLong3(lapPos) : 0;
                        }
                    }
                    i += 1 + len;
                    break;
                default:
                    // other elements only move the scan on by one byte
                    i++;
                    break;
            } //------------------------END SWITCH-----------------------------------------
        } //--------------------------END FOR-------------------------------------------------
    }

    /**
     * Dividing by 10.24 gives hundredths; /100 then *100 cancel out, and adding 0.5 before the
     * final /100 rounds to the nearest hundredth. For example, 1030 counts give 100.59 hundredths,
     * 101.09 after rounding, then 1.0109 s, shown as "00:01.01".
     */
    public static String toStrCents(long units)
    {
        double DC = units;
        double secs = (DC / 10.24);
        secs /= 100;
        secs *= 100;
        secs += 0.5;
        secs /= 100;

        int   isec = (int)secs;
        int   min  = isec/60;
        int   sec  = isec % 60;
        int   ihun = (int)((secs-(long)secs)*100);

        // Hours appear only from 3600 s up; below that the form is mm:ss.hh.
        int hour = min/60;
        min = min % 60;

        if( hour == 0)
        {
            return(String.format( "%02d:%02d.%02d", min, sec, ihun));
        }
        return(String.format("%02d:%02d:%02d.%02d", hour, min, sec, ihun));
    }
    /**
     * Uses the same element walk as decodeScanRecord over the first 30 bytes but stores nothing.
     * It returns true once a 0xff element with marker 0x63 0x03 has both prefix bytes (i+6, i+7)
     * above 0x3f, that is '@' or higher, such as capital letters.
     */
    public static boolean isValidFRame(byte[] data)
    {
        int len = 0;
        int code = 0;

        for( int i=0; i < 30 && i < data.length;)
        {
            len = (int)(data[i+0] & 0xff);

            if( len <= 0)
            {
                i++;
                continue;
            }
            if( i + 1 >= data.length)
                break;
            code = (int)(data[i+1] & 0xff);
            switch( code )
            {
                case 0x01:
                    break;
                case 0xff:
                    if( (i + 7 < data.length) && ((data[i+2] & 0xff) == 0x63) && ((data[i+3] & 0xff) == 0x03) && (((int)(0xff & data[i+6]) > 0x3f) && ((int)(0xff & data[i+7]) > 0x3f)) )
                    {
                        return( true);
                    }
                    break;
                case 0x09:
                    break;
                case 0x0a:
                    break;
                default:
                    // unknown elements are skipped by their full length
                    break;
            } //------------------------END SWITCH-----------------------------------------

            i += 1 + len;
        } //--------------------------END FOR-------------------------------------------------
        return( false);
    }

}
