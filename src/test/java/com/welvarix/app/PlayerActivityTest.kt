/*
 * Tests PlayerActivity through the three ways it is reached: the page's loading call, sources the
 * page offers through NativeVodSession, and launch actions invoked directly. The central starts
 * once for the class, while a decoder and a shell are set up per test so playback can reach READY
 * with video. NativeVodSession is shared state: its generation ties an intent to the offered
 * sources, and active and endReason record how a session ended. LookupToken generations taken from
 * player.requests decide whether a late request may still play.
 */
package com.welvarix.app

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import com.welvarix.stubs.central.CentralStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    companion object {
        @JvmStatic @BeforeClass
        fun central() { CentralStandIn.startForApp() }
    }

    private lateinit var shell: MainActivity

    @Before
    fun setUp() {
        registerAvcDecoder()
        shell = shell()
    }

    private fun launched(): Intent = shadowOf(shell).nextStartedActivity

    /**
     * Invokes the loading action directly with the id list [4] and empty aliases and strings.
     */
    private fun loading(title: String) = LaunchMovieLoadingAction(shell, title, listOf(4), listOf(), "", "").invoke()

    private fun PlayerActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    // The URL playing once READY with its video track decoded.
    private fun PlayerActivity.playing() = player
        ?.takeIf { it.playbackState == Player.STATE_READY && it.currentTracks.isTypeSelected(C.TRACK_TYPE_VIDEO) }
        ?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun loadingScreenThenTheMoviePlays() {
        shell.bridge().openMovieLoading("Sombras do Porto", "[12]", "[\"Harbor Shadows\"]", "2021", "910001")
        // Only create() runs, so the loading view is checked before playback starts. The percent
        // must read 1% to 99%, never 0% or 100%.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, launched()).create().get()
        assertEquals("Sombras do Porto", player.text(R.id.playerLoadingTitle))
        assertTrue(player.text(R.id.playerLoadingPercent).matches(Regex("[1-9][0-9]?%")))
        assertEquals(View.VISIBLE, player.requireViewById<View>(R.id.playerLoading).visibility)
        // The title's lookup resolves to the central's clip, and the loading view is hidden once
        // it plays.
        idleUntil { player.playing() != null }
        assertTrue(player.playing()!!.contains("/media/clip.mp4"))
        assertEquals(View.GONE, player.requireViewById<View>(R.id.playerLoading).visibility)
    }

    @Test
    fun pageSourcesPlayAndAPickSwitches() {
        val base = System.getProperty("welvarix.central.url")
        val json = """[{"url":"$base/media/clip.mp4?n=1","label":"Um","rank":1},{"url":"$base/media/clip.mp4?n=2","label":"Dois","rank":2}]"""
        shell.bridge().playMovieSources("Sombras do Porto", json)
        val intent = launched()
        // The intent's generation keys the offered sources, and a different generation finds none.
        val generation = intent.getLongExtra("tq_vod_source_session", 0)
        val offered = NativeVodSession.sourceSnapshot(generation, "Sombras do Porto")!!
        assertNull(NativeVodSession.sourceSnapshot(generation + 1, "Sombras do Porto"))
        // A launch for that generation under another title starts nothing, because the sources are
        // tied to their title as well.
        PlayMovieSourcesLaunchAction(generation, "Outro Filme", shell).invoke()
        assertNull(shadowOf(shell).nextStartedActivity)

        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val player = controller.get()
        // The first offered source is the one that plays first.
        idleUntil { player.playing() == offered[0].url }

        // The picker lists the labels in offered order. Picking row 1 switches to the second url
        // and hides the picker.
        player.requireViewById<View>(R.id.playerOtherSource).performClick()
        val list = player.requireViewById<LinearLayout>(R.id.playerSourcePickerList)
        assertEquals(View.VISIBLE, player.requireViewById<View>(R.id.playerSourcePicker).visibility)
        assertEquals(offered.map { it.label }, (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        list.getChildAt(1).performClick()
        idleUntil { player.playing() == offered[1].url }
        assertEquals(View.GONE, player.requireViewById<View>(R.id.playerSourcePicker).visibility)

        // Leaving the player ends the session.
        player.finish()
        controller.destroy()
        // Destroying the activity ends the session with the reason "closed".
        assertEquals("closed", NativeVodSession.endReason)
    }

    @Test
    fun failuresEndTheSessionAndAnOlderRequestPlaysNothing() {
        // An empty array still returns a generation and the player still launches, but the session
        // then ends with no_sources.
        val generation = NativeVodSession.offerSources("Filme Sem Fontes", "[]")
        PlayMovieSourcesLaunchAction(generation, "Filme Sem Fontes", shell).invoke()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, launched()).setup()
        val player = controller.get()
        // This token is taken for the first intent so it can be replayed after a newer intent
        // arrives.
        val first = VodPlaybackIdentity.LookupToken(player.requests.get())
        idleUntil { !NativeVodSession.active }
        assertEquals("no_sources", NativeVodSession.endReason)
        assertEquals("Nenhuma fonte disponível para este título.", player.text(R.id.playerLoadingStatus))

        // The central does not know this title. newIntent reopens the session, which then ends
        // with error_lookup.
        loading("Filme Que Não Existe")
        controller.newIntent(launched())
        assertTrue(NativeVodSession.active)
        idleUntil { !NativeVodSession.active }
        assertEquals("error_lookup", NativeVodSession.endReason)
        assertTrue(player.text(R.id.playerLoadingStatus).endsWith("Título não encontrado na central."))

        // A request made for the first intent plays nothing; one for the current intent plays.
        val url = System.getProperty("welvarix.central.url") + "/media/clip.mp4"
        // Run directly on the player: the old token's generation no longer matches requests, so no
        // player is made, while the current token plays the url.
        PlayerActivityRunnable(player, url, 0, "Velha", null, "Filme", null, first, player.requests).run()
        assertNull(player.player)
        val current = VodPlaybackIdentity.LookupToken(player.requests.get())
        PlayerActivityRunnable(player, url, 0, "Atual", null, "Filme", null, current, player.requests).run()
        idleUntil { player.playing() == url }
    }
}
