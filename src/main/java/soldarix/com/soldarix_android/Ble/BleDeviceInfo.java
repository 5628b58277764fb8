/*
 * Holds one scanned BLE device: its name, address, scan sequence and raw advertisement bytes, plus
 * a device type and version strings worked out from them. update stores the inputs, classifies the
 * device with detectDeviceType, then walks the advertisement with parseAdvertData. That order
 * matters because parseAdvertData reads the stored deviceType to decide whether to parse versions
 * and how to format them. detectDeviceType checks the name prefix and fixed offsets 55 to 58,
 * while parseAdvertData walks the length-type structures and turns two manufacturer bytes into
 * dotted version strings. The constructor simply delegates to update.
 */
package soldarix.com.soldarix_android.Ble;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public class BleDeviceInfo implements Serializable {
    private String address;
    private String name;
    private int sequence;
    private byte[] advertData;
    private int deviceType;
    // Cleared at the start of each parse.
    private boolean hasLongName;

    public boolean selected;

    public int hardwareCode;
    public int firmwareCode;
    // The codes and strings stay at 0 and empty until a parse finds the version bytes. update
    // never resets them, so a later advert without those bytes keeps the earlier values.
    public String hardwareVersion = "";
    public String firmwareVersion = "";

    @SuppressWarnings("SameParameterValue")
    public BleDeviceInfo(String name, String address, int sequence, byte[] advertData) {
        update(name, address, sequence, advertData);
    }

    // Treats the advertisement as a chain of structures, each a length byte followed by that many
    // bytes, the first being the type byte. After reading the length, the type sits at index and
    // the next structure begins at index + length.
    private void parseAdvertData() {
        if (advertData == null) {
            hasLongName = false;
            return;
        }
        int index = 0;
        hasLongName = false;
        while (index < advertData.length) {
            int length = advertData[index++] & 0xFF;
            // A zero length only skips its own byte. A length byte in the last position ends the
            // loop because no type byte follows.
            if (length == 0) {
                continue;
            }
            if (index >= advertData.length) {
                break;
            }
            switch (advertData[index] & 0xFF) {
                case 0x01:  // Flags.
                case 0x07:  // Complete list of 128-bit Service Class UUIDs.
                case 0x03:  // Complete list of 16-bit Service Class UUIDs.
                    index += length;
                    break;
                case 0xFF:  // Manufacturer specific data.
                    // Versions are read only when the two bytes after the type byte are 99 and 3,
                    // and index + 25 is in range, which means 26 bytes counted from the type byte.
                    if (index + 2 < advertData.length && advertData[index + 1] == 99 && advertData[index + 2] == 3) {
                        // hasLongName is set by an earlier 0x0A structure of the same advert.
                        if ((deviceType == 3 || deviceType == 4 || deviceType == 11) && !hasLongName && index + 25 < advertData.length) {  // SoldaRix or FreeLED
                            // Example: a firmwareCode of 12 formats as "12" and then "1.2", while
                            // 5 gives "05" and "0.5". With deviceType 11 the code is padded to
                            // three digits, so 12 gives "012" and then "0.12".
                            firmwareCode = advertData[index + 23] & 0xFF;
                            firmwareVersion = (deviceType == 11) ? String.format(Locale.US, "%03d", firmwareCode) : String.format(Locale.US, "%02d", firmwareCode);
                            String firmwareFirst = firmwareVersion.substring(0, 1);
                            String firmwareSecond = firmwareVersion.substring(1);
                            firmwareVersion = firmwareFirst + "." + firmwareSecond;
                            Float.parseFloat(firmwareVersion);
                            hardwareCode = advertData[index + 24] & 0xFF;
                            // Example: a hardwareCode of 105 gives "105" and then "1.05", and 7
                            // gives "007" and then "0.07".
                            hardwareVersion = String.format(Locale.US, "%03d", hardwareCode);
                            String hardwareFirst = hardwareVersion.substring(0, 1);
                            String hardwareSecond = hardwareVersion.substring(1);
                            hardwareVersion = hardwareFirst + "." + hardwareSecond;
                            Float.parseFloat(hardwareVersion);
                            byte trailingByte = advertData[index + 25];
                        }
                    }
                    index += length;
                    break;
                case 0x09:  // Complete local name.
                    // The type byte is at index, so the name runs from the byte after it up to the
                    // next structure, which is length − 1 bytes. For example, a length of 5 gives
                    // 4 name bytes.
                    int start = index + 1;
                    index += length;
                    byte[] nameBytes = Arrays.copyOfRange(advertData, start, index);
                    try {
                        // The decoded name is not used.
                        new String(nameBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x0A:  // TX Power Level
                    hasLongName = true;
                    index += length;
                    break;
                default:
                    index += length;
                    break;
            }
        }
    }

    // Classifies by name prefix, then by whether bytes 55 to 57 equal 255, 99 and 3, with byte 58
    // as a sub-code. The bytes are read only when the advert has at least 59 bytes; otherwise the
    // marks stay 0 and count as not found. Any other name prefix returns 0.
    public static int detectDeviceType(String name, byte[] advertData) {
        int deviceType = 0;

        int commaFreeMark1 = 0;
        int commaFreeMark2 = 0;
        int commaFreeMark3 = 0;
        if (advertData != null && advertData.length > 58) {
            commaFreeMark1 = (advertData[55] & 0xff);
            commaFreeMark2 = (advertData[56] & 0xff);
            commaFreeMark3 = (advertData[57] & 0xff);
        }

        if (name.startsWith("FxChip BLE")) {
            // Byte 58 is read only after all three marks matched, which can only happen when the
            // length check above passed.
            if ((commaFreeMark1 == 255 && commaFreeMark2 == 99 && commaFreeMark3 == 3) && (advertData[58] & 0xff) == 0) {
                deviceType = 1;
            } else {  // "magic" bytes not found
                deviceType = 2;
            }
        } else if (name.startsWith("Soldarix BLE")) {
            if (commaFreeMark1 != 255 || commaFreeMark2 != 99 || commaFreeMark3 != 3) {  // "magic" bytes not found
                // "Soldarix BLE" is 12 characters, so a longer name carries a suffix.
                if (name.length() > 12) {
                    deviceType = 3;
                } else {
                    deviceType = 8;
                }
            } else if ((advertData[58] & 0xff) == 0) {
                // With the marks present, byte 58 of 0 gives 5, a value above 100 gives 3, and 1
                // to 100 gives 6. For example, 150 gives 3 and 50 gives 6.
                deviceType = 5;
            } else if ((advertData[58] & 0xff) > 100) {
                deviceType = 3;
            } else {
                deviceType = 6;
            }
        } else if (name.startsWith("FreeLed BLE")) {
            // Same split as the Soldarix branch, with 4 in place of 3 and 7 in place of 6. Type 5
            // is shared by both prefixes.
            if (commaFreeMark1 != 255 || commaFreeMark2 != 99 || commaFreeMark3 != 3) {  // "magic" bytes not found
                deviceType = 4;
            } else if ((advertData[58] & 0xff) == 0) {
                deviceType = 5;
            } else if ((advertData[58] & 0xff) > 100) {
                deviceType = 4;
            } else {
                deviceType = 7;
            }
        }

        return deviceType;
    }

    public int getSequence() {
        return sequence;
    }

    public byte[] getAdvertData() {
        return advertData;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    // Only replaces the bytes: deviceType and the version fields keep the values from the last
    // update.
    public void setAdvertData(byte[] advertData) {
        this.advertData = advertData;
    }

    public void update(String name, String address, int sequence, byte[] advertData) {
        this.name = name;
        this.address = address;
        this.sequence = sequence;
        this.advertData = advertData;
        this.deviceType = detectDeviceType(name, advertData);
        parseAdvertData();
    }
}
