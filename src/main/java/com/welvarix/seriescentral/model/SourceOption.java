/*
 * Reads a source row from the central's JSON into an option that can be filtered and sorted.
 * fromJson sets the fields, matchesProfile picks rows for a playback profile, and compareTo ranks
 * them with list position as the tie-break.
 */
package com.welvarix.seriescentral.model;

import org.json.JSONObject;

/**
 * One playable source of a title, as the central lists it: {"url","label","profile","quality","rank"}.
 */
public final class SourceOption implements Comparable<SourceOption> {
    public String url = "";
    public String label = "";
    private String profile = "";
    private int rank;
    private int index;

    /** The index is the row's position in the central's list; it breaks ties of rank. */
    public static SourceOption fromJson(JSONObject object, int index) {
        SourceOption option = new SourceOption();
        // Keys that are absent yield an empty string, never null, and the values are trimmed.
        option.url = object.optString("url", "").trim();
        option.label = object.optString("label", "").trim();
        option.profile = ContentIdentity.normalizePlaybackProfile(object.optString("profile"));
        // A rank that is absent or not a number falls back to 0, which precedes every positive
        // rank.
        option.rank = object.optInt("rank", 0);
        option.index = index;
        return option;
    }

    /** An empty requested profile takes every source; a "dual" source suits every profile. */
    public boolean matchesProfile(String requested) {
        // Only the normalised profile is compared, and the comparison is exact. A "dual" source
        // passes every request, and any other source passes only its own profile or an empty
        // request.
        return requested == null || requested.isEmpty() || "dual".equals(profile) || profile.equals(requested);
    }

    /** Lower rank first, then the central's order. */
    @Override
    public int compareTo(SourceOption other) {
        // Integer.compare cannot overflow the way subtraction can. Equal ranks, say 3 and 3 at
        // indexes 4 and 0, put index 0 first.
        return rank != other.rank ? Integer.compare(rank, other.rank) : Integer.compare(index, other.index);
    }
}
