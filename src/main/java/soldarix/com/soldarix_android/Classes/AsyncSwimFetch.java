/*
 * Downloads one S3 object from the chart-data bucket on a background thread. It writes the object
 * line by line into a per-session folder under the app's external Downloads directory, then
 * optionally makes the owning WorkoutDetailsActivity reload. The S3 client is built in the
 * constructor from credentials that are decoded and then decrypted through CryptoUtils, and passed
 * through S3Endpoint.apply. doInBackground derives the local file path from the object key;
 * onPostExecute runs on the main thread once the download attempt ends, whether or not it
 * succeeded.
 */
package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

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
 * This AsyncTask will fetch file from Amazon server and will save on local file system.
 */
public class AsyncSwimFetch extends AsyncTask<Void, Void, Void> {

    private AmazonS3 s3Client;
    String objectKey, sessionFolder;
    boolean autoHide = false;
    WorkoutDetailsActivity receiveActivity;
    WorkoutDetailsActivity workoutActivity;

    /**
     * autoHide decides whether onPostExecute turns off the activity's auto refresh and calls
     * refreshSessionData.
     */
    public AsyncSwimFetch(WorkoutDetailsActivity activity, String objectKey, String sessionFolder, boolean autoHide) {
        this.workoutActivity = activity;
        // If decoding or decryption throws, the exception is dropped here and s3Client is left
        // null.
        try {
            String _s3AccessKey = "a21uSUrpGbY8CNR=";
            _s3AccessKey = new String(Base64.decode(_s3AccessKey, Base64.DEFAULT), "UTF-8");
            _s3AccessKey = CryptoUtils.decrypt(_s3AccessKey, "F2vWF5XNVKf+QEilB5uRHIEYBsLQbLoIJqOJ9C526Sr=");
            String _s3SecretKey = "a21uSUrpGbY8CNR=";
            _s3SecretKey = new String(Base64.decode(_s3SecretKey, Base64.DEFAULT), "UTF-8");
            _s3SecretKey = CryptoUtils.decrypt(_s3SecretKey, "Wt3ihLGFI6XY/ByI1dYvZzFOq55udEFPHOGK+IZofnodyNQau2j0vycWyvLhVUNZ");

            // Initialize AWS Credentials
            BasicAWSCredentials credentials = new BasicAWSCredentials(_s3AccessKey, _s3SecretKey);
            // Initialize Amazon S3 Client
            s3Client = S3Endpoint.apply(new AmazonS3Client(credentials));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {

        }
        this.objectKey = objectKey;
        this.sessionFolder = sessionFolder;
        this.autoHide = autoHide;
    }

    @Override
    protected Void doInBackground(Void... voids) {
         String AWS_BUCKET_NAME = "fxswimchartdata";

        // The activity serves as the Context for finding the external files directory.
        Context context = workoutActivity != null ? workoutActivity : receiveActivity;
        // Target folder is <app external files>/Download/MySoldarix/FxSwimData/<sessionFolder>.
        File file_temp = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "MySoldarix"+File.separator+ "FxSwimData" + File.separator + sessionFolder);

        // The local file name is the third '/'-separated segment of the key, e.g. "a/b/c.csv"
        // gives "c.csv"; a key with fewer than three segments throws here.
        File fileName = new File(file_temp.getPath()+ File.separator + objectKey.split("/")[2].toString().trim());
        fileName = new File(fileName.getAbsolutePath());
        // Strips the file name from the absolute path to get its folder; mkdirs creates every
        // missing level and just returns false if the folder already exists.
        String location = fileName.getPath().replace(fileName.getName(),"");
        file_temp = new File(location);
        try {
            file_temp.mkdirs();
        }catch (Exception ignored) {
        }

        // Obtain the object from Amazon S3.
        GetObjectRequest request = new GetObjectRequest(AWS_BUCKET_NAME, objectKey);
        S3Object object = null;
        BufferedReader reader = null;
        Writer writer = null;
        boolean partial = false;
        // Any failure (network, missing object, null client) is swallowed, and a partly written
        // file is deleted.
        try {
            object = s3Client.getObject(request);
            reader = new BufferedReader(new InputStreamReader(object.getObjectContent()));

            // Re-adding "\n" after each line read turns every line ending into LF and always ends
            // the file with a newline; the reader and writer both use the platform default
            // charset.
            writer = new OutputStreamWriter(new FileOutputStream(fileName));
            String line;
            while ((line = reader.readLine()) != null) {
                String temp = line + "\n";
                writer.write(temp);
            }
            writer.flush();
            writer.close();
            reader.close();
        }catch (Exception ex){
            // A file is treated as partial only if the failure happened after the output stream
            // was opened; earlier failures leave no file to remove.
            partial = writer != null;
        } finally {
            // Closes again on every path, including failures where the explicit close calls above
            // were skipped.
            Utils.closeQuietly(writer);
            Utils.closeQuietly(reader);
            if (object != null) {
                Utils.closeQuietly(object.getObjectContent());
            }
        }
        if (partial) {
            fileName.delete();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // With autoHide false, the activity is not touched and must pick up the downloaded file
        // itself.
        if(autoHide) {
            if (workoutActivity != null) {
                workoutActivity.autoRefreshEnabled = false;
                workoutActivity.refreshSessionData();
            }else{
                receiveActivity.autoRefreshEnabled= false;
                receiveActivity.refreshSessionData();
            }
        }
    }
}
