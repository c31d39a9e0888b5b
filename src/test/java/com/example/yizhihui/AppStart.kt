/*
 * Follows the app through two launches in one Robolectric test, printing each screen reached.
 * launch, open and next chain the screens. launch advances the main looper 3 s so the splash hands
 * over. Each next call waits through AppHost.idleUntil for the start recorded on the previous
 * screen, then builds that activity from the recorded intent. The second launch runs in the same
 * test, so whatever state the first one left behind carries over.
 */
package com.example.yizhihui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.yizhihui.function.loginregister.GuidePageActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command: Android's part, played by Robolectric. Launches the app from its LAUNCHER
 * activity with the backend stand-in running, follows it screen by screen as a first-time user does
 * (splash, guide, main with the protocol dialog, agree), then launches it again as a later start does,
 * printing each screen reached and writing a screenshot of the last one to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private fun show(activity: Activity): Activity {
        println("screen: ${activity.javaClass.simpleName}")
        return activity
    }

    /**
     * setup() takes the activity named by the intent's component through create, start, resume and
     * visible.
     */
    private fun open(intent: Intent): Activity =
        show(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get())

    private fun next(from: Activity): Activity {
        var intent: Intent? = null
        // Idles the main looper and checks the next start recorded on from; idleUntil fails after
        // its default 10 s if none appears.
        AppHost.idleUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        return open(intent!!)
    }

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Advances the looper clock by 3 s so the splash's delayed handover runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return next(splash)
    }

    @Test
    fun start() {
        println("backend stand-in on port ${AppHost.backend.port()}")
        val guide = launch() as GuidePageActivity
        // Calls the guide's handler directly with its button, as a tap would.
        guide.enterAppMain(guide.findViewById(R.id.btn_test))
        val main = next(guide)
        // After main opens, the latest dialog is the protocol dialog; agreeing lets main go on to
        // its next screen.
        val protocol = ShadowDialog.getLatestDialog()
        println("dialog: protocol (showing: ${protocol.isShowing})")
        protocol.findViewById<View>(R.id.btn_agree).performClick()
        next(main)

        println("-- later start --")
        // Goes one step past the screen the splash opens, then dumps and captures that screen.
        val login = next(launch())
        dump(login.window.decorView, "")
        screenshot(login.window.decorView, File("target/start-screen.png"))
    }

    private fun dump(view: View, indent: String) {
        // A view that is not visible is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        // Only a TextView with non-empty text prints that text, in quotes.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Views without an id (NO_ID is -1) print none; the others print their resource entry
        // name.
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }

    private fun screenshot(view: View, file: File) {
        // Forces an exact 1080×1920 measure and layout, so the draw fills a bitmap of the same
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
