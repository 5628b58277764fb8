/*
 * Decodes one timing-chip frame, given as a hex string, into a SessionDetails row holding lap
 * splits, cumulative times, distances and speeds, and files that row into the decoder's result
 * lists. parseRecord pulls the chip id, battery level, the start and stop timestamps and the lap
 * timestamps out of fixed byte positions. It then builds per-lap DeviceInfo entries and a session
 * summary on the last lap. In live mode it can also drop frames, using the competitor list and the
 * mode. The lists persist across calls, so nextLapIndex, nextRawLapIndex and hasRecord number laps
 * and deduplicate against earlier frames from the same chip.
 */
package soldarix.com.soldarix_android.Classes;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.DeviceInfo;
import soldarix.com.soldarix_android.model.SessionDetails;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LapDecoder {

    /**
     * Live frames are inserted at index 0, so this list is newest-first; nextLapIndex depends on
     * that to find a chip's latest lap count.
     */
    public ArrayList<SessionDetails> results = new ArrayList<SessionDetails>();
    /**
     * Holds one row per chip, team and device type for each run, identified by its StartLap value.
     * A newer frame from the same run replaces the row and bumps its version.
     */
    public ArrayList<SessionDetails> liveResults = new ArrayList<SessionDetails>();
    /**
     * Every record decoded in non-live mode, appended oldest-first; nextRawLapIndex scans it from
     * the end.
     */
    public ArrayList<SessionDetails> rawResults = new ArrayList<SessionDetails>();
    /**
     * Non-live counterpart of liveResults, keyed the same way and consulted by hasRecord when
     * isLive is false.
     */
    public ArrayList<SessionDetails> secondaryResults = new ArrayList<>();
    /**
     * Set by findCompetitor to the matched competitor's initial and cleared at the start of each
     * parseRecord call, so it only describes the current frame.
     */
    public String currentTeam = "";
    String mode = "";
    boolean isLive;

    /**
     * The competitor list assigned here overrides the empty list the field initializer creates,
     * because field initializers run before the constructor body.
     */
    public LapDecoder(boolean isLive, String Mode, ArrayList<TreeNode> COMPETITORS) {
        this.isLive = isLive;
        this.mode = Mode;
        this.COMPETITORS = COMPETITORS;
    }

    /**
     * Returns a new array one element longer with the element at the end; the input array is left
     * unchanged.
     */
    static <T> T[] appendElement(T[] a, T element) {
        T[] newArr = Arrays.copyOf(a, a.length + 1);
        newArr[a.length] = element;
        return newArr;
    }

    /**
     * Returns the built session only when it reaches the last lap. It returns null when a live
     * frame is filtered out, when the only lap equals StopTime, or when an index error is caught.
     */
    public SessionDetails parseRecord(String line, String Team, String Distance_META, String deviceType, int position) {
        DeviceInfo device;
        SessionDetails session = null;
        ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        currentTeam = "";
        // The UK English locale gives "." as the decimal separator, which the later split("\\.")
        // calls on formatted times depend on.
        Locale locale = new Locale("en", "UK");
        DecimalFormat fourDec = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        // Pattern "0.00" always prints two decimals, so split[1] always exists when times are
        // broken into parts.
        fourDec.applyPattern("0.00");
        DecimalFormat twoDec = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        // Unlike fourDec, "#.##" drops trailing zeros, e.g. 109.361 prints as "109.36" and 100.0
        // as "100".
        twoDec.applyPattern("#.##");
        // The frame is a hex string, two characters per byte
        ArrayList<String> records = new ArrayList<String>();
        // Takes every even offset as the start of a byte, so "A1B2" yields ["A1","B2"].
        for (int i = 0; i < line.length(); i++) {
            if (i % 2 == 0)
                records.add(line.substring(i, i + 2));

        }
        String[] StringArray = records.toArray(new String[records.size()]);
        String[] Distance = new String[0];

        String[] Yards;

        // Distance_META is a comma-separated list of lap distances in metres; an empty string
        // leaves both Distance and Yards empty.
        if (!Distance_META.equalsIgnoreCase("")) {
            Distance = Distance_META.split(",");
        }

        Yards = new String[Distance.length];

        for (int i = 0; i < Distance.length; i++) {
            // Converts metres to yards, e.g. "100" becomes "109.36".
            Yards[i] = twoDec.format(Float.parseFloat(Distance[i]) * 1.093613);
        }


        try {
            // Multi-byte fields are read highest index first, i.e. stored little-endian: bytes
            // 11=2A and 12=00 give "002A", which is 42.
            String id = StringArray[12] + StringArray[11];
            String offsetReading = StringArray[15] + StringArray[16];
            int battery = (int) hexToInt(StringArray[23]);
            String MaximumLaps = StringArray[24];
            String StartLap = StringArray[28] + StringArray[27] + StringArray[26] + StringArray[25];
            String StopTime = StringArray[36] + StringArray[35] + StringArray[34] + StringArray[33];
            int lapCount = (int) hexToInt(StringArray[31]);
            String unKnownYet = StringArray[29];
            String DeviceType = StringArray[14];
            int y = 0;
            // The chip id is two bytes decoded as characters plus the numeric id padded to four
            // digits, e.g. 42 becomes "0042".
            String ChipId = hexToString(offsetReading) + "-" + String.format("%04d",(int) hexToInt(id));

            if (isLive) {
                // With a non-empty competitor list, live frames from chips not on the list are
                // ignored; findCompetitor also sets currentTeam here.
                if (COMPETITORS.size() > 0) {
                    if (!findCompetitor(ChipId)) {
                        return null;
                    }
                }
            }
            if (isLive) {
                NetworkUtils.log("Offset : ", StartLap + " FromLap: " + StopTime + " Chip Id : " + ChipId);
            }

            // In mode "6", live frames are kept only when the StartLap and StopTime fields hold
            // the same value.
            if (mode.equalsIgnoreCase("6")) {
                if (isLive) {
                    if (!StartLap.equalsIgnoreCase(StopTime)) {
                        return null;
                    }
                }
            }

            NetworkUtils.log("Frame", "" + line);
            NetworkUtils.log("Battery : ", "" + battery);
            String[] laps = new String[lapCount];

            // Lap timestamps follow from byte 37 in four-byte little-endian groups, so lap i uses
            // bytes 37+4i to 40+4i.
            for (int i = 0; i < lapCount; i++) {
                String date = StringArray[y + 40] + StringArray[y + 39] + StringArray[y + 38] + StringArray[y + 37];

                y = y + 4;
                laps[i] = date;
            }


            if (Distance.length > 0) {
                // When there are more laps than distances, the list is extended by cycling from
                // its start, e.g. "100,200" with 3 laps becomes [100,200,100], so Distance[i] is
                // valid for every lap.
                if (lapCount > Distance.length) {
                    int x = lapCount - Distance.length;

                    for (int i = 0; i < x; i++) {
                        Distance = appendElement(Distance, Distance[i]);
                    }

                }
            }

            if (Yards.length > 0) {
                if (lapCount > Yards.length) {
                    int x = lapCount - Yards.length;

                    for (int i = 0; i < x; i++) {
                        Yards = appendElement(Yards, Yards[i]);
                    }

                }
            }

            // A single lap whose timestamp equals StopTime carries no elapsed time, so no session
            // is built and session is still null here.
            if (lapCount == 1 && laps[0].equalsIgnoreCase(StopTime))
            {
                NetworkUtils.log("Offset, Lap Value", "00:00.00");
                return session;
            } else {

                double LapTimes = 0;
                float MaxDistance = 0.0f;
                float MaxYard = 0.0f;


                for (int i = 0; i < lapCount; i++) {
                    // The first lap is timed from StopTime and later laps from the previous lap
                    // timestamp. Dividing ticks by 10.24 gives hundredths of a second, e.g. 12800
                    // ticks become 1250 hundredths, or 12.50 s.
                    double tempDuration = i == 0 ? (hexToInt(laps[i]) - hexToInt(StopTime)) : (hexToInt(laps[i]) - hexToInt(laps[i - 1]));

                    tempDuration = (float) ((tempDuration / 10.24));
                    LapTimes += tempDuration;
                    // Cumulative time is measured from StartLap rather than StopTime, in the same
                    // hundredths unit.
                    double tempTotal = (float) ((hexToInt(laps[i]) - hexToInt(StartLap)) / 10.24);
                    double sample = tempDuration / 100;

                    DecimalFormat df2 = fourDec;
                    String convert = df2.format(sample);   // Seconds with 2 decimal places


                    String[] split = convert.split("\\.");

                    // Whole seconds are split into hours, minutes and seconds, e.g. 3725 gives 01,
                    // 02 and 05; the two digits after the point become the hundredths.
                    String nHour = String.valueOf(String.format("%1$02d", Integer.parseInt(split[0]) / 3600));
                    String nMinute = String.valueOf(String.format("%1$02d", Integer.parseInt(split[0]) % 3600 / 60));
                    String nSeconds = String.valueOf(String.format("%1$02d", Integer.parseInt(split[0]) % 3600 % 60));
                    String nMinSecs = String.format("%1$02d", Integer.parseInt(split[1]));

                    double nVmps = 0.0;
                    double nVkph = 0.0;
                    double nVmph = 0.0;

                    // Speeds are only computed when a distance is configured. For example, 100 m
                    // in 12.50 s gives 8 m/s, 28.8 km/h via ×18/5, and about 17.9 mph after
                    // dividing by 1.609344.
                    if (!Distance_META.equalsIgnoreCase("") && !Distance_META.equalsIgnoreCase("0")) {
                        nVmps = Float.parseFloat(Distance[i]) / Float.parseFloat(convert);
                        nVkph = ((Float.parseFloat(Distance[i]) / Float.parseFloat(convert)) * 18) / 5;
                        nVmph = (float) ((((Float.parseFloat(Distance[i]) / Float.parseFloat(convert)) * 18) / 5) / 1.609344);
                    }

                    if (Distance.length > 0) {
                        MaxDistance += Float.parseFloat(Distance[i]);
                    }

                    if (Yards.length > 0) {
                        MaxYard += Float.parseFloat(Yards[i]);
                    }

                    double sampleTotal = tempTotal / 100.00;

                    String tthour = fourDec.format(sampleTotal);   // Seconds with 2 decimal places

                    String[] Tsplit = tthour.split("\\.");

                    String Thour = String.valueOf(String.format("%1$02d", Integer.parseInt(Tsplit[0]) / 3600));
                    String Tminute = String.valueOf(String.format("%1$02d", Integer.parseInt(Tsplit[0]) % 3600 / 60));
                    String Tseconds = String.valueOf(String.format("%1$02d", Integer.parseInt(Tsplit[0]) % 3600 % 60));
                    String TminSecs = String.format("%1$02d", Integer.parseInt(Tsplit[1]));

                    String LapDisplayFormat2 = "";
                    String TotalLapDisplayFormat2 = "";
                    // The hour part is omitted when it is zero, giving "mm:ss.hh" instead of
                    // "hh:mm:ss.hh".
                    if (!nHour.equalsIgnoreCase("00")) {
                        LapDisplayFormat2 = nHour + ":" + nMinute + ":" + nSeconds + "." + nMinSecs;
                    } else {
                        LapDisplayFormat2 = nMinute + ":" + nSeconds + "." + nMinSecs;
                    }

                    if (!Thour.equalsIgnoreCase("00")) {
                        TotalLapDisplayFormat2 = Thour + ":" + Tminute + ":" + Tseconds + "." + TminSecs;
                    } else {
                        TotalLapDisplayFormat2 = Tminute + ":" + Tseconds + "." + TminSecs;
                    }

                    // Per-lap rows are only produced for multi-lap frames. The DeviceInfo setters
                    // are reused as slots: lap label, lap time, cumulative time, then m/s, km/h
                    // and mph, then metres and yards.
                    if (lapCount > 1) {
                        device = new DeviceInfo();
                        device.setSerialNumber("L" + (i + 1));
                        device.setManufacturer(LapDisplayFormat2);
                        device.setVersion(TotalLapDisplayFormat2);
                        // Whole-number values print without decimals, e.g. 8.0 becomes "8", while
                        // 8.25 stays "8.25".
                        device.setDeviceName(nVmps % 1 == 0 ? String.valueOf((int) nVmps) : fourDec.format(nVmps));
                        device.setMacAddress(nVkph % 1 == 0 ? String.valueOf((int) nVkph) : fourDec.format(nVkph));
                        device.setHardwareRevision(nVmph % 1 == 0 ? String.valueOf((int) nVmph) : fourDec.format(nVmph));

                        if (Distance.length > 0) {
                            float temp = Float.valueOf(Distance[i]);
                            String comp = temp % 1 == 0 ? String.valueOf((int) temp) : twoDec.format(temp);
                            device.setPlatform(comp);
                        }
                        if (Yards.length > 0) {
                            float temp = Float.valueOf(Yards[i]);
                            String comp = temp % 1 == 0 ? String.valueOf((int) temp) : twoDec.format(temp);
                            device.setOsVersion(comp);
                        }

                        deviceList.add(device);
                    }


                    // On the last lap the summary is built: LapTimes, the sum of lap hundredths,
                    // becomes seconds, and overall speeds use the summed distance MaxDistance.
                    if (i == lapCount - 1) {
                        LapTimes = LapTimes / 100;

                        sample = LapTimes;

                        df2 = fourDec;
                        convert = df2.format(sample);   // Seconds with 2 decimal places


                        split = convert.split("\\.");

                        nHour = String.valueOf(String.format("%1$02d", Integer.parseInt(split[0]) / 3600));
                        nMinute = String.valueOf(String.format("%1$02d", Integer.parseInt(split[0]) % 3600 / 60));
                        nSeconds = String.valueOf(String.format("%1$02d", Integer.parseInt(split[0]) % 3600 % 60));
                        nMinSecs = String.format("%1$02d", Integer.parseInt(split[1]));

                        nVmps = 0.0;
                        nVkph = 0.0;
                        nVmph = 0.0;
                        String totalTimeHms = "";


                        if (!Distance_META.equalsIgnoreCase("") && !Distance_META.equalsIgnoreCase("0")) {
                            nVmps = MaxDistance / Float.parseFloat(convert);
                            nVkph = (MaxDistance / Float.parseFloat(convert) * 18) / 5;
                            nVmph = (float) (((MaxDistance / Float.parseFloat(convert) * 18) / 5) / 1.609344);
                        }

                        if (!nHour.equalsIgnoreCase("00")) {
                            totalTimeHms = nHour + ":" + nMinute + ":" + nSeconds + "." + nMinSecs;
                        } else {
                            totalTimeHms = nMinute + ":" + nSeconds + "." + nMinSecs;
                        }

                        session = new SessionDetails();
                        session.setTitle(line);
                        session.setTag(ChipId);
                        session.setNote(String.valueOf(lapCount));
                        session.setSubtitle(String.valueOf(totalTimeHms));
                        // TotalLapDisplayFormat2 and tthour still hold the values from the final
                        // loop pass, so they are the cumulative time at the last lap.
                        session.setLocation(TotalLapDisplayFormat2);
                        session.setStatus(String.valueOf(battery));
                        session.setDescription(nVmps % 1 == 0 ? String.valueOf((int) nVmps) : fourDec.format(nVmps));
                        session.setVenue(nVkph % 1 == 0 ? String.valueOf((int) nVkph) : fourDec.format(nVkph));
                        session.setLevel(nVmph % 1 == 0 ? String.valueOf((int) nVmph) : fourDec.format(nVmph));
                        session.setCode(Distance_META);
                        session.setSummary(MaxDistance % 1 == 0 ? String.valueOf((int) MaxDistance) : twoDec.format(MaxDistance));
                        session.setType(MaxYard % 1 == 0 ? String.valueOf((int) MaxYard) : twoDec.format(MaxYard));
                        // The last lap timestamp and StartLap are stored so later frames can tell
                        // whether they belong to the same run, via the getRoute comparison.
                        session.setMode(laps[lapCount - 1]);
                        session.setRoute(StartLap);
                        session.setSuffix(tthour);
                        session.setEntries(deviceList);
                        if (isLive) {
                            // Live order comes from a shared static counter that is incremented on
                            // each live session; non-live order is the caller's position.
                            session.setOrder(LiveActivityNew.frameCount++);
                        } else {
                            session.setOrder(position);
                        }
                        session.setUnit(deviceType);
                        session.setScore((float) tempTotal / 100);


                        if (isLive) {
                            // Computed before this session is inserted into results, so it is one
                            // more than the chip's latest stored count.
                            session.setCount(nextLapIndex(ChipId));
                            if (COMPETITORS.size() > 0) {
                                if (findCompetitor(ChipId)) {
                                    session.setCategory(currentTeam);
                                    results.add(0, session);
                                    if (!deviceType.equalsIgnoreCase("")) {
                                        session.setCategory(currentTeam);
                                        // A chip, team and device type seen before is matched
                                        // against its most recent row, searching from the end. If
                                        // that row has the same StartLap it is replaced with a
                                        // version one higher; otherwise this frame starts a new
                                        // row.
                                        if (!hasRecord(ChipId, currentTeam, deviceType)) {
                                            liveResults.add(session);
                                        } else {
                                            for (int a = liveResults.size() - 1; a >= 0; a--) {
                                                if (liveResults.get(a).getTag().equalsIgnoreCase(ChipId)
                                                        && liveResults.get(a).getCategory().equalsIgnoreCase(currentTeam) && liveResults.get(a).getUnit()
                                                        .equalsIgnoreCase(deviceType)) {
                                                    if (liveResults.get(a).getRoute().equalsIgnoreCase(StartLap)) {
                                                        session.setVersion(liveResults.get(a).getVersion() + 1);
                                                        liveResults.set(a, session);
                                                    } else {
                                                        liveResults.add(session);
                                                    }

                                                    break;
                                                }
                                            }


                                        }
                                    }
                                }
                            } else {
                                // live results
                                results.add(0, session);
                                // Without a competitor list the team key is the empty string; the
                                // replace-or-append rule is otherwise the same as above.
                                if (!deviceType.equalsIgnoreCase("")) {
                                    if (hasRecord(ChipId, "", deviceType)) {
                                        for (int a = liveResults.size() - 1; a >= 0; a--) {
                                            if (liveResults.get(a).getTag().equalsIgnoreCase(ChipId)
                                                    && liveResults.get(a).getCategory().equalsIgnoreCase("") && liveResults.get(a).getUnit()
                                                    .equalsIgnoreCase(deviceType)) {
                                                if (liveResults.get(a).getRoute().equalsIgnoreCase(StartLap)) {
                                                    session.setVersion(liveResults.get(a).getVersion() + 1);
                                                    liveResults.set(a, session);
                                                } else {
                                                    liveResults.add(session);
                                                }
                                                break;
                                            }
                                        }

                                    } else {
                                        liveResults.add(session);
                                    }
                                }
                            }
                        } else {

                            // Raw lap numbering is per chip and team, taken from the latest
                            // rawResults entry before this session is appended.
                            session.setCount(nextRawLapIndex(ChipId, Team));
                            session.setCategory(Team);
                            session.setUnit(deviceType);
                            rawResults.add(session);


                            session.setCategory(Team);
                            // secondary results
                            if (!deviceType.equalsIgnoreCase("")) {
                                // Only the most recent matching row is examined; if its StartLap
                                // differs, replaced stays false and the session is appended as a
                                // new run.
                                if (hasRecord(ChipId, Team, deviceType)) {
                                    boolean replaced = false;
                                    for (int a = secondaryResults.size() - 1; a >= 0; a--) {
                                        if (secondaryResults.get(a).getTag().equalsIgnoreCase(ChipId)
                                                && secondaryResults.get(a).getCategory().equalsIgnoreCase(Team) && secondaryResults.get(a).getUnit()
                                                .equalsIgnoreCase(deviceType)) {
                                            if (secondaryResults.get(a).getRoute().equalsIgnoreCase(StartLap)) {
                                                session.setVersion(secondaryResults.get(a).getVersion() + 1);
                                                secondaryResults.set(a, session);

                                                replaced = true;
                                            }
                                            break;
                                        }
                                    }

                                    if (replaced == false) secondaryResults.add(session);
                                } else {
                                    secondaryResults.add(session);
                                }
                            }
                        }
                    }
                }
            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            // A frame shorter than the byte offsets read above ends up here. The shared
            // frame-assembly state in LiveActivityNew is reset, and session is returned, null
            // unless the last lap was reached.
            ex.printStackTrace();
            LiveActivityNew.frameText = "";
            LiveActivityNew.frameHex = "";
            LiveActivityNew.bytesReceived = 0;
            LiveActivityNew.expectedFrameLength = 0;
            LiveActivityNew.displayMode = 1;


        }

        return session;
    }

    /**
     * Scans results from the front; because live sessions are inserted at index 0, the first match
     * is the chip's latest lap. An unseen chip gives 1.
     */
    public int nextLapIndex(String ChipID) {
        int nextLap = 1;
        for (int a = 0; a < results.size(); a++) {
            if (results.get(a).getTag().equalsIgnoreCase(ChipID)) {
                nextLap = 1 + results.get(a).getCount();
                break;
            }
        }
        return nextLap;
    }

    /**
     * Scans from the end because rawResults is appended in arrival order, so the last match for
     * chip and team holds the highest count.
     */
    public int nextRawLapIndex(String ChipID, String Team) {
        int nextLap = 1;
        for (int a = rawResults.size() - 1; a >= 0; a--) {
            if (rawResults.get(a).getTag().equalsIgnoreCase(ChipID) && rawResults.get(a).getCategory().equalsIgnoreCase(Team)) {
                nextLap = 1 + rawResults.get(a).getCount();
                break;
            }
        }
        return nextLap;
    }


    //###################################       UTILITY METHODS ######################
    public String hexToString(String hex) {
        // Each pair of hex digits becomes one char, e.g. "41" becomes the char with code 65. An
        // odd-length input fails on charAt for the missing second digit.
        int l = hex.length();

        StringBuilder data = new StringBuilder(l / 2);

        for (int i = 0; i < l; i += 2) {
            char c1 = hex.charAt(i);
            char c2 = hex.charAt(i + 1);

            char b = (char) ((hexDigitValue(c1) << 4) | hexDigitValue(c2));

            data.append(b);
        }

        return data.toString();
    }

    /**
     * Accepts either case and throws IllegalArgumentException carrying the offending character for
     * anything else.
     */
    private int hexDigitValue(char c) {
        if ('a' <= c && c <= 'f')
            return c - 'a' + 10;
        if ('A' <= c && c <= 'F')
            return c - 'A' + 10;
        if ('0' <= c && c <= '9')
            return c - '0';

        throw new IllegalArgumentException(String.valueOf(c));
    }

    /**
     * Digits are accumulated in base 16, e.g. "01F4" gives 500. A non-hex character adds -1
     * through indexOf rather than throwing, and values past 0x7FFFFFFF wrap into int's negative
     * range.
     */
    public int hexToInt(String hexValue) {
        int intValue = 0;
        String hex = "0123456789ABCDEF";
        hexValue = hexValue.toUpperCase();
        for (int i = 0; i < hexValue.length(); i++) {
            intValue = intValue * 16 + hex.indexOf(hexValue.charAt(i));
        }
        return intValue;
    }

    /**
     * Checks liveResults in live mode and secondaryResults otherwise, matching chip, team and
     * device type without regard to case.
     */
    public boolean hasRecord(String ChipID, String team, String deviceType) {
        ArrayList<SessionDetails> origin = new ArrayList<>();
        boolean matchFound = false;
        if (isLive) origin = liveResults;
        else origin = secondaryResults;
        for (int i = 0; i < origin.size(); i++) {
            if (origin.get(i).getTag().equalsIgnoreCase(ChipID)
                    && origin.get(i).getCategory().equalsIgnoreCase(team) && origin.get(i).getUnit()
                    .equalsIgnoreCase(deviceType)) {
                matchFound = true;
                break;
            }
        }
        return matchFound;
    }

    /**
     * Replaced by the constructor argument; an empty list disables the live competitor filter in
     * parseRecord.
     */
    private ArrayList<TreeNode> COMPETITORS = new ArrayList<>();

    /**
     * The first competitor whose start id equals the chip id wins, and its initial is stored in
     * currentTeam. currentTeam is left as it was when no match is found.
     */
    public boolean findCompetitor(String ChipID) {
        boolean found = false;
        for (int i = 0; i < COMPETITORS.size(); i++) {
            if (COMPETITORS.get(i).getStartId().equalsIgnoreCase(ChipID)) {
                currentTeam = COMPETITORS.get(i).getInitial();
                found = true;
                break;
            }
        }
        return found;
    }
}
