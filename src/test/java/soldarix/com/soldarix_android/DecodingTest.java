/*
 * Builds BLE advertisement byte arrays by hand and checks what BleDeviceInfo, NdefReader and
 * FxScanRecord read from them. The bytes and advert helpers produce fixed 62-byte arrays. Each
 * test passes such arrays to a decoder, sometimes changed one byte at a time, and compares the
 * returned strings and numbers with the expected ones.
 */
package soldarix.com.soldarix_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soldarix.com.soldarix_android.Ble.BleDeviceInfo;
import soldarix.com.soldarix_android.Classes.NdefReader;
import soldarix.com.soldarix_android.shared.FxScanRecord;

/** Adverts made here byte by byte, decoded as the scanners hand them on. */
@RunWith(RobolectricTestRunner.class)
public class DecodingTest {

    /**
     * Sets the first values.length bytes and leaves the rest zero. Each int keeps only its low 8
     * bits, so 0xFF is stored as the byte -1. Giving more values than length throws
     * ArrayIndexOutOfBoundsException.
     */
    static byte[] bytes(int length, int... values) {
        byte[] out = new byte[length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** 62-byte advert: flags, then manufacturer data FF 63 03 at 4, and the type marks at 55..58. */
    static byte[] advert(int firmware, int hardware, int mark58) {
        byte[] a = bytes(62, 0x02, 0x01, 0x06, 0x1B, 0xFF, 0x63, 0x03);
        a[27] = (byte) firmware;
        a[28] = (byte) hardware;
        a[55] = (byte) 0xFF;
        a[56] = 0x63;
        a[57] = 0x03;
        a[58] = (byte) mark58;
        return a;
    }

    @Test
    public void bleDeviceInfoTellsDevicesAndVersionsApart() {
        // Each line pairs a name with an advert and the type number expected back. For "Soldarix
        // BLE 1" the byte at 58 alone moves the answer from 5 (mark 0) to 3 (mark 101) or 6 (mark
        // 50), and an all-zero array gives 3.
        assertEquals(1, BleDeviceInfo.detectDeviceType("FxChip BLE 7", advert(0, 0, 0)));
        assertEquals(2, BleDeviceInfo.detectDeviceType("FxChip BLE 7", bytes(62)));
        assertEquals(5, BleDeviceInfo.detectDeviceType("Soldarix BLE 1", advert(0, 0, 0)));
        assertEquals(3, BleDeviceInfo.detectDeviceType("Soldarix BLE 1", advert(0, 0, 101)));
        assertEquals(6, BleDeviceInfo.detectDeviceType("Soldarix BLE 1", advert(0, 0, 50)));
        assertEquals(3, BleDeviceInfo.detectDeviceType("Soldarix BLE 1", bytes(62)));
        assertEquals(8, BleDeviceInfo.detectDeviceType("Soldarix BLE", bytes(62)));
        assertEquals(7, BleDeviceInfo.detectDeviceType("FreeLed BLE 2", advert(0, 0, 50)));

        // The same bytes at 27 and 28 give firmware "2.3" and hardware "0.12" for this relay
        // advert. The chip advert, which differs in name and mark, yields an empty firmware
        // string.
        BleDeviceInfo relay = new BleDeviceInfo("Soldarix BLE 1", "AA:BB", -60, advert(23, 12, 101));
        assertEquals("2.3", relay.firmwareVersion);
        assertEquals("0.12", relay.hardwareVersion);
        BleDeviceInfo chip = new BleDeviceInfo("FxChip BLE 7", "AA:CC", -60, advert(23, 12, 0));
        assertEquals("", chip.firmwareVersion);
    }

    @Test
    public void ndefReaderReadsAnFxSwimRecord() {
        // The identifier bytes 'A', 'B', 0x2A, 0x00 must come back as "AB-0042". 0x2A is 42,
        // padded to four digits.
        byte[] swim = bytes(62, 0x02, 0x01, 0x06, 0x1B, 0xFF, 0x63, 0x03, 0x43, 0x05, 'A', 'B', 0x2A, 0x00);
        swim[29] = 7;
        assertTrue(NdefReader.hasSignature(swim));
        NdefReader reader = new NdefReader(swim);
        assertEquals("AB-0042", reader.getIdentifier());
        assertEquals(7, reader.getStatusByte());
        assertEquals("FxSwim", reader.readText(bytes(8, 0x07, 0x09, 'F', 'x', 'S', 'w', 'i', 'm')));

        swim[7] = 0x58; // an FxChip record is no FxSwim one
        assertFalse(NdefReader.hasSignature(swim));
        // Without the signature the identifier keeps its shape, with dashes in place of the
        // letters and 0000 as the number.
        assertEquals("---0000", new NdefReader(swim).getIdentifier());
    }

    @Test
    public void fxScanRecordReadsChipLapsAndTimes() {
        // offset 1024 ticks, fromLap 2048, block 2048 + 65.5 s; versions 1.23 / 0.45; battery '3'
        byte[] chip = bytes(62, 0x02, 0x01, 0x06, 0x1B, 0xFF, 0x63, 0x03, 'X', 2, 'C', 'D', 0x07, 0x00,
                0x00, 0x04, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x08 + 0x06, 0x01, 0x00);
        // At 1024 ticks per second, which "00:01.00" for 1024 ticks below implies, 67072 ticks are
        // 65.5 s. Adding the 2048 fromLap value gives the block stamp of 69120.
        int block = 2048 + 67072;
        // The block is stored low byte first over bytes 21 to 23. 69120 is 0x010E00, so byte 21
        // gets 0x00, byte 22 gets 0x0E and byte 23 gets 0x01.
        chip[21] = (byte) block;
        chip[22] = (byte) (block >> 8);
        chip[23] = (byte) (block >> 16);
        // 123 and 45 must come back as "1.23" and "0.45". The battery byte is the character '3',
        // expected as the number 3.
        chip[27] = 123;
        chip[28] = 45;
        chip[29] = '3';
        // scan response: one lap stamp at 2048 + 1024 ticks
        chip[30] = 0x06;
        chip[31] = (byte) 0xFF;
        chip[32] = 0x63;
        chip[33] = 0x03;
        chip[34] = 0x00;
        chip[35] = 0x0C;
        FxScanRecord record = new FxScanRecord(chip);
        assertEquals("CD-0007", record.id());
        // The block minus fromLap is 69120 - 2048 = 67072 ticks, shown as "01:05.50".
        assertEquals("01:05.50", record.blockStr());
        assertEquals("1.23", record.hexVersionStr);
        assertEquals("0.45", record.bleVersionStr);
        assertEquals(3, record.batLevel);
        // Two laps come from one stamp. Lap 1 is 3072 - 2048 = 1024 ticks, or 1.00 s. Lap 2 is
        // 69120 - 3072 = 66048 ticks, or 64.50 s, so each lap is the gap between successive
        // stamps.
        assertEquals(2, record.count);
        assertEquals("00:01.00", record.lapStr(1));
        assertEquals("01:04.50", record.lapStr(2));
    }
}
