/*
 * Decodes one hex-encoded lap frame from a timing device into a SessionDetails summary that holds
 * total time, offset time, speeds, distances and one DeviceInfo entry per lap. parseLapFrame first
 * reads a header record for the device tag, the offset, start-lap and last-hit tick stamps, the
 * firmware versions and the battery level. It then reads up to nine 3-byte lap stamps, turns the
 * differences between stamps into lap times, and formats them as mm:ss.hh or hh:mm:ss.hh text.
 * Each result is added to either the live lists or the replay lists, chosen by the liveMode flag
 * given at construction. Those lists persist across calls, and the lap-number and history lookups
 * read them.
 */
package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.media.MediaPlayer;

import com.ch.myfreelap.R;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.DeviceInfo;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A single instance keeps adding to its lists on every parseLapFrame call, so lap numbering and
 * history merging depend on the frames this instance has already decoded.
 */
public class LapFrameDecoder {

    /**
     * Kept newest first, because each live result is inserted at index 0, and nextLiveLapNumber
     * relies on that order to find a device's latest lap.
     */
    public ArrayList<SessionDetails> liveLaps = new ArrayList<>();
    /**
     * Holds at most one live entry per run for each tag, MAC and unit combination. A later frame
     * with the same offset stamp replaces the newest matching entry and raises its version by one.
     */
    public ArrayList<SessionDetails> liveHistory = new ArrayList<>();

    /**
     * Kept in arrival order (results are appended), so nextLapNumber scans it backwards to find
     * the newest match.
     */
    public ArrayList<SessionDetails> replayLaps = new ArrayList<>();
    public ArrayList<SessionDetails> replayHistory = new ArrayList<>();
    /**
     * When this is "6" in live mode, parseLapFrame returns null for any frame whose offset stamp
     * differs from its start-lap stamp.
     */
    String deviceMode = "";
    /**
     * Chooses the live or replay list pair, the lap-number lookup, the source of the order value,
     * and whether a beep is prepared.
     */
    boolean liveMode;
    private Context context;
    /**
     * Released and re-created for every live result, so at most one player instance is held at a
     * time.
     */
    private android.media.MediaPlayer beepPlayer;

    public LapFrameDecoder(Context context, boolean liveMode, String str) {
        this.context = context;
        this.liveMode = liveMode;
        deviceMode = str;
    }


    /**
     * Returns a new array one slot longer with the element in the last slot. Arrays.copyOf copies,
     * so the caller must use the returned array, and the passed-in array is left unchanged.
     */
    static <T> T[] appendElement(T[] a, T element) {
        final int N = a.length;
        a = Arrays.copyOf(a, N + 1);
        a[N] = element;
        return a;
    }

    /**
     * Accepts upper- and lower-case hex digits. Any other character throws
     * IllegalArgumentException carrying that character.
     */
    private int hexDigitValue(char c) {
        if (('a' <= c && c <= 'f'))
            return c - 'a' + 10;
        if (('A' <= c && c <= 'F'))
            return c - 'A' + 10;
        if (('0' <= c && c <= '9'))
            return c - '0';
        throw new IllegalArgumentException(String.valueOf(c));
    }

