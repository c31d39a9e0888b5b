package com.example.yizhihui

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import backend.BackendServer
import com.example.yizhihui.extension.GlobalValues
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import java.net.URLEncoder

/**
 * The host's part for tests: the backend stand-in on a free port, which the app reaches through the
 * JVM's proxy settings, and the main looper run until what the app fetched has arrived.
 */
object AppHost {

    val backend: BackendServer by lazy {
        BackendServer.start(0).also {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port().toString())
        }
    }

    /** Runs the main looper until [done] holds, or fails after [seconds]. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "nothing arrived in ${seconds}s" }
            Thread.sleep(20)
        }
    }

    /** Runs [block] with the hosts that [down] picks unreachable (their proxy is a closed port), the others as before. */
    fun unreachable(down: (String) -> Boolean, block: () -> Unit) {
        val direct = ProxySelector.getDefault()
        val closed = ServerSocket(0).use { it.localPort }
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = if (down(uri.host))
                listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", closed))) else direct.select(uri)
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        try {
            block()
        } finally {
            ProxySelector.setDefault(direct)
        }
    }

    /** Clicks the "确认" button of the CPDialog shown last, after checking its message. */
    fun confirm(message: String) {
        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.run {
            findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT)
            findViewsWithText(found, "确认", View.FIND_VIEWS_WITH_TEXT)
        }
        assertEquals(2, found.size)
        (found[1] as Button).performClick()
    }

    /** Posts an operation to the backend as the app does; returns the reply envelope. */
    fun call(operation: String, vararg fields: Pair<String, String>): JSONObject {
        val body = (listOf("operationCode" to operation) + fields)
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        val conn = URL("http://127.0.0.1:${backend.port()}/mobile.ashx").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(conn.inputStream.bufferedReader().readText())
    }

    /** The SMS code the backend last sent to [phone], read from its log. */
    fun smsCode(phone: String): String =
        backend.log().last { it.startsWith("SMS to $phone:") }.substringAfterLast(" ")

    /** A registered user (id to token), logged in through the backend. */
    fun registeredUser(phone: String, password: String = "abc123"): Pair<String, String> {
        call("UserPhoneRegGetCheckCode", "userRegPhoneNum" to phone)
        call("UserPhoneReg", "userRegPhoneNum" to phone, "userRegCheckCode" to smsCode(phone), "userRegPsw" to password)
        val login = call("UserPhoneLogin", "userRegPhoneNum" to phone, "userRegPsw" to password).getJSONObject("resultMsg")
        return login.getString("id") to login.getString("token")
    }

    /** A registered user, logged in as the login screen leaves it: the token in "loginToken" and in GlobalValues. */
    fun loggedIn(phone: String): Pair<String, String> {
        val (id, token) = registeredUser(phone)
        RuntimeEnvironment.getApplication().getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit()
            .putBoolean("isFirstLoadUserProtocol", false)
            .putString("userId", id).putString("userToken", token).putString("isFirstUserLogin", "1").commit()
        GlobalValues.userLoginId = id
        GlobalValues.userLoginToken = token
        return id to token
    }
}
