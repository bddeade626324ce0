/*
 * Builds a movie or episode identity from a JSON request body, trimming, length-capping and
 * filtering each field so later code sees bounded, well-formed values. fromJson does all the
 * parsing and validation, forEpisode derives an episode copy of an already parsed identity, and
 * toJson writes the same keys back so its output can be read again by fromJson. A title is the one
 * required field: parsing fails without it.
 */
package com.welvarix.cinemacentral.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentIdentity {
    public String kind = "movie";
    /**
     * -1 means no catalog index was supplied.
     */
    public int catalogIndex = -1;
    /**
     * Holds at most 24 distinct non-negative indexes; when catalogIndex is set it is always the
     * first entry.
     */
    public final List<Integer> catalogIndexes = new ArrayList<>();
    public String title = "";
    public final List<String> aliases = new ArrayList<>();
    public String year = "";
    public String tmdbId = "";
    /**
     * Empty unless one of the supported profile tokens was given.
     */
    public String playbackProfile = "";
    public String poster = "";
    public String backdrop = "";
    public String overview = "";
    public double rating = 0;
    public int season = 0;
    public int episode = 0;
    public String episodeTitle = "";
    /**
     * Kept exactly as received and may be null when the body has no "sources" array.
     */
    public JSONArray directSources;

    public static ContentIdentity fromJson(String body) throws JSONException {
        JSONObject source = new JSONObject(body == null ? "{}" : body);
        ContentIdentity identity = new ContentIdentity();
        identity.kind = clean(source.optString("kind", "movie"), 16);
        // Prefers "catalogIndex", then falls back to the older "index" key, then to -1.
        identity.catalogIndex = source.optInt("catalogIndex", source.optInt("index", -1));
        if (identity.catalogIndex >= 0) {
            identity.catalogIndexes.add(identity.catalogIndex);
        }
        JSONArray catalogIndexes = source.optJSONArray("catalogIndexes");
        if (catalogIndexes != null) {
            // The cap of 24 includes the primary index already added above.
            for (int i = 0; i < catalogIndexes.length() && identity.catalogIndexes.size() < 24; i++) {
                Object raw = catalogIndexes.opt(i);
                if (!(raw instanceof Number)) {
                    continue;
                }
                Number number = (Number) raw;
                long value = number.longValue();
                // Keeps only whole numbers in int range: 3.0 passes, but 3.5 (longValue 3,
                // doubleValue 3.5), -1 and 2147483648 are skipped.
                if (value < 0 || value > Integer.MAX_VALUE || number.doubleValue() != value) {
                    continue;
                }
                Integer index = (int) value;
                if (!identity.catalogIndexes.contains(index)) {
                    identity.catalogIndexes.add(index);
                }
            }
        }
        // Falls back to "name" when "title" is absent.
        identity.title = clean(source.optString("title", source.optString("name")), 240);
        // Truncation comes before digit stripping, so "2019a" gives "2019" while "c.2019" is cut
        // to "c.20" and gives "20".
        identity.year = clean(source.optString("year"), 4).replaceAll("[^0-9]", "");
        // A missing key turns into the text "null" here, and a number such as 550 becomes "550".
        identity.tmdbId = clean(String.valueOf(source.opt("tmdbId")), 18).replaceAll("[^0-9]", "");
        if ("null".equals(identity.tmdbId)) {
            identity.tmdbId = "";
        }
        identity.playbackProfile = normalizePlaybackProfile(
                source.optString("playbackProfile"));
        // Anything not starting with an http or https scheme, compared case-sensitively, becomes
        // an empty string.
        identity.poster = safeUrl(source.optString("poster"));
        identity.backdrop = safeUrl(source.optString("backdrop"));
        identity.overview = clean(source.optString("overview"), 1200);
        identity.rating = source.optDouble("rating", 0);
        // Negative season or episode numbers clamp to 0.
        identity.season = Math.max(0, source.optInt("season", 0));
        identity.episode = Math.max(0, source.optInt("episode", 0));
        identity.episodeTitle = clean(source.optString("episodeTitle"), 240);
        identity.directSources = source.optJSONArray("sources");
        JSONArray aliases = source.optJSONArray("aliases");
        if (aliases != null) {
            // Keeps up to 8 distinct non-empty aliases in input order.
            for (int i = 0; i < aliases.length() && identity.aliases.size() < 8; i++) {
                String alias = clean(aliases.optString(i), 240);
                if (!alias.isEmpty() && !identity.aliases.contains(alias)) {
                    identity.aliases.add(alias);
                }
            }
        }
        // Checked after cleaning, so a whitespace-only title also fails.
        if (identity.title.isEmpty()) {
            throw new JSONException("Título ausente");
        }
        return identity;
    }

    /**
     * The index and alias lists are copied into new lists, but the sources array is shared with
     * the caller. Season and episode are not clamped here as they are in fromJson.
     */
    public ContentIdentity forEpisode(int selectedSeason, int selectedEpisode, String selectedTitle, JSONArray sources) {
        ContentIdentity copy = new ContentIdentity();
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
        copy.season = selectedSeason;
        copy.episode = selectedEpisode;
        copy.episodeTitle = clean(selectedTitle, 240);
        copy.directSources = sources;
        return copy;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("kind", kind);
            object.put("catalogIndex", catalogIndex);
            object.put("catalogIndexes", new JSONArray(catalogIndexes));
            object.put("title", title);
            object.put("aliases", new JSONArray(aliases));
            object.put("year", year);
            object.put("tmdbId", tmdbId);
            // Omitted when empty, and sources is omitted when null, so reparsing yields the same
            // empty profile and null sources.
            if (!playbackProfile.isEmpty()) {
                object.put("playbackProfile", playbackProfile);
            }
            object.put("poster", poster);
            object.put("backdrop", backdrop);
            object.put("overview", overview);
            object.put("rating", rating);
            object.put("season", season);
            object.put("episode", episode);
            object.put("episodeTitle", episodeTitle);
            if (directSources != null) {
                object.put("sources", directSources);
            }
        } catch (JSONException ignored) {
            // Not expected for these values; whatever was written is returned.
        }
        return object.toString();
    }

    public String displayTitle() {
        if (!"episode".equals(kind)) {
            return title;
        }
        // Season 1, episode 3 with episode title "Pilot" produces "Title · T01 E03 · Pilot".
        String code = String.format("T%02d E%02d", season, episode);
        return title + " · " + code + (episodeTitle.isEmpty() ? "" : " · " + episodeTitle);
    }

    private static String clean(String value, int maxLength) {
        // Replaces control characters except newline and tab with spaces and trims, then
        // truncates, so the result can end in whitespace. Null becomes an empty string.
        String clean = value == null ? "" : value.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", " ").trim();
        return clean.length() > maxLength ? clean.substring(0, maxLength) : clean;
    }

    /**
     * Values outside the supported profile tokens collapse to an empty profile.
     */
    public static String normalizePlaybackProfile(String value) {
        // Lowercased first, so "DUAL" is accepted as "dual".
        String clean = clean(value, 32).toLowerCase(Locale.ROOT);
        return "subtitled-ptbr".equals(clean)
                || "dubbed-ptbr".equals(clean)
                || "dual".equals(clean) ? clean : "";
    }

    private static String safeUrl(String value) {
        String clean = clean(value, 2048);
        return clean.startsWith("https://") || clean.startsWith("http://") ? clean : "";
    }
}
