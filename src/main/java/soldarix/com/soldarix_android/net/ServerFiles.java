/*
 * Parses a downloaded listing of firmware files kept in the app's files folder and answers version
 * questions from it. loadServerFileList reads the listing into the static serverFileList and may
 * set remotePath and create a local folder. getNewestVersion, getNewestVersionFilename and
 * newVersionAvailable then search that list. getDeviceTypeFromFilename classifies each entry and
 * getVersionFromFilename cuts out its version. Most state is static, so filesDir stays empty until
 * an instance has been constructed through getInstance or the constructor.
 */
package soldarix.com.soldarix_android.net;

import android.content.Context;
import android.widget.Toast;

import soldarix.com.soldarix_android.shared.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ServerFiles  {

    public final static String SERVER_PATH = "http://www.firmware-host.example/fdm/";
    public final static String SERVER_FILE = "dirlist.txt";

    public static ServerFiles instance = null;
    private static Context context;
    public static String filesDir = "";
    /**
     * True only after the listing was read to the end; reset at the start of each load.
     */
    public static boolean serverFileListLoaded;
    public static ArrayList<String> serverFileList = new ArrayList<>();
    public static String remotePath = "";

    public final static int FXCHIP_HEX  = 1;
    public final static int FXCHIP_BLE_HEX = 2;
    public final static int FXCHIP_BLE_BGM111 = 9;
    public final static int RELAY_D_HEX = 3;
    public final static int CARD_D_VHP = 4;
    public final static int CARD_D_API = 5;
    public final static int XLED_HEX = 7;
    public final static int BT_D1_BGM111 = 8;
    public final static int DFU = 10;

    public ServerFiles(Context _context)
    {
        context = _context;
        filesDir = context.getFilesDir().getPath();
    }

    /**
     * On reuse only the static context is replaced; filesDir keeps the folder from the first
     * construction.
     */
    public static ServerFiles getInstance(Context _context) {
        if(instance == null) {
            instance = new ServerFiles(_context);
        } else {
            instance.context = _context;
        }
        return instance;
    }

    // Reads the local directory listing: "[file]" lines name available files,
    // a "[path]" line sets the remote path and creates the matching local folder.
    public static void loadServerFileList() {
        serverFileListLoaded = false;
        File updateHexFile = new File(filesDir + File.separator + SERVER_FILE);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(updateHexFile));
            String line;
            ArrayList<String> files = new ArrayList<String>();
            while ((line = br.readLine()) != null) {
                if(line.startsWith("[file]")) {
                    // substring(6) drops the six-character tag, so "[file]RELAY-D Hex 1-23.hex"
                    // stores "RELAY-D Hex 1-23.hex".
                    files.add(line.substring(6, line.length()));
                } else if (line.startsWith("[path]")) {
                    String candidatePath = line.substring(6, line.length());
                    String destPath = filesDir + File.separator + candidatePath;
                    // Paths that resolve outside filesDir are skipped and leave remotePath
                    // unchanged; a later valid path line overrides an earlier one.
                    if (!isInsideFilesDir(destPath)) {
                        continue;
                    }
                    remotePath = candidatePath;
                    File f = new File(destPath);
                    if(!f.exists()) {
                        f.mkdirs();
                    }
                }
            }
            br.close();

            // The list is replaced only on success; after an IOException the previous list stays
            // and a toast shows the message.
            serverFileList = files;
            serverFileListLoaded = true;

        } catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            Utils.closeQuietly(br);
        }
    }

    /**
     * Canonical paths resolve ".." segments, so "[path]../other" lands beside filesDir and fails.
     * The trailing separator keeps a sibling such as files2 from passing as inside files.
     */
    private static boolean isInsideFilesDir(String path) throws IOException {
        String base = new File(filesDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * The first matching prefix wins and 0 means unknown. A name with no known prefix counts as
     * DFU when its last extension is .dfu in any case, e.g. "image.DFU".
     */
    public static int getDeviceTypeFromFilename(String s) {

        int atype = 0;

        if(s.startsWith("RELAY-D Hex ")) {
            atype = RELAY_D_HEX;
        } else if(s.startsWith("XLED-D Hex ")) {
            atype = XLED_HEX;
        } else if(s.startsWith("RelaisD ")) {
            atype = RELAY_D_HEX;
        }else if(s.startsWith("XLed ")) {
            atype = CARD_D_VHP;
        } else if(s.startsWith("CARD-D Api ")) {
            atype = CARD_D_API;
        } else if(s.startsWith("Soldarix BGM111-1-0-4 ")) {
            atype = BT_D1_BGM111;
        } else if(s.startsWith("FxChipBle Hex ")) {
            atype = FXCHIP_BLE_HEX;
        } else if(s.startsWith("FxChipBle BGM ")) {
            atype = FXCHIP_BLE_BGM111;
        }  else if(s.lastIndexOf(".") >= 0 && s.substring(s.lastIndexOf(".")).equalsIgnoreCase(".dfu")) {
            atype = DFU;
        }

        return atype;
    }

    // The version sits at a fixed offset from the end of the filename, depending on the device type
    public static String getVersionFromFilename(int atype, String s) {
        // l is the last index, so with s = "RELAY-D Hex 1-23.hex" (length 20, l = 19) the
        // RELAY_D_HEX case takes s.substring(12, 16) = "1-23", which is returned as "1.23".
        int l = (s.length() - 1);
        String result = "";
        // Unlisted types fall through and yield ""; a name shorter than the offset makes substring
        // throw StringIndexOutOfBoundsException.
        switch (atype) {
            case RELAY_D_HEX:
                result = s.substring(l - 7, (l - 7) + 4);
                break;
            case XLED_HEX:
                result = s.substring(l - 6, (l - 6) + 3);
                break;
            case 6:
                result = s.substring(l - 6, (l - 6) + 3);
                break;
            case CARD_D_VHP:
                result = s.substring(l - 7, (l - 7) + 4);
                break;
            case CARD_D_API:
                result = s.substring(l - 6, (l - 6) + 3);
                break;
            case FXCHIP_HEX:
                result = s.substring(l - 7, (l - 7) + 4);
                break;
            case FXCHIP_BLE_HEX:
                result = s.substring(l - 7, (l - 7) + 4);
                break;
            case FXCHIP_BLE_BGM111:
                result = s.substring(l - 10, (l - 10) + 4);
                break;
            case BT_D1_BGM111:
                result = s.substring(l - 10, (l - 10) + 4);
                break;
            case DFU:
                result = s.substring(l - 10, (l - 10) + 4);
                break;
        }
        return result.replace("-", ".").trim();

    }

    /**
     * Versions are compared as strings, so the result is the lexicographically largest version
     * among entries of that type, or "" when none match.
     */
    public static String getNewestVersion(int atype) {
        String result = "";
        if(serverFileList.size() > 0) {
            for (int i = 0; i < serverFileList.size(); i++) {
                if (getDeviceTypeFromFilename(serverFileList.get(i)) == atype) {
                    String tmp = getVersionFromFilename(atype, serverFileList.get(i));
                    if (tmp.compareTo(result) > 0) {
                        result = tmp;
                    }
                }
            }
        }
        return result.replace("-", ".").trim();
    }

    /**
     * Picks the entry whose whole filename sorts highest ignoring case, or "" when no entry has
     * that type.
     */
    public String getNewestVersionFilename(int atype) {
        String result = "";
        if(serverFileList.size() > 0) {
            for (int i = 0; i < serverFileList.size(); i++) {
                if (getDeviceTypeFromFilename(serverFileList.get(i)) == atype) {
                    String tmp = serverFileList.get(i);
                    if (tmp.toUpperCase().compareTo(result.toUpperCase()) > 0) {
                        result = tmp;
                    }
                }
            }
        }
        return result;
    }

    // Returns 1 if v1 is newer, 2 if v2 is newer, 0 if equal
    public static int CompareVersions(String v1, String v2) {
        // A leading "V " is stripped and empty strings count as 0, so CompareVersions("V 1.5",
        // "1.23") parses 1.5 and 1.23 and returns 1. Other non-numeric text makes Float.parseFloat
        // throw NumberFormatException.
        int result = 0;
        String tv1 = v1;
        if(tv1.startsWith("V ")) { tv1 = tv1.substring(2); }
        String tv2 = v2;
        if(tv2.startsWith("V ")) { tv2 = tv2.substring(2); }
        float f1 = 0;
        if(!tv1.trim().equals("")) { f1 = Float.parseFloat(tv1); }
        float f2 = 0;
        if(!tv2.trim().equals("")) { f2 = Float.parseFloat(tv2); }
        if(f1 > f2) { result = 1; } else if(f1 < f2) { result = 2;}
        return result;
    }

    /**
     * True when the listing has a version for the type and the given one is empty or older by
     * CompareVersions; no listed version for the type always gives false.
     */
    public static boolean newVersionAvailable(int atype, String version ) {
        boolean result = false;
        String newest = getNewestVersion(atype);
        if(!newest.trim().equals("")) {
            if (version.trim().equals("") || CompareVersions(newest, version) == 1) {
                result = true;
            }
        }
        return result;
    }
}
