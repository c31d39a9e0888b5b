/*
 * Robolectric tests for the points, prize draw, shipping address and invite screens, using the
 * shared helpers from MeJobsTest. Private helpers get a user's invite code and point balance
 * through backend calls and give a user one fixed shipping address. This lets tests set up state
 * without the UI and check results against the backend afterwards. Points come from a daily
 * check-in, redeemed invite codes or the draw. Each test checks both what the screen shows and
 * what the backend stores.
 */
package com.example.yizhihui.profile

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.function.dialog.ChooseCityDialog
import com.example.yizhihui.function.dialog.CommonDrawDialog
import com.example.yizhihui.function.dialog.ConfirmAddressDialog
import com.example.yizhihui.function.pointsdraw.AddAddressAct
import com.example.yizhihui.function.pointsdraw.AddressAct
import com.example.yizhihui.function.pointsdraw.ConfirmAddressAct
import com.example.yizhihui.function.pointsdraw.MyPrizeAct
import com.example.yizhihui.function.pointsdraw.PointDrawAct
import com.example.yizhihui.function.profile.PointsTaskActivity
import com.example.yizhihui.function.profile.ProfileInviteUserActivity
import com.example.yizhihui.function.profile.ProfilePointsActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PointsJobsTest {

    /**
     * Reads a TextView inside any root view, such as an activity's decor view or a dialog
     * fragment's view.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * inviteCode is read from the resultMsg object of GetUserInfo.
     */
    private fun inviteCode(user: Pair<String, String>) = (callAs(user, "GetUserInfo") as JSONObject).getString("inviteCode")

    /**
     * The balance comes back as a string, so tests compare it with strings such as "10".
     */
    private fun points(user: Pair<String, String>) = (callAs(user, "GetUserPointInfo") as JSONObject).getString("point")

    /**
     * Every test that needs an address adds this same one, so the address list holds exactly one
     * row.
     */
    private fun addAddress(user: Pair<String, String>) = callAs(user, "AddUserAddress", "name" to "李明", "phone" to "13800050000",
        "province" to "浙江省", "city" to "杭州市", "district" to "西湖区", "address" to "文三路 1 号")

    // J41
    @Test
    fun dailyCheckInEarnsTenPointsShownOnThePointsPage() {
        val me = logIn("13800050010")
        val tasks = Robolectric.buildActivity(PointsTaskActivity::class.java).setup().get()
        // Waits until the total is filled in, so the task page has its data before the check-in
        // icon is clicked.
        AppHost.idleUntil { text(tasks.window.decorView, R.id.tv_total1).isNotEmpty() }
        tasks.findViewById<View>(R.id.iv_check_in_ok_or_not).performClick()
        // The toast is polled for; then the backend balance of the new user must be exactly 10.
        AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "签到成功，积分 +10" }
        assertEquals("10", points(me))

        // The points page is opened with has_signed_today set to "1"; the assertions below expect
        // a count of 1 and a shown dialog that holds iv_check_in_close.
        val page = Robolectric.buildActivity(ProfilePointsActivity::class.java,
            Intent().putExtra("has_signed_today", "1")).setup().get()
        AppHost.idleUntil { text(page.window.decorView, R.id.tv_head_avail) == "可用积分10" }
        assertEquals("1", text(page.window.decorView, R.id.tv_check_in_count))
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_check_in_close) != null)
    }

    // J42
    @Test
    fun freeDrawShowsThePrizeTheBackendGave() {
        val me = logIn("13800050050")
        val draw = Robolectric.buildActivity(PointDrawAct::class.java).setup().get()
        // All nine cells of the draw grid must be loaded before drawing.
        AppHost.idleUntil { draw.findViewById<RecyclerView>(R.id.rcPointsDraw).adapter!!.itemCount == 9 }
        draw.findViewById<View>(R.id.btnPointsDraw).performClick()
        // Each poll also moves the main looper 500 ms ahead, so delayed main-thread work posted by
        // the draw runs until the result dialog appears.
        AppHost.idleUntil(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            dialogView(draw, CommonDrawDialog::class.java) != null
        }
        val prize = text(dialogView(draw, CommonDrawDialog::class.java)!!, R.id.tvContent)
        // The digits before 积分 in the prize text are the points won, so a text ending in 20积分
        // gives "20"; a prize text without them counts as "0".
        val won = Regex("(\\d+)积分").find(prize)?.groupValues?.get(1) ?: "0"
        assertEquals(won, points(me))
        // The free draw is used up, so the button must switch to the 50-point draw.
        assertEquals("0", (callAs(me, "GetDrawPriceList") as JSONObject).getString("freeDrawCount"))
        AppHost.idleUntil { text(draw.window.decorView, R.id.btnPointsDraw) == "50积分抽奖" }
    }

    // J43
    @Test
    fun exchangeAGiftForPointsWithAShippingAddress() {
        val me = logIn("13800050040")
        // Two new users redeem my invite code; the wait below expects a balance of 600 from these
        // invites.
        for (phone in listOf("13800050041", "13800050042"))
            callAs(AppHost.registeredUser(phone), "UserInvite", "inviteCode" to inviteCode(me))
        addAddress(me)

        val page = Robolectric.buildActivity(ProfilePointsActivity::class.java).setup().get()
        val gifts = page.findViewById<RecyclerView>(R.id.rv_gift_show)
        // Both the gift list and the 600 balance must be shown before the first gift is exchanged.
        AppHost.idleUntil { gifts.adapter!!.itemCount > 0 && text(page.window.decorView, R.id.tv_head_avail) == "可用积分600" }
        // The exchange passes through address selection and then confirmation, each screen built
        // from the Intent that the previous one started.
        clickItem(gifts, 0, R.id.tv_get_gift_by_points)
        val addresses = next(page, AddressAct::class.java)
        val list = addresses.findViewById<RecyclerView>(R.id.rcAddress)
        AppHost.idleUntil { list.adapter!!.itemCount == 1 }
        clickItem(list, 0, R.id.llAddress)
        val confirm = next(addresses, ConfirmAddressAct::class.java)
        confirm.findViewById<View>(R.id.btnConfirm).performClick()

        // The points page that is still open is polled until its balance drops to 0, so the first
        // gift costs all 600 points.
        AppHost.idleUntil { text(page.window.decorView, R.id.tv_head_avail) == "可用积分0" }
        // The newest goods order is expected at index 0, with the name and status asserted below.
        val order = (callAs(me, "GetGoodsOrderList", "lastId" to "0") as JSONArray).getJSONObject(0)
        assertEquals("多菌灵500g", order.getString("goodsName"))
        assertEquals("2", order.getString("status"))
    }

    /** A user who has won a goods prize in the draw (drawing with invite points until one comes). */
    private fun prizeWinner(): Pair<String, String> {
        val inviter = AppHost.registeredUser("13800050060")
        for (n in 61..99) {
            // n always has two digits in 61..99, so each phone number has 11 digits.
            val user = AppHost.registeredUser("138000500$n")
            callAs(user, "UserInvite", "inviteCode" to inviteCode(inviter))
            repeat(7) {
                if ((callAs(user, "DrawAction") as JSONObject).getString("orderId").isNotEmpty()) return user
            }
        }
        throw AssertionError("no goods prize drawn")
    }

    // J44
    @Test
    fun claimALotteryPrizeWithAShippingAddress() {
        val me = prizeWinner()
        // prizeWinner registers users only through AppHost, so the app's login state is set here
        // for the winner.
        asUser(me.first, me.second)
        addAddress(me)
        val prizes = Robolectric.buildActivity(MyPrizeAct::class.java,
            Intent().putExtra("ENTER_TYPE", MyPrizeAct.PRIZE)).setup().get()
        val list = prizes.findViewById<RecyclerView>(R.id.rcMyPrize)
        AppHost.idleUntil { list.adapter!!.itemCount == 1 }
        clickItem(list, 0, R.id.llItem)
        val addresses = next(prizes, AddressAct::class.java)
        val rc = addresses.findViewById<RecyclerView>(R.id.rcAddress)
        AppHost.idleUntil { rc.adapter!!.itemCount == 1 }
        clickItem(rc, 0, R.id.llAddress)
        val confirm = next(addresses, ConfirmAddressAct::class.java)
        // The prize title on the confirm screen loads later; it is read again below to match the
        // backend order.
        AppHost.idleUntil { text(confirm.window.decorView, R.id.tvPrizeTitle).isNotEmpty() }
        confirm.findViewById<View>(R.id.btnConfirm).performClick()

        // Confirming ends by starting another activity; the test waits for that start before it
        // reads the backend orders.
        AppHost.idleUntil { shadowOf(confirm).nextStartedActivity != null }
        val order = (callAs(me, "GetOrderList", "lastId" to "0") as JSONArray).getJSONObject(0)
        assertEquals(text(confirm.window.decorView, R.id.tvPrizeTitle), order.getString("goodsName"))
        assertEquals("2", order.getString("status"))

        // Ships the order through an admin call; a freshly built MyPrizeAct must then show the
        // carrier and tracking number.
        AppHost.call("AdminShipOrder", "orderId" to order.getString("id"), "expressCompany" to "顺丰速运", "expressNumber" to "SF1001")
        val shipped = Robolectric.buildActivity(MyPrizeAct::class.java, Intent().putExtra("ENTER_TYPE", MyPrizeAct.PRIZE)).setup().get()
        AppHost.idleUntil { shownTexts(shipped.findViewById(R.id.rcMyPrize)).contains("物流信息：顺丰速运 SF1001") }
    }

    // J45
    @Test
    fun addEditAndDeleteAShippingAddress() {
        val me = logIn("13800050030")
        val addresses = Robolectric.buildActivity(AddressAct::class.java).setup().get()
        val list = addresses.findViewById<RecyclerView>(R.id.rcAddress)
        // btnEdit on the address list opens the empty add form.
        addresses.findViewById<View>(R.id.btnEdit).performClick()
        val add = next(addresses, AddAddressAct::class.java)
        add.findViewById<EditText>(R.id.edtReceiver).setText("李明")
        add.findViewById<EditText>(R.id.edtMobile).setText("13800050030")
        add.findViewById<EditText>(R.id.edtAddressDetail).setText("文三路 1 号")
        add.findViewById<View>(R.id.btnChooseArea).performClick()
        // The area picker is a dialog fragment; idling the looper adds it before its confirm
        // button is looked up. Its default choice is accepted and then read back from
        // tvChooseArea.
        shadowOf(Looper.getMainLooper()).idle()
        dialogView(add, ChooseCityDialog::class.java)!!.findViewById<View>(R.id.btnConfirm).performClick()
        val area = text(add.window.decorView, R.id.tvChooseArea)
        add.findViewById<View>(R.id.btnConfirm).performClick()
        AppHost.idleUntil { list.adapter!!.itemCount == 1 }
        // The row shows the chosen area directly followed by the detail text, with nothing in
        // between.
        assertTrue(shownTexts(list).containsAll(listOf("李明", "13800050030", area + "文三路 1 号")))

        // btnedit in a row opens AddAddressAct for that address, and only the receiver is changed.
        clickItem(list, 0, R.id.btnedit)
        val edit = next(addresses, AddAddressAct::class.java)
        edit.findViewById<EditText>(R.id.edtReceiver).setText("王芳")
        edit.findViewById<View>(R.id.btnConfirm).performClick()
        AppHost.idleUntil { shownTexts(list).contains("王芳") }

        // A long press on the row asks to delete it through ConfirmAddressDialog.
        addresses.findViewById<RecyclerView>(R.id.rcAddress).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.llAddress).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialogView(addresses, ConfirmAddressDialog::class.java)!!.findViewById<View>(R.id.btnConfirm).performClick()
        AppHost.idleUntil { list.adapter!!.itemCount == 0 }
        // The delete must reach the backend, not only the list on screen.
        assertEquals(0, (callAs(me, "GetUserAddressList") as JSONArray).length())
    }

    // J46
    @Test
    fun redeemAFriendsInviteCodeForThreeHundredPoints() {
        // The friend only needs to exist; me logs in and redeems the friend's code.
        val friend = AppHost.registeredUser("13800050020")
        val me = logIn("13800050021")
        val invite = Robolectric.buildActivity(ProfileInviteUserActivity::class.java).setup().get()
        invite.findViewById<View>(R.id.iv_fill_in_the_invite_code).performClick()
        // The code form is the latest shown plain dialog, so it is reached through ShadowDialog
        // rather than by fragment tag.
        val form = ShadowDialog.getLatestDialog()
        val code = inviteCode(friend)
        // Each of the six boxes gets one character of the code, so the code must have at least six
        // characters or code[i] throws.
        listOf(R.id.ev_1, R.id.ev_2, R.id.ev_3, R.id.ev_4, R.id.ev_5, R.id.ev_6)
            .forEachIndexed { i, id -> form.findViewById<EditText>(id).setText(code[i].toString()) }
        form.findViewById<View>(R.id.iv_get_points).performClick()

        AppHost.idleUntil { dialogView(invite, CommonDrawDialog::class.java) != null }
        // Redeeming gives 300 points both to me and to the friend who owns the code.
        assertEquals("领取成功", text(dialogView(invite, CommonDrawDialog::class.java)!!, R.id.tvTitle))
        assertEquals("300", points(me))
        assertEquals("300", points(friend))
    }
}
