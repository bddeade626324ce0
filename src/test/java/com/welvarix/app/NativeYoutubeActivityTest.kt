/*
 * Tests NativeYoutubeActivity as the page opens it with a videos JSON. The hub shows a dialog with
 * one row per video. A click either hands the video's url to an ACTION_VIEW intent or, when a Cast
 * route is selected, sends it to the TV. Cast and routing state live in the shared CastContext and
 * the global MediaRouter and outlive a test, so tearDown ends the session and resets the router.
 */
package com.welvarix.app

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NativeYoutubeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Passing true stops casting as well, so the next test starts with no session. Settling
        // lets that end complete before the router is reset.
        CastContext.getSharedInstance(app).sessionManager.endCurrentSession(true)
        settle()
        MediaRouter.resetGlobalRouter()
    }

    /**
     * Advances the main looper by a second so that posted route and session callbacks run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun video(id: String, title: String) =
        """{"videoId":"$id","title":"$title","channel":"Canal","url":"https://youtu.be/$id"}"""

    // The page opens the hub through the bridge; returns it with its dialog's rows.
    private fun hub(vararg videos: String): Triple<NativeYoutubeActivity, Dialog, List<LinearLayout>> {
        // Each call builds a new shell and hub, so the rows returned come from this call's dialog
        // only.
        val main = shell()
        main.bridge().openYoutubeHub(videos.joinToString(",", "[", "]"))
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(NativeYoutubeActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog content is a ScrollView wrapping a LinearLayout of rows, and these casts fail
        // if that layout changes.
        val list = (dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        return Triple(activity, dialog, (0 until list.childCount).map { list.getChildAt(it) as LinearLayout })
    }

    /**
     * A row's first child holds the video title.
     */
    private fun title(row: LinearLayout) = (row.getChildAt(0) as TextView).text.toString()

    @Test
    fun hubListsVideosAndPlaysClickedOneOnPhone() {
        val (activity, dialog, rows) = hub(video("dQw4w9WgXcQ", "Primeiro"), video("9bZkp7q19f0", "Segundo"))
        assertEquals(listOf("Primeiro", "Segundo"), rows.map(::title))
        // On a phone the second row opens its own url through ACTION_VIEW and closes the dialog.
        rows[1].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://youtu.be/9bZkp7q19f0", started.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun emptyListShowsHubWithoutRows() {
        // An empty array still shows the dialog, just with no rows.
        val (_, dialog, rows) = hub()
        assertTrue(dialog.isShowing)
        assertEquals(0, rows.size)
    }

    @Test
    fun withTvAClickPlaysThereThenQueuesAndARefusedIdToasts() {
        // Reading mergedSelector and settling lets the router list the Cast route. single() fails
        // unless exactly one route matches it.
        val selector = CastContext.getSharedInstance(app).mergedSelector
        settle()
        MediaRouter.getInstance(app).routes.single { it.matchesSelector(selector) }.select()
        settle()
        val videos = arrayOf(video("bad", "Ruim"), video("dQw4w9WgXcQ", "Primeiro"), video("9bZkp7q19f0", "Segundo"))
        // The page opens the hub again for each click.
        fun click(i: Int) = hub(*videos).let { (activity, _, rows) -> rows[i].performClick(); settle(); activity }

        // With the TV selected, no intent is started. The id "bad" is refused with a toast, while
        // the next id plays on the TV.
        assertNull(shadowOf(click(0)).nextStartedActivity)
        assertEquals("Este vídeo não pode ser enviado para a TV", ShadowToast.getTextOfLatestToast())
        val activity = click(1)
        assertEquals("Reproduzindo YouTube na TV", ShadowToast.getTextOfLatestToast())
        assertTrue(TqCastBridge.isYoutubePlaying(activity))
        // The receiver's answer to the next click, heard in the bridge's place.
        val heard = ArrayList<JSONObject>()
        CastContext.getSharedInstance(app).sessionManager.currentCastSession!!
            .setMessageReceivedCallbacks("urn:x-cast:com.welvarix.youtube") { _, _, m -> heard += JSONObject(m) }
        // A click while a video plays queues the new one, so the receiver reports a queue length
        // of 1 and keeps the current videoId.
        assertNull(shadowOf(click(2)).nextStartedActivity)
        assertEquals(1, heard.single().getInt("queueLength"))
        assertEquals("dQw4w9WgXcQ", heard.single().getString("videoId"))
    }
}
