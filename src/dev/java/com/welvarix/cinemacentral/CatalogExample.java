/*
 * Runs both catalog clients, the cinemacentral and the seriescentral OfficialApiClient, against
 * the central that CentralStandIn.startForApp starts, and prints each token and each resolved
 * source's label and URL. Each client logs in first and passes its token to every resolve call.
 * The two differ for episodes: cinemacentral binds the episode into the ContentIdentity before
 * resolving, while seriescentral passes the numbers to resolveSeriesEpisode and only builds the
 * episode identity afterwards, for the printed title with the answer's episodeTitle.
 */
package com.welvarix.cinemacentral;

import com.welvarix.cinemacentral.api.OfficialApiClient;
import com.welvarix.cinemacentral.model.ContentIdentity;
import com.welvarix.cinemacentral.model.SourceOption;
import com.welvarix.stubs.central.CentralStandIn;

import org.json.JSONObject;

/**
 * README example: against the central stand-in, each catalog client logs in, resolves a movie's
 * sources and a series episode, and prints them.
 */
public final class CatalogExample {
    public static void main(String[] args) throws Exception {
        // Before the clients load: they read the central's address once.
        CentralStandIn central = CentralStandIn.startForApp();
        System.out.println("central stand-in at " + central.baseUrl());

        OfficialApiClient cinema = new OfficialApiClient();
        String token = cinema.login("Leitor@Exemplo.com");
        System.out.println("cinemacentral: token " + token);
        // The playbackProfile set here is printed beside the title; the seriescentral identity
        // below carries none, and its header says all profiles.
        ContentIdentity movie = ContentIdentity.fromJson(
                "{\"title\":\"Sombras do Porto\",\"playbackProfile\":\"dubbed-ptbr\"}");
        System.out.println("  " + movie.displayTitle() + " (" + movie.playbackProfile + "):");
        for (SourceOption source : cinema.resolveMovieSources(movie, token)) {
            System.out.println("    " + source.label + "  " + source.url);
        }
        ContentIdentity episode = ContentIdentity.fromJson("{\"kind\":\"series\",\"title\":\"Casa de Vidro\"}")
                .forEpisode(1, 2, "", null);
        JSONObject found = cinema.resolveSeriesEpisode(episode, token);
        System.out.println("  " + episode.displayTitle() + " · " + found.getString("episodeTitle") + ":");
        // The episode answer carries its own sources array, which the client parses instead of
        // resolving again.
        for (SourceOption source : cinema.parseSources(found.optJSONArray("sources"))) {
            System.out.println("    " + source.label + "  " + source.url);
        }

        com.welvarix.seriescentral.api.OfficialApiClient series = new com.welvarix.seriescentral.api.OfficialApiClient();
        String seriesToken = series.login("leitor@exemplo.com");
        System.out.println("seriescentral: token " + seriesToken);
        com.welvarix.seriescentral.model.ContentIdentity title = com.welvarix.seriescentral.model.ContentIdentity
                .fromJson("{\"title\":\"Sombras do Porto\"}");
        System.out.println("  " + title.displayTitle() + " (all profiles):");
        for (com.welvarix.seriescentral.model.SourceOption source : series.resolveMovieSources(title, seriesToken)) {
            System.out.println("    " + source.label + "  " + source.url);
        }
        com.welvarix.seriescentral.model.ContentIdentity show = com.welvarix.seriescentral.model.ContentIdentity
                .fromJson("{\"kind\":\"series\",\"title\":\"Casa de Vidro\"}");
        found = series.resolveSeriesEpisode(show, 1, 2, seriesToken);
        System.out.println("  " + show.forEpisode(1, 2, found.getString("episodeTitle"), null).displayTitle() + ":");
        for (com.welvarix.seriescentral.model.SourceOption source : series.parseSources(found.optJSONArray("sources"))) {
            System.out.println("    " + source.label + "  " + source.url);
        }
        // Reached only when every call above succeeded; an exception skips stop().
        central.stop();
    }
}
