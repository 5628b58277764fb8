/*
 * Sends requests through the app's ApiClient to the API test server and checks what the client's
 * callback receives. send starts that server once and builds a client whose callback stores the
 * body and request code. It then posts with request code 211 and runs the main looper until a body
 * arrives. One test checks a successful login reply, and the other checks the body handed back for
 * a path the server does not serve.
 */
package soldarix.com.soldarix_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import soldarix.com.soldarix_android.Classes.ApiClient;

/** The app's request path: ApiClient, the app's queue and the api.base setting, to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Filled by the callback. reply[0] stays null until a reply is delivered, and that is the
     * condition send waits on.
     */
    private final String[] reply = new String[1];
    private final int[] code = new int[1];

    private void send(String path, HashMap<String, String> params) {
        TestServers.api();
        ApiClient client = new ApiClient((body, requestCode, sent) -> {
            reply[0] = body;
            code[0] = requestCode;
        }, RuntimeEnvironment.getApplication());
        client.sendRequest(params, 211, "https://service.example/api-v15/" + path, false);
        // waitFor gives up after ten seconds with an AssertionError, so a reply that never comes
        // fails the test instead of hanging it.
        TestServers.waitFor(() -> reply[0] != null);
    }

    @Test
    public void aRequestReachesTheStandInAndItsReplyComesBack() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "demo@example.com");
        params.put("password", "demo123");
        send("login", params);
        // The callback must echo back the request code given to sendRequest.
        assertEquals(211, code[0]);
        JSONObject data = new JSONObject(reply[0]).getJSONObject("data");
        assertEquals("demo@example.com", data.getString("email"));
        assertNotEquals("", data.getString("user_id"));
    }

    @Test
    public void aFailedRequestAnswersError() {
        send("no_such_path", new HashMap<>());
        // For a failing request the callback receives the literal body "Error" in place of server
        // text.
        assertEquals("Error", reply[0]);
    }
}
