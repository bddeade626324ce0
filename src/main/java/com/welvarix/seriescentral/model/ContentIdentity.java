/*
 * Holds the identity of a movie or episode and converts it to and from JSON. fromJson bounds each
 * text field with clean, keeps only digits in year and tmdbId, accepts three playback profile
 * values and http(s) image URLs, and rejects input with no title. forEpisode copies the show-level
 * fields into a new episode-kind instance, and toJson writes the fields back under the keys
 * fromJson reads, omitting an empty profile or session id. Fields are public and mutable; the two
 * lists are final but filled in place.
 */
package com.welvarix.seriescentral.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentIdentity {
    public String kind = "movie";
    public int catalogIndex = -1;
    public final List<Integer> catalogIndexes = new ArrayList<>();
    public String title = "";
    public final List<String> aliases = new ArrayList<>();
    public String year = "";
    public String tmdbId = "";
    public String playbackProfile = "";
    public String poster = "";
    public String backdrop = "";
    public String overview = "";
    public double rating = 0.0;
    public int season = 0;
    public int episode = 0;
    public String episodeTitle = "";
    public String episodeSessionId = "";
    public JSONArray directSources;

    /**
     * A null string is parsed as "{}", which then fails the title check at the end.
     */
    public static ContentIdentity fromJson(String json) throws JSONException {
        final JSONObject object = new JSONObject(json == null ? "{}" : json);
        final ContentIdentity identity = new ContentIdentity();
        identity.kind = clean(object.optString("kind", "movie"), 16);
        // Falls back from "catalogIndex" to "index", then to -1; a non-negative value becomes the
        // first entry of catalogIndexes.
        identity.catalogIndex = object.optInt("catalogIndex", object.optInt("index", -1));
        if (identity.catalogIndex >= 0) identity.catalogIndexes.add(identity.catalogIndex);
        final JSONArray indexes = object.optJSONArray("catalogIndexes");
        if (indexes != null) {
            // Caps the list at 24 entries including the primary index. Only whole numbers within
            // int range are accepted: 5.0 becomes 5, 5.5 fails the doubleValue comparison, -1
            // fails the range test, and the string "5" is skipped as not a Number.
            for (int i = 0; i < indexes.length() && identity.catalogIndexes.size() < 24; ++i) {
                final Object value = indexes.opt(i);
                if (!(value instanceof Number)) continue;
                final long number = ((Number) value).longValue();
                if (number >= 0 && number <= Integer.MAX_VALUE && ((Number) value).doubleValue() == number) {
                    final int index = (int) number;
                    if (!identity.catalogIndexes.contains(index)) identity.catalogIndexes.add(index);
                }
            }
        }
        // Falls back to "name" when "title" is absent.
        identity.title = clean(object.optString("title", object.optString("name")), 240);
        // Clipped to four characters before non-digits are removed, so "c.2019" becomes "c.20" and
        // then "20".
        identity.year = clean(object.optString("year"), 4).replaceAll("[^0-9]", "");
        // String.valueOf turns a missing key into "null", and the digit filter then leaves it
        // empty; a number such as 12345 becomes "12345".
        identity.tmdbId = clean(String.valueOf(object.opt("tmdbId")), 18).replaceAll("[^0-9]", "");
        if ("null".equals(identity.tmdbId)) identity.tmdbId = "";
        identity.playbackProfile = normalizePlaybackProfile(object.optString("playbackProfile"));
        identity.poster = safeUrl(object.optString("poster"));
        identity.backdrop = safeUrl(object.optString("backdrop"));
        identity.overview = clean(object.optString("overview"), 1200);
        identity.rating = object.optDouble("rating", 0.0);
        // Negative season and episode numbers become 0.
        identity.season = Math.max(0, object.optInt("season", 0));
        identity.episode = Math.max(0, object.optInt("episode", 0));
        identity.episodeTitle = clean(object.optString("episodeTitle"), 240);
        // Clipped to 80 characters, then only letters, digits, '_' and '-' are kept.
        identity.episodeSessionId = clean(object.optString("episodeSessionId"), 80)
                .replaceAll("[^A-Za-z0-9_-]", "");
        // Kept as the parsed array itself, without checks here; filtering happens when it is
        // passed to parseSources.
        identity.directSources = object.optJSONArray("sources");
        final JSONArray aliases = object.optJSONArray("aliases");
        if (aliases != null) {
            // At most eight aliases, each cleaned; empty values and exact repeats after cleaning
            // are skipped.
            for (int i = 0; i < aliases.length() && identity.aliases.size() < 8; ++i) {
                final String alias = clean(aliases.optString(i), 240);
                if (!alias.isEmpty() && !identity.aliases.contains(alias)) identity.aliases.add(alias);
            }
        }
        if (identity.title.isEmpty()) throw new JSONException("Título ausente");
        return identity;
    }

    public ContentIdentity forEpisode(int season, int episode, String episodeTitle, JSONArray sources) {
        // Reuses this instance's episodeSessionId.
        return forEpisode(season, episode, episodeTitle, sources, episodeSessionId);
    }

    public ContentIdentity forEpisode(int season, int episode, String episodeTitle,
            JSONArray sources, String episodeSessionId) {
        // Lists are copied entry by entry, so changing the copy's lists leaves this instance
        // untouched; sources is stored by reference, and season and episode are not clamped as
        // fromJson does.
        final ContentIdentity copy = new ContentIdentity();
        copy.kind = "episode";
        copy.catalogIndex = catalogIndex;
        copy.catalogIndexes.addAll(catalogIndexes);
        copy.title = title;
        copy.aliases.addAll(aliases);
        copy.year = year;
        copy.tmdbId = tmdbId;
        copy.playbackProfile = playbackProfile;
        copy.poster = poster;
        copy.backdrop = backdrop;
        copy.overview = overview;
        copy.rating = rating;
        copy.season = season;
        copy.episode = episode;
        copy.episodeTitle = clean(episodeTitle, 240);
        copy.episodeSessionId = clean(episodeSessionId, 80).replaceAll("[^A-Za-z0-9_-]", "");
        copy.directSources = sources;
        return copy;
    }

    public String toJson() {
        final JSONObject object = new JSONObject();
        // If a put throws, the keys written so far are still returned as JSON.
        try {
            object.put("kind", kind);
            object.put("catalogIndex", catalogIndex);
            object.put("catalogIndexes", new JSONArray(catalogIndexes));
            object.put("title", title);
            object.put("aliases", new JSONArray(aliases));
            object.put("year", year);
            object.put("tmdbId", tmdbId);
            // Omitted when empty; fromJson defaults a missing key back to empty, so a round trip
            // keeps the value.
            if (!playbackProfile.isEmpty()) object.put("playbackProfile", playbackProfile);
            object.put("poster", poster);
            object.put("backdrop", backdrop);
            object.put("overview", overview);
            object.put("rating", rating);
            object.put("season", season);
            object.put("episode", episode);
            object.put("episodeTitle", episodeTitle);
            if (!episodeSessionId.isEmpty()) object.put("episodeSessionId", episodeSessionId);
            if (directSources != null) object.put("sources", directSources);
        } catch (JSONException ignored) {
            return object.toString();
        }
        return object.toString();
    }

    public String displayTitle() {
        if ("episode".equals(kind)) {
            // Season 2, episode 5 with title "Pilot" gives "<title> · T02 E05 · Pilot"; without an
            // episode title the last part is left out.
            return title + " · T" + String.format("%02d", season) + " E" + String.format("%02d", episode)
                    + (episodeTitle.isEmpty() ? "" : " · " + episodeTitle);
        }
        return title;
    }

    private static String clean(String value, int maximum) {
        // Control characters other than newline and tab become spaces, the result is trimmed, then
        // cut to maximum UTF-16 chars; null becomes empty.
        final String normalized = value == null ? "" : value.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", " ").trim();
        return normalized.length() > maximum ? normalized.substring(0, maximum) : normalized;
    }

    public static String normalizePlaybackProfile(String value) {
        // " DUAL " becomes "dual"; any value outside the three accepted profiles becomes empty.
        final String profile = clean(value, 32).toLowerCase(Locale.ROOT);
        return "subtitled-ptbr".equals(profile) || "dubbed-ptbr".equals(profile)
                || "dual".equals(profile) ? profile : "";
    }

    private static String safeUrl(String value) {
        final String normalized = clean(value, 2048);
        return normalized.startsWith("https://") || normalized.startsWith("http://") ? normalized : "";
    }
}
