/*
 * Full-screen immersive launch screen that shows a PortalOpeningView and at once starts
 * MainActivity, then finishes itself with transition animations turned off. The mainLaunched flag
 * is set once by launchMain. After that, a resume or a back press only closes this activity.
 * onDestroy stops the view.
 */
package com.welvarix.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

class PortalOpeningActivity : Activity() {
    private var portal: PortalOpeningView? = null
    /**
     * Guards against starting MainActivity twice; once set it is never cleared for this instance.
     */
    private var mainLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        portal = PortalOpeningView(this).also(::setContentView)

        launchMain()
    }

    private fun launchMain() {
        // Skips the launch if it already happened or if the activity is already being torn down.
        if (mainLaunched || isFinishing || isDestroyed) return
        mainLaunched = true
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION),
        )
        overridePendingTransition(0, 0)
        finish()
        // The override is repeated after finish() as well as after startActivity, so neither the
        // launch nor the close animates.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        // Coming back here after MainActivity was started only closes this screen, it never
        // launches again.
        if (mainLaunched) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is ignored until MainActivity has been started, and afterwards it just finishes
        // without animation.
        if (mainLaunched) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onDestroy() {
        portal?.stop()
        super.onDestroy()
    }
}
