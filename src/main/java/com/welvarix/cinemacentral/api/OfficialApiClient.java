/*
 * Wraps the central's JSON HTTP API: the resolve methods and login build a request path, getJson
 * or postJson send it, and readResponse returns the body as text or throws. Every response body is
 * capped at 4 MiB, both by the declared Content-Length and by the bytes actually read. Movie
 * source lists are size-checked, filtered by URL and playback profile, de-duplicated and sorted by
 * parseSources. The class holds no mutable state, and each call opens and disconnects its own
 * connection.
 */
package com.welvarix.cinemacentral.api;

import com.welvarix.cinemacentral.model.ContentIdentity;
import com.welvarix.cinemacentral.model.SourceOption;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfficialApiClient {
    /**
     * Read once when the class loads, so changing the system property afterwards has no effect on
     * later requests.
     */
    public static final String BASE_URL = System.getProperty("welvarix.central.url", "https://media-hub.example");
    /**
     * Shared limit for HTTP response bodies and for the estimated serialized size of a source
     * array: 4,194,304 bytes.
     */
    private static final int MAX_JSON_BYTES = 4 * 1024 * 1024;
    private static final int MAX_SOURCE_URL_CHARS = 8192;
    private static final String OVERSIZED_JSON_MESSAGE =
            "A resposta do catálogo excedeu o limite seguro de 4 MiB. Atualize o catálogo e tente novamente.";

    public JSONObject resolveSeries(ContentIdentity item, String token) throws IOException, JSONException {
        return new JSONObject(getJson("/api/series?" + identityQuery(item), token));
    }

    public JSONObject resolveSeriesEpisode(ContentIdentity item, String token) throws IOException, JSONException {
        // Negative season or episode numbers are sent as 0.
        return new JSONObject(getJson("/api/series/episode?" + identityQuery(item)
                + "&season=" + Math.max(0, item.season)
                + "&episode=" + Math.max(0, item.episode), token));
    }

    public List<SourceOption> resolveMovieSources(ContentIdentity item, String token) throws IOException, JSONException {
        JSONObject response = new JSONObject(getJson("/api/sources?" + identityQuery(item), token));
        // Returns an empty list when the response has no "sources" array.
        return parseSources(response.optJSONArray("sources"), item.playbackProfile);
    }

    /**
     * Exchanges an e-mail address for a session token issued by the central.
     */
    public String login(String email) throws IOException, JSONException {
        String normalizedEmail = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        // Requires one "@", no whitespace, and a final dot followed by at least two letters, so
        // "a@b" is rejected with IllegalArgumentException before any request is made.
        if (!normalizedEmail.matches("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")) {
            throw new IllegalArgumentException("Digite um e-mail completo.");
        }
        JSONObject body = new JSONObject();
        body.put("email", normalizedEmail);
        String response = postJson("/api/auth/login", body.toString());
        // A missing, non-string or blank "token" field is treated the same as an empty one and
        // raises IOException.
        String token = new JSONObject(response).optString("token", "").trim();
        if (token.isEmpty()) {
            throw new IOException("A central não retornou uma sessão válida.");
        }
        return token;
    }

    public List<SourceOption> parseSources(JSONArray array) {
        // An empty profile is passed down, and SourceOption.matchesProfile decides what that
        // matches.
        return parseSources(array, "");
    }

    public List<SourceOption> parseSources(JSONArray array, String profile) {
        if (array == null) return Collections.emptyList();
        // Throws IllegalArgumentException for an oversized array before any entry is parsed, so
        // the caller gets either all the work or none of it.
        assertSourcesWithinBudget(array);
        List<SourceOption> options = new ArrayList<>();
        Set<String> seenUrls = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects, or whose trimmed "url" fails isValidSourceUrl, are
            // skipped, but the index i still counts them.
            if (item == null || !isValidSourceUrl(item.optString("url", "").trim())) continue;
            SourceOption option = SourceOption.fromJson(item, i);
            // Only the first option for each option.url is kept, and only among options that pass
            // the profile filter.
            if (option.matchesProfile(profile) && seenUrls.add(option.url)) options.add(option);
        }
        // The order comes from SourceOption's natural ordering, not from the array's order.
        Collections.sort(options);
        return options;
    }

    private static boolean isValidSourceUrl(String value) {
        // Empty strings and strings longer than 8192 characters are rejected before URI parsing.
        if (value.isEmpty() || value.length() > MAX_SOURCE_URL_CHARS) return false;
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            int port = uri.getPort();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && !uri.getHost().isEmpty()
                    && (port == -1 || (port > 0 && port <= 65535));
        } catch (Exception error) {
            // Unparseable strings, such as ones with spaces, fail validation instead of
            // propagating URISyntaxException.
            return false;
        }
    }

    // Estimates the UTF-8 size of the serialized array (brackets and commas included).
    private static void assertSourcesWithinBudget(JSONArray array) {
        // Two bytes are reserved for the brackets, and each element after the first costs one more
        // byte for its comma. For example, two elements of 10 ASCII characters each cost 2 + 1 +
        // 20 = 23 bytes.
        int remaining = MAX_JSON_BYTES - 2;
        for (int index = 0; index < array.length(); index++) {
            if (index > 0) remaining--;
            Object value = array.opt(index);
            String serialized = value == null
                    ? "null"
                    : value instanceof String ? JSONObject.quote((String) value) : value.toString();
            if (serialized == null) throw new IllegalArgumentException("Lista de fontes inválida.");
            for (int cursor = 0; cursor < serialized.length(); cursor++) {
                char character = serialized.charAt(cursor);
                // Counts UTF-8 bytes per character: 1 up to 0x7F, 2 up to 0x7FF, 4 for a valid
                // surrogate pair (the low half is skipped), 1 for a lone surrogate, and 3
                // otherwise.
                if (character <= 0x7F) {
                    remaining--;
                } else if (character <= 0x7FF) {
                    remaining -= 2;
                } else if (Character.isHighSurrogate(character)
                        && cursor + 1 < serialized.length()
                        && Character.isLowSurrogate(serialized.charAt(cursor + 1))) {
                    remaining -= 4;
                    cursor++;
                } else if (Character.isSurrogate(character)) {
                    remaining--;
                } else {
                    remaining -= 3;
                }
                // Checking inside the loop stops the scan as soon as the budget runs out, so one
                // huge element is never measured in full.
                if (remaining < 0) throw new IllegalArgumentException(OVERSIZED_JSON_MESSAGE);
            }
            if (remaining < 0) throw new IllegalArgumentException(OVERSIZED_JSON_MESSAGE);
        }
    }

    private String identityQuery(ContentIdentity item) throws JSONException {
        // The list fields are sent as JSON array text, URL-encoded, while catalogIndex is appended
        // without encoding.
        JSONArray aliases = new JSONArray(item.aliases);
        return "i=" + item.catalogIndex
                + "&catalogIndexes=" + encode(new JSONArray(item.catalogIndexes).toString())
                + "&title=" + encode(item.title)
                + "&aliases=" + encode(aliases.toString())
                + "&year=" + encode(item.year)
                + "&tmdbId=" + encode(item.tmdbId)
                + "&profile=" + encode(item.playbackProfile);
    }

    private String getJson(String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(25000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "WelvaRixCinema/1.1 AndroidTV");
        // A null or blank token sends no Authorization header; otherwise the trimmed token goes
        // out as a Bearer credential.
        if (token != null && !token.trim().isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token.trim());
        }
        return readResponse(connection);
    }

    private String postJson(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(25000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("User-Agent", "WelvaRixCinema/1.2 AndroidTV");
        byte[] payload = body.getBytes(StandardCharsets.UTF_8);
        // Declaring the exact byte length up front lets the body be streamed, and the body must be
        // fully written before readResponse asks for the status.
        connection.setFixedLengthStreamingMode(payload.length);
        try (OutputStream output = connection.getOutputStream()) {
            output.write(payload);
        }
        return readResponse(connection);
    }

    private String readResponse(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            String contentLength = connection.getHeaderField("Content-Length");
            if (contentLength != null) {
                try {
                    // A declared length over the limit fails early; a non-numeric header is
                    // ignored, and an absent header skips this check.
                    if (Long.parseLong(contentLength.trim()) > MAX_JSON_BYTES) {
                        throw new IOException(OVERSIZED_JSON_MESSAGE);
                    }
                } catch (NumberFormatException ignored) {
                    // O stream abaixo continua sendo limitado pelo orçamento real.
                }
            }
            // Non-2xx bodies come from the error stream, which may be null and then yields an
            // empty body.
            InputStream stream = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
            byte[] responseBytes;
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                if (stream != null) {
                    try (BufferedInputStream input = new BufferedInputStream(stream)) {
                        byte[] buffer = new byte[16384];
                        int read;
                        while ((read = input.read(buffer)) >= 0) {
                            // The chunk is rejected when it would push the total past the limit.
                            // For example, with 4,190,000 bytes stored, a 16,384-byte read exceeds
                            // the remaining 4,304 and throws.
                            if (read > MAX_JSON_BYTES - output.size()) {
                                throw new IOException(OVERSIZED_JSON_MESSAGE);
                            }
                            output.write(buffer, 0, read);
                        }
                    }
                }
                responseBytes = output.toByteArray();
            }
            String response = new String(responseBytes, StandardCharsets.UTF_8);
            if (code < 200 || code >= 300) {
                String message = "Falha ao acessar a base oficial (HTTP " + code + ")";
                try {
                    JSONObject error = new JSONObject(response);
                    // Uses the error body's "message", then its "error", then the generic text
                    // with the HTTP status.
                    message = error.optString("message", error.optString("error", message));
                } catch (JSONException ignored) {
                    // Mantém a mensagem genérica quando o corpo não é JSON.
                }
                // Callers can tell HTTP failures from transport errors through
                // ApiException.status.
                throw new ApiException(code, message);
            }
            return response;
        } finally {
            // Runs on every path, including the size and status exceptions above.
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty parameter value, and spaces are encoded as "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException error) {
            return "";
        }
    }

    /**
     * IOException subtype that carries the HTTP status of a non-2xx response along with the chosen
     * message.
     */
    public static final class ApiException extends IOException {
        public final int status;
        public ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
