/*
 * Tests TqCastBridge against two TVs: a Cast route and DirectTv, a MediaRouter provider added for
 * each test. The first cast call shows a chooser dialog, pick() clicks a route name in it, and
 * later calls reuse the selected TV without a new chooser. Media, trailer queues and YouTube
 * videos go to the TV, and the page learns through evaluated JavaScript that a call started.
 * Session and router state are global, so tearDown disconnects and resets the router.
 */
package com.welvarix.app

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.mediarouter.media.MediaItemStatus
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.welvarix.stubs.tv.DirectTv
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TqCastBridgeTest {
    private lateinit var activity: MainActivity
    private lateinit var tv: DirectTv
    /**
     * Counts onStarted runs. Successful calls raise it once each, and refusals never raise it.
     */
    private var started = 0
    private val onStarted = Runnable { started++ }

    @Before
    fun setUp() {
        activity = shell()
        tv = DirectTv(activity)
        MediaRouter.getInstance(activity).addProvider(tv)
    }

    @After
    fun tearDown() {
        // Disconnecting first keeps the next test from finding a TV already selected.
        TqCastBridge.disconnect(activity)
        settle()
        // Robolectric resets the platform router between tests; androidx's global one must follow.
        MediaRouter.resetGlobalRouter()
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Searches the dialog's whole view tree depth-first for a TextView with exactly this text,
     * returning null if there is none.
     */
    private fun row(dialog: Dialog, text: String): View? = find(dialog.window!!.decorView, text)

    private fun find(view: View, text: String): View? =
        if (view is TextView && view.text == text) view
        else (0 until ((view as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { find((view as ViewGroup).getChildAt(it), text) }

    /** Picks [name] in the chooser the last call showed. */
    private fun pick(name: String): Dialog {
        // Settling before lets the chooser appear with its routes, and settling after lets the
        // selection connect and the call go out.
        settle()
        val chooser = ShadowDialog.getLatestDialog()
        row(chooser, name)!!.performClick()
        settle()
        return chooser
    }

    // The page hears that its cast call started.
    private fun told(call: String) = shadowOf(activity.web).lastEvaluatedJavascript.contains("{\"call\":\"$call\",\"state\":\"started\"}")

    /**
     * Throws if no Cast session is current.
     */
    private fun remote() = CastContext.getSharedInstance(activity).sessionManager.currentCastSession!!.remoteMediaClient

    private fun queue(vararg urls: String) =
        JSONObject().put("items", JSONArray(urls.map { JSONObject().put("url", it).put("title", it.takeLast(5)) })).toString()

    @Test
    fun castsAStreamThroughTheChooserThenReusesTheTv() {
        // A mixed-case .M3U8 with a query string still counts as HLS, so the contentType becomes
        // application/x-mpegURL.
        val live = "https://cdn.example/live/Index.M3U8?x=1"
        activity.bridge().openAndCast(live, "Canal", "", true, 0L)
        settle()
        assertNull(row(ShadowDialog.getLatestDialog(), DirectTv.NAME)) // not a Cast route
        val chooser = pick("TV da Sala")
        assertEquals(live, remote().mediaStatus.mediaInfo.contentId)
        assertEquals("application/x-mpegURL", remote().mediaStatus.mediaInfo.contentType)
        assertTrue(told("openAndCast"))
        assertEquals("Reproduzindo na TV", ShadowToast.getTextOfLatestToast())
        // After connecting, the same chooser shows the connected TV's name.
        assertNotNull(row(chooser, "Conectado a TV da Sala"))

        // A second call reuses the connected TV. No new dialog appears, the mp4 gets video/mp4,
        // playback starts at or after 5_000 ms, and onStarted runs once.
        assertTrue(TqCastBridge.openAndCast(activity, "https://cdn.example/movie.mp4", "Filme", "", false, 5_000L, onStarted))
        settle()
        assertSame(chooser, ShadowDialog.getLatestDialog())
        assertEquals("video/mp4", remote().mediaStatus.mediaInfo.contentType)
        assertTrue(remote().approximateStreamPosition >= 5_000L)
        assertEquals(1, started)
    }

    @Test
    fun trailerQueueReachesTheDirectTvAsPlayThenEnqueue() {
        val a = "https://t.example/a.mp4"
        val b = "https://t.example/b.m3u8"
        // The queue holds a, b, a and an ftp url. The repeat and the ftp item are dropped, leaving
        // a playing and b pending, which the toast counts as 2.
        activity.bridge().openAndCastMediaQueue(queue(a, b, a, "ftp://t.example/c.mp4"))
        val chooser = pick(DirectTv.NAME)
        assertEquals(listOf(a, b), tv.queue.map { it.url })
        assertEquals(listOf(MediaItemStatus.PLAYBACK_STATE_PLAYING, MediaItemStatus.PLAYBACK_STATE_PENDING), tv.queue.map { it.state })
        assertEquals("application/x-mpegURL", tv.queue[1].mimeType)
        assertTrue(told("openAndCastMediaQueue"))
        assertEquals("2 trailers preparados na TV", ShadowToast.getTextOfLatestToast())

        // A new queue on the same TV replaces the old one rather than adding to it.
        assertTrue(TqCastBridge.openAndCastMediaQueue(activity, queue(b), onStarted, { error("failed") }))
        settle()
        assertSame(chooser, ShadowDialog.getLatestDialog())
        assertEquals(listOf(b), tv.queue.map { it.url })
        assertEquals(1, started)
    }

    @Test
    fun youtubePlaysOnTheReceiverThenQueuesAndSetsQuality() {
        activity.bridge().openAndCastYoutube("dQw4w9WgXcQ", "Clipe", "Canal", "hd1080", 0L)
        // The Cast route takes YouTube, and afterwards the bridge reports that YouTube is playing.
        pick("TV da Sala")
        assertTrue(told("openAndCastYoutube"))
        assertEquals("Reproduzindo YouTube na TV", ShadowToast.getTextOfLatestToast())
        assertTrue(TqCastBridge.isYoutubePlaying(activity))

        activity.bridge().queueYoutube("abcdefghijk", "Próximo", "")
        settle()
        assertTrue(told("openAndCastYoutube"))
        // From here the test listens to the receiver in the bridge's place.
        val heard = ArrayList<JSONObject>()
        CastContext.getSharedInstance(activity).sessionManager.currentCastSession!!
            .setMessageReceivedCallbacks("urn:x-cast:com.welvarix.youtube", Cast.MessageReceivedCallback { _, _, m -> heard += JSONObject(m) })
        // The quality is trimmed and lowercased: " HD1440 " goes out as hd1440 and the toast shows
        // 1440p. The same message carries the queue length, 1, and the current videoId.
        activity.bridge().setYoutubeQuality(" HD1440 ")
        settle()
        assertEquals("Qualidade 1440p solicitada na TV", ShadowToast.getTextOfLatestToast())
        assertEquals("hd1440", heard.single().getString("quality"))
        assertEquals(1, heard.single().getInt("queueLength"))
        assertEquals("dQw4w9WgXcQ", heard.single().getString("videoId"))
    }

    @Test
    fun stopKeepsTheTvAndDisconnectEndsTheSession() {
        TqCastBridge.openAndCast(activity, "https://cdn.example/movie.mp4", "Filme", "", false, 0L, onStarted)
        pick("TV da Sala")
        val remote = remote()
        // stopMedia idles the player but keeps the session, so isConnected stays true and YouTube
        // can still play on the same TV.
        activity.bridge().stopMedia()
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, remote.mediaStatus.playerState)
        assertTrue(activity.bridge().isConnected())
        TqCastBridge.openAndCastYoutube(activity, "dQw4w9WgXcQ", "Clipe", "", "", 0L, onStarted)
        settle()
        assertTrue(activity.bridge().isYoutubePlaying())

        // disconnect ends the session, clears the YouTube state and selects the default route
        // again.
        activity.bridge().disconnect()
        settle()
        assertFalse(activity.bridge().isConnected())
        assertFalse(activity.bridge().isYoutubePlaying())
        assertTrue(MediaRouter.getInstance(activity).selectedRoute.isDefault)
    }

    @Test
    fun stopAndDisconnectReachTheDirectTv() {
        TqCastBridge.openAndCastMediaQueue(activity, queue("https://t.example/a.mp4", "https://t.example/b.mp4"), onStarted, { error("failed") })
        pick(DirectTv.NAME)
        val session = tv.sessionId
        // On DirectTv, stop empties the queue but keeps the session id, and disconnect then clears
        // the id.
        TqCastBridge.stopMedia(activity)
        assertEquals(emptyList<DirectTv.Item>(), tv.queue)
        assertEquals(session, tv.sessionId)
        TqCastBridge.disconnect(activity)
        assertNull(tv.sessionId)
    }

    @Test
    fun refusesWhatCannotBeCast() {
        // rtmp is refused before any chooser appears. An empty or unparseable queue and a
        // malformed YouTube id are refused too, with no dialog shown and no onStarted run.
        assertFalse(TqCastBridge.openAndCast(activity, "rtmp://cdn.example/live", "Canal", "", true, 0L, onStarted))
        assertEquals("Esta fonte não pode ser enviada ao Chromecast", ShadowToast.getTextOfLatestToast())
        for (payload in listOf("{\"items\":[]}", "not json")) {
            assertFalse(TqCastBridge.openAndCastMediaQueue(activity, payload, onStarted, onStarted))
            assertEquals("Esta fila não possui trailers compatíveis", ShadowToast.getTextOfLatestToast())
        }
        assertFalse(TqCastBridge.openAndCastYoutube(activity, "bad id", "", "", "", 0L, onStarted))
        assertEquals("Este vídeo não pode ser enviado para a TV", ShadowToast.getTextOfLatestToast())
        // queueYoutube refuses a malformed id by returning false, without opening a chooser.
        assertFalse(TqCastBridge.queueYoutube(activity, "bad id", "", ""))
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(0, started)
    }
}
