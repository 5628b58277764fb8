/*
 * Parses a Bluetooth LE advertisement byte array into timing fields and turns them into display
 * strings. init stores the array, resets the id, prefix, lap list and count, then decodes bytes 0
 * to 29 as the scan record and bytes 30 to 60 as the scan response. The getters compute from the
 * fields those two passes fill in, so they mean something only after init has run. The record pass
 * walks length/type structures and keeps the local name and, from a manufacturer block with
 * matching leading bytes, the identity, versions, battery and three time counters. The response
 * pass collects up to nine lap times, and isValidFrame repeats the record walk statically to
 * screen arrays before a record is built.
 */
package soldarix.com.soldarix_android.Services;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public class FxScanRecord {
    private byte value[];
    /**
     * Number of laps found plus one; it starts at 1, so lap(count) addresses the last segment,
     * which ends at block.
     */
    public int count;
    /**
     * Kept only for getPos and setPos; both decoding passes use their own local index, starting at
     * 0 and 30.
     */
    int pos;
    public int offset, fromLap, block, split;
    public int ident, lapNumber, id, batLevel;
    public int hexVersionInt, bleVersionInt;
    public float hexVersionFloat, bleVersionFloat;
    public String prefix, hexVersionStr, bleVersionStr;
    /**
     * Cumulative counter values from the scan response; decodeScanResponse fills at most nine, in
     * order.
     */
    public int lap[];

    public FxScanRecord(byte[] value) {
        init(value, 0);
    }

    public FxScanRecord(byte[] value, int pos) {
        init(value, pos);
    }

    public void init(byte[] value, int pos) {
        this.value = value;
        this.pos = pos;
        this.count = 1;
        this.prefix = "--";
        this.id = 0;
        this.lap = new int[9];
        decodeScanRecord();
        decodeScanResponse();
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public byte[] getValue() {
        return value;
    }

    private int get(int index) {
        return (value[index] & 0xFF);
    }

    private int getWord(int index) {
        return (get(index) + 256 * get(index + 1));
    }

    private int getLong(int index) {
        // Little-endian four bytes with the top byte masked to its low 6 bits, so the result stays
        // a non-negative int below 2^30.
        return (get(index) + 256 * get(index + 1) + 65536 * get(index + 2) + 16777216 * (get(index + 3) & 0x3F));
    }

    private int getLong3(int index) {
        // Little-endian three bytes, e.g. 01 00 01 gives 1 + 65536 = 65537.
        return (get(index) + 256 * get(index + 1) + 65536 * get(index + 2));
    }

    public int block() {
        return block - fromLap;
    }

    public int split() {
        return block - offset;
    }

    public String id() {
        return prefix + "-" + String.format(Locale.getDefault(), "%04d", id);
    }

    public byte[] getScanRecord() {
        // Arrays.copyOfRange pads with zeros when the array is shorter than the end index, so both
        // copies have a fixed length of 30 and 31 bytes.
        return Arrays.copyOfRange(value, 0, 30);
    }

    public byte[] getScanResponse() {
        return Arrays.copyOfRange(value, 30, 61);
    }

    public String blockStr() {
        return toStrCents(block());
    }

    public long lap(int apos) {
        // apos is 1-based; the first lap is measured from fromLap and the last from the final
        // stored lap to block, e.g. with count 3: lap(1)=lap[0]-fromLap, lap(2)=lap[1]-lap[0],
        // lap(3)=block-lap[1].
        int pos = apos - 1;
        if (pos == 0)
            return lap[pos] - fromLap;
        if (pos == count - 1)
            return block - lap[pos - 1];
        return lap[pos] - lap[pos - 1];
    }

    public String lapStr(int apos) {
        int pos = apos - 1;
        if (pos == 0)
            return toStrCents(lap[pos] - fromLap);
        if (pos == count - 1)
            return toStrCents(block - lap[pos - 1]);
        return toStrCents(lap[pos] - lap[pos - 1]);
    }

    public String splitStr() {
        return toStrCents(split());
    }

    private String scanName;

    private void decodeScanRecord() {
        int pos = 0;
        while (pos < 30 && pos < value.length) {
            // Each structure is a length byte followed by that many bytes, the first being the
            // type, so adding len to pos (already past the length byte) lands on the next length
            // byte; a zero length advances only one byte.
            int len = value[pos++] & 0xFF;
            if (len > 0 && pos < value.length) {
                switch (value[pos] & 0xFF) {
                    case 0x01: // flags
                        pos += len;
                        break;
                    case 0x09: // complete local name
                        // The name is the bytes after the type byte, clipped to the end of the
                        // array.
                        byte[] encodeByte = Arrays.copyOfRange(value, pos + 1, Math.min(pos + len, value.length));
                        try {
                            scanName = new String(encodeByte, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        pos += len;
                        break;
                    case 0x0A: // tx pow level
                    default:
                        pos += len;
                        break;
                    case 0xFF: // Manufacturer custom
                        // Reads nothing unless bytes up to pos+25 exist and the two marker bytes
                        // match.
                        if (pos + 25 < value.length && get(pos + 1) == 99 && get(pos + 2) == 3) {
                            ident = get(pos + 3);
                            lapNumber = get(pos + 4);
                            prefix = "" + (char) get(pos + 5) + (char) get(pos + 6);
                            id = getWord(pos + 7);
                            // Same layout as getLong: four little-endian bytes with the top one
                            // masked to 6 bits.
                            offset = 16777216 * (get(pos + 12) & 0x3F) + 65536 * get(pos + 11) + 256 * get(pos + 10) + get(pos + 9);
                            fromLap = 16777216 * (get(pos + 16) & 0x3F) + 65536 * get(pos + 15) + 256 * get(pos + 14) + get(pos + 13);
                            block = 16777216 * (get(pos + 20) & 0x3F) + 65536 * get(pos + 19) + 256 * get(pos + 18) + get(pos + 17);
                            hexVersionInt = get(pos + 23);
                            // A version byte of 123 becomes "123", then "1.23" and 1.23f; a byte
                            // of 5 becomes "0.05".
                            hexVersionStr = String.format(Locale.US, "%03d", hexVersionInt);
                            hexVersionStr = hexVersionStr.substring(0,1) + "." + hexVersionStr.substring(1);
                            hexVersionFloat = Float.parseFloat(hexVersionStr);
                            bleVersionInt = get(pos + 24) & 0xFF;
                            bleVersionStr = String.format(Locale.US, "%03d", bleVersionInt);
                            bleVersionStr = bleVersionStr.substring(0,1) + "." + bleVersionStr.substring(1);
                            bleVersionFloat = Float.parseFloat(bleVersionStr);
                            // Subtracting 48 turns an ASCII digit into its value, e.g. 55 becomes
                            // 7.
                            batLevel = get(pos + 25) - 48;
                        }
                        pos += len;
                        break;
                }
            }
        }
    }

    private void decodeScanResponse() {
        int pos = 30;
        while (pos < 61) {
            try {
                int len = value[pos++] & 0xFF;
                if (len > 0) {
                    switch (value[pos] & 0xFF) {
                        case 0xFF: // Manufacturer custom
                            if (get(pos + 1) == 99 && get(pos + 2) == 3)
                                for (int t = getLong3(pos + 3 + 3 * (count - 1)); t != 0 && count < 10; t = getLong3(pos + 3 + 3 * (count - 1)) ) {
                                    lap[count - 1] = t;
                                    count++;
                                }
                            pos += len;
                            break;
                    }
                }
            } catch (Exception e) {
                break;
            }
        }
    }

    public static String toStrCents(long s) {
        // The input is divided by 10.24 before being split into hours, minutes, seconds and
        // hundredths, e.g. 1024 gives 100, formatted as "00:01.00"; the hour field appears only
        // when it is non-zero.
        long t = (int) (s / 10.24);
        t -= t % 1;
        long h = t / 360000;
        t %= 360000;
        long m = t / 6000;
        t %= 6000;
        long sr = t / 100;
        t %= 100;
        if (h == 0)
            return String.format("%02d:%02d.%02d", m, sr, t);
        else
            return String.format("%02d:%02d:%02d.%02d", h, m, sr, t);
    }

    public static boolean isValidFrame(byte[] dev) {
        int pos = 0;
        while (pos < 30 && pos < dev.length) {
            int len = dev[pos++] & 0xFF;
            if (len > 0 && pos < dev.length) {
                switch (dev[pos] & 0xFF) {
                    case 0x01: // flags
                    case 0x09: // complete local name
                    case 0x0A: // tx pow level
                    default:
                        pos += len;
                        break;
                    case 0xFF: // Manufacturer custom
                        // Checks the same marker bytes as decodeScanRecord plus one more, and
                        // needs both prefix bytes above 63; unlike the decoder, it only needs
                        // bytes up to pos+6 to exist.
                        if (pos + 6 < dev.length &&
                                (dev[pos + 1] & 0xFF) == 99 &&
                                (dev[pos + 2] & 0xFF) == 3 &&
                                (dev[pos + 3] & 0xFF) == 88 &&
                                (dev[pos + 5] & 0xFF) > 63 &&
                                (dev[pos + 6] & 0xFF) > 63)
                            return true;
                        pos += len;
                        break;
                }
            }
        }
        return false;
    }
}
