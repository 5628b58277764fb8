/*
 * Uploads one file to S3 as an AsyncTask and then reports its storage path to the backend.
 * onPreExecute shows a progress dialog on whichever host was given. doInBackground decrypts the
 * AWS id and secret from Constant and uploads the file under the key userId/session_id/fileName.
 * onPostExecute, on the UI thread, dismisses the dialog and sends that same path through the
 * host's request helper, adding the battery level only for the WorkoutDetailsActivity host.
 */
package soldarix.com.soldarix_android.Classes;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import android.util.Base64;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.activity.WorkoutDetailsActivity;
import soldarix.com.soldarix_android.fragments.WorkoutFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

public class UploadFileOnS3 extends AsyncTask<Void, Void, Void> {

    /**
     * Only one of these two hosts is set, by whichever constructor ran; later steps branch on
     * workoutDetailsActivity being null.
     */
    WorkoutDetailsActivity workoutDetailsActivity;
    WorkoutFragment workoutActivityNew;
    ProgressDialog progressDialog;

    File file;
    String fileName;
    String session_id;
    String userId;

    /**
     * Set by the first provideCredentials call; once set, any later call on this instance skips
     * the upload.
     */
    private AWSCredentials credentials;

    private AmazonS3 s3;

    private int selectedChipIDBatteryLevel;

    /**
     * Only this constructor keeps a battery level, and it is sent only for this host.
     */
    public UploadFileOnS3(WorkoutDetailsActivity context, final File file, String title, String session_id5, int selectedBatteryLevel) {

        if (file == null) {
            Toast.makeText(context, "Oops! File Not Found...", Toast.LENGTH_LONG).show();
        } else {

            this.workoutDetailsActivity = context;
            this.userId = context.preferences.getString("user_id", "");

            this.file = file;
            this.fileName = title;
            this.session_id = session_id5;

            this.selectedChipIDBatteryLevel = selectedBatteryLevel;

        }

    }

    public UploadFileOnS3(WorkoutFragment context, final File file, String title, String session_id5) {

        if (file == null) {
            Toast.makeText(context.requireContext(), "Oops! File Not Found...", Toast.LENGTH_LONG).show();
        } else {

            this.workoutActivityNew = context;
            this.userId = context.activity.preferences.getString("user_id", "");

            this.file = file;
            this.fileName = title;
            this.session_id = session_id5;

        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (workoutDetailsActivity != null) {
            progressDialog = new ProgressDialog(workoutDetailsActivity);

        } else {
            progressDialog = new ProgressDialog(workoutActivityNew.requireContext());
        }
        progressDialog.setMessage("Uploading...");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            // The key is Base64-decoded to UTF-8 text, and AESCrypt uses it to decrypt the id and
            // the secret, each joined from two parts in Constant. A decryption failure is only
            // printed and no upload happens, but onPostExecute still runs.
            byte[] data = Base64.decode(Constant.KEY_PASSWORD_FOR_AWS_DECRYPT, Base64.DEFAULT);
            String decodeString = new String(data, "UTF-8");

            String AWS_S3_BUCKET_THI = AESCrypt.decrypt(decodeString, Constant.AWS_KEY1 + Constant.AWS_KEY2);
            String AWS_TRANSLATE_THI = AESCrypt.decrypt(decodeString, Constant.AWS_SECRET1 + Constant.AWS_SECRET2);
            provideCredentials("fxswimchartdata", AWS_S3_BUCKET_THI, AWS_TRANSLATE_THI, file, fileName);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Builds the same key used for the S3 object: user 42, session 7 and file run.csv give
        // 42/7/run.csv. The path is reported even after a failed upload, because doInBackground
        // only prints errors.
        String session_id6 = userId + "/" + session_id + "/" + fileName;
        //call API
        callUploadFilePathToSessionAPI(session_id6);
    }


    /**
     * Synchronized together with the credentials check, so at most one upload runs per instance. A
     * later call returns without doing anything.
     */
    public synchronized void provideCredentials(@NonNull final String bucketName,
                                                @NonNull final String id,
                                                @NonNull final String secret,
                                                File file, String title) {
        if (!hasCredentials()) {
            // Create AWS S3 Credentials
            credentials = new BasicAWSCredentials(id, secret);

            // Create AWS S3 Client
            s3 = S3Endpoint.apply(new AmazonS3Client(credentials));


            try {

                InputStream inputStream = new FileInputStream(file);

                // This key layout must match the path built in onPostExecute. The metadata is
                // empty, so no content length or type is given.
                PutObjectRequest por = new PutObjectRequest(bucketName, userId + "/" + session_id + "/" + fileName, inputStream, new ObjectMetadata());
                s3.putObject(por);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (AmazonClientException e) {
                // S3 refused the file or could not be reached: handled as a missing file, not
                // thrown out of doInBackground.
                e.printStackTrace();
            }

        }
    }

    public boolean hasCredentials() {
        return credentials != null;
    }


    /**
     * The battery level is added only for the activity host. Both hosts use the same request code
     * so their response handlers can route the reply, and each host sends to its own endpoint
     * through its own request helper.
     */
    public void callUploadFilePathToSessionAPI(String session_id6) {

        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", session_id);
        param.put("path", session_id6);

        if (workoutDetailsActivity != null)
            param.put("battery_level", "" + selectedChipIDBatteryLevel);


        if (workoutDetailsActivity != null) {
            workoutDetailsActivity.activityHelper.sendRequest(param, Constant.SET_S3_PATH_TO_SESSION_REQUEST_CODE, "https://timing.example/api-v15/set_session_s3_path", false);
        } else {
                workoutActivityNew.apiClient.sendRequest(param, Constant.SET_S3_PATH_TO_SESSION_REQUEST_CODE, "https://api.example/api-v15/set_session_s3_path", false);
        }
    }
}
