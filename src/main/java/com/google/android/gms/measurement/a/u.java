/*
 * Opens HTTP connections with fixed timeouts and no redirect following, reads a whole response
 * body into memory, and reports whether the device has a connected active network. The socket
 * factory field is chosen once per instance from the platform version, and a() installs it on each
 * HTTPS connection it opens. a() only configures the connection; the caller sends the request and
 * reads the answer.
 */
package com.google.android.gms.measurement.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class u extends eb {
    /**
     * Non-null only when SDK_INT is below KITKAT (API 19); on newer devices it is null and HTTPS
     * connections keep their default socket factory.
     */
    private final SSLSocketFactory sslSocketFactory = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? new eo() : null;

    public u(ed owner) {
        super(owner);
    }

    /**
     * Copies the stream in 1024-byte chunks until read reports end of stream, so a 2500-byte body
     * could arrive as reads of 1024, 1024 and 452 bytes; the finally block closes the stream even
     * when a read throws.
     */
    private static byte[] readResponseBody(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    protected final HttpURLConnection a(URL url) throws IOException {
        URLConnection openConnection = url.openConnection();
        if (!(openConnection instanceof HttpURLConnection)) {
            throw new IOException("Failed to obtain HTTP connection");
        }
        if (this.sslSocketFactory != null && openConnection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) openConnection).setSSLSocketFactory(this.sslSocketFactory);
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
        httpURLConnection.setDefaultUseCaches(false);
        // The connect wait is 60 s and each read may block up to 61 s; going past either throws
        // from the later network call.
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(61000);
        // A 3xx answer reaches the caller as is instead of being followed.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setDoInput(true);
        return httpURLConnection;
    }

    @Override
    protected final boolean e() {
        return false;
    }

    public final boolean f() {
        k();
        ConnectivityManager connectivityManager = (ConnectivityManager) n().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            // Without the network-state permission this throws SecurityException; networkInfo then
            // stays null and the method returns false, the same as having no active network.
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // without permission to read the network state, treat it as disconnected
        }
        return networkInfo != null && networkInfo.isConnected();
    }
}
