package soldarix.com.soldarix_android.Constant;

import java.util.HashMap;

/**
 * Holds the BLE service, characteristic and descriptor UUID strings, plus a name lookup over a
 * private map that no code in this class fills.
 */
public class SampleGattAttributes {
    private static HashMap<String, String> attributes = new HashMap<>();
    public static String SOLDARIX_SERVICE = "0bd51666-e7cb-469b-8e4d-2742f1ba77cc";
    public static String CRDATA = "e7add780-b042-4876-aae1-112855353cc1";
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor, which is written to
     * turn notifications on for a characteristic.
     */
    public static String CRDESCRIPTOR = "00002902-0000-1000-8000-00805F9B34FB";
    public static String SWIM_DATA = "6739f120-fa66-4acb-924c-82ed748f528c";


    /**
     * Returns defaultName whenever the uuid is not in the map, as with every uuid here.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
