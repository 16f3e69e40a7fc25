/*
 * Boots the app under Robolectric with native graphics, prints every visible text on the first
 * screen and renders that screen into a bitmap. The launcher component is resolved through the
 * package manager, loaded by reflection and taken through the full activity lifecycle. The main
 * looper is then drained, so UI work posted during startup shows before the text is collected and
 * the screen is drawn.
 */
package com.fenritor.bluetooth

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the launcher activity that the
 * manifest names, as Android would, prints the visible text of the first screen and writes a PNG of
 * it to target/start-screen.png. Left out of `mvn verify` (pom.xml, surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // If the package manager returns no launch intent, a MAIN/LAUNCHER intent limited to this
        // package is built instead; first() throws if no activity matches it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.name) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Idling runs messages posted during setup, so views filled asynchronously already hold
        // their text.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Started ${component.name}; visible text:")
        printTexts(root)
        // An exact measure and layout give the view tree a known 1080×1920 size that matches the
        // bitmap, so the drawing fills the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-screen.png")
        // The quality value of 100 has no effect for PNG, which is lossless.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${out.absolutePath}")
    }

    private fun printTexts(v: View) {
        // A view that is not visible ends the walk for its whole subtree; blank texts are skipped
        // and each printed text is indented by two spaces.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println("  " + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
