/*
 * Robolectric tests of the flower-channel WebView screens: opening an article from the channel
 * page, favouriting and sharing an article, and managing favourites. The WebView here does not
 * render pages, so the tests read its recorded lastLoadedUrl. page then fetches that URL's HTML
 * from the AppHost backend over HTTP. The JavaScript bridge is driven by calling JsToJava methods
 * directly. Each started Intent is read from the shadow activity and used to build the next
 * screen, and results are checked against AppHost.call.
 */
package com.example.yizhihui.huadian

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.example.yizhihui.function.huatan.TopicALLActivity
import com.example.yizhihui.function.main.HuadianFragment
import com.example.yizhihui.function.main.MainActivity
import com.example.yizhihui.function.profile.ProfileFavActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HuadianJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun logIn(phone: String) = AppHost.loggedIn(phone)

    /** The page the WebView shows, fetched from the backend as the WebView would. */
    private fun page(url: String): String {
        val path = url.removePrefix(GlobalValues.URL_VALUE)
        return URL("http://127.0.0.1:${AppHost.backend.port()}/$path").readText()
    }

    /** The 花典 tab inside MainActivity, its WebView loaded. */
    private fun channelTab(): Pair<MainActivity, HuadianFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        // Tab 1 is chosen only once the pager has an adapter. Before that, there is no page for
        // the index to select.
        AppHost.idleUntil { pager.adapter != null }
        pager.currentItem = 1
        val tab = main.supportFragmentManager.fragments.filterIsInstance<HuadianFragment>().single()
        // Waits until the tab's WebView has been asked to load a URL. channelTab's callers read
        // that URL right away.
        AppHost.idleUntil { shadowOf(tab.view!!.findViewById<WebView>(R.id.wv_id)).lastLoadedUrl != null }
        return main to tab
    }

    // J27
    @Test
    fun browseTheFlowerChannelAndReadAnArticle() {
        logIn("13800040001")
        val (main, tab) = channelTab()
        val channelUrl = shadowOf(tab.view!!.findViewById<WebView>(R.id.wv_id)).lastLoadedUrl
        // Takes the quoted argument of the first android.OpenActivity('...') call in the channel
        // HTML. The !! fails the test if the page has none.
        val path = Regex("android\\.OpenActivity\\('([^']+)'\\)").find(page(channelUrl))!!.groupValues[1]

        // Calls the bridge method as the page's script would, with the path found above.
        tab.JsToJava().OpenActivity(path)
        val open = shadowOf(main).nextStartedActivity
        assertEquals(HuadianItemDetail::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(HuadianItemDetail::class.java, open).setup().get()
        val shown = shadowOf(detail.findViewById<WebView>(R.id.wv_id)).lastLoadedUrl
        assertTrue(page(shown).contains("<h1>绿萝怎么养才能长得旺</h1>"))
        // The detail screen opened this way hides the include view.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.include).visibility)

        tab.JsToJava().OpenTopicAll()
        assertEquals(TopicALLActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    // J28
    @Test
    fun addAnArticleToFavouritesThenShareItToWeChat() {
        val (id, token) = logIn("13800040002")
        val intent = Intent(context, HuadianItemDetail::class.java)
            .putExtra("huadian_url", GlobalValues.URL_VALUE + "huadian_detail.aspx?id=2").putExtra("huadian_id", "2")
        val detail = Robolectric.buildActivity(HuadianItemDetail::class.java, intent).setup().get()
        // A lambda, because each share call opens a fresh dialog and the test needs three of them.
        val share = { detail.JsToJava().Share("多肉植物的浇水诀窍", "宁干勿湿", "huadian_detail.aspx?id=2", "2", "", "") }

        share()
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_forward_add_fav).performClick()
        // The first favourite shows "收藏成功". A second try on the same article must show "已经收藏" and
        // leave a single favourite.
        AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        share()
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_forward_add_fav).performClick()
        AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "已经收藏" }
        val favs = AppHost.call("GetUserFav", "userId" to id, "userToken" to token).getJSONArray("resultMsg")
        assertEquals("2", favs.getJSONObject(0).getString("itemId"))

        share()
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_forward_wechat_friends).performClick()
        // The last request recorded by WXAPIFactory.SENT is the one the share button just sent.
        val req = WXAPIFactory.SENT.last() as SendMessageToWX.Req
        assertEquals(1, req.scene)
        assertEquals("多肉植物的浇水诀窍", req.message.title)
        assertTrue((req.message.mediaObject as WXWebpageObject).webpageUrl.startsWith(GlobalValues.URL_VALUE + "huadian_detail.aspx?id=2"))
    }

    // J29
    @Test
    fun manageFavouritesOpensAndRemovesAnArticle() {
        val (id, token) = logIn("13800040003")
        // Seeds favourite item 1 through the backend, so the screen has exactly one row to load.
        AppHost.call("SetHuadianFav", "userId" to id, "userToken" to token, "curItemId" to "1")
        val favs = Robolectric.buildActivity(ProfileFavActivity::class.java).setup().get()
        val list = favs.findViewById<RecyclerView>(R.id.rv_profile_fav)
        // Waits for both the data and a laid-out row, since the next lines click views inside the
        // row.
        AppHost.idleUntil { list.adapter?.itemCount == 1 && list.childCount == 1 }
        val item = list.getChildAt(0)
        assertEquals("绿萝怎么养才能长得旺", item.findViewById<TextView>(R.id.tv_huadian_title).text.toString())

        item.findViewById<TextView>(R.id.tv_huadian_title).performClick()
        // Opening a favourite passes URL_VALUE plus the item's detail path as the "huadian_url"
        // extra.
        assertEquals(GlobalValues.URL_VALUE + "huadian_detail.aspx?id=1", shadowOf(favs).nextStartedActivity.getStringExtra("huadian_url"))

        item.findViewById<ImageView>(R.id.iv_fav_delete).performClick()
        // Deleting must empty the adapter and the backend list alike.
        AppHost.idleUntil { list.adapter!!.itemCount == 0 }
        assertEquals(0, AppHost.call("GetUserFav", "userId" to id, "userToken" to token).getJSONArray("resultMsg").length())
    }
}
