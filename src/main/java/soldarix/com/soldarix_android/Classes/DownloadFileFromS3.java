/*
 * Builds an S3 client in the constructor in the same way as the other S3 helpers, then copies the
 * object on a background thread. doInBackground derives the local file name from the key, creates
 * the directories, copies text line by line and removes a partial file on failure. onPostExecute
 * runs on the UI thread and, when the flag passed in is set, disables auto refresh and reloads the
 * activity's session data.
 */
package soldarix.com.soldarix_android.Classes;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.shared.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.GeneralSecurityException;

/**
 * Downloads one text object from fxswimchartdata into external storage under
 * MySoldarix/FxSwimData/<session_id>/. When isDownloadComplete is true, it then tells the owning
 * activity to reload its list data.
 */
public class DownloadFileFromS3 extends AsyncTask<Void, Void, Void> {

    private AmazonS3 s3;
    String fileName;
    WorkoutDetailsActivity receiveSessionDetailsActivity;
    WorkoutDetailsActivity workoutDetailsActivity;
    String session_id;
    /**
     * Copied from the constructor's isLoadComplete; it only decides whether onPostExecute triggers
     * a refresh.
     */
    boolean isDownloadComplete = false;

    public DownloadFileFromS3(WorkoutDetailsActivity workoutDetailsActivity, String fileName, String session_id, boolean isLoadComplete) {
        this.workoutDetailsActivity = workoutDetailsActivity;

        //Create S3 Client
        try {
            final String key = AESCrypt.decrypt(
                    new String(
                            Base64.decode(
                                    Constant.KEY_PASSWORD_FOR_AWS_DECRYPT,
                                    Base64.DEFAULT
                            ),
                            "UTF-8"
                    ),
                    Constant.AWS_KEY1 + Constant.AWS_KEY2
            );
            final String secret = AESCrypt.decrypt(
                    new String(
                            Base64.decode(
                                    Constant.KEY_PASSWORD_FOR_AWS_DECRYPT,
                                    Base64.DEFAULT
                            ),
                            "UTF-8"
                    ),
                    Constant.AWS_SECRET1 + Constant.AWS_SECRET2
            );
            // s3 stays null if decryption throws; the getObject call below then fails inside its
            // try block and no file is written.
            s3 = S3Endpoint.apply(new AmazonS3Client(new BasicAWSCredentials(key, secret)));
        }catch (GeneralSecurityException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        this.fileName = fileName;
        this.session_id = session_id;
        this.isDownloadComplete = isLoadComplete;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        Log.e("Download", "File");
        // Store the file in "MySoldarix" directory on the sdcard.
        File dir =new File(workoutDetailsActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"MySoldarix" + File.separator + "FxSwimData" + File.separator + session_id );

        // The key must have at least three '/'-separated parts: "a/b/c.txt" gives "c.txt", while a
        // shorter key throws here, outside any try block.
        File file2 = new File(dir.getPath() + File.separator + fileName.split("/")[2].toString().trim());

        String str_FilePathInDevice = file2.getAbsolutePath();
        File file = new File(str_FilePathInDevice);

        // Gets the parent directory by removing the file name from the full path string.
        String str_Path = file.getPath().replace(file.getName(), "");
        File filedir = new File(str_Path);
        try {
            // mkdirs reports failure by returning false rather than throwing, so a failure only
            // surfaces later when FileOutputStream cannot open the file.
            filedir.mkdirs();
        }
        catch (Exception i){
        }

        BufferedReader reader = null;
        Writer writer = null;
        boolean copied = false;
        try {
            S3Object object = s3.getObject(new GetObjectRequest("fxswimchartdata", fileName));
            reader = new BufferedReader(new InputStreamReader(object.getObjectContent()));
            String line;
            // Reader and writer both use the platform default charset; readLine strips line
            // endings, so CRLF becomes LF and the output always ends with "\n".
            writer = new OutputStreamWriter(new FileOutputStream(file));

            while ((line = reader.readLine()) != null) {
                writer.write(line + "\n");
            }
            writer.flush();
            writer.close();
            // Set only after the writer is closed, so the finally block deletes a file whose copy
            // stopped partway.
            copied = true;
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(writer);
            Utils.closeQuietly(reader);
            // writer is null when getObject or the reader failed first; then no file was opened
            // and there is nothing to delete.
            if (writer != null && !copied) {
                file.delete();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.e("Download", "File Done");
        // Runs whether or not the copy succeeded, so the refresh happens even after a failed
        // download; auto refresh is switched off before refreshSessionData is called.
        if (isDownloadComplete){
            if (workoutDetailsActivity != null){
                workoutDetailsActivity.autoRefreshEnabled = false;
                workoutDetailsActivity.refreshSessionData();
            }
            else {
                receiveSessionDetailsActivity.autoRefreshEnabled = false;
                receiveSessionDetailsActivity.refreshSessionData();
            }
        }
    }
}