    /**
     * Expects frame to be a hex string of even length, because an odd length makes substring
     * throw, and that exception is not caught here. The record type bytes must be upper case for
     * the switch to match them. offValue is an empty string or comma-separated distances. The
     * method returns null when the frame is filtered out, when its stamps cannot be ordered, or
     * when it is too short.
     */
    public SessionDetails parseLapFrame(String frame, String macID, String offValue, String units, int i, boolean isPlaySound) {

        String version = "";
        String ASCIIHex_HARDWARE_ID = "";
        String ASCIIHex_OFFSET = "";
        String ASCIIHex_START_LAP = "";
        String ASCIIHex_HITS_LAST = "";
        int battery = 0;

        SessionDetails sessionDetails = null;
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();

        // An English locale gives '.' as the decimal separator, and every later split("\\.") of a
        // formatted time depends on that.
        Locale locale = new Locale("en", "UK");

        // Always prints exactly two decimals with no grouping, so 75.5 becomes "75.50", which
        // splits cleanly into whole seconds and hundredths.
        DecimalFormat twoDecimalPlaces = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        twoDecimalPlaces.applyPattern("0.00");

        // Drops trailing zeros, so 100.0 prints as "100" and 109.3613 prints as "109.36".
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        df.applyPattern("#.##");


        // Splits the frame into two-character byte strings, so "FF6303" becomes ["FF", "63",
        // "03"], and lapData[n] is byte n.
        ArrayList<String> list = new ArrayList<>();
        for (int j = 0; j < frame.length(); j++) {
            if (j % 2 == 0)
                list.add(frame.substring(j, j + 2));
        }
        String[] lapData = list.toArray(new String[list.size()]);
        String[] arrDistance = {};

        // break the off with "," and find out the array length size

        if (!offValue.equalsIgnoreCase(""))
            arrDistance = offValue.split(",");


        String hZ = "";

        // Remembers how many distances were given before any padding, which the arrDistance
        // padding check below needs.
        int distanceLength = arrDistance.length;
        String[] arrTime = new String[distanceLength];

        for (int j = 0; j < arrDistance.length; j++) {

            String str = arrDistance[j];
            // Each arrTime entry is the matching distance multiplied by 1.093613 and formatted
            // with "#.##". For example, "100" gives 109.3613, which becomes "109.36".
            double distanceInYards = Float.parseFloat(str) * 1.093613;
            arrTime[j] = df.format(distanceInYards);
        }


        String strLapInterval = "";
        try {
            // Walk the length-prefixed records in the first 30 bytes of the frame
            for (int k = 0; k < 30; k++) {
                // A non-zero byte at k is read as a record length and the byte after it as the
                // record type. A zero byte is skipped one position at a time.
                int valueA = hexToInt(lapData[k]);

                if (valueA > 0) {
                    // The string switch is case-sensitive, so only upper-case "01", "0A" and "FF"
                    // match. Any other type advances k by one byte only.
                    switch (lapData[k + 1]) {

                        case "01":
                        case "0A":
                            // Together with the loop's own k++, this jumps past the length byte
                            // and valueA further bytes. For example, length 05 at k=0 makes the
                            // next k equal to 6.
                            k += valueA;
                            break;

                        case "FF": {

                            // Header record: the FF 63 03 marker is followed by fields at fixed
                            // distances from k+2. Multi-byte fields are stored least significant
                            // byte first, so each field is built by concatenating its bytes in
                            // reverse.
                            if (lapData[k + 2].equalsIgnoreCase("63") && lapData[k + 3].equalsIgnoreCase("03")) {
                                String strStartLapTimeHex;

                                strStartLapTimeHex = lapData[k + 2 + 3];
                                hZ = lapData[k + 2 + 4] + lapData[k + 2 + 5];
                                // Two-byte hardware ID, reversed into normal order. Bytes 01 02
                                // give "0201", which is 513.
                                ASCIIHex_HARDWARE_ID = lapData[k + 2 + 7] + lapData[k + 2 + 6];

                                // The offset, start-lap and last-hit stamps are 4-byte tick
                                // counters, each rebuilt as 8 hex digits.
                                ASCIIHex_OFFSET = lapData[k + 2 + 11] + lapData[k + 2 + 10] + lapData[k + 2 + 9] + lapData[k + 2 + 8];
                                ASCIIHex_START_LAP = lapData[k + 2 + 15] + lapData[k + 2 + 14] + lapData[k + 2 + 13] + lapData[k + 2 + 12];
                                ASCIIHex_HITS_LAST = lapData[k + 2 + 19] + lapData[k + 2 + 18] + lapData[k + 2 + 17] + lapData[k + 2 + 16];

                                // The version byte is printed as three decimal digits with a dot
                                // after the first one. For example, 0x7B (123) gives "1.23", and
                                // 0x05 gives "005", which becomes "0.05".
                                String StrHexVersion = String.format(Locale.US, "%03d", hexToInt(lapData[k + 2 + 22]));
                                version = StrHexVersion.substring(0, 1) + "." + StrHexVersion.substring(1);
                                float versionFloat = Float.parseFloat(version);

                                String StrBLEVersion = String.format(Locale.US, "%03d", hexToInt(lapData[k + 2 + 23]));
                                String BLEVersion = StrBLEVersion.substring(0, 1) + "." + StrBLEVersion.substring(1);
                                float BLEVersionFloat = Float.parseFloat(BLEVersion);


                                NetworkUtils.log("Hex Version : ", " " + version + " BLE Vesrion : " + BLEVersion + " Chip ID: " + hexToInt(ASCIIHex_HARDWARE_ID));

                                // Subtracting 48, the ASCII code of '0', turns an ASCII digit byte
                                // into its digit value, so 0x35 gives 5.
                                battery = hexToInt(lapData[k + 2 + 24]) - 48;

                                NetworkUtils.log("Battery : ", hexToInt(lapData[k + 2 + 24]) + " " + battery);
                            }

                            k += valueA;
                            break;
                        }
                        default:
                            break;
                    }

                }
            }

            // The tag combines the two hZ bytes read as characters with the hardware ID as a
            // 4-digit decimal. "4142" and ID 258 give "AB-0258". With no header both parts are
            // empty, which gives "-0000".
            String uniqueIdWithDeviceName = hexToBytes(hZ) + "-" + String.format("%04d", (hexToInt(ASCIIHex_HARDWARE_ID)));


            if (liveMode)
                NetworkUtils.log("Offset : ", ASCIIHex_OFFSET + " FromLap: " + ASCIIHex_START_LAP + " Chip Id : " + uniqueIdWithDeviceName);

            // In live mode with deviceMode "6", only frames whose offset equals their start-lap
            // stamp go on to be decoded.
            if (deviceMode.equalsIgnoreCase("6"))
                if (liveMode)
                    if (!ASCIIHex_OFFSET.equalsIgnoreCase(ASCIIHex_START_LAP))
                        return sessionDetails;

            // Number of laps to report. Without a lap block it stays 1, and the only entry is the
            // last-hit stamp.
            int arrayLoop = 1;
            // The lap block starts with the same FF 63 03 marker at byte 32. Its 3-byte
            // little-endian lap stamps begin at byte 35.
            if (lapData[32].equalsIgnoreCase("ff") && lapData[33].equalsIgnoreCase("63")
                    && lapData[34].equalsIgnoreCase("03")) {

                // Count the non-zero 3-byte lap stamps, at most 10 laps in total
                strLapInterval = lapData[37] + lapData[36] + lapData[35];
                int loop = 0;

                // Each non-zero stamp increments arrayLoop, and the loop stops at the first
                // all-zero stamp or when arrayLoop reaches 10. Two non-zero stamps followed by a
                // zero one leave arrayLoop at 3.
                while (!strLapInterval.equalsIgnoreCase("000000") && arrayLoop < 10 && ++arrayLoop != 10) {
                    loop += 3;
                    strLapInterval = lapData[loop + 37] + lapData[loop + 36] + lapData[loop + 35];
                }

            }
            NetworkUtils.log("LapCount:", " " + (arrayLoop) + " Frame: " + frame);

            // Holds the lap-block stamps in order, with the 4-byte last-hit stamp always in the
            // final slot. With arrayLoop 3 the array is [stamp0, stamp1, hitsLast].
            String[] arrHex = new String[arrayLoop];
            int arrayLenth = 0;

            for (int cnt = 0; cnt < arrayLoop; cnt++) {
                String tempVarLapIntervalHex;
                if (cnt == arrayLoop - 1)
                    tempVarLapIntervalHex = ASCIIHex_HITS_LAST;
                else
                    tempVarLapIntervalHex = lapData[37 + arrayLenth] + lapData[36 + arrayLenth] + lapData[35 + arrayLenth];

                arrayLenth += 3;
                arrHex[cnt] = tempVarLapIntervalHex;
            }

            // When there are more laps than distances, the list is extended by repeating from its
            // start. Two distances and five laps give d0, d1, d0, d1, d0, because later copies
            // read entries that were just appended.
            if (arrTime.length > 0)
                if (arrayLoop > arrTime.length) {
                    int count = arrayLoop - arrTime.length;
                    for (int k = 0; k < count; k++) {
                        arrTime = appendElement(arrTime, arrTime[k]);
                    }
                }

            // Pads arrDistance in the same repeating way, so that arrDistance[n] exists for every
            // lap when distances were given.
            if (arrayLoop > distanceLength && distanceLength > 0) {
                int count = arrayLoop - distanceLength;
                for (int k = 0; k < count; k++) {
                    arrDistance = appendElement(arrDistance, arrDistance[k]);
                }
            }


            // A single stamp that equals the start-lap stamp means no lap has elapsed.
            // sessionDetails stays null and the method returns null.
            if (arrayLoop == 1 && arrHex[0].equalsIgnoreCase(ASCIIHex_START_LAP)) {
                NetworkUtils.log("Offset, Lap Value", "00:00.00");
            } else {

                double offsetDecimal;
                double runningLapTime = 0.0;
                float distanceInYard = 0.0f;
                float timeInYard = 0.0f;

                for (int n = 0; n < arrayLoop; n++) {

                    double fPriorHexDecimalInterval = 0;
                    double fHexDecimalInterval = 0;


                    if (n == 0) {
                        // Lap stamps keep only 3 bytes while the start-lap stamp has 4. A stamp
                        // that compares lower first gets the start-lap high byte prefixed, and
                        // then the last-hit high byte. If it is still lower, the frame is dropped
                        // with null.
                        if (hexToInt(arrHex[n]) < hexToInt(ASCIIHex_START_LAP)) {

                            arrHex[n] = ASCIIHex_START_LAP.substring(0, 2) + arrHex[n];

                            if (hexToInt(arrHex[n]) < hexToInt(ASCIIHex_START_LAP)) {
                                arrHex[n] = ASCIIHex_HITS_LAST.substring(0, 2) + arrHex[n].substring(2);

                                if (hexToInt(arrHex[n]) < hexToInt(ASCIIHex_START_LAP))
                                    return sessionDetails;

                            }
                        }

                        // Ticks elapsed from the start-lap stamp to the first stamp.
                        fHexDecimalInterval = (hexToInt(arrHex[n]) - (hexToInt(ASCIIHex_START_LAP)));
                    } else {
                        // Later laps are extended the same way against the previous stamp, so that
                        // each lap is measured from the one before it.
                        if (hexToInt(arrHex[n]) < hexToInt(arrHex[n - 1])) {

                            arrHex[n] = (arrHex[n - 1]).substring(0, 2) + arrHex[n];

                            if (hexToInt(arrHex[n]) < hexToInt(arrHex[n - 1])) {

                                arrHex[n] = ASCIIHex_HITS_LAST.substring(0, 2) + arrHex[n];

                                if (hexToInt(arrHex[n]) < hexToInt(arrHex[n - 1]))
                                    return sessionDetails;
                            }
                        }

                        fPriorHexDecimalInterval = (hexToInt(arrHex[n - 1]));
                        fHexDecimalInterval = (hexToInt(arrHex[n]) - fPriorHexDecimalInterval);
                    }
                    // Lap interval in hundredths of a second
                    double fLapInterval = (float) (fHexDecimalInterval / 10.24);

                    // The existing comment's scale implies 1024 ticks per second. 2048 ticks /
                    // 10.24 = 200 hundredths, which is 2.00 s, and this running sum becomes the
                    // total time at the last lap.
                    runningLapTime += fLapInterval;

                    // Time from the header's offset stamp to this stamp, using the same
                    // 10.24-ticks-per-hundredth scale.
                    offsetDecimal = hexToInt(arrHex[n]) - hexToInt(ASCIIHex_OFFSET);
                    double offsetDecimel2 = (float) (offsetDecimal / 10.24);

                    // Seconds as "0.00" text. The whole part is later split into hours, minutes
                    // and seconds, and the part after the dot keeps the hundredths.
                    String strLapInterval1 = (twoDecimalPlaces.format(fLapInterval / 100.0));

                    String[] lapParts = strLapInterval1.split("\\.");
                    String end = lapParts[0];
                    String afterDot = lapParts[1];

                    // Whole seconds are broken down by 3600 and 60. For example, "3725.40" gives
                    // 01, 02 and 05, so the lap reads 01:02:05.40.
                    String lapHour = String.valueOf(String.format("%1$02d", (Integer.parseInt(end) / 3600)));
                    String lapMin = String.valueOf(String.format("%1$02d", (Integer.parseInt(end) % 3600) / 60));
                    String lapSec = String.valueOf(String.format("%1$02d", (Integer.parseInt(end) % 3600) % 60));

                    afterDot = String.format("%1$02d", (Integer.parseInt(afterDot)));

                    NetworkUtils.log("StrLapInterval", "" + strLapInterval1);

                    double speedMS = 0.0f;
                    double speedKMH = 0.0f;
                    double speedMiles = 0.0f;

                    // Speeds are computed only when distances were given and offValue is not "0".
                    // They are distance over seconds, times 18/5 for km/h, then divided by
                    // 1.609344 for miles per hour. For example, 100 over 12.50 gives 8, 28.8 and
                    // about 17.9.
                    if (!offValue.equalsIgnoreCase("") && !offValue.equalsIgnoreCase("0")) {


                        speedMS = (Float.parseFloat(arrDistance[n]) / Float.parseFloat(strLapInterval1));
                        speedKMH = (Float.parseFloat(arrDistance[n]) / Float.parseFloat(strLapInterval1) * 18.0f / 5.0f);
                        speedMiles = (float) (Float.parseFloat(arrDistance[n])
                                / Float.parseFloat(strLapInterval1) * 18.0f / 5.0f / 1.609344);
                    }

                    // distanceInYard adds up the raw distance entries, while timeInYard adds up
                    // the converted arrTime entries. Both become totals on the result.
                    if (arrDistance.length > 0)
                        distanceInYard += Float.parseFloat(arrDistance[n]);
                    if (arrTime.length > 0)
                        timeInYard += Float.parseFloat(arrTime[n]);

                    String strOffsetValue = (twoDecimalPlaces.format(offsetDecimel2 / 100.0f));

                    String[] offParts = strOffsetValue.split("\\.");
                    String end1 = offParts[0];
                    String afterDot1 = offParts[1];

                    String offHour = String.valueOf(String.format("%1$02d", (Integer.parseInt(end1) / 3600)));
                    String offMin = String.valueOf(String.format("%1$02d", (Integer.parseInt(end1) % 3600) / 60));
                    String offSec = String.valueOf(String.format("%1$02d", (Integer.parseInt(end1) % 3600) % 60));

                    afterDot1 = String.format("%1$02d", (Integer.parseInt(afterDot1)));

                    // The hour field is left out when it is zero, so 75.50 seconds shows as
                    // 01:15.50.
                    String strLapData = "";
                    if (!lapHour.equalsIgnoreCase("00")) {
                        strLapData = lapHour + ":" + lapMin + ":" + lapSec + "." + afterDot;
                    } else {
                        strLapData = lapMin + ":" + lapSec + "." + afterDot;
                    }

                    String strOffData = "";

                    if (!offHour.equalsIgnoreCase("00")) {
                        strOffData = offHour + ":" + offMin + ":" + offSec + "." + afterDot1;
                    } else {
                        strOffData = offMin + ":" + offSec + "." + afterDot1;
                    }

                    // Per-lap entries are built only when there is more than one lap. A single-lap
                    // result carries an empty entry list.
                    if (arrayLoop > 1) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setSerialNumber("L" + (n + 1));
                        deviceInfo.setManufacturer(strLapData);
                        deviceInfo.setVersion(strOffData);
                        // Whole-number values print without decimals, so 8.0 gives "8" and 8.333
                        // gives "8.33". The same rule applies to every speed and distance below.
                        deviceInfo.setDeviceName(speedMS % 1.0 == 0 ? String.valueOf((int) speedMS) : twoDecimalPlaces.format(speedMS));
                        deviceInfo.setMacAddress(speedKMH % 1.0 == 0 ? String.valueOf((int) speedKMH) : twoDecimalPlaces.format(speedKMH));
                        deviceInfo.setHardwareRevision(speedMiles % 1.0 == 0 ? String.valueOf((int) speedMiles) : twoDecimalPlaces.format(speedMiles));

                        if (arrDistance.length > 0) {
                            float str = Float.valueOf(arrDistance[n]);
                            deviceInfo.setPlatform(str % 1.0 == 0 ? String.valueOf((int) str) : df.format(str));
                        }

                        if (arrTime.length > 0) {
                            float tim = Float.valueOf(arrTime[n]);
                            deviceInfo.setOsVersion(tim % 1.0 == 0 ? String.valueOf((int) tim) : df.format(tim));
                        }
                        deviceInfos.add(deviceInfo);
                    }

                    // Only the final iteration creates the result, so every early return above
                    // leaves sessionDetails null.
                    if (n == arrayLoop - 1) {

                        String strTotalLap = ((twoDecimalPlaces.format(runningLapTime / 100.0)));

                        String[] totalParts = strTotalLap.split("\\.");
                        String totalEnd = totalParts[0];
                        String afterDotTotal = totalParts[1];

                        String lapHour1 = String.valueOf(String.format("%1$02d", (Integer.parseInt(totalEnd) / 3600)));
                        String lapMin1 = String.valueOf(String.format("%1$02d", (Integer.parseInt(totalEnd) % 3600) / 60));
                        String lapSec1 = String.valueOf(String.format("%1$02d", (Integer.parseInt(totalEnd) % 3600) % 60));

                        afterDotTotal = String.format("%1$02d", (Integer.parseInt(afterDotTotal)));

                        NetworkUtils.log("strTotalLap", "" + strTotalLap);

                        double TotallapSpeedMS = 0.0f;

                        double TotallapSpeedKMH = 0.0f;
                        double TotallapSpeedMiles = 0.0f;

                        String strHour = "";
                        if (!offValue.equalsIgnoreCase("") && !offValue.equalsIgnoreCase("0")) {
                            // Total speeds use the summed distance over the total time text, with
                            // the same unit factors as the per-lap speeds.
                            TotallapSpeedMS = (distanceInYard / Float.parseFloat(strTotalLap));
                            TotallapSpeedKMH = (distanceInYard / Float.parseFloat(strTotalLap) * 18.0f / 5.0f);

                            TotallapSpeedMiles = (float) (distanceInYard / Float.parseFloat(strTotalLap) * 18.0f / 5.0f / 1.609344);
                        }
                        if (!lapHour1.equalsIgnoreCase("00")) {
                            strHour = lapHour1 + ":" + lapMin1 + ":" + lapSec1 + "." + afterDotTotal;
                        } else {
                            strHour = lapMin1 + ":" + lapSec1 + "." + afterDotTotal;
                        }

                        // Holds the raw frame, tag, lap count, total time, offset time of the last
                        // stamp, firmware version, battery, speeds, distances, last stamp, offset
                        // stamp and per-lap entries.
                        sessionDetails = new SessionDetails();
                        sessionDetails.setTitle(frame);
                        sessionDetails.setTag(uniqueIdWithDeviceName);
                        sessionDetails.setNote(String.valueOf(arrayLoop));
                        sessionDetails.setSubtitle(String.valueOf(strHour));

                        sessionDetails.setLocation(strOffData);
                        sessionDetails.setRemarks(version);
                        sessionDetails.setStatus(String.valueOf(battery));


                        sessionDetails.setDescription(
                                TotallapSpeedMS % 1.0 == 0 ? String.valueOf((int) TotallapSpeedMS) : twoDecimalPlaces.format(TotallapSpeedMS));
                        sessionDetails.setVenue(
                                TotallapSpeedKMH % 1.0 == 0 ? String.valueOf((int) TotallapSpeedKMH) : twoDecimalPlaces.format(TotallapSpeedKMH));
                        sessionDetails.setLevel(
                                TotallapSpeedMiles % 1.0 == 0 ? String.valueOf((int) TotallapSpeedMiles) : twoDecimalPlaces.format(TotallapSpeedMiles));

                        sessionDetails.setCode(offValue);
                        sessionDetails.setSummary(distanceInYard % 1.0 == 0 ? String.valueOf((int) distanceInYard) : df.format(distanceInYard));
                        sessionDetails.setType(timeInYard % 1.0 == 0 ? String.valueOf((int) timeInYard) : df.format(timeInYard));
                        sessionDetails.setMode(arrHex[n]);

                        sessionDetails.setRoute(ASCIIHex_OFFSET);
                        sessionDetails.setSuffix(strOffsetValue);

                        sessionDetails.setEntries(deviceInfos);

                        sessionDetails.setCategory(macID);
                        // In live mode the order comes from the shared LiveActivityNew.frameCount
                        // counter, which is incremented on every live result. In replay mode it is
                        // the caller's index.
                        sessionDetails.setOrder(liveMode ? LiveActivityNew.frameCount++ : i);
                        sessionDetails.setUnit(units);
                        sessionDetails.setScore(((float) offsetDecimel2) / 100.0f);


                        if (liveMode) {

                            // Must run before the insert on the next line, so that the lookup sees
                            // this device's previous lap and not the new one.
                            int nNextLapNumber = nextLiveLapNumber(uniqueIdWithDeviceName);
                            sessionDetails.setCount(nNextLapNumber);

                            // Inserting at index 0 keeps liveLaps newest first.
                            liveLaps.add(0, sessionDetails);

                            // The previous player is released before a new one is made, so only
                            // the latest beep player is held.
                            if (beepPlayer != null)
                                beepPlayer.release();
                            beepPlayer = MediaPlayer.create(context, R.raw.beep_once);
                            playBeep(isPlaySound);

                            // History is merged only when a unit is given. With an empty unit the
                            // result goes to liveLaps only.
                            if (!units.equalsIgnoreCase("")) {

                                if (containsLap(uniqueIdWithDeviceName, macID, units)) {
                                    boolean isFound = false;

                                    // Searches backwards, so only the newest entry with the same
                                    // tag, MAC and unit decides between replacing and appending.
                                    for (int j = liveHistory.size() - 1; j >= 0; j--) {

                                        if (liveHistory.get(j).getTag().equalsIgnoreCase(uniqueIdWithDeviceName)
                                                && liveHistory.get(j).getCategory().equalsIgnoreCase(macID) &&
                                                liveHistory.get(j).getUnit().equalsIgnoreCase(units)
                                        ) {
                                            // The same offset stamp means the same run, so the
                                            // entry is replaced and its version bumped. A
                                            // different offset leaves the old entry in place and
                                            // appends the new one.
                                            if (liveHistory.get(j).getRoute().equalsIgnoreCase(ASCIIHex_OFFSET)) {

                                                sessionDetails.setVersion(liveHistory.get(j).getVersion() + 1);
                                                liveHistory.set(j, sessionDetails);

                                                isFound = true;
                                                break;
                                            }
                                            else {
                                                isFound = false;
                                                break;
                                            }
                                        }
                                    }

                                    if (!isFound)
                                        liveHistory.add(sessionDetails);
                                } else {
                                    liveHistory.add(sessionDetails);
                                }

                            }

                        } else {

                            // Replay numbering also matches the MAC, so the same tag seen through
                            // different MACs is counted separately.
                            int nNextLapNumber = nextLapNumber(uniqueIdWithDeviceName, macID);
                            sessionDetails.setCount(nNextLapNumber);

                            // Appended, keeping replayLaps in arrival order for nextLapNumber.
                            replayLaps.add(sessionDetails);


                            if (!units.equalsIgnoreCase("")) {

                                if (containsLap(uniqueIdWithDeviceName, macID, units)) {

                                    boolean isFound = false;
                                    // Same newest-match rule as the live history above, applied to
                                    // replayHistory.
                                    for (int j = replayHistory.size() - 1; j >= 0; j--) {

                                        if (replayHistory.get(j).getTag().equalsIgnoreCase(uniqueIdWithDeviceName)
                                                && replayHistory.get(j).getCategory().equalsIgnoreCase(macID) &&
                                                replayHistory.get(j).getUnit().equalsIgnoreCase(units)
                                        ) {
                                            if (replayHistory.get(j).getRoute().equalsIgnoreCase(ASCIIHex_OFFSET)) {

                                                sessionDetails.setVersion(replayHistory.get(j).getVersion() + 1);
                                                replayHistory.set(j, sessionDetails);

                                                isFound = true;

                                                break;
                                            }
                                            else {
                                                isFound = false;
                                                break;
                                            }
                                        }
                                    }

                                    if (!isFound)
                                        replayHistory.add(sessionDetails);
                                } else {
                                    replayHistory.add(sessionDetails);
                                }
                            }
                        }

                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A frame too short for any index used above ends up here. The method then returns
            // whatever sessionDetails holds, which is null if the failure came before the result
            // was built.
            e.printStackTrace();
        }

        if (liveMode) {

        } else {

        }

        return sessionDetails;
    }

    /**
     * Because liveLaps is newest first, the first tag match is that device's latest lap. The
     * method returns its count plus one, or 1 if none is found. For example, a latest count of 3
     * gives 4.
     */
    public int nextLiveLapNumber(String uniqueIdWithDeviceName) {

        int nLastNext = 1;

        for (int j = 0; j < liveLaps.size(); j++) {
            if ((liveLaps.get(j).getTag()).equalsIgnoreCase(uniqueIdWithDeviceName)) {
                nLastNext += liveLaps.get(j).getCount();
                break;
            }
        }

        return nLastNext;
    }

    /**
     * Scans replayLaps from the end for the newest entry with the same tag and MAC. It returns
     * that entry's count plus one, or 1 if there is no match.
     */
    public int nextLapNumber(String uniqueIdWithDeviceName, String strMac) {

        int nLastNext = 1;
        int nIDX = replayLaps.size();

        for (int j = nIDX - 1; j >= 0; j--) {
            if (replayLaps.get(j).getTag().equalsIgnoreCase(uniqueIdWithDeviceName)
                    && replayLaps.get(j).getCategory().equalsIgnoreCase(strMac)) {
                nLastNext += replayLaps.get(j).getCount();

                break;
            }
        }
        return nLastNext;
    }

    /**
     * Turns each pair of hex digits into one character, so "4142" gives "AB" and an empty string
     * gives "". An odd length or a non-hex character throws.
     */
    public String hexToBytes(String hex) {

        int iHexLength = hex.length();

        StringBuilder sBuilder = new StringBuilder(iHexLength / 2);

        for (int i = 0; i < iHexLength; i = i + 2) {
            char char1 = hex.charAt(i);
            char char2 = hex.charAt(i + 1);
            sBuilder.append((char) ((hexDigitValue(char1) << 4) | hexDigitValue(char2)));
        }

        return sBuilder.toString();
    }

    /**
     * Accumulates the digits most significant first after upper-casing them, so "1A2B" gives 6699
     * and an empty string gives 0.
     */
    public int hexToInt(String strHex) {

        int iDecNum = 0;
        final String strHexChar = "0123456789ABCDEF";
        String strHexUpper = strHex.toUpperCase();
        int lenHex = strHexUpper.length();

        for (int i = 0; i < lenHex; i++) {
            int charToInt = strHexChar.indexOf(strHexUpper.charAt(i));
            iDecNum = 16 * iDecNum + charToInt;
        }
        return iDecNum;
    }

    /**
     * Searches the history list that belongs to the current mode. It returns true at the first
     * entry whose tag, MAC and unit all match, ignoring case.
     */
    public boolean containsLap(String uniqueIdWithDeviceName, String Mac, String cValue) {

        boolean isFound = false;

        ArrayList<SessionDetails> list = new ArrayList<>();

        if (liveMode) {
            list = liveHistory;
        } else {
            list = replayHistory;
        }

        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getTag().equalsIgnoreCase(uniqueIdWithDeviceName) &&
                    list.get(i).getCategory().equalsIgnoreCase(Mac) &&
                    list.get(i).getUnit().equalsIgnoreCase(cValue)) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }


    /**
     * Does nothing unless isPlaySound is true. The null check also covers a failed
     * MediaPlayer.create, which returns null when the player cannot be made.
     */
    public void playBeep(boolean isPlaySound) {
        if (isPlaySound) {
            if (beepPlayer != null && beepPlayer.isPlaying()) {
                beepPlayer.stop();
                beepPlayer.release();
            }
            if (beepPlayer != null) {
                beepPlayer.start();
            }
        }
    }
}
