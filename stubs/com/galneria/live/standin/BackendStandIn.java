// Stand-in for the app's backend (the real service can't be had): a small HTTP server on this
// machine (loopback only) that builds, at each request, the JSON that the app's models read:
//   GET /home           -> ContentDynamic: {"secciones": [Seccion, ...]}
//   GET /seccion/{i}    -> the programs of section i: [Program, ...]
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendStandIn {
    public static final String BASE_URL_SETTING = "galneria.base_url";

    /** Section names and how many programs each one lists. */
    private static final String[] SECTIONS = {"Inicio", "Noticias", "Deportes", "Novelas", "En vivo"};
    private static final int[] PROGRAMS = {4, 3, 5, 2, 3};

    private final HttpServer server;
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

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

    /** How many times a path (e.g. "/seccion/0") has been asked for. */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int count = requests.merge(path, 1, Integer::sum);
        String body = null;
        if (path.equals("/home")) {
            body = home().toString();
        } else if (path.startsWith("/seccion/")) {
            try {
                int index = Integer.parseInt(path.substring("/seccion/".length()));
                if (index >= 0 && index < SECTIONS.length) body = section(index, count).toString();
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

    private JsonObject home() {
        JsonArray secciones = new JsonArray();
        for (int i = 0; i < SECTIONS.length; i++) {
            JsonObject seccion = new JsonObject();
            seccion.addProperty("titulo", SECTIONS[i]);
            seccion.addProperty("url", "seccion/" + i);
            seccion.addProperty("firebase_screen", SECTIONS[i].toLowerCase());
            seccion.addProperty("firebase_seccion", SECTIONS[i]);
            secciones.add(seccion);
        }
        JsonObject home = new JsonObject();
        home.add("secciones", secciones);
        return home;
    }

    /** The programs of a section; the teaser tells which load of the section it came from. */
    private JsonArray section(int index, int load) {
        JsonArray programs = new JsonArray();
        for (int n = 1; n <= PROGRAMS[index]; n++) {
            JsonObject program = new JsonObject();
            program.addProperty("id", index + "-" + n);
            program.addProperty("title", SECTIONS[index] + " " + n);
            program.addProperty("teaser", "carga " + load);
            program.addProperty("tipoContenido", "video");
            program.addProperty("channelName", SECTIONS[index]);
            programs.add(program);
        }
        return programs;
    }
}
