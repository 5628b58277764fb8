/*
 * Appends timestamped text entries to a log file on shared external storage.
 */
package soldarix.com.soldarix_android.Classes;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogWriter {
    /**
     * Appends the text, a separator and a timestamp to MySoldarix/duplicate.txt on external
     * storage, creating the folder if needed. Errors are logged and swallowed.
     */
    public static void appendLog(String text) {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Each entry is the text, a line of asterisks, a space and newline, the timestamp,
            // then a line of '=' characters.
            String strDate = text +"\n*******************************************";
            strDate += " \n" + sdf.format(cal.getTime()) + "\n";
            strDate = strDate + "=====================================\n";
            File logFile;
            logFile = new File(Environment.getExternalStorageDirectory(),"MySoldarix");

            try {
                // mkdirs returns false when the folder already exists, so "not created" is printed
                // on every call after the first, and the write goes ahead either way.
                if (logFile.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            logFile = new File(logFile.getPath()+"/duplicate.txt");

            // true opens the file in append mode, so earlier entries are kept; FileWriter uses the
            // platform default charset.
            FileWriter fw=new FileWriter(logFile.getPath(),true);
            BufferedWriter bw=new BufferedWriter(fw);
            try {
                bw.write(strDate);
            } finally {
                // Closing the BufferedWriter flushes it and also closes the underlying FileWriter.
                bw.close();
            }

        } catch (Exception e) {
            // Any failure, such as missing storage access, is reported to logcat under the tag
            // "Path".
            Log.e("Path", e.toString());
            e.printStackTrace();
        }
    }
}
