/*
 * Parses a Bluetooth LE advertising payload, which is a run of length-prefixed AD structures, and
 * reads a manufacturer-specific (type 0xFF) block that starts with a three-byte signature. From
 * that block it takes one byte stored as LFN, a two-character prefix, a numeric id and a battery
 * byte. The constructor passes the bytes to init, which resets the prefix and id and then runs
 * decodeScanRecord to fill the fields; the accessors only return what that pass stored.
 * isValidFrame runs the same walk statically, so a caller can test a record before building an
 * object. getLocalName walks the whole record for a type 0x09 name.
 */
package soldarix.com.soldarix_android.Classes;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public class FxSwimScanRecord {

    /**
     * Holds the array passed to init by reference; the parser only reads it.
     */
    private byte[] value;                       // The scan record value

    private int LFN;
    private int id;
    private int BAT;

    /**
     * Two characters from the manufacturer block, or "--" when no matching block is decoded.
     */
    public String prefix;

    public FxSwimScanRecord(byte[] sr) {
        init(sr, 0);
    }

    /**
     * The reset comes before decoding, so id() on a record with no matching block yields
     * "---0000": prefix "--", a dash, then 0 padded to four digits.
     */
    public void init(byte[] data, int len){
        this.value = data;

        prefix = "--";
        id = 0;
        
        decodeScanRecord();
    }

    /**
     * Each AD structure is a length byte l, a type byte, then l-1 data bytes, so adding l-1 after
     * the type is read lands on the next length byte. For example, 02 01 06 is l=2, type 1 (Flags)
     * and one data byte, which leaves ptr at 3. Only structures whose length byte lies in the
     * first 30 bytes are read, and a zero length byte is stepped over on its own.
     */
    private void decodeScanRecord() {
        if (value == null) {
            return;
        }
        int ptr = 0;
        while(ptr < 30 && ptr < value.length) {
            int l = value[ptr++]&0xff;
            if(l > 0) {
                if (ptr >= value.length) {
                    break;
                }
                switch (value[ptr++]&0xff) {
                    case 1: // Flags
                        ptr += l-1;
                        break;
                    case 0x0a:  // TX Power Level
                        ptr += l-1;
                        break;
                    case 0xff:
                        // The check ptr+24 < length keeps every read below, up to the battery byte
                        // at offset 24, inside the array. A shorter block or a different signature
                        // leaves the fields unchanged.
                        if((ptr + 24 < value.length) && (get(ptr) == 'c') && (get(ptr+1) == 3) && (get(ptr+2) == 'C')) {
                            LFN = get(ptr+3);
                            prefix = ""+(char)(get(ptr+4))+(char)get(ptr+5);
                            id = getWord(ptr+6);
                            BAT = get(ptr + 24);
                        }
                        ptr += l-1;
                        break;
                    default:
                        // Unknown type: continue from the type byte
                        ptr--;
                        break;
                }
            }
        }
    }

    private int get(int ptr) {
        return value[ptr]&0xff;
    }

    private int getWord(int ptr) {
        // Low byte first: bytes 0x39 and 0x30 give 57 + 48*256 = 12345.
        return get(ptr)+get(ptr+1)*256;
    }

    public String id() {
        // Zero-pads the id to at least four digits using the default locale: id 7 with prefix "AB"
        // gives "AB-0007", while 12345 gives "AB-12345".
        return ""+prefix+"-"+String.format(Locale.getDefault(),"%04d",id);
    }

    public int LFN() {
        return LFN;
    }

    public int BAT() {
        return BAT;
    }


    /**
     * Uses the same walk as decodeScanRecord, but returns true at the first manufacturer block
     * whose signature matches and whose two prefix bytes are both above '?' (0x3F). It needs only
     * six data bytes, so a true result does not promise the 25 bytes the decoder reads.
     */
    public static boolean isValidFrame(byte[] value) {
        if (value == null) {
            return false;
        }
        int ptr = 0;
        while(ptr < 30 && ptr < value.length) {
            int l = value[ptr++]&0xff;
            if(l > 0) {
                if (ptr >= value.length) {
                    break;
                }
                switch (value[ptr++]&0xff) {
                    case 1: // Flags
                        ptr += l-1;
                        break;
                    case 9: // Local Name
                        ptr += l-1;
                        break;
                    case 0x0a:  // TX Power Level
                        ptr += l-1;
                        break;
                    case 0xff:
                        if((ptr + 5 < value.length) && ((value[ptr]&0xff) == 'c') && ((value[ptr+1]&0xff) == 3) && ((value[ptr+2]&0xff) == 'C')) {
                            if(((value[ptr+4]&0xff) > '?') && ((value[ptr+5]&0xff) > '?')) {
                                return true;
                            }
                        }
                        ptr += l-1;
                        break;
                    default:
                        // Unknown type: continue from the type byte
                        ptr--;
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Walks the whole record with no 30-byte limit and skips types 1, 3, 7, 0x0A and 0xFF by their
     * length. Returns null when the record is null or has no type 0x09 block; a later 0x09 block
     * replaces an earlier one.
     */
    public String getLocalName(byte[] scanRecord) {
        int idx = 0;
        String scName = null;
        if (scanRecord == null) {
            scName = null;
        } else {
            while (idx < scanRecord.length) {
                int len = (int) scanRecord[idx++] & 255;
                if (len > 0) {
                    if (idx >= scanRecord.length) {
                        break;
                    }
                    int t = (int) scanRecord[idx++] & 255;
                    switch (t) {
                        case 1:
                            idx += len - 1;
                            break;
                        case 3:
                            idx += len - 1;
                            break;
                        case 7:
                            idx += len - 1;
                            break;
                        case 9:
                            try {
                                // Clamps the end to the array, so a name cut off by the record's
                                // end decodes only the bytes present. Math.min(idx, end) keeps the
                                // start from passing the end, which copyOfRange would reject.
                                int end = Math.min(idx + len - 1, scanRecord.length);
                                scName = new String(Arrays.copyOfRange(scanRecord,Math.min(idx, end),end), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            idx += len - 1;
                            break;

                        case 0x0a:  // TX Power Level
                            idx += len-1;
                            break;
                        case 0xff:
                            idx += len - 1;
                            break;
                        default:
                            // Unknown type: continue from the type byte
                            idx--;
                            break;
                    }
                }
            }
        }

        return scName;
    }

}
