/*
 * Runs SourceFormatInspector under Robolectric against live HTTP targets and collects each
 * callback as "outcome WIDTHxHEIGHT label". The wait helper pumps the main looper in step with
 * wall-clock time, so both the player thread and looper-posted work progress. One test expects the
 * clip's size to be reported exactly once. The other expects a missing path and an unresolvable
 * host to each give an ERROR with its own label.
 */
package com.welvarix.cinemacentral.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvarix.stubs.central.CentralStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SourceFormatInspectorTest {
    private final List<String> reports = new ArrayList<>();

    private void probe(String url) {
        new SourceFormatInspector(RuntimeEnvironment.getApplication(), url, "http://portal.example/", "Probe/1",
                (width, height, label, outcome) -> reports.add(outcome + " " + width + "x" + height + " " + label));
    }

    // Advances the main looper's clock in small steps, no faster than real time, while the probe's
    // player thread loads.
    private void awaitReports(int count) throws InterruptedException {
        // The 20-second cap ends the wait, so a probe that never reports fails the assertion
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 20_000;
        while (reports.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void reportsTheFormatOfTheCentralsClipOnce() throws Exception {
        probe(CentralStandIn.startForApp().baseUrl() + "/media/clip.mp4");
        awaitReports(1);
        // Nine more seconds of looper time after the first report let any later, delayed report
        // arrive and break the exactly-once expectation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(List.of("FORMAT 320x180 FORMATO DO VÍDEO DETECTADO"), reports);
    }

    @Test
    public void reportsErrorsWithTheirLabels() throws Exception {
        probe(CentralStandIn.startForApp().baseUrl() + "/media/missing.mp4");
        // The reserved .invalid domain never resolves.
        probe("http://central.invalid/media/clip.mp4");
        awaitReports(2);
        // Both probes run at once and may report in either order.
        Collections.sort(reports);
        assertEquals(List.of("ERROR 0x0 SERVIDOR NÃO LOCALIZADO · PODE TENTAR",
                "ERROR 0x0 SERVIDOR RECUSOU · PODE TENTAR"), reports);
    }
}
