/*
 * Robolectric tests of the connection object held in a field, which is built anew for each test
 * from the application context. One test sets the shadow connectivity manager's active network to
 * null between two calls and expects the answer to turn from true to false. The other two pass an
 * HTTP address and a file address, then check either the returned connection's timeouts, redirect
 * and cache settings or the thrown exception's exact message.
 */
package com.google.android.gms.measurement.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final u connection = new u(new ed(context));

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        assertTrue(connection.f());
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is the only change between the two calls, so the flip to false comes from the
        // missing active network alone.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(connection.f());
    }

    @Test
    public void httpUrlOpensWithTimeoutsAndNoRedirects() throws IOException {
        HttpURLConnection http = connection.a(new URL("http://127.0.0.1:9/collect"));
        assertEquals(60000, http.getConnectTimeout());
        assertEquals(61000, http.getReadTimeout());
        assertFalse(http.getInstanceFollowRedirects());
        assertFalse(http.getDefaultUseCaches());
    }

    @Test
    public void nonHttpUrlIsRefused() throws IOException {
        try {
            // A file: URL does not give an HTTP connection. The call must throw an IOException,
            // and fail() catches a return without one.
            connection.a(new File("build.txt").toURI().toURL());
            fail();
        } catch (IOException expected) {
            assertEquals("Failed to obtain HTTP connection", expected.getMessage());
        }
    }
}
