package soldarix.com.soldarix_android.Classes;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * The one setting for where the S3 clients of the FxSwim files talk to: with the system property
 * "s3.endpoint" set (e.g. "http://127.0.0.1:8090", the S3 stand-in of the tests and the start
 * command), each client goes to that endpoint with path-style addresses; unset, to Amazon S3.
 */
class S3Endpoint {

    static AmazonS3Client apply(AmazonS3Client client) {
        String endpoint = System.getProperty("s3.endpoint");
        if (endpoint != null) {
            client.setEndpoint(endpoint);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return client;
    }
}
