package com.example.yizhihui.huatan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huatan.FlowerBedSearchAct
import com.example.yizhihui.function.huatan.FlowerbedPostDetailAct
import com.example.yizhihui.function.huatan.FlowerbedPostFrag
import com.example.yizhihui.function.huatan.FlowerbedSearchResultAct
import com.example.yizhihui.function.huatan.PostDetail
import com.example.yizhihui.function.huatan.PostHuaxiuOrHuawen
import com.example.yizhihui.function.huatan.PostLocationAct
import com.example.yizhihui.function.huatan.TopicALLActivity
import com.example.yizhihui.function.huatan.TopicDetail
import com.example.yizhihui.function.huatan.FlowerbedTopicDetailAct
import com.example.yizhihui.function.main.DashboardFragment
import com.example.yizhihui.function.main.MainActivity
import com.example.yizhihui.function.profile.UserDetailAct
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ForumJobsTest {

    /**
     * This is a getter, so each use reads the application of the current test rather than one
     * captured when the class was created.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Each call replaces the logged-in user the app sees. Pairs returned by earlier calls still
     * work for direct backend calls, so tests keep an author pair while the app acts as the
     * reader.
     */
    private fun logIn(phone: String) = AppHost.loggedIn(phone)

    /** A 花秀 post written by [user] through the backend; its id. */
    private fun postBy(user: Pair<String, String>, text: String, tab: String = "2"): String =
        AppHost.call("setForumPost", "userId" to user.first, "userToken" to user.second, "tabId" to tab,
            "postTextContent" to GlobalValues.stringToUnicode(text)).getJSONObject("resultMsg").getString("postId")

    /**
     * This reads a post from the backend as the given user, so per-user fields such as bIsPraised
     * and bIsFocused answer for that user. For a deleted post, the tests read errMsg from the top
     * level instead of resultMsg.
     */
    private fun detail(user: Pair<String, String>, postId: String): JSONObject =
        AppHost.call("GetDashboardDetail", "userId" to user.first, "userToken" to user.second, "id" to postId)

    /** The texts of view [id] in every row of [list], as each row shows when scrolled to. */
    private fun texts(list: RecyclerView, id: Int): List<String> {
        // With no adapter yet, for example before the first fetch, this returns an empty list, so
        // idleUntil callers keep polling instead of failing.
        val adapter = list.adapter ?: return emptyList()
        // a header row is one view already in the list: it holds no post and is skipped
        return (0 until adapter.itemCount).mapNotNull {
            // A holder is created and bound for every position off-screen, so texts are read even
            // for rows the list has not laid out. A view type whose creation throws gives null and
            // is dropped by mapNotNull.
            runCatching { adapter.createViewHolder(list, adapter.getItemViewType(it)) }.getOrNull()?.let { holder ->
                adapter.bindViewHolder(holder, it)
                // Rows without a view of this id, or with null text, also give null, so the result
                // can be shorter than itemCount.
                holder.itemView.findViewById<TextView>(id)?.text?.toString()
            }
        }
    }

    /**
     * The app opens the post as whoever logged in last. A non-empty tvName is taken as the sign
     * that the post's fetch has reached the screen.
     */
    private fun openPost(postId: String): FlowerbedPostDetailAct {
        val intent = Intent(context, FlowerbedPostDetailAct::class.java).putExtra(FlowerbedPostDetailAct.FLOWERBEDPOSTID, postId)
        val act = Robolectric.buildActivity(FlowerbedPostDetailAct::class.java, intent).setup().get()
        // tvName is the readiness check here, so any assertion on other fields of the post only
        // holds if they are filled in the same pass.
        AppHost.idleUntil { act.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        return act
    }

    /**
     * The last DialogFragment in the manager is taken as the one just opened. Callers idle the
     * main looper first so the show transaction has run and view is not null.
     */
    private fun dialogView(act: FragmentActivity): View =
        act.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().view!!

    // J30
    @Test
    fun openATopicFromTheChannelPageAndJoinItsDiscussion() {
        val author = logIn("13800040113")
        // Topic "1" gets a post from this author up front, so the topic page has a row for the
        // click at the end of the test.
        AppHost.call("setForumPost", "userId" to author.first, "userToken" to author.second, "tabId" to "2", "topicId" to "1",
            "postTextContent" to GlobalValues.stringToUnicode("我的熊童子"))
        val intent = Intent(context, TopicDetail::class.java).putExtra("topic_from_webview", "1").putExtra("topic_id", "1")
        val topic = Robolectric.buildActivity(TopicDetail::class.java, intent).setup().get()
        val list = topic.findViewById<RecyclerView>(R.id.rv_topic_detail)
        // All three parts arrive by fetch: the adapter, at least one attached row, and the title.
        // Waiting for only one of them could let the assertions run on a half-filled screen.
        AppHost.idleUntil { list.adapter != null && list.childCount > 0 && topic.findViewById<TextView>(R.id.tv_topic_title).text.isNotEmpty() }
        // The screen shows the title with a leading "#", while the backend's topicTitle checked
        // later has none.
        assertEquals("#晒晒我家的多肉", topic.findViewById<TextView>(R.id.tv_topic_title).text.toString())

        topic.findViewById<View>(R.id.line_discuss).performClick()
        // The intent the topic screen started is used as-is to build the composer, so whatever
        // topic data it put there reaches the composer.
        val compose = shadowOf(topic).nextStartedActivityForResult.intent
        val composer = Robolectric.buildActivity(PostHuaxiuOrHuawen::class.java, compose).setup().get()
        composer.findViewById<EditText>(R.id.id_edit_flower_plant).setText("我的玉露也来了")
        // with the server unreachable the post fails, and the send key and the add-picture tile come back
        val send = composer.findViewById<TextView>(R.id.tv_post_send)
        AppHost.unreachable({ true }) {
            send.performClick()
            // The limit is 30 seconds because the failure surfaces only after connection attempts
            // to the closed port. The send key turning enabled again is the sign that the failure
            // was handled.
            AppHost.idleUntil(30) { send.isEnabled }
        }
        // One item: this test added no picture, so the list holds only the add-picture tile that
        // the failed send restored.
        assertEquals(1, composer.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
        // This second send runs after unreachable has put the default ProxySelector back, so it
        // reaches the backend, and the composer finishing is taken as success.
        send.performClick()
        AppHost.idleUntil { composer.isFinishing }
        // tabId "7" with topicId "1" lists the topic's posts. Index 0 must be the composer's post,
        // not the one seeded at the start.
        val posts = AppHost.call("GetDashboardListItem", "tabId" to "7", "topicId" to "1").getJSONArray("resultMsg")
        assertEquals("晒晒我家的多肉", posts.getJSONObject(0).getString("topicTitle"))
        // The backend returns the text in encoded form, so unicode2String decodes it before it is
        // compared.
        assertEquals("我的玉露也来了", GlobalValues.unicode2String(posts.getJSONObject(0).getString("postTextContent")))

        // a post of four pictures shows them in two rows: the second row's first one opens as the third
        list.getChildAt(0).findViewById<View>(R.id.line_comment).performClick()
        // post_image is replaced with a four-id JSON array, so the detail lays out four pictures
        // whatever the clicked row's post held.
        val post = shadowOf(topic).nextStartedActivity.putExtra("post_image", "[\"1\",\"2\",\"3\",\"4\"]")
        val detail = Robolectric.buildActivity(PostDetail::class.java, post).setup().get()
        detail.findViewById<View>(R.id.iv_id21).performClick()
        // Positions count from 0: with two pictures in the first row, the first one of the second
        // row is index 2. The default -1 makes a missing extra fail.
        assertEquals(2, shadowOf(detail).nextStartedActivity.getIntExtra("image_position", -1))
    }

    // J31
    @Test
    fun browseAllTopicsThenOpenOneWithItsPosts() {
        val author = logIn("13800040112")
        // Topic "2" is the one the list shows as "#阳台小花园"; the seeded post makes its detail page
        // non-empty.
        AppHost.call("setForumPost", "userId" to author.first, "userToken" to author.second, "tabId" to "2", "topicId" to "2",
            "postTextContent" to GlobalValues.stringToUnicode("阳台上的三角梅"))
        val all = Robolectric.buildActivity(TopicALLActivity::class.java).setup().get()
        val list = all.findViewById<RecyclerView>(R.id.rv_topic_all)
        AppHost.idleUntil { texts(list, R.id.tv_topic_name).contains("#阳台小花园") }
        // texts binds every position off-screen, but this search only looks at attached children,
        // so it relies on the row also being laid out by now.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_topic_name).text == "#阳台小花园" }
        row.findViewById<LinearLayout>(R.id.line1).performClick()
        val open = shadowOf(all).nextStartedActivity
        assertEquals(FlowerbedTopicDetailAct::class.java.name, open.component!!.className)

        val topic = Robolectric.buildActivity(FlowerbedTopicDetailAct::class.java, open).setup().get()
        // The detail title shows the topic name without the "#" the list puts before it.
        assertEquals("阳台小花园", topic.findViewById<TextView>(R.id.tvTitle).text.toString())
        val posts = topic.supportFragmentManager.fragments.filterIsInstance<FlowerbedPostFrag>().single().view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        // A post made under a topic is shown with "#", the topic name and a space before its text.
        AppHost.idleUntil { texts(posts, R.id.tvPostContent).contains("#阳台小花园 阳台上的三角梅") }
    }

    // J32 J38 J39
    @Test
    fun browseTheForumFeedsThenFollowAndOpenAnAuthorFromARow() {
        val author = logIn("13800040101")
        val postId = postBy(author, "我家的蟹爪兰开花了")
        // The reader logs in last, so the main screen and the follow below act as the reader, not
        // the author.
        val reader = logIn("13800040114")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        AppHost.idleUntil { pager.adapter != null }
        pager.currentItem = 3
        // After the main pager moves to item 3, exactly one DashboardFragment is expected, and
        // single() fails otherwise.
        val dashboard = main.supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single()
        dashboard.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        // Index 2 matches the inner pager's item 2 only while the child fragments are kept in page
        // order.
        val huaxiu = dashboard.childFragmentManager.fragments.filterIsInstance<FlowerbedPostFrag>()[2]
        val list = huaxiu.view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        AppHost.idleUntil { texts(list, R.id.tvPostContent).contains("我家的蟹爪兰开花了") }
        // Measuring and laying out at a fixed 1080×1920 makes the RecyclerView attach children.
        // The lambda finds the post's row again on each call instead of keeping a view that may no
        // longer hold that post.
        val row = {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvPostContent)?.text?.toString() == "我家的蟹爪兰开花了" }
        }
        row().findViewById<View>(R.id.btnFocused).performClick()
        // The follow is checked on the backend as the reader, and polled, because the request runs
        // asynchronously after the click.
        AppHost.idleUntil { detail(reader, postId).getJSONObject("resultMsg").getString("bIsFocused") == "1" }
        row().findViewById<View>(R.id.ivHead).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(UserDetailAct::class.java.name, page.component!!.className)
        // Tapping the head must open UserDetailAct for the author, passing the author's id, not
        // the reader's.
        assertEquals(author.first, page.getStringExtra(UserDetailAct.UserId))
    }

    // J33
    @Test
    fun postAHuaxiuWithAPhotoAndALocation() {
        val me = logIn("13800040102")
        val photo = File(context.cacheDir, "pot.jpg")
        // A small solid-green bitmap is stored as a real JPEG file in the cache dir, so the picker
        // result below points at an image that exists.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Permissions are granted before the composer starts, so its permission checks pass under
        // the host.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(context, PostHuaxiuOrHuawen::class.java).putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU)
        val composer = Robolectric.buildActivity(PostHuaxiuOrHuawen::class.java, intent).setup().get()
        composer.findViewById<LinearLayout>(R.id.line_location).performClick()
        val where = shadowOf(composer).nextStartedActivityForResult
        assertEquals(PostLocationAct::class.java.name, where.intent.component!!.className)
        // the Geocoder has no answer under the host: the chosen place comes back as PostLocationAct hands it on
        shadowOf(composer).receiveResult(where.intent, Activity.RESULT_OK, Intent(where.intent).putExtra("post_location", "浙江省杭州市文三路"))

        // addPicture is called directly; it must start MultiImageSelectorActivity for a result,
        // which the next lines check and answer.
        composer.addPicture()
        val pick = shadowOf(composer).nextStartedActivityForResult
        assertEquals(MultiImageSelectorActivity::class.java.name, pick.intent.component!!.className)
        // The picker's answer carries just this photo's path under EXTRA_RESULT, so exactly one
        // picture is attached.
        shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, arrayListOf(photo.path)))
        composer.findViewById<EditText>(R.id.id_edit_flower_plant).setText("新换的陶土盆")
        // with the storage unreachable the upload fails, and the send key and the add-picture tile take another try
        val send = composer.findViewById<TextView>(R.id.tv_post_send)
        // Only hosts ending in aliyuncs.com are routed to the closed port. The backend stays
        // reachable, so only the upload step fails.
        AppHost.unreachable({ it.endsWith("aliyuncs.com") }) {
            send.performClick()
            AppHost.idleUntil(30) { send.isEnabled }
        }
        // Two items: the one attached photo plus the add-picture tile.
        assertEquals(2, composer.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
        send.performClick()
        AppHost.idleUntil { composer.isFinishing }

        // This user has made only this post, so index 0 of their own list is it.
        val mine = AppHost.call("GetUserDashboardListItem", "userId" to me.first, "userToken" to me.second, "id" to me.first)
            .getJSONArray("resultMsg").getJSONObject(0)
        assertEquals("浙江省杭州市文三路", mine.getString("address"))
        // postImage holds a JSON array as text. Trimming brackets and quotes gives the id only
        // when there is one image, e.g. ["abc"] gives abc.
        val imageId = mine.getString("postImage").trim('[', ']', '"')
        val served = java.net.URL("http://127.0.0.1:${AppHost.backend.port()}/image.aspx?id=$imageId").readBytes()
        // JPEG data begins with the byte 0xFF, so this shows the backend serves the uploaded image
        // bytes.
        assertEquals(0xFF.toByte(), served[0])
    }

    // J34
    @Test
    fun searchPostsKeepsTheWordInHistory() {
        val author = logIn("13800040103")
        postBy(author, "君子兰叶子发黄怎么办")
        val search = Robolectric.buildActivity(FlowerBedSearchAct::class.java).setup().get()
        val edit = search.findViewById<EditText>(R.id.edtSearch)
        edit.setText("君子兰")
        // onEditorAction with IME_ACTION_SEARCH runs the screen's editor listener as the
        // keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val result = shadowOf(search).nextStartedActivity
        assertEquals(FlowerbedSearchResultAct::class.java.name, result.component!!.className)
        // getStringSet returns an unordered set, so only membership is checked here; the order is
        // checked from the history list at the end.
        assertTrue(context.getSharedPreferences("FlowerHistory", Context.MODE_PRIVATE).getStringSet("History", null)!!.contains("君子兰"))

        val found = Robolectric.buildActivity(FlowerbedSearchResultAct::class.java, result).setup().get()
        val list = found.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        AppHost.idleUntil { texts(list, R.id.tvPostContent).contains("君子兰叶子发黄怎么办") }

        // a later visit lists the history newest first
        edit.setText("绿萝")
        // The second search runs on the first screen, which is still alive. The fresh screen built
        // next reads the stored history in its setup.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val again = Robolectric.buildActivity(FlowerBedSearchAct::class.java).setup().get()
        // Exactly two words are expected because each test starts with empty preferences under
        // Robolectric.
        assertEquals(listOf("绿萝", "君子兰"), texts(again.findViewById(R.id.rcSearchHistory), R.id.tvHistory))
    }

    // J35 J36
    @Test
    fun commentOnAPostThenDeleteTheComment() {
        val author = logIn("13800040104")
        val postId = postBy(author, "绿萝水培第三周")
        val act = openPost(postId)
        assertEquals("绿萝水培第三周", act.findViewById<TextView>(R.id.tvPostContent).text.toString())

        // The button opens a DialogFragment; idling runs its show so dialogView finds it with a
        // view.
        act.findViewById<View>(R.id.btnWriteComment).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = dialogView(act)
        dialog.findViewById<EditText>(R.id.edtContent).setText("根长得真好")
        dialog.findViewById<TextView>(R.id.btnSend).performClick()
        val list = act.findViewById<RecyclerView>(R.id.rcComment)
        AppHost.idleUntil { texts(list, R.id.tvCommentContent).contains("根长得真好") }
        // commentCount on the backend must rise to "1", confirming the comment was stored and not
        // only listed.
        assertEquals("1", detail(author, postId).getJSONObject("resultMsg").getString("commentCount"))
        // parentId "0" asks for top-level comments; the only one is the comment just sent, whose
        // id becomes the parent of the reply.
        val commentId = AppHost.call("GetPostCommentList", "postId" to postId, "parentId" to "0").getJSONArray("resultMsg").getJSONObject(0).getString("id")
        AppHost.call("DashboardListItemSend", "userId" to author.first, "userToken" to author.second, "id" to postId, "parentId" to commentId, "commentInfo" to "谢谢")
        // A fresh detail screen is opened so the reply made directly on the backend is fetched
        // with the comments.
        val replied = openPost(postId).findViewById<RecyclerView>(R.id.rcComment)
        AppHost.idleUntil { texts(replied, R.id.tvCommentContent).isNotEmpty() }
        // One row, whose reply button shows the count of one reply.
        assertEquals(listOf("全部1条回复"), texts(replied, R.id.btnAllApplies))

        // rebuilt by the system, as after a rotation, the screen lists the comments again, or the likes when they were shown
        val shown = Robolectric.buildActivity(FlowerbedPostDetailAct::class.java,
            Intent(context, FlowerbedPostDetailAct::class.java).putExtra(FlowerbedPostDetailAct.FLOWERBEDPOSTID, postId)).setup()
        AppHost.idleUntil { shown.get().findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        // recreate replaces the activity, so the comments below must be fetched or restored by the
        // new instance.
        val rebuilt = shown.recreate().get()
        AppHost.idleUntil { texts(rebuilt.findViewById(R.id.rcComment), R.id.tvCommentContent).contains("根长得真好") }
        AppHost.idleUntil { rebuilt.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        // Tapping the like count switches the screen to the likes list, so the next recreate
        // covers that state too; only its loading is checked.
        rebuilt.findViewById<View>(R.id.tvLikeNum).performClick()
        val again = shown.recreate().get()
        AppHost.idleUntil { again.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }

        // The first screen opened in this test is used, since its list is the one tracked;
        // deleting there must remove the row and the backend comment.
        list.getChildAt(0).findViewById<TextView>(R.id.btnDelete).performClick()
        AppHost.idleUntil { list.childCount == 0 }
        assertEquals("0", detail(author, postId).getJSONObject("resultMsg").getString("commentCount"))
    }

    // J37
    @Test
    fun likeThenUnlikeAPost() {
        val author = logIn("13800040105")
        val postId = postBy(author, "今天的多肉")
        val reader = logIn("13800040106")
        val act = openPost(postId)
        val like = act.findViewById<TextView>(R.id.tvLikeNum)
        // The like count is the tail of tvLikeNum's text, so waiting on endsWith("1") tracks the
        // count after the request returns.
        act.findViewById<View>(R.id.btnLike).performClick()
        AppHost.idleUntil { like.text.endsWith("1") }
        // bIsPraised is read as the reader, who logged in last and so is the one the app liked as.
        assertEquals("1", detail(reader, postId).getJSONObject("resultMsg").getString("bIsPraised"))
        act.findViewById<View>(R.id.btnLike).performClick()
        AppHost.idleUntil { like.text.endsWith("0") }
        // The second click undoes the like, and the backend's praiseCount returns to "0".
        assertEquals("0", detail(reader, postId).getJSONObject("resultMsg").getString("praiseCount"))
    }

    // J38
    @Test
    fun followThenUnfollowTheAuthorAfterConfirming() {
        val author = logIn("13800040107")
        val postId = postBy(author, "月季第一朵")
        val reader = logIn("13800040108")
        val act = openPost(postId)
        val follow = act.findViewById<TextView>(R.id.btnFocused)
        // The label is kept so the test can detect both the change after following and the return
        // to it after unfollowing, whatever the exact words are.
        val before = follow.text.toString()
        follow.performClick()
        AppHost.idleUntil { follow.text.toString() != before }
        assertEquals("1", detail(reader, postId).getJSONObject("resultMsg").getString("bIsFocused"))

        // Unlike following, unfollowing asks first: after idling, the last DialogFragment is the
        // confirmation, and only its positive button sends the request.
        follow.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        dialogView(act).findViewById<View>(R.id.btnPositive).performClick()
        AppHost.idleUntil { follow.text.toString() == before }
        assertEquals("0", detail(reader, postId).getJSONObject("resultMsg").getString("bIsFocused"))
    }

    // J39
    @Test
    fun viewAnotherUsersPageWithTheirPosts() {
        val author = logIn("13800040109")
        postBy(author, "阳台的茉莉")
        // A second user logs in, so the page is viewed by someone other than its owner.
        logIn("13800040110")
        val intent = Intent(context, UserDetailAct::class.java).putExtra(UserDetailAct.UserId, author.first)
        val page = Robolectric.buildActivity(UserDetailAct::class.java, intent).setup().get()
        AppHost.idleUntil { page.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        // The user page is expected to hold exactly one FlowerbedPostFrag, listing that user's
        // posts.
        val shows = page.supportFragmentManager.fragments.filterIsInstance<FlowerbedPostFrag>().single()
        val list = shows.view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        AppHost.idleUntil { texts(list, R.id.tvPostContent).contains("阳台的茉莉") }
    }

    // J40
    @Test
    fun deleteOwnPostAfterConfirming() {
        val me = logIn("13800040111")
        val postId = postBy(me, "要删掉的帖子")
        val act = openPost(postId)
        // btnEdit opens a menu dialog; idling shows it before its delete button is looked up.
        act.findViewById<View>(R.id.btnEdit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        dialogView(act).findViewById<View>(R.id.btnDeletePost).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The delete button opens a second dialog, and dialogView takes the last one, so this
        // clicks the confirmation, not the menu.
        dialogView(act).findViewById<View>(R.id.btnPositive).performClick()
        AppHost.idleUntil { act.isFinishing }
        // Once deleted, the backend answers the detail request with this errMsg instead of a
        // resultMsg.
        assertEquals("帖子不存在或已删除", detail(me, postId).getString("errMsg"))
    }
}
