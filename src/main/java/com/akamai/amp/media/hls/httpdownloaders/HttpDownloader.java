/*
 * Fetches a URL as UTF-8 text over HttpURLConnection, and applies the pre-settings' user agent and
 * extra headers to each request. Any failure returns null and is stored in one static slot.
 * fetchLatestExceptionAndNullify reads and clears that slot under the class lock, and a later
 * failure overwrites an earlier one that was never read.
 */
package com.akamai.amp.media.hls.httpdownloaders;

import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads text resources (configs, feeds) with the request headers and user agent of the
 * pre-settings. A failed download returns null and is kept as the latest exception until
 * fetched.
 */
public class HttpDownloader {

    private static Exception latestException;

    /**
     * Reading and clearing happen under one lock, so each stored exception is handed out once.
     */
    public static synchronized Exception fetchLatestExceptionAndNullify() {
        Exception e = latestException;
        latestException = null;
        return e;
    }

    private static synchronized void setLatestException(Exception e) {
        latestException = e;
    }

    public static String downloadString(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            AMPPreSettings settings = AMPPreSettings.getPreSettingsInstance();
            if (settings.getUserAgent() != null)
                conn.setRequestProperty("User-Agent", settings.getUserAgent());
            // Custom headers are set after the user agent, so a "User-Agent" entry among them
            // replaces it.
            if (settings.getHttpHeaders() != null)
                for (Map.Entry<String, String> h : settings.getHttpHeaders().entrySet())
                    conn.setRequestProperty(h.getKey(), h.getValue());
            int code = conn.getResponseCode();
            // Status 400 and above counts as failure; for example, a 404 becomes an IOException
            // caught below, and the caller gets null.
            if (code >= 400)
                throw new IOException("HTTP " + code + " for " + url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads until the stream reports its end, then decodes the collected bytes, so a
            // multi-byte character split across chunks stays intact.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            setLatestException(e);
            return null;
        } finally {
            // Runs on success and on failure.
            if (conn != null)
                conn.disconnect();
        }
    }
}
