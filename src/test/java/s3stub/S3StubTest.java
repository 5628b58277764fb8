package s3stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The S3 stand-in round trip through the real aws-android-sdk-s3 client: put, get, list, delete. */
@RunWith(RobolectricTestRunner.class)
public class S3StubTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void roundTripThroughTheAwsClient() throws Exception {
        S3Stub stub = S3Stub.start(0, tmp.newFolder("s3"));
        try {
            AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials("key", "secret"));
            s3.setEndpoint(stub.endpoint());
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            String text = "Header Start\nAnn; 01052024; 100000\nHeader End\nData Start\n0A0B0D0A\nData End\n";
            File file = tmp.newFile("7_Ann.txt");
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

            s3.putObject(new PutObjectRequest("fxswimchartdata", "1/7/7_Ann.txt", file));
            S3Object object = s3.getObject(new GetObjectRequest("fxswimchartdata", "1/7/7_Ann.txt"));
            assertEquals(text, new String(object.getObjectContent().readAllBytes(), StandardCharsets.UTF_8));
            ObjectListing listing = s3.listObjects("fxswimchartdata", "1/7");
            assertEquals(1, listing.getObjectSummaries().size());
            assertEquals("1/7/7_Ann.txt", listing.getObjectSummaries().get(0).getKey());
            assertEquals(text.length(), listing.getObjectSummaries().get(0).getSize());

            s3.deleteObject("fxswimchartdata", "1/7/7_Ann.txt");
            assertTrue(s3.listObjects("fxswimchartdata", "1/7").getObjectSummaries().isEmpty());
        } finally {
            stub.stop();
        }
    }
}
