package soldarix.com.soldarix_android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import soldarix.com.soldarix_android.Classes.LapDecoder;
import soldarix.com.soldarix_android.Classes.LapFrameDecoder;
import soldarix.com.soldarix_android.Classes.LapProcessor;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.Services.HexFileUtil;

/** The three live decoders on records made here byte by byte (ticks of 1/1024 s; FxSwim 1/993 s). */
@RunWith(RobolectricTestRunner.class)
public class LiveDecodingTest {

    /** Relay record: 7E, length, id 42 at 11..12, prefix "AB" at 15..16, StartLap = StopTime = 2048, laps at 3072 and 11264. */
    static byte[] relayRecord() {
        byte[] r = new byte[45];
        r[0] = 0x7E;
        r[2] = 41;
        r[11] = 42;
        r[15] = 'A';
        r[16] = 'B';
        r[23] = 3;
        r[26] = 0x08;
        r[31] = 2;
        r[34] = 0x08;
        r[38] = 0x0C;
        r[42] = 0x2C;
        return r;
    }

    /** FxChip advert (31 bytes) + scan response: chip AB-0042, offset = start = 2048, one stamp 3072, last hit 12288, hex 1.23, battery '3'. */
    static byte[] fxChipAdvert() {
        byte[] a = new byte[62];
        int[] head = {0x02, 0x01, 0x06, 0x1B, 0xFF, 0x63, 0x03, 'X', 2, 'A', 'B', 42, 0};
        for (int i = 0; i < head.length; i++) a[i] = (byte) head[i];
        a[14] = 0x08;   // offset 13..16
        a[18] = 0x08;   // start lap 17..20
        a[22] = 0x30;   // last hit 21..24
        a[27] = 123;
        a[29] = '3';
        a[31] = 0x07;
        a[32] = (byte) 0xFF;
        a[33] = 0x63;
        a[34] = 0x03;
        a[36] = 0x0C;   // stamp 3072, then 000000
        return a;
    }

    /** FxSwim advert: chip AB-0042, rank 1, start = end = 4096, last lap start 4096 + 9930, HR 120, battery 0x25. */
    static byte[] fxSwimAdvert() {
        return fxSwimAdvert(42, 1);
    }

    /** The same FxSwim advert from another chip (serial 43 is AB-0043) at the given rank, its lap number. */
    static byte[] fxSwimAdvert(int serial, int rank) {
        byte[] a = new byte[62];
        int[] head = {0x02, 0x01, 0x06, 0x1B, 0xFF, 0x63, 0x03, 0x43, rank, 'A', 'B', serial, 0};
        for (int i = 0; i < head.length; i++) a[i] = (byte) head[i];
        a[14] = 0x10;                    // start 13..16 = 4096
        a[18] = 0x10;                    // end 17..20 = 4096
        int last = 4096 + 9930;
        a[21] = (byte) last;
        a[22] = (byte) (last >> 8);
        a[25] = 1;
        a[26] = 120;
        a[27] = 0x25;
        return a;
    }

    @Test
    public void relayRecordGivesChipLapsAndTimes() {
        TreeNode athlete = new TreeNode();
        athlete.setStartId("AB-0042");
        athlete.setInitial("JD");
        ArrayList<TreeNode> startList = new ArrayList<>();
        startList.add(athlete);
        LapDecoder decoder = new LapDecoder(true, "", startList);

        SessionDetails lap = decoder.parseRecord(HexFileUtil.toHex(relayRecord()), "", "", "", -1);
        assertEquals("AB-0042", lap.getTag());
        assertEquals("JD", lap.getCategory());
        assertEquals("2", lap.getNote());
        assertEquals("00:09.00", lap.getSubtitle());
        assertEquals("00:09.00", lap.getLocation());
        assertEquals("3", lap.getStatus());
        assertEquals(2, lap.getEntries().size());
        assertEquals("00:01.00", lap.getEntries().get(0).getManufacturer());
        assertEquals("00:08.00", lap.getEntries().get(1).getManufacturer());

        // a chip missing from the start list is left out
        byte[] other = relayRecord();
        other[11] = 43;
        assertNull(decoder.parseRecord(HexFileUtil.toHex(other), "", "", "", -1));
    }

    @Test
    public void fxChipAdvertGivesChipLapsAndSpeeds() {
        LapFrameDecoder decoder = new LapFrameDecoder(RuntimeEnvironment.getApplication(), true, "");
        SessionDetails lap = decoder.parseLapFrame(HexFileUtil.toHex(fxChipAdvert()), "JD", "50", "", -1, false);
        assertEquals("AB-0042", lap.getTag());
        assertEquals("2", lap.getNote());
        assertEquals("00:10.00", lap.getSubtitle());
        assertEquals("00:10.00", lap.getLocation());
        assertEquals("1.23", lap.getRemarks());
        assertEquals("3", lap.getStatus());
        assertEquals("00:01.00", lap.getEntries().get(0).getManufacturer());
        assertEquals("00:09.00", lap.getEntries().get(1).getManufacturer());
        // 2 x 50 m in 10 s: whole speeds are shown without decimals, 10 m/s and 36 km/h
        assertEquals("100", lap.getSummary());
        assertEquals("10", lap.getDescription());
        assertEquals("36", lap.getVenue());
    }

    @Test
    public void fxSwimAdvertGivesLapTimeHeartRateAndBattery() {
        LapProcessor processor = new LapProcessor(RuntimeEnvironment.getApplication(), true, "");
        ArrayList<SessionDetails> laps = processor.parseFrame(HexFileUtil.toHex(fxSwimAdvert()), "JD", "", -1, false);
        assertEquals(1, laps.size());
        SessionDetails lap = laps.get(0);
        assertEquals("AB-0042", lap.getTag());
        assertEquals("JD", lap.getCategory());
        assertEquals("00:10.00", lap.getSubtitle());
        assertEquals("120", lap.getStartTime());
        assertEquals("3.70", lap.getStatus());
        assertEquals(1, lap.getCount());
        assertEquals(1, processor.recentLaps.size());
    }

    @Test
    public void fxSwimChipsLappingInTurnEachGetTheirOwnDistance() {
        LapProcessor processor = new LapProcessor(RuntimeEnvironment.getApplication(), true, "");
        // a live session with 50 m laps: chips 42 and 43 each swim two laps, in turn
        ArrayList<String> distances = new ArrayList<>();
        for (int[] chipAndRank : new int[][] {{42, 1}, {43, 1}, {42, 2}, {43, 2}}) {
            SessionDetails lap = processor.parseFrame(HexFileUtil.toHex(fxSwimAdvert(chipAndRank[0], chipAndRank[1])), "JD", "50", -1, false).get(0);
            distances.add(lap.getTag() + " " + lap.getSummary());
        }
        assertEquals(Arrays.asList("AB-0042 50", "AB-0043 50", "AB-0042 100", "AB-0043 100"), distances);
    }
}
