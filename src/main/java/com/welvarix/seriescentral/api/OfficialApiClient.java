/*
 * Builds GET and POST requests against a configurable catalog base address, reads each response
 * under a 4 MiB byte cap, and parses the body into org.json objects or a filtered list of playback
 * sources. The public resolve methods turn a ContentIdentity into a query string with
 * identityQuery, call getJson and wrap the text in a JSONObject. login posts a normalized e-mail
 * and returns the session token that callers later pass as accessToken. getJson and postJson both
 * end in readResponse, which always disconnects and turns a non-2xx status into ApiException.
 * parseSources checks the array's serialized size, then keeps http(s) rows matching the profile,
 * drops repeated URLs and sorts.
 */
package com.welvarix.seriescentral.api;

import com.welvarix.seriescentral.model.ContentIdentity;
import com.welvarix.seriescentral.model.SourceOption;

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
     * Read once when the class loads, so setting the property afterwards has no effect; paths that
     * start with a slash are appended as is, so a base ending in '/' would produce a double slash.
     */
    public static final String BASE_URL = System.getProperty("welvarix.catalog.url", "https://catalog-service.example");
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, shared by the HTTP byte counter in readResponse and the
     * serialized-size check in assertSourcesWithinBudget.
     */
    private static final int MAX_JSON_BYTES = 4 * 1024 * 1024;
    private static final int MAX_SOURCE_URL_CHARS = 8192;
    private static final String OVERSIZED_JSON_MESSAGE = "A resposta do catálogo excedeu o limite seguro de 4 MiB. Atualize o catálogo e tente novamente.";

    public JSONObject resolveSeries(ContentIdentity identity, String accessToken) throws IOException, JSONException {
        return new JSONObject(getJson("/api/series?" + identityQuery(identity), accessToken));
    }

    public JSONObject resolveSeriesEpisode(ContentIdentity identity,
                                           int season,
                                           int episode,
                                           String accessToken) throws IOException, JSONException {
        // Negative season or episode numbers are clamped to 0 before sending, so season -2 becomes
        // season=0; there is no upper bound.
        return new JSONObject(getJson("/api/series/episode?" + identityQuery(identity)
                + "&season=" + Math.max(0, season)
                + "&episode=" + Math.max(0, episode), accessToken));
    }

    public JSONObject resolveSeriesEpisode(ContentIdentity identity,
                                           String accessToken) throws IOException, JSONException {
        // Takes season and episode from the identity's own fields, so identity must not be null.
        return resolveSeriesEpisode(identity, identity.season, identity.episode, accessToken);
    }

    public JSONObject seasonMeta(String tvId,
                                 int season,
                                 String accessToken) throws IOException, JSONException {
        // tvId is URL-encoded, with null sent as empty, while season is sent as given, without the
        // clamping resolveSeriesEpisode applies.
        return new JSONObject(getJson("/api/season?tvid=" + encode(tvId)
                + "&season=" + season, accessToken));
    }

    public List<SourceOption> resolveMovieSources(ContentIdentity identity,
                                                  String accessToken) throws IOException, JSONException {
        // A body without a "sources" array gives null here, which parseSources turns into an empty
        // list.
        final JSONObject body = new JSONObject(getJson("/api/sources?" + identityQuery(identity), accessToken));
        return parseSources(body.optJSONArray("sources"), identity.playbackProfile);
    }

    public String login(String email) throws IOException, JSONException {
        final String normalized = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        // Requires exactly one '@', no whitespace, and a final dot followed by at least two ASCII
        // letters; failing input throws before any network call.
        if (!normalized.matches("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")) {
            throw new IllegalArgumentException("Digite um e-mail completo.");
        }
        JSONObject body = new JSONObject();
        body.put("email", normalized);
        // Sent through postJson, which never adds an Authorization header.
        final JSONObject response = new JSONObject(postJson("/api/auth/login", body.toString()));
        final String token = response.optString("token", "").trim();
        // A missing or blank token is turned into an IOException, so callers never receive an
        // empty session string.
        if (token.isEmpty()) {
            throw new IOException("A central não retornou uma sessão válida.");
        }
        return token;
    }

    public List<SourceOption> parseSources(JSONArray sources) {
        return parseSources(sources, "");
    }

    public List<SourceOption> parseSources(JSONArray sources, String playbackProfile) {
        if (sources == null) {
            return Collections.emptyList();
        }
        // Runs before any row is parsed, so an oversized array throws IllegalArgumentException
        // instead of returning a partial list.
        assertSourcesWithinBudget(sources);
        final List<SourceOption> result = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
        for (int i = 0; i < sources.length(); i++) {
            final JSONObject source = sources.optJSONObject(i);
            if (source == null) continue;
            final String url = source.optString("url", "").trim();
            // Rows without a usable http(s) URL are skipped before being parsed.
            if (!isValidSourceUrl(url)) {
                continue;
            }
            // The index passed is the row's position in the raw array, counting rows skipped
            // above.
            final SourceOption option = SourceOption.fromJson(source, i);
            if (!option.matchesProfile(playbackProfile)) {
                continue;
            }
            // Duplicates are detected by the parsed option's url; HashSet.add returns false for a
            // repeat, so the first occurrence wins.
            if (seen.add(option.url)) {
                result.add(option);
            }
        }
        // Order comes from SourceOption's natural ordering.
        Collections.sort(result);
        return result;
    }

    private static boolean isValidSourceUrl(String value) {
        // The length cap is checked before the URI parser runs on the value.
        if (value.isEmpty() || value.length() > MAX_SOURCE_URL_CHARS) {
            return false;
        }
        try {
            final URI uri = new URI(value);
            final String scheme = uri.getScheme();
            final int port = uri.getPort();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && !uri.getHost().isEmpty()
                    && (port == -1 || (port > 0 && port <= 0xffff));
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Counts the UTF-8 size of the serialized array and rejects it when it exceeds the JSON limit. */
    private static void assertSourcesWithinBudget(JSONArray sources) {
        // Starts two bytes short for the enclosing brackets, and each element after the first
        // costs one byte for its comma. Characters cost 1 byte up to 0x7f, 2 up to 0x7ff, 4 for a
        // valid surrogate pair, 1 for a lone surrogate and 3 otherwise; "é" costs 2, an emoji pair
        // costs 4. Strings are quoted first so escapes are counted too.
        int remaining = MAX_JSON_BYTES - 2;
        for (int index = 0; index < sources.length(); index++) {
            if (index > 0) {
                remaining--;
            }
            final Object value = sources.opt(index);
            final String serialized = value == null
                    ? "null" : value instanceof String ? JSONObject.quote((String) value) : value.toString();
            if (serialized == null) {
                throw new IllegalArgumentException("Lista de fontes inválida.");
            }
            for (int position = 0; position < serialized.length(); position++) {
                final char character = serialized.charAt(position);
                if (character <= 0x7f) {
                    remaining--;
                } else if (character <= 0x7ff) {
                    remaining -= 2;
                } else if (Character.isHighSurrogate(character)
                        && position + 1 < serialized.length()
                        && Character.isLowSurrogate(serialized.charAt(position + 1))) {
                    remaining -= 4;
                    // A surrogate pair encodes to four UTF-8 bytes; consume both halves.
                    position++;
                } else if (Character.isSurrogate(character)) {
                    remaining--;
                } else {
                    remaining -= 3;
                }
                // Checked per character so a huge element fails as soon as the budget is crossed
                // rather than after a full scan.
                if (remaining < 0) {
                    throw new IllegalArgumentException(OVERSIZED_JSON_MESSAGE);
                }
            }
            if (remaining < 0) {
                throw new IllegalArgumentException(OVERSIZED_JSON_MESSAGE);
            }
        }
    }

    private String identityQuery(ContentIdentity identity) throws JSONException {
        // List fields are sent as JSON array text and URL-encoded, so catalogIndexes [3,7] becomes
        // catalogIndexes=%5B3%2C7%5D; catalogIndex is sent raw and may be -1.
        final JSONArray aliases = new JSONArray(identity.aliases);
        return "i=" + identity.catalogIndex
                + "&catalogIndexes=" + encode(new JSONArray(identity.catalogIndexes).toString())
                + "&title=" + encode(identity.title)
                + "&aliases=" + encode(aliases.toString())
                + "&year=" + encode(identity.year)
                + "&tmdbId=" + encode(identity.tmdbId)
                + "&profile=" + encode(identity.playbackProfile);
    }

    private String getJson(String pathAndQuery, String accessToken) throws IOException {
        final URL url = new URL(BASE_URL + pathAndQuery);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // Connect timeout 12 s and read timeout 15 s.
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "WelvaRixSeries/1.1 AndroidTV");
        // The Bearer header is added only for a non-blank token, trimmed.
        if (accessToken != null && !accessToken.trim().isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken.trim());
        }
        return readResponse(connection);
    }

    private String postJson(String pathAndQuery, String json) throws IOException {
        final URL url = new URL(BASE_URL + pathAndQuery);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(25000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("User-Agent", "WelvaRixSeries/1.2 AndroidTV");
        // Encoded once so the fixed streaming length matches the exact bytes written.
        final byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        connection.setFixedLengthStreamingMode(payload.length);
        // Closing the output stream before readResponse completes the request body.
        try (OutputStream output = connection.getOutputStream()) {
            output.write(payload);
        }
        return readResponse(connection);
    }

    private String readResponse(HttpURLConnection connection) throws IOException {
        final int status;
        final String text;
        try {
            status = connection.getResponseCode();
            // A declared length above the cap fails before any body byte is read.
            final String declaredLength = connection.getHeaderField("Content-Length");
            if (declaredLength != null) {
                try {
                    final long expected = Long.parseLong(declaredLength.trim());
                    if (expected > MAX_JSON_BYTES) {
                        throw new IOException(OVERSIZED_JSON_MESSAGE);
                    }
                } catch (NumberFormatException ignored) {
                    // A malformed advisory length is harmless; the byte counter remains authoritative.
                }
            }
            // Non-2xx responses are read from the error stream so their JSON message can be shown;
            // a null stream leaves the text empty.
            final InputStream stream = status >= 200 && status < 300
                    ? connection.getInputStream() : connection.getErrorStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (stream != null) {
                try (BufferedInputStream input = new BufferedInputStream(stream)) {
                    final byte[] chunk = new byte[16 * 1024];
                    int read;
                    while ((read = input.read(chunk)) >= 0) {
                        // Checked before writing, so the buffer never passes the cap: with
                        // 4,190,000 bytes stored, a full 16,384-byte chunk exceeds the 4,304
                        // remaining and throws.
                        if (read > MAX_JSON_BYTES - bytes.size()) {
                            throw new IOException(OVERSIZED_JSON_MESSAGE);
                        }
                        bytes.write(chunk, 0, read);
                    }
                }
            }
            text = bytes.toString(StandardCharsets.UTF_8.name());
        } finally {
            // Disconnects in every case, including the size and network exceptions above.
            connection.disconnect();
        }
        if (status < 200 || status >= 300) {
            String message = "Falha ao acessar a base oficial (HTTP " + status + ")";
            try {
                // Prefers "message", then "error", then the HTTP status text; an empty or non-JSON
                // body keeps the status text.
                final JSONObject body = new JSONObject(text);
                message = body.optString("message", body.optString("error", message));
            } catch (JSONException ignored) {
                // Keep the concise HTTP status fallback when the endpoint returns non-JSON.
            }
            throw new ApiException(status, message);
        }
        return text;
    }

    private static String encode(String value) {
        try {
            // Form encoding, so a space becomes '+'; null becomes an empty value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException impossible) {
            return "";
        }
    }

    /**
     * Extends IOException so existing IOException handlers also catch HTTP failures, while status
     * lets callers tell codes such as 401 apart.
     */
    public static final class ApiException extends IOException {
        public final int status;
        public ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
