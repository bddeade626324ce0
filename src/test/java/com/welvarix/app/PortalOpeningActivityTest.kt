/*
 * Checks that the launcher starts MainActivity exactly once and finishes, and that MainActivity
 * built from that same intent loads BuildConfig.APP_BASE_URL into its WebView.
 */
package com.welvarix.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalOpeningActivityTest {
    @Test
    fun launcherStartsMainOnceAndClosesAndThePortalLoads() {
        val controller = Robolectric.buildActivity(PortalOpeningActivity::class.java).setup()
        val shadow = shadowOf(controller.get())
        val main = shadow.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // A null second start proves MainActivity was not started twice.
        assertEquals(null, shadow.nextStartedActivity)
        assertTrue(controller.get().isFinishing)

        val web = Robolectric.buildActivity(MainActivity::class.java, main).setup().get().web
        assertEquals(BuildConfig.APP_BASE_URL, shadowOf(web).lastLoadedUrl)
    }
}
