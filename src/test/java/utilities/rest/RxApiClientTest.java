/*
 * Checks that the two API clients share one session with the test backend: after a settings fetch
 * through the Rx client, a settings call through the other client must send back the session id
 * recorded for the first request.
 */
package utilities.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.model.signin.ApiSettings;

import customobjects.responces.GetSettings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RxApiClientTest {

    @Test
    public void settingsReachTheServerAndItsCookieGoesBack() throws Exception {
        BackendServer server = TestBackend.get();
        // The timeout turns a stalled server into a failed test instead of a hang.
        ApiSettings settings = RxApiClient.instance.getRxUrlHost().getAppSettingsNew()
                .timeout(20, TimeUnit.SECONDS).blockingFirst();
        assertEquals(server.host(), settings.getTelemetry_domain());
        String issued = server.sessions().lastRequest().sessionId;

        GetSettings again = RxApiClient.instance.getUrlHost().getSettings().execute().body();
        assertEquals(server.host(), again.getTelemetryDomain());
        // Passing the cookie as the message shows the header that was actually sent when the check
        // fails.
        assertTrue(server.lastRequestCookie(), server.lastRequestCookie().contains("sessionid=" + issued));
        assertEquals(issued, server.sessions().lastRequest().sentSessionId);
    }
}
