/*
 * Robolectric tests drive MainActivity through its WebView shadow. The "TQAndroid" JavaScript
 * interface plays the page calling in, and the callback of the last evaluated script plays the
 * page answering. Because answer() always replies to the newest script, each answer and idle call
 * must follow the activity's own sequence of scripts. The tests cover bridge launches, resuming
 * the portal after the live screen, back handling, and the startup overlay with its retry.
 */
package com.welvarix.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A fresh shell is built for every test, because JUnit makes a new instance of the class per
     * test method.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web get() = shadowOf(activity.web)
    private val bridge get() = web.getJavascriptInterface("TQAndroid") as MainActivity.PortalBridge

    /**
     * This answers only the most recently evaluated script. To answer an older one, a test
     * captures its callback before the next evaluation, as the stale checks do.
     */
    private fun answer(value: String) = web.lastEvaluatedJavascriptCallback.onReceiveValue(value)
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Builds a portal status reply whose extra fields decide how it reads, for example status(5,
     * "\"ready\":true") for a ready page at generation 5.
     */
    private fun status(generation: Int, extra: String) =
        """{"generation":$generation,"hidden":false,"isolated":false,$extra}"""

    @Test
    fun bridgeCallsReachTheirClasses() {
        // The title is trimmed, the ids JSON becomes an int array extra and the aliases JSON
        // becomes a string list extra.
        bridge.openMovieLoading(" Duna ", "[7,9]", """["Dune"]""", "2021", "438631")
        val movie = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, movie.component?.className)
        assertEquals("Duna", movie.getStringExtra("title"))
        assertArrayEquals(intArrayOf(7, 9), movie.getIntArrayExtra("tq_vod_source_ids"))
        assertEquals(listOf("Dune"), movie.getStringArrayListExtra("tq_vod_source_aliases"))

        val videos = """[{"videoId":"aqz-KE-bpKQ","title":"T","channel":"C","url":"https://y/v"}]"""
        bridge.openYoutubeHub(videos)
        val hub = shadowOf(activity).nextStartedActivity
        assertEquals(NativeYoutubeActivity::class.java.name, hub.component?.className)
        assertEquals(videos, hub.getStringExtra("videos"))

        bridge.openNativeChannels("central")
        // Only the live screen is started for a result, with nativeLiveRequestCode, and starting
        // it sets nativeLiveActive.
        val live = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NativeLiveActivity::class.java.name, live.intent.component?.className)
        assertEquals("central", live.intent.getStringExtra("owner"))
        assertEquals(activity.nativeLiveRequestCode, live.requestCode)
        assertTrue(activity.nativeLiveActive)
    }

    @Test
    fun portalResumeAfterTheLiveScreen() {
        bridge.openNativeChannels("central")
        val live = shadowOf(activity).nextStartedActivityForResult
        // Returning with a result clears nativeLiveActive and begins a resume. Its guard and
        // pending callback are kept so the test can show that they go stale.
        shadowOf(activity).receiveResult(live.intent, Activity.RESULT_OK, null)
        assertFalse(activity.nativeLiveActive)
        val staleGuard = activity.centralPortalResumeGuard!!
        val staleRequest = web.lastEvaluatedJavascriptCallback

        var ready = 0
        // A second resume supersedes the first: the old guard leaves the view tree and the old
        // request loses its effect.
        activity.resumeCentralPortal { ready++ }
        val guard = activity.centralPortalResumeGuard!!
        assertNull(staleGuard.parent)
        // The superseded request answers late and evaluates nothing new, so the retry script with
        // 0 stays the last script.
        staleRequest.onReceiveValue("3")
        assertEquals(activity.centralPortalResumeRetryScript(0), web.lastEvaluatedJavascript)

        // The retry answers with generation 5, after which the activity probes the page's status.
        answer("5")
        assertEquals(activity.centralPortalResumeProbeScript(), web.lastEvaluatedJavascript)
        // Neither a status for generation 4 nor unparseable text counts as ready, so the guard
        // stays on root across the pauses.
        answer(status(4, "\"ready\":true"))
        idle(80)
        answer("not json")
        idle(80)
        assertEquals(activity.root, guard.parent)
        // Only a ready status with the matching generation, 5, lifts the guard. Running out the
        // limit afterwards must not call onReady a second time.
        answer(status(5, "\"ready\":true"))
        assertNull(guard.parent)
        idle(MainActivity.CENTRAL_PORTAL_RESUME_LIMIT_MS)
        assertEquals(1, ready)

        // In the second round generation 7 is accepted, but a cancelled state makes the activity
        // retry, passing 7 to the retry script.
        activity.resumeCentralPortal { ready++ }
        answer("7")
        answer(status(7, "\"state\":\"cancelled\""))
        assertEquals(activity.centralPortalResumeRetryScript(7), web.lastEvaluatedJavascript)
        // The retry yields generation 8, so the ready status for 7 that follows is stale and
        // onReady does not run.
        answer("8")
        idle(80)
        answer(status(7, "\"ready\":true"))
        assertEquals(1, ready)
        // When the limit passes without a matching ready, the guard is dropped and onReady runs
        // anyway, which brings the count to 2.
        idle(MainActivity.CENTRAL_PORTAL_RESUME_LIMIT_MS)
        assertNull(activity.centralPortalResumeGuard)
        assertEquals(2, ready)
    }

    @Suppress("DEPRECATION")
    @Test
    fun backIsOfferedToThePageFirst() {
        // The page answers "true" to both scripts this press sends, so it keeps the back and
        // waiting out the capture limit does not finish the activity.
        activity.onBackPressed()
        answer("true")
        answer("true")
        idle(MainActivity.BACK_CAPTURE_LIMIT_MS)
        assertFalse(activity.isFinishing)

        // A second press before the first is answered makes the first callback stale. Its "false"
        // is ignored, and only the current request's "false" finishes the activity.
        activity.onBackPressed()
        val stale = web.lastEvaluatedJavascriptCallback
        activity.onBackPressed()
        stale.onReceiveValue("false")
        assertFalse(activity.isFinishing)
        answer("true")
        answer("false")
        assertTrue(activity.isFinishing)
    }

    @Suppress("DEPRECATION")
    @Test
    fun backThePageIgnoresClosesTheShell() {
        // With no answer at all, the capture limit alone finishes the activity.
        activity.onBackPressed()
        idle(MainActivity.BACK_CAPTURE_LIMIT_MS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startupRevealAndRetry() {
        val overlay = activity.requireViewById<View>(R.id.startupOverlay)
        // At startup the page is asked ready() with false as the fallback. A false answer keeps
        // the overlay past STARTUP_CHECK_MS; a true answer hides it and tells the page shown().
        assertEquals(MainActivity.portalScript("ready()", "false"), web.lastEvaluatedJavascript)
        answer("false")
        idle(MainActivity.STARTUP_CHECK_MS)
        assertEquals(View.VISIBLE, overlay.visibility)
        answer("true")
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(MainActivity.portalScript("shown()", "null"), web.lastEvaluatedJavascript)

        @Suppress("DEPRECATION")
        web.webViewClient.onReceivedError(activity.web, -2, "net", "https://media-hub.example/x")
        assertEquals(View.VISIBLE, overlay.visibility)
        val retry = activity.requireViewById<Button>(R.id.startupPortal)
        // Retry hides itself, shows the opening status and reloads the failed URL. Even without a
        // page answer, the overlay lifts once STARTUP_REVEAL_LIMIT_MS passes.
        retry.performClick()
        assertEquals(View.GONE, retry.visibility)
        assertEquals("Abrindo o portal…", activity.requireViewById<TextView>(R.id.startupStatus).text.toString())
        assertEquals("https://media-hub.example/x", web.lastLoadedUrl)
        idle(MainActivity.STARTUP_REVEAL_LIMIT_MS)
        assertEquals(View.GONE, overlay.visibility)
    }
}
