/**
 * STAND-IN for the media platform's servers that the player reads (media info, now-playing song,
 * metrics, DAI stream requests), which can't be had here. It listens on 127.0.0.1 only, on a free
 * port; a run points the player at it with the system property "mediastream.server" (see
 * {@link #start()}), so the hosts in the code stay as they are.
 *
 * It answers from what the run puts in it: {@link #addAudio} writes a short silent MP3 (made
 * here) and serves it with its media info at /{type}/{id}.json; unknown ids get 404
 * with a JSON message. {@link #setVast} serves an ad tag's VAST, {@link #addDaiStream} answers DAI stream requests ({@link #addDaiAd} one during an ad), {@link #setAutoApp}
 * and {@link #setLives} the Android Auto menu and its GraphQL API. Posted bodies (metrics...) are
 * kept in {@link #posted}.
 */
package am.mediastre.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformServerStandIn {

    private final HttpServer server;
    private final Map<String, JSONObject> mediaInfo = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> otherJson = new ConcurrentHashMap<>();
    private final Map<String, String> vast = new ConcurrentHashMap<>();
    /** Paths of the requests received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Bodies of the POST requests received (metrics, GraphQL queries...), in order. */
    public final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    /** The x-client-id that the Android Auto GraphQL API takes (see {@link #setAutoApp}). */
    private volatile String autoClientId;

    private PlatformServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port and sets the "mediastream.server" property to it. */
    public static PlatformServerStandIn start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PlatformServerStandIn standIn = new PlatformServerStandIn(http);
        http.createContext("/", standIn::handle);
        http.start();
        System.setProperty("mediastream.server", standIn.baseUrl());
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("mediastream.server");
        server.stop(0);
    }

    /**
     * Serves a silent MP3 of the given length as media {@code id} of {@code type}
     * ("video", "live-stream", "episode"), under every src key the player may ask for.
     */
    public void addAudio(String type, String id, String title, int seconds) {
        String file = "/media/" + id + ".mp3";
        media.put(file, mp3Silence(seconds));
        try {
            JSONObject src = new JSONObject();
            for (String key : new String[] {"hls", "mpd", "mp4", "mp3", "icecast"}) {
                src.put(key, baseUrl() + file);
            }
            mediaInfo.put("/" + type + "/" + id + ".json", new JSONObject()
                    .put("title", title)
                    .put("MDSTRMPID", "pb-" + id)
                    .put("MDSTRMSID", "s-" + id)
                    .put("MDSTRMUID", "u-" + id)
                    .put("src", src));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The media info served for {@code id} of {@code type}, for a run to add fields to. */
    public JSONObject mediaInfo(String type, String id) {
        return mediaInfo.get("/" + type + "/" + id + ".json");
    }

    /**
     * The related reels of media {@code id}, served at /api/media/{id}/related/reels: the medias
     * {@code relatedIds} (added with {@link #addAudio} as "video") in that order.
     */
    public void setRelatedReels(String id, String... relatedIds) {
        try {
            org.json.JSONArray medias = new org.json.JSONArray();
            for (String related : relatedIds) {
                JSONObject info = mediaInfo("video", related);
                medias.put(new JSONObject()
                        .put("_id", related)
                        .put("id", related)
                        .put("title", info.optString("title"))
                        .put("thumbnail", baseUrl() + "/img/" + related + ".jpg")
                        .put("url", baseUrl() + "/video/" + related + ".json")
                        .put("reloadParent", false));
            }
            otherJson.put("/api/media/" + id + "/related/reels", new JSONObject()
                    .put("title", "Related")
                    .put("display", relatedIds.length)
                    .put("medias", medias));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ad tag: the VAST document served at {@code path} (an ad server's answer). */
    public void setVast(String path, String document) {
        vast.put(path, document);
    }

    /** The now-playing song of a live media, served at /events/currentSong/{id}.json. */
    public void setCurrentSong(String id, JSONObject song) {
        otherJson.put("/events/currentSong/" + id + ".json", song);
    }

    /**
     * A Google DAI live stream of asset {@code assetKey}: its stream request
     * (POST /linear/v1/{hls|dash}/event/{assetKey}/stream) answers a stream id and, as the
     * stream's manifest, a silent MP3 of the given length served here; its metadata (polled at
     * .../stream/{stream id}/metadata) has no ads.
     */
    public void addDaiStream(String assetKey, int seconds) {
        String file = "/dai/" + assetKey + "/stream.mp3";
        media.put(file, mp3Silence(seconds));
        daiStream(assetKey, file, 10, new JSONObject(), new JSONObject());
    }

    /**
     * A DAI stream as {@link #addDaiStream}, its metadata polled each second, during an ad: its
     * manifest is an MPEG-TS of silent MP3 whose ID3 track carries, every quarter second, a TXXX
     * frame naming {@code mediaId}; the metadata tags that media id with ad "ad1", whose
     * click-through URL is {@code clickthroughUrl}.
     */
    public void addDaiAd(String assetKey, int seconds, String mediaId, String clickthroughUrl) {
        String file = "/dai/" + assetKey + "/stream.ts";
        media.put(file, tsWithId3(seconds, mediaId));
        try {
            daiStream(assetKey, file, 1, new JSONObject().put(mediaId, new JSONObject().put("ad", "ad1")),
                    new JSONObject().put("ad1", new JSONObject().put("clickthrough_url", clickthroughUrl)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void daiStream(String assetKey, String file, int pollingFrequency, JSONObject tags, JSONObject ads) {
        String streamId = "stream-" + assetKey;
        try {
            JSONObject stream = new JSONObject()
                    .put("stream_id", streamId)
                    .put("stream_manifest", baseUrl() + file)
                    .put("polling_frequency", pollingFrequency);
            otherJson.put("/linear/v1/hls/event/" + assetKey + "/stream", stream);
            otherJson.put("/linear/v1/dash/event/" + assetKey + "/stream", stream);
            otherJson.put("/linear/v1/pa/event/" + assetKey + "/stream/" + streamId + "/metadata",
                    new JSONObject().put("tags", tags).put("ads", ads));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Android Auto config of app {@code appId}: /ott?appId={appId} answers where its release
     * is, /apps/{appId}/release.json the release (the GraphQL API, which takes
     * {@code clientId} as x-client-id, and the menu {@code tabs}: id, title, image).
     */
    public void setAutoApp(String appId, String clientId, org.json.JSONArray tabs) {
        autoClientId = clientId;
        try {
            otherJson.put("/ott?appId=" + appId,
                    new JSONObject().put("status", "OK").put("data", baseUrl() + "/apps/" + appId));
            otherJson.put("/apps/" + appId + "/release.json", new JSONObject().put("config", new JSONObject()
                    .put("graph", new JSONObject()
                            .put("url", baseUrl() + "/graphql")
                            .put("headers", new JSONObject().put("x-client-id", clientId)))
                    .put("androidAuto", tabs)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lives (_id, name, slug, thumbnail) that the GraphQL API (POST /graphql) lists. */
    public void setLives(JSONObject... lives) {
        try {
            otherJson.put("/graphql", new JSONObject().put("data",
                    new JSONObject().put("getLives", new org.json.JSONArray(java.util.Arrays.asList(lives)))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        received.add(exchange.getRequestMethod() + " " + path);
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            if (path.equals("/graphql")
                    && !String.valueOf(autoClientId).equals(exchange.getRequestHeaders().getFirst("x-client-id"))) {
                send(exchange, 401, "application/json",
                        "{\"message\":\"Unknown client\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject info = mediaInfo.get(path);
            JSONObject song = query != null && otherJson.containsKey(path + "?" + query)
                    ? otherJson.get(path + "?" + query) : otherJson.get(path);
            byte[] bytes = media.get(path);
            if (info != null) {
                send(exchange, 200, "application/json", info.toString().getBytes(StandardCharsets.UTF_8));
            } else if (song != null) {
                send(exchange, 200, "application/json", song.toString().getBytes(StandardCharsets.UTF_8));
            } else if (vast.containsKey(path)) {
                send(exchange, 200, "application/xml", vast.get(path).getBytes(StandardCharsets.UTF_8));
            } else if (bytes != null) {
                sendMedia(exchange, bytes);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json",
                        "{\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** Serves media whole, or the part that a "Range: bytes=a-b" header asks for. */
    private static void sendMedia(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, exchange.getRequestURI().getPath().endsWith(".ts") ? "video/mp2t" : "audio/mpeg", bytes);
            return;
        }
        String[] parts = range.substring(6).split("-", -1);
        int start = Integer.parseInt(parts[0]);
        int end = parts.length > 1 && !parts[1].isEmpty()
                ? Math.min(Integer.parseInt(parts[1]), bytes.length - 1) : bytes.length - 1;
        if (start >= bytes.length) {
            send(exchange, 416, "audio/mpeg", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(bytes, start, part, 0, part.length);
        send(exchange, 206, "audio/mpeg", part);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Silent MPEG-1 Layer III audio: 128 kbit/s, 44.1 kHz mono frames (1152 samples each) whose
     * header is followed by an all-zero body, which decodes to silence.
     */
    static byte[] mp3Silence(int seconds) {
        int frameSize = 144 * 128000 / 44100;
        int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
        byte[] out = new byte[frames * frameSize];
        for (int i = 0; i < frames; i++) {
            int at = i * frameSize;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB;
            out[at + 2] = (byte) 0x90;
            out[at + 3] = (byte) 0xC4;
        }
        return out;
    }

    /**
     * An MPEG-TS of {@code seconds} of {@link #mp3Silence} (PID 0x101) and an ID3 track (PID
     * 0x102) with a TXXX frame of {@code text} every 250 ms; PAT and PMT (PID 0x103) ahead of each.
     */
    static byte[] tsWithId3(int seconds, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int[] counters = new int[4];
        byte[] mp3 = mp3Silence(seconds);
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[10 + 2 + value.length];
        System.arraycopy("TXXX".getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 4);
        frame[7] = (byte) (frame.length - 10);
        frame[10] = 3; // UTF-8, an empty description, then the value
        System.arraycopy(value, 0, frame, 12, value.length);
        byte[] id3 = new byte[10 + frame.length];
        System.arraycopy(new byte[] {'I', 'D', '3', 4}, 0, id3, 0, 4);
        id3[9] = (byte) frame.length;
        System.arraycopy(frame, 0, id3, 10, frame.length);
        int frameSize = 144 * 128000 / 44100;
        int frames = mp3.length / frameSize;
        for (int quarter = 0; quarter < seconds * 4; quarter++) {
            packets(out, 0, section(new int[] {0x00, 0xB0, 13, 0, 1, 0xC1, 0, 0, 0, 1, 0xE1, 0x03}), counters);
            packets(out, 0x103, section(new int[] {0x02, 0xB0, 23, 0, 1, 0xC1, 0, 0, 0xE1, 0x01, 0xF0, 0,
                0x03, 0xE1, 0x01, 0xF0, 0, 0x15, 0xE1, 0x02, 0xF0, 0}), counters);
            packets(out, 0x102, pes(0xBD, quarter * 22500L, id3, 0, id3.length), counters);
            int first = quarter * frames / (seconds * 4);
            int last = (quarter + 1) * frames / (seconds * 4);
            packets(out, 0x101, pes(0xC0, first * 1152L * 90000 / 44100, mp3, first * frameSize, (last - first) * frameSize), counters);
        }
        return out.toByteArray();
    }

    /** A PSI section of {@code fields} and its CRC-32, after a zero pointer field. */
    private static byte[] section(int[] fields) {
        byte[] out = new byte[fields.length + 5];
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < fields.length; i++) {
            out[i + 1] = (byte) fields[i];
            crc ^= fields[i] << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        for (int i = 0; i < 4; i++) {
            out[fields.length + 1 + i] = (byte) (crc >>> (24 - 8 * i));
        }
        return out;
    }

    /** A PES packet of stream {@code streamId}, data-aligned, with a PTS (90 kHz) and the given payload. */
    private static byte[] pes(int streamId, long pts, byte[] data, int from, int length) {
        byte[] out = new byte[14 + length];
        int size = 8 + length;
        byte[] header = {0, 0, 1, (byte) streamId, (byte) (size >> 8), (byte) size, (byte) 0x84, (byte) 0x80, 5,
            (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1),
            (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)};
        System.arraycopy(header, 0, out, 0, 14);
        System.arraycopy(data, from, out, 14, length);
        return out;
    }

    /** Splits {@code data} into 188-byte transport packets of {@code pid}, the last one stuffed. */
    private static void packets(java.io.ByteArrayOutputStream out, int pid, byte[] data, int[] counters) {
        for (int at = 0; at < data.length; at += 184) {
            int length = Math.min(184, data.length - at);
            int stuffing = 184 - length;
            out.write(0x47);
            out.write((at == 0 ? 0x40 : 0) | (pid >> 8));
            out.write(pid);
            out.write((stuffing > 0 ? 0x30 : 0x10) | (counters[pid & 3]++ & 0x0F));
            if (stuffing > 0) {
                out.write(stuffing - 1);
                if (stuffing > 1) {
                    out.write(0);
                }
                for (int i = 2; i < stuffing; i++) {
                    out.write(0xFF);
                }
            }
            out.write(data, at, length);
        }
    }
}
