/*
 * Walks a byte block laid out as records, each a length byte followed by a type byte, and takes a
 * two-character prefix, a serial and a status byte from any FF record carrying the 63 03 43
 * marker. The constructor and load reset those fields and parse at once, so getIdentifier and
 * getStatusByte reflect the block loaded last. hasSignature checks the same layout statically, and
 * readText scans a separate payload for type 09 text.
 */
package soldarix.com.soldarix_android.Classes;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class NdefReader {

    private byte[] data;
    private int statusByte;
    private int serial;
    public String prefix;

    public NdefReader(byte[] ndef) {
        load(ndef, 0);
    }

    private void parseRecords() {
        int p = 0;

        // Only the first 30 bytes are searched; a zero length byte just advances one position.
        while (p < 30 && p < data.length) {
            int recordlen = data[p++] & 255;

            if (recordlen > 0 && p < data.length) {
                // p stays on the type byte; an unknown type is read again as a length
                int type = data[p] & 255;
                switch (type) {
                    case 0xff: {
                        // Magic bytes 63 03 43 and one more byte, then a two-character prefix,
                        // a little-endian serial and, further on, a status byte
                        if (p + 25 < data.length && readByte(p + 1) == 0x63 && readByte(p + 2) == 0x03 && readByte(p + 3) == 0x43) {
                            prefix = "" + (char) readByte(p + 5) + (char) readByte(p + 6);
                            // The serial is little-endian: bytes 34 12 give 0x34 + 0x12 * 256 =
                            // 4660.
                            serial = readShort(p + 7);
                            statusByte = readByte(p + 25);
                        }
                        p += recordlen;
                        break;
                    }
                    case 0x0a:
                    case 0x01:
                    {
                        p += recordlen;
                        break;
                    }
                }
            }
        }
    }

    private int readByte(int ptr) {
        return data[ptr] & 0xff;
    }

    private int readShort(int p) {
        return (readByte(p) + readByte(p + 1) * 256);
    }

    /**
     * Same walk as parseRecords but static; true only when an FF record has the marker and both
     * prefix bytes are above 3F, that is '@' or later in ASCII.
     */
    public static boolean hasSignature(byte[] data) {
        int p = 0;

        while (p < 30 && p < data.length) {
            int recordlen = data[p++] & 255;

            if (recordlen > 0 && p < data.length) {
                int type = data[p] & 255;

                switch (type) {
                    case 0xff: {
                        if (p + 6 < data.length && (data[p + 1] & 255) == 0x63 && (data[p + 2] & 255) == 0x03 && (data[p + 3] & 255) == 0x43) {
                            if (((data[p + 5] & 255) > 0x3f) && ((data[p + 6] & 255) > 0x3f))
                                return true;
                        }
                        p += recordlen;
                        break;
                    }

                    // Here type 09 is also skipped by its length, which parseRecords does not do.
                    case 0x01:
                    case 0x0a:
                    case 0x09:
                        p += recordlen;
                        break;
                }
            }
        }
        return false;
    }

    public int getStatusByte() {
        return statusByte;
    }

    /**
     * Walks the whole payload with no 30-byte limit; each 09 record overwrites text, so the last
     * one wins, and null means no text record was found.
     */
    public String readText(byte[] payload) {
        String text = null;

        if (payload == null) {
            return null;
        }

        int p = 0;
        while (p < payload.length) {
            int recordlen = payload[p++] & 255;
            if (recordlen > 0 && p < payload.length) {
                int type = payload[p] & 255;
                switch (type) {
                    case 0xff:
                    case 0x01:
                    case 0x03:
                    case 0x07:
                        p += recordlen;
                        break;
                    case 0x09: {    // Text
                        try {
                            // Text runs from just after the type byte to p + recordlen, clamped to
                            // the payload end, and is decoded as UTF-8.
                            text = new String(Arrays.copyOfRange(payload, p + 1, Math.min(p + recordlen, payload.length)), "UTF-8");
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        p += recordlen;
                        break;
                    }
                    case 0x0a:
                        p += recordlen;
                }
            }
        }
        return text;
    }

    public String getIdentifier() {
        // The serial is zero-padded to four digits: prefix "AB" and serial 7 give "AB-0007"; with
        // no matching record the result is "---0000".
        return prefix + "-" +  String.format(Locale.getDefault(),"%04d", serial);
    }

    /**
     * Resetting prefix, serial and status before parsing keeps values from an earlier block from
     * surviving when the new one has no matching record.
     */
    public void load(byte[] data, int offset) {
        this.data = data;
        prefix = "--";
        serial = 0;
        statusByte = 0;

        parseRecords();
    }
}
