/*
 * Robolectric checks of where a start of the app leads: the screen chain on a first and on a later
 * launch, and each main tab showing its fragment. launch builds the LAUNCHER activity from the
 * package's launch intent. It returns the intent that activity recorded after 3 s of looper time,
 * without starting the next activity. Start-up state lives in the "loginToken" preferences, and
 * each test writes the flags it needs before launching. Reading AppHost.backend starts the backend
 * lazily and points the JVM's HTTP proxy at it.
 */
package com.example.yizhihui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.example.yizhihui.function.flowergallery.FlowerGalleryFrag
import com.example.yizhihui.function.loginregister.GuidePageActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.main.DashboardFragment
import com.example.yizhihui.function.main.HuadianFragment
import com.example.yizhihui.function.main.MainActivity
import com.example.yizhihui.function.main.NotificationsFragment
import com.example.yizhihui.function.main.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Launches the app as Android does and lets the splash hand over after its 3 s. */
    private fun launch(): Intent {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The class comes from the manifest's launcher component, so the test follows whichever
        // activity is declared LAUNCHER.
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Returns null if the splash started nothing within the 3 s; the callers' !! on component
        // then fails.
        return shadowOf(splash).nextStartedActivity
    }

    private fun prefs() = context.getSharedPreferences("loginToken", Context.MODE_PRIVATE)

    @Test
    fun firstLaunchShowsTheGuideThenMainWithTheProtocolDialog() {
        // Read only for its side effect: the backend and proxy must be in place before the app
        // makes any request.
        AppHost.backend
        val guideIntent = launch()
        assertEquals(GuidePageActivity::class.java.name, guideIntent.component!!.className)

        val guide = Robolectric.buildActivity(GuidePageActivity::class.java, guideIntent).setup().get()
        // Calls the guide's entry handler directly with its button, as a tap would.
        guide.enterAppMain(guide.findViewById(R.id.btn_test))
        val mainIntent = shadowOf(guide).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)

        // With no flags written, the protocol dialog appears while setup() brings MainActivity to
        // resumed.
        Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog is identified by the agree button found in its view.
        assertTrue(dialog.findViewById<View>(R.id.btn_agree) != null)
    }

    @Test
    fun laterLaunchChecksTheVersionAndOpensLoginWhenNobodyIsLoggedIn() {
        AppHost.backend
        // Marking the guide and the protocol as seen sends the splash straight to MainActivity.
        prefs().edit().putBoolean("isFirst", false).putBoolean("isFirstLoadUserProtocol", false).commit()
        val mainIntent = launch()
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        var next: Intent? = null
        // MainActivity opens login only after work that needs the looper and the backend, so the
        // test idles until a start is recorded.
        AppHost.idleUntil { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals(LoginByMobileActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun eachOfTheFiveTabsShowsItsFragment() {
        // Registers and logs in through the backend, then writes the id and token where the login
        // screen stores them, so MainActivity starts as for a logged-in user.
        val (id, token) = AppHost.registeredUser("13800000005")
        prefs().edit().putBoolean("isFirstLoadUserProtocol", false)
            .putString("userId", id).putString("userToken", token).putString("isFirstUserLogin", "1").commit()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // Waits until MainActivity has attached the pager adapter, running queued work on the main
        // looper meanwhile.
        AppHost.idleUntil { pager.adapter != null }

        val tabs = listOf(FlowerGalleryFrag::class.java, HuadianFragment::class.java, NotificationsFragment::class.java,
            DashboardFragment::class.java, ProfileFragment::class.java)
        val adapter = pager.adapter as FragmentPagerAdapter
        // For each tab i: select it, settle the looper, then check that adapter item i has the
        // expected class, is marked user-visible and has a shown view.
        tabs.forEachIndexed { i, tab ->
            pager.currentItem = i
            shadowOf(Looper.getMainLooper()).idle()
            // The view check needs getItem to return the attached fragment; a newly created one
            // would have no view.
            val shown = adapter.getItem(i)
            assertEquals(tab, shown.javaClass)
            assertTrue(shown.userVisibleHint && shown.view!!.isShown)
        }
    }
}
