/*
 * Tests NativeLiveActivity as the portal opens it, building each screen from the very intent
 * MainActivity started for a result. The central is started before each test. The tests check the
 * game list's order and playback, the login dialog's messages, the fallback when the activity
 * cannot start, and the result returned on back.
 */
package com.welvarix.app

import android.app.Activity
import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import com.welvarix.stubs.central.CentralStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NativeLiveActivityTest {
    @Before
    fun central() {
        // This runs before every test, ahead of any screen that loads channels.
        CentralStandIn.startForApp()
    }

    // The page asks for an owner's channels; the screen opens with the intent started for its result.
    private fun open(owner: String): NativeLiveActivity {
        val main = shell()
        main.bridge().openNativeChannels(owner)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(main.nativeLiveRequestCode, started.requestCode)
        return Robolectric.buildActivity(NativeLiveActivity::class.java, started.intent).setup().get()
    }

    /**
     * Each row's text holds fields joined by two spaces, and index 1 is the game's title, as the
     * expected lists show.
     */
    private fun titles(live: NativeLiveActivity) =
        (0 until live.list.childCount).map { (live.list.getChildAt(it) as TextView).text.split("  ")[1] }

    @Test
    fun listsOwnersGamesSoonestFirstAndPlaysTheChosenOne() {
        // The decoder is registered before the screen opens, because playback must select a video
        // track.
        registerAvcDecoder()
        val live = open("central-teste")
        idleUntil { live.list.childCount > 0 }
        // Games are listed soonest first, so clicking row 0 plays "Recife x Natal".
        assertEquals(listOf("Recife x Natal", "Porto x Lisboa", "Belém x Manaus"), titles(live))
        live.list.getChildAt(0).performClick()
        val player = live.player!!
        // Waiting for READY or an error means a failure shows up as a non-null playerError rather
        // than as a timeout.
        idleUntil { player.playbackState == Player.STATE_READY || player.playerError != null }
        assertEquals(null, player.playerError)
        assertTrue(player.currentTracks.isTypeSelected(C.TRACK_TYPE_VIDEO))
    }

    @Test
    fun loginDialogSaysWhatItDid() {
        val live = open("central-teste")
        live.loginButton.performClick()
        // The dialog's views are read by child position: 1 is the entry, 2 the button, 3 the
        // status and 4 the summary. Reordering the dialog's views breaks these casts.
        val box = ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val entry = box.getChildAt(1) as EditText
        val button = box.getChildAt(2)
        val status = box.getChildAt(3) as TextView
        // An empty login gets a prompt. A well-formed one connects and reports the owner's 3
        // games. A malformed one is refused, with the central's reason at the end of the status.
        button.performClick()
        assertEquals("Digite o login do assinante.", status.text.toString())
        entry.setText("assinante@central.example")
        button.performClick()
        idleUntil { status.text.startsWith("Conectado") }
        assertEquals("3 jogos de central-teste", (box.getChildAt(4) as TextView).text.toString())
        entry.setText("assinante")
        button.performClick()
        idleUntil { status.text.startsWith("Login recusado") }
        assertTrue(status.text.endsWith("E-mail inválido."))
    }

    @Test
    fun aFailedLaunchRunsTheFallback() {
        val main = shell()
        // With checkActivities on, starting the removed NativeLiveActivity throws. The bridge's
        // fallback then keeps the WebView visible and leaves nativeLiveActive false.
        shadowOf(main.application).checkActivities(true)
        shadowOf(main.packageManager).removeActivity(ComponentName(main, NativeLiveActivity::class.java))
        main.bridge().openNativeChannels("central-teste")
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertFalse(main.nativeLiveActive)
        assertEquals(View.VISIBLE, main.web.visibility)
    }

    @Test
    fun backReturnsWithResult() {
        val live = open("central-teste")
        @Suppress("DEPRECATION")
        live.onBackPressed()
        assertTrue(live.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
    }
}
