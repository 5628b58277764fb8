package soldarix.com.soldarix_android.shared;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Run files of the watch: one file per run in getFilesDir(), one frame per line as uppercase hex.
 */
public class Utils {

    /** Closes c, if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static String bytesToHex(byte[] bytes) {
        return ChipLapFrame.bytesToHex(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static void writeToFile(Context context, String name, ArrayList<byte[]> frames) {
        try (PrintWriter out = new PrintWriter(new File(context.getFilesDir(), name))) {
            for (byte[] frame : frames) {
                out.print(bytesToHex(frame) + "\n");
            }
        } catch (IOException e) {
            iLog.e("Utils", "writeToFile " + name + ": " + e);
        }
    }

    /**
     * Adds the frames of the named run file to frames.
     */
    public static void openFile(Context context, String name, ArrayList<byte[]> frames) {
        try (BufferedReader in = new BufferedReader(new FileReader(new File(context.getFilesDir(), name)))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) frames.add(hexToBytes(line.trim()));
            }
        } catch (IOException e) {
            iLog.e("Utils", "openFile " + name + ": " + e);
        }
    }
}
