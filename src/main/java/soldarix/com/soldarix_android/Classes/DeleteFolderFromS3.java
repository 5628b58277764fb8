/*
 * Deletes every object under a key prefix in the fxswimchartdata bucket. The constructor builds an
 * AmazonS3 client from a key and secret that AESCrypt decrypts from Constant values, routed
 * through S3Endpoint.apply. deleteFolder then works on its own thread, deleting each listed object
 * page by page and finally the key equal to the prefix itself.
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

import soldarix.com.soldarix_android.Constant.Constant;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public class DeleteFolderFromS3 {

    Context context;
    /**
     * Stays null if decryption throws, since the constructor only prints the exception;
     * deleteFolder would then fail on its thread.
     */
    private AmazonS3 s3;

    public DeleteFolderFromS3(Context context) {
        this.context = context;
        try {
            // Each credential is decrypted with the same password, the UTF-8 text of the
            // Base64-decoded constant, applied to two concatenated Constant parts.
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
            s3 = S3Endpoint.apply(new AmazonS3Client(
                            new BasicAWSCredentials(key, secret)));
        }catch (GeneralSecurityException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns at once with no completion callback; S3 errors are only printed. Matching is by key
     * prefix, so "abc" also covers keys like "abcd/x".
     */
    public void deleteFolder(final String folderName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ObjectListing listing = s3.listObjects("fxswimchartdata",folderName);
                    // Each pass deletes one page of summaries; listNextBatchOfObjects continues
                    // from the previous page until isTruncated reports the last one.
                    while (true) {
                        ArrayList<S3ObjectSummary> fileList = (ArrayList<S3ObjectSummary>) listing.getObjectSummaries();

                        for (S3ObjectSummary file:fileList) {
                            s3.deleteObject("fxswimchartdata",file.getKey());
                        }
                        if (!listing.isTruncated()) {
                            break;
                        }
                        listing = s3.listNextBatchOfObjects(listing);
                    }
                    // Also removes an object whose key is exactly folderName, such as a folder
                    // marker.
                    s3.deleteObject("fxswimchartdata",folderName);
                } catch (AmazonClientException e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }
}
