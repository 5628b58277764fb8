package apistub;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The API stand-in keeps what set_settings stores and get_settings returns it. */
public class ApiStubTest {

    static Map<String, Object> post(ApiStub stub, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stub.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return ApiStub.map(Json.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
    }

    @Test
    public void settingsAreStoredAndReadBack() throws Exception {
        ApiStub stub = ApiStub.start(0);
        try {
            Map<String, Object> login = post(stub, "login", "email=demo%40example.com&password=demo123");
            String userId = (String) ApiStub.map(login.get("data")).get("user_id");
            post(stub, "set_settings", "user_id=" + userId + "&time_format=12&speed=km%2Fh&language=fr");
            Map<String, Object> reply = post(stub, "get_settings", "user_id=" + userId);
            assertEquals(200L, reply.get("status"));
            Map<String, Object> settings = ApiStub.map(((List<?>) reply.get("data")).get(0));
            assertEquals("12", settings.get("time_format"));
            assertEquals("km/h", settings.get("speed"));
            assertEquals("fr", settings.get("language"));
            assertEquals(402L, post(stub, "get_settings", "user_id=999").get("status"));
        } finally {
            stub.stop();
        }
    }
}
