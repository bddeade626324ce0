/*
 * Stand-in for the central server (https://media-hub.example, https://catalog-service.example), which is
 * not reachable here: a small HTTP server on this machine that answers the catalog API the app and the
 * catalog modules call, from central-data.json beside this file, and serves the small video in media/.
 * "{base}" in the data file becomes this server's own address.
 */
package com.welvarix.stubs.central;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CentralStandIn {
    /** Folder of this stand-in (data file and media), relative to the project root. */
    public static final File HOME = new File(System.getProperty("welvarix.central.home", "stubs/central"));

    private static CentralStandIn shared;

    private final HttpServer server;
    private final JSONObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private CentralStandIn(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(HOME, "central-data.json").toPath()),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free port of the loopback address. */
    public static CentralStandIn start() throws IOException, JSONException {
        return new CentralStandIn(0);
    }

    /**
     * Starts one stand-in for this process (once) and points both catalog clients and the app at it;
     * they read the setting when their classes load.
     */
    public static synchronized CentralStandIn startForApp() throws IOException, JSONException {
        if (shared == null) {
            shared = start();
            System.setProperty("welvarix.central.url", shared.baseUrl());
            System.setProperty("welvarix.catalog.url", shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/media/")) {
                serveFile(exchange, new File(HOME, "media/" + new File(path).getName()));
            } else if (path.equals("/api/auth/login") && "POST".equals(exchange.getRequestMethod())) {
                login(exchange);
            } else if (!authorized(exchange)) {
                sendMessage(exchange, 401, "Sessão inválida ou expirada.");
            } else if (path.equals("/api/sources")) {
                JSONObject movie = find("movies", query);
                if (movie == null) notFound(exchange);
                else sendJson(exchange, 200, new JSONObject().put("title", movie.getString("title"))
                        .put("sources", movie.getJSONArray("sources")));
            } else if (path.equals("/api/series")) {
                JSONObject series = find("series", query);
                if (series == null) notFound(exchange);
                else sendJson(exchange, 200, seriesSummary(series));
            } else if (path.equals("/api/series/episode")) {
                JSONObject series = find("series", query);
                JSONObject episode = series == null ? null : episode(series,
                        intParam(query, "season"), intParam(query, "episode"));
                if (episode == null) notFound(exchange);
                else sendJson(exchange, 200, new JSONObject(episode.toString())
                        .put("title", series.getString("title"))
                        .put("season", intParam(query, "season")));
            } else if (path.equals("/api/season")) {
                JSONObject season = season(query.getOrDefault("tvid", ""), intParam(query, "season"));
                if (season == null) notFound(exchange);
                else sendJson(exchange, 200, season);
            } else if (path.equals("/api/live/games")) {
                JSONArray games = new JSONArray();
                JSONArray all = data.getJSONArray("live");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject game = all.getJSONObject(i);
                    if (game.getString("owner").equals(query.get("owner"))) games.put(game);
                }
                sendJson(exchange, 200, new JSONObject().put("owner", query.get("owner")).put("games", games));
            } else {
                sendMessage(exchange, 404, "Rota desconhecida: " + path);
            }
        } catch (JSONException error) {
            sendMessage(exchange, 500, String.valueOf(error.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String email = new JSONObject(body.isEmpty() ? "{}" : body).optString("email", "");
        if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")) {
            sendMessage(exchange, 400, "E-mail inválido.");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        sendJson(exchange, 200, new JSONObject().put("token", token).put("email", email));
    }

    // Requests without a session are public catalog reads; a bearer token that this server did not
    // issue is refused.
    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) return true;
        return header.startsWith("Bearer ") && tokens.contains(header.substring(7).trim());
    }

    /** The entry of the section whose TMDB id, or one of whose names, matches the identity query. */
    private JSONObject find(String section, Map<String, String> query) throws JSONException {
        String tmdbId = query.getOrDefault("tmdbId", "");
        String rawAliases = query.getOrDefault("aliases", "");
        JSONArray asked = new JSONArray(rawAliases.isEmpty() ? "[]" : rawAliases).put(query.getOrDefault("title", ""));
        JSONArray entries = data.getJSONArray(section);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (!tmdbId.isEmpty() && tmdbId.equals(entry.optString("tmdbId"))) return entry;
            JSONArray names = new JSONArray(entry.optJSONArray("aliases").toString()).put(entry.getString("title"));
            for (int n = 0; n < names.length(); n++) {
                for (int a = 0; a < asked.length(); a++) {
                    if (names.getString(n).equalsIgnoreCase(asked.optString(a).trim())) return entry;
                }
            }
        }
        return null;
    }

    private static JSONObject seriesSummary(JSONObject series) throws JSONException {
        JSONArray seasons = new JSONArray();
        JSONArray all = series.getJSONArray("seasons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject season = all.getJSONObject(i);
            seasons.put(new JSONObject().put("season", season.getInt("season"))
                    .put("episodes", season.getJSONArray("episodes").length()));
        }
        return new JSONObject().put("title", series.getString("title")).put("tvId", series.getString("tvId"))
                .put("year", series.optString("year")).put("seasons", seasons);
    }

    private static JSONObject episode(JSONObject series, int season, int episode) throws JSONException {
        JSONArray seasons = series.getJSONArray("seasons");
        for (int i = 0; i < seasons.length(); i++) {
            if (seasons.getJSONObject(i).getInt("season") != season) continue;
            JSONArray episodes = seasons.getJSONObject(i).getJSONArray("episodes");
            for (int e = 0; e < episodes.length(); e++) {
                if (episodes.getJSONObject(e).getInt("episode") == episode) return episodes.getJSONObject(e);
            }
        }
        return null;
    }

    private JSONObject season(String tvId, int season) throws JSONException {
        JSONArray all = data.getJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            JSONObject series = all.getJSONObject(i);
            if (!series.getString("tvId").equals(tvId)) continue;
            JSONArray seasons = series.getJSONArray("seasons");
            for (int s = 0; s < seasons.length(); s++) {
                JSONObject entry = seasons.getJSONObject(s);
                if (entry.getInt("season") != season) continue;
                JSONArray episodes = new JSONArray();
                JSONArray given = entry.getJSONArray("episodes");
                for (int e = 0; e < given.length(); e++) {
                    episodes.put(new JSONObject().put("episode", given.getJSONObject(e).getInt("episode"))
                            .put("episodeTitle", given.getJSONObject(e).getString("episodeTitle")));
                }
                return new JSONObject().put("tvId", tvId).put("season", season)
                        .put("name", entry.optString("name")).put("episodes", episodes);
            }
        }
        return null;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        sendMessage(exchange, 404, "Título não encontrado na central.");
    }

    private static int intParam(Map<String, String> query, String name) {
        try {
            return Integer.parseInt(query.getOrDefault(name, "0"));
        } catch (NumberFormatException error) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void sendMessage(HttpExchange exchange, int status, String message) throws IOException {
        sendJson(exchange, status, "{\"message\":" + JSONObject.quote(message) + "}");
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        String text = body.toString().replace("{base}", "http://" + exchange.getRequestHeaders().getFirst("Host"));
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    // Serves a media file whole or, for a "bytes=start-[end]" request, the asked range.
    private static void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            sendMessage(exchange, 404, "Arquivo não encontrado.");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            start = Long.parseLong(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        byte[] bytes = new byte[(int) Math.max(0, end - start + 1)];
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            input.seek(start);
            input.readFully(bytes);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    /** Runs the stand-in until stopped: {@code CentralStandIn [port]}. */
    public static void main(String[] args) throws Exception {
        CentralStandIn central = new CentralStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Central stand-in at " + central.baseUrl());
        Thread.currentThread().join();
    }
}
