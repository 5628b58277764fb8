/*
 * Deletes every object under a key prefix in the chart-data S3 bucket, on a new background thread.
 * The constructor builds the S3 client the same way AsyncSwimFetch does. deleteChartData returns
 * immediately, and no result or completion signal reaches the caller; AmazonClientException
 * failures are only printed.
 */
package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public class CloudDataDeleter {

    private AmazonS3 s3Client;

    public CloudDataDeleter(Context context) {

        // If decoding or decryption throws, s3Client is left null.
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
    }

    /**
     * keyname acts as a plain prefix, so "a/b" also matches keys such as "a/bc/x".
     */
    public void deleteChartData(final String keyname) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // List objects in the bucket by prefix, page by page, and delete each of them.
                    ObjectListing listing = s3Client.listObjects("fxswimchartdata", keyname);
                    while (true) {
                        for (S3ObjectSummary os : listing.getObjectSummaries()) {
                            s3Client.deleteObject(
                                    "fxswimchartdata", os.getKey());
                        }
                        // A listing is truncated when more keys remain than one response holds;
                        // listNextBatchOfObjects fetches the next page from the marker in the
                        // current one.
                        if (!listing.isTruncated()) {
                            break;
                        }
                        listing = s3Client.listNextBatchOfObjects(listing);
                    }
                    // Also deletes the exact key; S3 reports success for a key that no longer
                    // exists, so this works even after the loop has removed it.
                    s3Client.deleteObject(
                            "fxswimchartdata", keyname);
                } catch (AmazonClientException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
