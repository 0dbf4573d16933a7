/*
 * Starts the app under Robolectric as a launcher would, follows the screens it opens, and prints
 * the last one's visible texts and a PNG of it. It starts the backend first, registers the Picasso
 * provider, and builds the manifest's single launcher activity. It then builds each activity the
 * app starts, for up to 20 rounds, settling the main looper between steps. The output lines
 * SCREEN, TEXT, OUTSIDE and PNG are the report that the calling script reads.
 */
package com.sa.apps.silk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part: starts the app as Android does (its Application, then the manifest's launcher
 * activity, then each activity the app starts) and shows where it got to. Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        BackendServer.ensureStarted()
        val app = RuntimeEnvironment.getApplication()
        // Android creates the manifest's providers at start; Robolectric leaves that to the host
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.sa.apps.silk.com.squareup.picasso")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() requires exactly one launcher activity in the manifest.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>, launch).setup().get()
        // Each round settles, then takes the next started intent if there is one; return@repeat
        // only skips that round, so a later start is still picked up.
        repeat(20) {
            settle()
            val next: Intent = shadowOf(app).nextStartedActivity ?: return@repeat
            // Implicit intents are resolved through the package manager; a null name means no
            // activity of this app handles it.
            val name = next.component?.className ?: app.packageManager.resolveActivity(next, 0)?.activityInfo?.name
            if (name == null) println("OUTSIDE " + next.action) // a screen of another app: not shown here
            else activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, next).setup().get()
        }
        // A last settle lets the final screen finish loading before it is read.
        settle()
        val root = activity.window.decorView
        println("SCREEN " + activity.javaClass.name)
        texts(root).forEach { println("  TEXT " + it) }
        val png = File("target/screen.png")
        // The size is kept at least 1 by 1 because Bitmap.createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG " + png.absolutePath)
    }

    /**
     * Each settle runs 30 rounds of idling the main looper with a 100 ms sleep, about 3 seconds,
     * so work posted from other threads can reach the UI.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }

    /**
     * Depth-first over the view tree: hidden branches are skipped, and only non-blank TextView
     * texts are returned, in child order.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
