/*
 * Runs SourceFormatInspector under Robolectric and records each callback as outcome, size and
 * label. One test pumps the main looper alongside real time until the clip's FORMAT report
 * arrives. The other aims one probe at a socket that never answers and cancels a second, expecting
 * only the first probe's TIMEOUT.
 */
package com.welvarix.seriescentral.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvarix.stubs.central.CentralStandIn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SourceFormatInspectorTest {
    private final List<String> reports = new ArrayList<>();

    private SourceFormatInspector probe(String url) {
        return new SourceFormatInspector(RuntimeEnvironment.getApplication(), url, "http://portal.example/", "Probe/1",
                (width, height, label, outcome) -> reports.add(outcome + " " + width + "x" + height + " " + label));
    }

    @Test
    public void reportsTheFormatOfTheCentralsClip() throws Exception {
        probe(CentralStandIn.startForApp().baseUrl() + "/media/clip.mp4");
        // Small steps of the main looper's clock, no faster than real time, while the player loads.
        for (long end = System.currentTimeMillis() + 20_000; reports.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(List.of("FORMAT 320x180 FORMATO DO VÍDEO DETECTADO"), reports);
    }

    @Test
    public void timesOutWhenNothingAnswersAndStaysSilentAfterCancel() throws Exception {
        // Port 0 lets the system pick a free port; the socket never accepts or replies, so the
        // request gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            probe("http://127.0.0.1:" + silent.getLocalPort() + "/clip.mp4");
            // Cancelled at once, this probe of a clip that reports FORMAT in the other test must
            // report nothing.
            probe(CentralStandIn.startForApp().baseUrl() + "/media/clip.mp4").cancel();
            // 90 steps of 100 ms give 9 s of looper time with no real sleep, within which the
            // first probe's timeout must fire.
            for (int step = 0; step < 90; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        assertEquals(List.of("TIMEOUT 0x0 TEMPO ESGOTADO · PODE TENTAR"), reports);
    }
}
