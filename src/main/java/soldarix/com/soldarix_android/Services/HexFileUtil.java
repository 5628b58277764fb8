package soldarix.com.soldarix_android.Services;

import android.content.Context;

import soldarix.com.soldarix_android.shared.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a run file received from the watch: one frame per line as hex. readLines and
 * readHexLines skip the same empty lines, so their entries line up by index.
 */
public class HexFileUtil {

    public static ArrayList<String> readLines(Context context, String path) {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static ArrayList<byte[]> readHexLines(Context context, String path) {
        ArrayList<byte[]> frames = new ArrayList<>();
        for (String line : readLines(context, path)) {
            frames.add(Utils.hexToBytes(line));
        }
        return frames;
    }

    public static String toHex(byte[] data) {
        return ChipLapFrame.bytesToHex(data);
    }
}
