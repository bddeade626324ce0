/*
 * Exercises OfficialApiClient against the CentralStandIn server, which is started once for the
 * class. A login yields the token that every later lookup carries. That token then resolves a
 * movie to its labelled sources, and a series plus one of its episodes. The second test checks
 * that an incomplete e-mail is refused with a message before any request is made. It also checks
 * that the central's 404 for an unknown title reaches the caller as an ApiException carrying that
 * status and message.
 */
package com.welvarix.cinemacentral.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.welvarix.cinemacentral.model.ContentIdentity;
import com.welvarix.cinemacentral.model.SourceOption;
import com.welvarix.stubs.central.CentralStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class OfficialApiClientTest {
    @BeforeClass
    public static void startCentral() throws Exception {
        CentralStandIn.startForApp();
    }

    private final OfficialApiClient client = new OfficialApiClient();

    @Test
    public void logsInAndResolvesAMovieAndASeriesEpisode() throws Exception {
        // The stand-in refuses a bearer token it did not issue.
        String token = client.login("  Leitor@Exemplo.COM ");
        List<String> sources = new ArrayList<>();
        for (SourceOption option : client.resolveMovieSources(ContentIdentity.fromJson("{\"title\":\"Harbor Shadows\"}"), token)) {
            sources.add(option.label + " " + option.url.replaceFirst("^http://[^/]+", ""));
        }
        assertEquals(List.of("Servidor Dublado /media/clip.mp4?source=dublado",
                "Servidor Legendado /media/clip.mp4?source=legendado", "Servidor Dual /media/clip.mp4?source=dual"), sources);
        ContentIdentity series = ContentIdentity.fromJson("{\"kind\":\"series\",\"title\":\"Casa de Vidro\"}");
        assertEquals("920001", client.resolveSeries(series, token).getString("tvId"));
        // Season 1, episode 2 is asked for with an empty title, and the episode title comes back
        // from the central.
        assertEquals("Reflexos", client.resolveSeriesEpisode(series.forEpisode(1, 2, "", null), token)
                .getString("episodeTitle"));
    }

    @Test
    public void refusesAMalformedEmailBeforeAskingAndRaisesTheCentralsErrors() throws Exception {
        // The central would answer 400; the client refuses first.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> client.login("leitor@exemplo"));
        assertEquals("Digite um e-mail completo.", refused.getMessage());
        OfficialApiClient.ApiException missing = assertThrows(OfficialApiClient.ApiException.class,
                () -> client.resolveMovieSources(ContentIdentity.fromJson("{\"title\":\"Filme Perdido\"}"), ""));
        assertEquals(404, missing.status);
        assertEquals("Título não encontrado na central.", missing.getMessage());
    }
}
