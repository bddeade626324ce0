package com.welvarix.cinemacentral.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ContentIdentityTest {
    @Test
    public void derivesAnEpisodeThatReadsBackFromItsJson() throws Exception {
        ContentIdentity series = ContentIdentity.fromJson("{\"kind\":\"series\",\"title\":\"Casa de Vidro\","
                + "\"catalogIndex\":4,\"aliases\":[\"Glass House\"],\"year\":\"2019\",\"tmdbId\":\"920001\","
                + "\"playbackProfile\":\"dual\"}");
        ContentIdentity episode = ContentIdentity.fromJson(series.forEpisode(1, 2, "Reflexos", null).toJson());
        assertEquals("Casa de Vidro", series.displayTitle());
        assertEquals("Casa de Vidro · T01 E02 · Reflexos", episode.displayTitle());
        assertEquals("episode [4] [Glass House] 2019 920001 dual", episode.kind + " " + episode.catalogIndexes
                + " " + episode.aliases + " " + episode.year + " " + episode.tmdbId + " " + episode.playbackProfile);
    }

    @Test
    public void normalizesTheProfileAndCleansAndClampsWhatItReads() throws Exception {
        assertEquals("dubbed-ptbr", ContentIdentity.normalizePlaybackProfile(" Dubbed-PTBR "));
        assertEquals("", ContentIdentity.normalizePlaybackProfile("legendado"));
        ContentIdentity read = ContentIdentity.fromJson("{\"name\":\" Casa\\u0007de Vidro \",\"index\":3,"
                + "\"catalogIndexes\":[7,3,2.5,-1,\"9\",7,8.0],\"year\":\"1999-2001\",\"tmdbId\":null,"
                + "\"playbackProfile\":\"legendado\",\"poster\":\"ftp://x.example/p.jpg\",\"season\":-2,\"episode\":-1}");
        assertEquals("Casa de Vidro", read.displayTitle());
        assertEquals(List.of(3, 7, 8), read.catalogIndexes);
        assertEquals("1999||0 0|", read.year + "|" + read.tmdbId + "|" + read.playbackProfile
                + read.season + " " + read.episode + "|" + read.poster);
    }
}
