/*
 * Checks seriescentral's OfficialApiClient against the CentralStandIn server and with hand-built
 * rows. One test logs in, then resolves a series, its episodes given either as numbers or through
 * forEpisode, a season's metadata by id, and a movie whose playback profile narrows its sources.
 * The other feeds parseSources JSON rows directly, with no network, to pin its filtering, per-URL
 * deduplication and ordering.
 */
package com.welvarix.seriescentral.api;

import static org.junit.Assert.assertEquals;

import com.welvarix.seriescentral.model.ContentIdentity;
import com.welvarix.seriescentral.model.SourceOption;
import com.welvarix.stubs.central.CentralStandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

public class OfficialApiClientTest {
    @BeforeClass
    public static void startCentral() throws Exception {
        CentralStandIn.startForApp();
    }

    private final OfficialApiClient client = new OfficialApiClient();

    private static List<String> labels(List<SourceOption> options) {
        List<String> labels = new ArrayList<>();
        for (SourceOption option : options) labels.add(option.label);
        return labels;
    }

    @Test
    public void logsInAndResolvesSeriesEpisodesSeasonAndMovie() throws Exception {
        String token = client.login("leitor@exemplo.com");
        ContentIdentity series = ContentIdentity.fromJson("{\"kind\":\"series\",\"title\":\"Glass House\"}");
        // The series is asked for as "Glass House", yet the central answers with the title "Casa
        // de Vidro".
        assertEquals("Casa de Vidro", client.resolveSeries(series, token).getString("title"));
        assertEquals("Reflexos", client.resolveSeriesEpisode(series, 1, 2, token).getString("episodeTitle"));
        assertEquals("Estilhaços", client.resolveSeriesEpisode(series.forEpisode(2, 1, "", null), token)
                .getString("episodeTitle"));
        assertEquals("Temporada 1", client.seasonMeta("920001", 1, token).getString("name"));
        ContentIdentity movie = ContentIdentity.fromJson("{\"title\":\"Sombras\",\"tmdbId\":910001,\"playbackProfile\":\"subtitled-ptbr\"}");
        // With profile subtitled-ptbr the dubbed source is left out and the dual one kept.
        assertEquals(List.of("Servidor Legendado", "Servidor Dual"), labels(client.resolveMovieSources(movie, token)));
    }

    @Test
    public void keepsTheFirstMatchingRowPerUrlOrderedByRankThenPosition() throws Exception {
        JSONArray rows = new JSONArray("["
                + "{\"url\":\"https://a.example/1\",\"label\":\"other profile\",\"profile\":\"subtitled-ptbr\",\"rank\":0},"
                + "{\"url\":\"https://a.example/1\",\"label\":\"a\",\"profile\":\"dubbed-ptbr\",\"rank\":2},"
                + "{\"url\":\"https://a.example/1\",\"label\":\"repeat\",\"profile\":\"dual\",\"rank\":1},"
                + "{\"url\":\"https://a.example/2\",\"label\":\"untagged\",\"profile\":\"\",\"rank\":0},"
                + "{\"url\":\"https://a.example/3\",\"label\":\"b\",\"profile\":\"DUAL\",\"rank\":2},"
                + "{\"url\":\"https://a.example:0/4\",\"label\":\"bad port\",\"profile\":\"dual\",\"rank\":0},"
                + "{\"url\":\" https://a.example/5 \",\"label\":\"c\",\"profile\":\"dual\",\"rank\":1}]");
        // With dubbed-ptbr the subtitled row drops, and "a" is the first match for /1, so "repeat"
        // drops. The empty-profile row and the port-0 row also drop. "DUAL" passes despite its
        // case, and the padded /5 URL is kept. By rank, c(1) precedes a(2) and b(2), which keep
        // row order.
        assertEquals(List.of("c", "a", "b"), labels(client.parseSources(rows, "dubbed-ptbr")));
        // Without a profile the first row per URL wins whatever its profile, and ranks 0, 0, 1, 2
        // give this order.
        assertEquals(List.of("other profile", "untagged", "c", "b"), labels(client.parseSources(rows)));
    }
}
