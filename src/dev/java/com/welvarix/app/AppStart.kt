/*
 * Runs as a JUnit test under Robolectric: the launcher is built through its lifecycle, the intent
 * it started is read from its shadow, that intent's target is built with the same intent, and its
 * decor view is drawn into a PNG. main runs the test class through JUnitCore and turns the result
 * into the exit status.
 */
package com.welvarix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Starts the app as Android would, with Robolectric as its host: the launcher, then the activity it
// starts; prints which activity shows and writes a PNG of its screen. Not a test: run it with main().
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // setup() takes the activity through create, start, resume and visible, so anything the
        // launcher starts in onCreate is recorded by then.
        val opening = Robolectric.buildActivity(PortalOpeningActivity::class.java).setup()
        val next = shadowOf(opening.get()).nextStartedActivity
        println("Launcher ${opening.get().javaClass.simpleName} started ${next.component?.className} and is finishing: ${opening.get().isFinishing}")
        // Passing the recorded intent on gives the second activity the same extras; asSubclass
        // throws ClassCastException when the named class is not an Activity.
        val shown = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
        println("Showing: ${shown.javaClass.name} (portal ${(shown as? MainActivity)?.APP_URL})")
        val screen = shown.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/app-start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            // Every failure's trace is printed before the process exits with 1.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
