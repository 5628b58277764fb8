/*
 * Describes one scanned BLE device from its name, MAC address, signal strength and raw
 * advertisement bytes, and derives from them a numeric device type plus firmware and BLE version
 * numbers. The constructor and reCreate store the inputs, classify the device with the static
 * getDeviceType, and then walk the advertisement with decodeScanRecord. The decoded values are
 * kept in fields, so reCreate must run again whenever the scan record changes. setScanRecord only
 * replaces the stored bytes and does not re-decode them.
 */
package soldarix.com.soldarix_android.Ble;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public class BleDevice implements Serializable {
    private String name;
    private String macAddress;
    private int rssi;
    private byte[] scanRecord;
    private String scanName;
    private int deviceType;
    public float hexVersionFloat;
    public float bleVersionFloat;
    private int batLevel;
    private boolean hasPower;
    public int hexVersionInt;
    /**
     * Version fields start empty or zero and keep the last decoded values until a later decode
     * overwrites them.
     */
    public String hexVersionStr="";
    public int bleVersionInt;
    public String bleVersionStr="";
    public boolean updated=true;
    public int tag=0;

    public BleDevice(String name, String macAddress, int rssi, byte[] scanrecord) {
        // Delegates to reCreate so that a new object and a reused one are filled in the same way.
        reCreate(name,macAddress,rssi,scanrecord);
    }

    public void reCreate(String name, String macAddress, int rssi, byte[] scanrecord) {
        this.name = name;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.scanRecord=scanrecord;
        // The type must be set before decoding, because decodeScanRecord reads version bytes only
        // for certain deviceType values.
        this.deviceType=getDeviceType(this.name, scanrecord);
        decodeScanRecord();
    }

    public String name(){
        return name;
    }

    public void setName(String value){
        name=value;
    }

    public String macAddress(){
        return macAddress;
    }

    public int rssi(){
        return rssi;
    }

    public void setRssi(int value){
        rssi=value;
    }

    public byte[] scanResult(){
        return scanRecord;
    }

    public void setScanRecord(byte[] value){
        scanRecord=value;
    }

    public int deviceType(){
        return deviceType;
    }



    /**
     * Classifies the device by its name prefix first, then by a marker in the raw record. Names
     * matching none of the three prefixes return 0.
     */
    static public int getDeviceType(String name,byte[] sr) {
        int devtype=0;
        int manV=0;
        int code1=0;
        int code2=0;
        // Bytes 55 to 58 are read only when the record is longer than 58 bytes. Otherwise manV,
        // code1 and code2 stay 0, the 255/99/3 marker test fails, and the name alone decides the
        // type.
        if (sr!=null && sr.length>58){
            //first get manvalue
            manV = (int) (sr[55]&0xff);
            code1 = (int) (sr[56] &0xff);
            code2 = (int) (sr[57] &0xff);
        }
        if (name.startsWith("FxChip BLE")) {
            //is a chip
            if (manV==255 && code1==99 && code2==3){
                // This read of byte 58 is reached only when the marker matched, which means the
                // length check above passed.
                if ((int)((sr[58])&0xff) == 0){
                    devtype=1; //dummy chip
                } else {
                    devtype = 2; //chip
                }
            }else{
                devtype=2; //chip
            }
        }else
        if (name.startsWith("Soldarix BLE")) {
            //is a beacon
            if (manV==255 && code1==99 && code2==3) {
                if ((int)((sr[58])&0xff) == 0){
                    devtype=5; // dummy Beacon
                }else
                if ((int)((sr[58])&0xff) > 100) {
                    devtype = 3; //beacon
                }else{
                    devtype=6;//older beacon
                }
            }else
            if (name.length()>"Soldarix BLE".length()){
                devtype=3; //beacon
            }else{
                devtype=8; // bad beacon
            }
        }else
        if (name.startsWith("FreeLed BLE")) {
            //is a led
            if (manV==255 && code1==99 && code2==3) {
                if ((int)((sr[58])&0xff) == 0){
                    devtype=5; // dummy led
                }else
                if ((int)((sr[58])&0xff) > 100) {
                    devtype = 4; //led
                } else {
                    devtype = 7; // older led
                }
            }else{
                devtype=4; //led

            }
        }

        return devtype;
    }

    /**
     * Walks the advertisement as a sequence of fields. Each field is a length byte, then a type
     * byte, then length minus 1 data bytes.
     */
    private void decodeScanRecord() {
        // decode advert packet
        if (scanRecord==null) {
            // no advert packet
            hexVersionFloat=0;
            // A null record clears the float versions, the battery level and the power flag.
            bleVersionFloat=0;
            batLevel=0;
            hasPower=false;
        }else{
            int ptr = 0;
            hasPower=false;
            while (ptr < scanRecord.length) {
                int len = (int) (scanRecord[ptr++] & 0xff);
                // A zero length byte consumes only itself, so the loop moves on to the next byte.
                if (len > 0) {
                    // Stops if the length byte was the last byte, so the type read cannot run past
                    // the array.
                    if (ptr >= scanRecord.length) {
                        break;
                    }
                    int fieldType = (int) (scanRecord[ptr++] & 0xff);
                    switch (fieldType) {
                        //ignore these types
                        case 0x01: //flags
                            // ptr already sits past the type byte, so adding len - 1 skips exactly
                            // the field's data.
                            ptr = ptr + len - 1;
                            break;
                        case 0x03: //16 bit services list
                            ptr = ptr + len - 1;
                            break;
                        case 0x07: //128 bit services list
                            ptr = ptr + len - 1;
                            break;
                        case 0x09: //name
                            // The end index is clamped to the array length, so a field that claims
                            // more bytes than remain still decodes without an index error.
                            byte[] bname = Arrays.copyOfRange(scanRecord, ptr, Math.min(ptr + len - 1, scanRecord.length));
                            try {
                                scanName = new String(bname, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            ptr = ptr + len - 1;
                            break;
                        //things of interest
                        case 0x0a: //power level present
                            hasPower=true;
                            ptr = ptr + len - 1;
                            break;
                        case 0xff: //manufacturer specific data
                            // ptr points at the first data byte here. The field is used only if
                            // its first two data bytes are 99 and 3.
                            if ((ptr + 1 < scanRecord.length) && (scanRecord[ptr] == 99) && (scanRecord[ptr + 1] == 3)) { //0x63=99=manufacture ID

                                // firmware versions for beacons and LEDs
                                switch (deviceType) {
                                    case 3: // beacon
                                    case 4: //led
                                    case 11: //led smart
                                        // Versions are read only if no power-level field appeared
                                        // earlier in the record, so field order matters. Offsets
                                        // 22 to 24 are counted from the first data byte.
                                        if (!hasPower && ptr + 24 < scanRecord.length) {
                                            //hex version
                                            hexVersionInt = (int) (scanRecord[ptr+22] & 0xff);
                                            if (deviceType==11){
                                                hexVersionStr = String.format(Locale.US, "%03d", hexVersionInt);
                                            }else {
                                                hexVersionStr = String.format(Locale.US, "%02d", hexVersionInt);
                                            }
                                            // A dot is inserted after the first digit. For
                                            // example, 23 becomes "23", then "2.3", then 2.3. A
                                            // value of 5 becomes "05", then 0.5.
                                            hexVersionStr=hexVersionStr.substring(0,1)+"."+hexVersionStr.substring(1);
                                            hexVersionFloat= Float.parseFloat(hexVersionStr);
                                            //BLE version
                                            bleVersionInt = (int) (scanRecord[ptr+23] & 0xff);
                                            bleVersionStr = String.format(Locale.US, "%03d", bleVersionInt);
                                            // For example, 105 becomes "105", then "1.05", then
                                            // 1.05. A value of 7 becomes "007", then 0.07.
                                            bleVersionStr=bleVersionStr.substring(0,1)+"."+bleVersionStr.substring(1);
                                            bleVersionFloat= Float.parseFloat(bleVersionStr);
                                            //battery level
                                            batLevel = (int) (scanRecord[ptr+24] & 0xff);
                                        }
                                        break;
                                }
                            }
                            // The field is skipped by its declared length whether or not the
                            // manufacturer data matched.
                            ptr = ptr + len - 1;
                            break;
                        default: //skip unknown types
                            ptr = ptr + len - 1;
                            break;
                    }

                } //end length>0
            } //end while

        } //end if scanRecord != null

    }

}
