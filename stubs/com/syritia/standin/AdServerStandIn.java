// Stand-in for the ad player's servers (SDK config, tags, ad-server tracking, analytics and crash
// upload, playlist data), which can't be had: a small HTTP server on 127.0.0.1. It answers the
// config request with a config whose URLs point back at it, a tag request with a plain player, a
// playlist request with the items a run registered under its id (playlists; 404 for another id),
// keeps every request it gets, and answers the rest with 200. A run may set a tag's floating
// section (floating) and add SDK config entries (sdkConfigOptions). Point the SDK at it with the
// system properties com.syritia.adplayer.configUrl = configUrl() and
// com.syritia.adplayer.tagScriptUrl = tagScriptUrl().
package com.syritia.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServerStandIn implements AutoCloseable {
    /** A request as received: method, path with query, body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    private final ServerSocket serverSocket;
    private final List<Request> requests = new ArrayList<>();
    private final Thread thread;

    public AdServerStandIn() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "AdServerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public String configUrl() {
        return baseUrl() + "/config/sdk";
    }

    public String tagScriptUrl() {
        return baseUrl() + "/player";
    }

    /** The floating section of a tag's player config by tag id, for the tags a run sets. */
    public final Map<String, String> floating = new ConcurrentHashMap<>();

    /** A playlist's items (a JSON array) by its id, for the playlists a run registers. */
    public final Map<String, String> playlists = new ConcurrentHashMap<>();

    /** Entries a run adds to the SDK config before the SDK starts, e.g. "\"enableSplit\":true,". */
    public volatile String sdkConfigOptions = "";

    /** A tag: its player config and a player page whose script tells the app it is ready. */
    public String tag(String path) {
        String tagId = path.replaceAll(".*[?&]tag=([^&]*).*", "$1");
        return "{\"config\":{\"scriptId\":\"script-" + tagId + "\",\"width\":640,\"height\":360,"
                + "\"autoPlay\":true,\"floating\":" + floating.getOrDefault(tagId, "{\"position\":\"bottom-left\",\"size\":0.4}") + ","
                + "\"playlist\":{\"src\":\"cms\"},\"content\":{\"cmsId\":\"cms1\"}},"
                + "\"script\":\"<div id='player'></div><script>window.playerReady = true;</script>\"}";
    }

    /** The SDK config it answers: the code's defaults with playlists on, every server URL pointing here. */
    public String sdkConfig() {
        return "{\"serverTimeUTC\":\"" + System.currentTimeMillis() + "\","
                + "\"analyticsUrl\":\"" + baseUrl() + "/analytics\","
                + "\"crashReportUrl\":\"" + baseUrl() + "/crash\","
                + "\"adServerTrackingUrl\":\"" + baseUrl() + "/track\","
                + "\"enablePlaylist\":true,"
                + "\"playlistDataDownloadUrl\":\"" + baseUrl() + "/playlist?cmsType=playlist\"}";
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits up to timeoutMillis for a request whose path starts with prefix. */
    public Request awaitRequest(String prefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (this) {
            while (true) {
                for (Request request : requests) {
                    if (request.path.startsWith(prefix)) return request;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                wait(left);
            }
        }
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket);
            } catch (IOException ignored) {
            }
        }
    }

    /** A header line, read byte by byte so that the body after the headers stays in the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null) return;
        String[] parts = requestLine.split(" ");
        int contentLength = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                contentLength = Integer.parseInt(line.substring(15).trim());
            }
        }
        // Content-Length counts bytes: the body (a crash report, an analytics batch) is read as
        // bytes and decoded as UTF-8 afterwards.
        byte[] body = new byte[contentLength];
        int read = 0;
        while (read < contentLength) {
            int n = in.read(body, read, contentLength - read);
            if (n < 0) break;
            read += n;
        }
        Request request = new Request(parts[0], parts.length > 1 ? parts[1] : "/", new String(body, 0, read, StandardCharsets.UTF_8));
        String items = playlists.get(request.path.replaceAll(".*[?&]id=([^&]*).*", "$1"));
        boolean missing = request.path.startsWith("/playlist") && items == null;
        String answer = request.path.startsWith("/config") ? "{" + sdkConfigOptions + sdkConfig().substring(1)
                : request.path.startsWith("/playlist") && !missing ? "{\"playlist\":" + items + "}"
                : request.path.startsWith("/player") ? tag(request.path) : "{}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(((missing ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
        synchronized (this) {
            requests.add(request);
            notifyAll();
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
