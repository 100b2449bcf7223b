// Stand-in for the app's backend (the real service can't be had): a small HTTP server on this
// machine (loopback only) that serves, as the JSON that the app's models read, the sections and
// programs that the run hands it (setSections):
//   GET /home           -> ContentDynamic: {"secciones": [Seccion, ...]}
//   GET /seccion/{i}    -> the programs of section i: [Program, ...]; 404 for an unknown section
//   anything, while down -> 404
// start() points the app at it through the "galneria.base_url" setting (a system property).
package com.galneria.live.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendStandIn {
    public static final String BASE_URL_SETTING = "galneria.base_url";

    private final HttpServer server;
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    /** The sections' titles with their programs' titles, in the order of the home. */
    private volatile List<Map.Entry<String, List<String>>> sections = new ArrayList<>();

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port and sets the app's base URL setting to it. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn standIn = new BackendStandIn();
        System.setProperty(BASE_URL_SETTING, standIn.baseUrl());
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Serves these sections (title to program titles, in order) from now on, in place of the last ones. */
    public void setSections(Map<String, List<String>> sections) {
        this.sections = new ArrayList<>(new LinkedHashMap<>(sections).entrySet());
    }

    /** While true, every path is answered with 404, as by a backend that is down. */
    public volatile boolean down;

    /** How many times a path (e.g. "/seccion/0") has been asked for. */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        List<Map.Entry<String, List<String>>> sections = this.sections;
        String body = null;
        if (down) {
            // answered with 404 below
        } else if (path.equals("/home")) {
            body = home(sections).toString();
        } else if (path.startsWith("/seccion/")) {
            try {
                int index = Integer.parseInt(path.substring("/seccion/".length()));
                if (index >= 0 && index < sections.size()) body = section(index, sections.get(index)).toString();
            } catch (NumberFormatException ignored) {
                // answered with 404 below
            }
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject home(List<Map.Entry<String, List<String>>> sections) {
        JsonArray secciones = new JsonArray();
        for (int i = 0; i < sections.size(); i++) {
            String title = sections.get(i).getKey();
            JsonObject seccion = new JsonObject();
            seccion.addProperty("titulo", title);
            seccion.addProperty("url", "seccion/" + i);
            seccion.addProperty("firebase_screen", title.toLowerCase());
            seccion.addProperty("firebase_seccion", title);
            secciones.add(seccion);
        }
        JsonObject home = new JsonObject();
        home.add("secciones", secciones);
        return home;
    }

    /** The programs of section index, each with its title. */
    private static JsonArray section(int index, Map.Entry<String, List<String>> section) {
        JsonArray programs = new JsonArray();
        for (int n = 0; n < section.getValue().size(); n++) {
            JsonObject program = new JsonObject();
            program.addProperty("id", index + "-" + n);
            program.addProperty("title", section.getValue().get(n));
            program.addProperty("tipoContenido", "video");
            program.addProperty("channelName", section.getKey());
            programs.add(program);
        }
        return programs;
    }
}
