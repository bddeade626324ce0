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
    fun launcherStartsMainOnceAndCloses() {
        val controller = Robolectric.buildActivity(PortalOpeningActivity::class.java).setup()
        val shadow = shadowOf(controller.get())
        assertEquals(MainActivity::class.java.name, shadow.nextStartedActivity.component?.className)
        assertEquals(null, shadow.nextStartedActivity)
        assertTrue(controller.get().isFinishing)
    }
}
