/*
 * Turns a hex string of byte values into a growing list of points. Each nonzero byte value v
 * becomes X, and the running time becomes Y, where each byte adds 60/v seconds. Reading stops at a
 * 0D 0A pair, and both the list and the clock carry over between calls.
 */
package soldarix.com.soldarix_android.timing;

import soldarix.com.soldarix_android.model.Coordinate;

import java.util.ArrayList;

public class LapParser {

    ArrayList<Coordinate> laps = new ArrayList<Coordinate>();
    float elapsedSeconds = 0.0f;

    public LapParser() {
    }

    /**
     * Pairs are taken at even offsets, so an odd trailing character is dropped. Example: "3C1E"
     * gives (60, 1.0) and then (30, 3.0). Zero bytes add no point and no time.
     */
    public ArrayList<Coordinate> parseLaps(String laps) {
        ArrayList<String> lapList = new ArrayList<>();
        for (int i = 0; i + 1 < laps.length(); i++) {
            if (i % 2 == 0) {
                lapList.add(laps.substring(i, i+2));
            }
        }

        String[] lapCodes = lapList.toArray(new String[lapList.size()]);
        for (int i = 0; i < lapCodes.length; i++) {
            if (lapCodes[i].equalsIgnoreCase("0D") && i + 1 < lapCodes.length
                    && lapCodes[i + 1].equalsIgnoreCase("0A")) {
                break;
            }
            if (hexToInt(lapCodes[i]) != 0) {
                Coordinate coord = new Coordinate();
                coord.setX(hexToInt(lapCodes[i]));
                elapsedSeconds += 60.0f / hexToInt(lapCodes[i]);
                coord.setY(elapsedSeconds);
                this.laps.add(coord);
            }
        }
        return this.laps;
    }

    public int hexToInt(String hex) {
        hex = hex.toUpperCase();
        String hexCharacters = "0123456789ABCDEF";
        int result = 0;

        for (int i = 0; i < hex.length(); i++) {
            // Each digit shifts the total left by one hex place: "1E" gives 1*16+14 = 30.
            result = result * 16 + hexCharacters.indexOf(hex.charAt(i));
        }
        return result;
    }


}
