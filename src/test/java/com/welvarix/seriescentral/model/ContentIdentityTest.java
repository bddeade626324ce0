/*
 * Pins how ContentIdentity derives an episode from a series and survives a toJson/fromJson round
 * trip, session id included. It also covers how fromJson rejects null and trims, deduplicates and
 * caps aliases.
 */
package com.welvarix.seriescentral.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ContentIdentityTest {
    @Test
    public void derivesAnEpisodeWithItsSessionThatReadsBackFromItsJson() throws Exception {
        ContentIdentity series = ContentIdentity.fromJson("{\"kind\":\"series\",\"title\":\"Casa de Vidro\","
                + "\"tmdbId\":920001,\"episodeSessionId\":\"sessão-01\"}");
        ContentIdentity episode = ContentIdentity.fromJson(series.forEpisode(2, 1, "", null).toJson());
        // An empty episode title leaves no trailing title part.
        assertEquals("Casa de Vidro · T02 E01", episode.displayTitle());
        // The session id read back lacks the "ã": "sessão-01" becomes "sesso-01".
        assertEquals("episode 920001 sesso-01", episode.kind + " " + episode.tmdbId + " " + episode.episodeSessionId);
        // The five-argument form sets the session id itself, trimmed.
        assertEquals("s2e1", series.forEpisode(2, 1, "Estilhaços", null, "s2e1 ").episodeSessionId);
    }

    @Test
    public void requiresATitleKeepsEightDistinctAliasesAndCopiesListsForAnEpisode() throws Exception {
        assertThrows(JSONException.class, () -> ContentIdentity.fromJson(null));
        ContentIdentity series = ContentIdentity.fromJson("{\"title\":\"Casa\",\"aliases\":[\"a\",\" a \",\"\","
                + "\"b\",\"c\",\"d\",\"e\",\"f\",\"g\",\"h\",\"i\"]}");
        // " a " repeats "a" once trimmed, "" is dropped, and "i" would be a ninth alias, so it is
        // cut.
        assertEquals(List.of("a", "b", "c", "d", "e", "f", "g", "h"), series.aliases);
        // Clearing the episode's list leaves the series's eight aliases, so forEpisode copies the
        // list.
        series.forEpisode(1, 1, "", null).aliases.clear();
        assertEquals(8, series.aliases.size());
        // Empty profile and session are left out of the JSON.
        JSONObject written = new JSONObject(series.toJson());
        assertFalse(written.has("playbackProfile") || written.has("episodeSessionId"));
    }
}
