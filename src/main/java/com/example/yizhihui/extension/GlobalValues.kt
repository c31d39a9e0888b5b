package com.example.yizhihui.extension

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.example.yizhihui.bean.UserInfoBean
import com.example.yizhihui.function.main.MainApplication
import com.github.kittinunf.fuel.core.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Has no instance members; everything is reached through the companion, as GlobalValues.NAME.
 */
class GlobalValues {

    /**
     * Members here behave as statics, so the vars below are one shared copy for the whole process.
     */
    companion object{
        const val BUNDLE_KEY = "BUNDLE_KEY"
        var bIsExitOperation = false
        var bIsFromMyDeviceEmptyUI = false

        //Banner 切换间隔(毫秒)
        const val BANNER_DELAY_TIME = 3000

        //日志标签
        const val TAG_ERR_MSG = "ErrMsg"
        const val TAG_TEST = "tagTest"

        //wifi信息相关
        const val AP_NAME = "GardenAP_2020"
        const val AP_PWD = "YOUR_AP_PASSWORD"
        const val WIFI_SSID_EDIT = "wifi_ssid_edit"
        const val WIFI_SSID_EDIT_NOT = "wifi_ssid_edit_not"

        const val WIFI_PWD = "wifi_pwd_edit"
        const val WIFI_BSSID = "wifi_bssid"

        const val BASE_URL = "http://192.168.0.1"

        //微信开放平台 APP_ID
        const val APPID = "YOUR_WECHAT_APP_ID"

        const val URL_PATH = "http://app.plantcare.example/mobile.ashx"

        const val URL_VALUE = "http://app.plantcare.example/"

        //服务器请求图片之路
        const val URL_GET_PATH = "http://app.plantcare.example/image.aspx?id="

        //七天 气象数据
        const val DAYS_7 = "1"
        //30天 气象数据
        const val DAYS_30 = "2"
        //不要轻易更改清空标志"--"
        const val SENSOR_STR_EMPTY = "--"
        // 植物录入类型的key
        const val PLANT_INPUT_TYPE = "plant_input_type"
        const val PLANT_INPUT_VALUE: String = "3"
        const val FALSE_CODE: String = "0"
        const val TRUE_CODE: String = "1"

        /**
         * The val fixes only the array reference; callers can still overwrite its three elements
         * in place.
         */
        val items = arrayOf("拍照", "从手机相册选择", "取消")
        const val PLANT_INPUT_VALUE_SHARE = "5"
        const val errInputFormat = "输入值第一位不为0"
        const val cycleValueIsNotEmptyOrZero = "周期值不能为空或0"
        /**
         * The 180 in this tip is typed by hand, so it must be changed together with maxCyclyValue.
         */
        const val maxCycleValueTip = "请输入不大于180的值"

        // 周期值的最大值
        const val maxCyclyValue: Int = 180

        /**
         * Starts empty; code that reads it before it is assigned gets "".
         */
        var GTClientid = ""

        //星球互关标识
        val mutual_Concern = "1"

        //星球取关标识
        val unsubscribe = "2"

        //男性
        val male = 1
        //女性
        val female = 2

        //用户状态消息 --login
        val USER_LOGIN = 1

        //用户状态消息 --exit
        val USER_EXIT = 2

        //用户状态消息 --post oper
        val USER_POST_OPER = 1

        //用户状态消息 --has praised
        val USER_PRAISED = 2
        //用户状态消息 --focused
        val USER_FOCUSD = 3
        //用户状态消息 --comment
        val USER_COMMENT = 4

        //删除植物列表中的一条数据
        val USER_DELELE_ITEM_IN_PLANT_LIST = 100

        //帖子类型 -- 1: 园艺话题(花典)
        val FORUM_TYPE_HUADIAN = 1

        //帖子类型 -- 2: 养花宝典(花秀)
        val FORUM_TYPE_HUAXIU = 2

        //帖子类型 -- 3: 花文
        val FORUM_TYPE_HUAWEN = 3

        //帖子类型 -- 4: 个人中心 -- 跳转到动态
        val FORUM_TYPE_PROFILE_DYNAMIC = 4

        //帖子类型 -- 5: 个人中心 -- 跳转到问答
        val FORUM_TYPE_PROFILE_QUESTION = 5

        //帖子类型 -- 6: 推荐
        val FORUM_TYPE_RECOMMEND = 6

        //帖子类型 -- 7: 话题
        val FORUM_TYPE_TOPIC = 7

        //当前TAB的ID
        var gCurTabId = 0

        //跳转到花秀->点赞界面的标记
        val ACTIVITY_RESULT_HUAXIU_PRAISE = 50


        // 数据从哪里来的
        const val COME_FROM_TODAY_CONSERVATION = "1"
        const val COME_FROM_HISTORY_DATA = "2"
        const val STR_COME_FROM_TYPE = "come_from_type"
        const val SENSOR_ID = "sensor_id"

        const val RecognizeManager_Bytes = 1

        //listView item 类型
        const val TypeFlowerAndPlant = 1
        const val TypeCommAndShare = 2
        const val TypeAskAndQuestion = 3

        //图片宽高
        const val BITMAP_WIDTH = 800
        const val BITMAP_HEIGHT = 500


        //用户的Token
        var userLoginToken = ""
        //用户id
        var userLoginId = ""

        var gwIdFromHardware = ""

        /**
         * 权限请求码
         */
        const val PERMISSION_CAMERA = 1
        const val PERMISSION_WRITE = 2
        const val PERMISSION_READ = 3
        const val CAMERA_TYPE = "camera_type"
        const val PHOTO_PATH = "photo_path"
        const val POST_LOCATION = "post_location"
        const val OPEN_CAMERA = 9529

        //图片尺寸参数
        const val pic_w34_h34 = "&width=34&height=34"
        /**
         * Each pic_ suffix starts with '&', so it only forms a valid query when appended after one
         * already begun, as with URL_GET_PATH followed by an id.
         */
        const val pic_w50_h50 = "&width=50&height=50"
        const val pic_w100_h100 = "&width=100&height=100"
        const val pic_w200_h200 = "&width=200&height=200"
        const val pic_w300_h300 = "&width=300&height=300"
        const val pic_w500_h500 = "&width=500&height=500"

        const val ossUrl = "https://plantcare-bucket.example/"

        var appVerCode = ""

        var gwIdFromServer = ""
        var unbindPlantSensorSize = "0"
        var bRegUI2LoginUI = false
        var accessKeyId = ""
        var accessSecret = ""
        var accessToken = ""
        /**
         * Both lists start with one empty string rather than no elements, so size is 1 and
         * isEmpty() is false before any real id is stored.
         */
        var gatewayId: List<String> = mutableListOf("")
        var sensor: List<String> = mutableListOf("")

        var bHasLogined = false
        var bIsShowProfileMsgRedDot = false
        var isFirstUserLogin: String = ""

        /**
         * Null until a login stores it, so every reader has to handle null.
         */
        var userInfo: UserInfoBean? = null

        var aa: Map<String, String>? = null

        /**
         * Null by default, unlike gatewayId and sensor, which start non-null.
         */
        var deviceInfo: MutableMap<String, List<String>>? = null

        var bNoticeSwitch = "1"

        var bSwitchHistoryRecord = false

        //网关配置结果
        const val CONFIG_GATEWAY_OK = 0
        const val CONFIG_GATEWAY_FAILED = 1
        const val CONFIG_GATEWAY_FAILED_TIMEOUT = 2
        const val CONFIG_GATEWAY_FAILED_TIMEOUT_STEP1 = 3
        const val CONFIG_GATEWAY_FAILED_TIMEOUT_STEP2 = 4
        const val CONFIG_GATEWAY_FAILED_TIMEOUT_STEP3 = 5
        const val CONFIG_GATEWAY_OTHER = 6

        //首页浮标是否显示
        var floatingIndexFlag = 0

        const val ADDRESS = "ADDRESS"
        const val ADDRESS_ENTER_TYPE = "ENTER_TYPE"
        // 从个人中心 编辑地址 进入 我的地址
        const val ADDRESS_DEFAULT = 0
        // 兑换地址
        const val ADDRESS_EXCHANGE = 1
        // 中奖地址
        const val ADDRESS_PRIZE = 2
        /**
         * Starts as a zero-length array rather than null, so readers can check size instead of
         * nullity.
         */
        var gBytesImage = ByteArray(0)

        /**
         * Built once and shared; passing it to a Glide request's apply() makes the loaded image
         * circle-cropped.
         */
        val optCircle = RequestOptions.bitmapTransform(CircleCrop())

        /**
         * showPointsToast has branches only for "1" to "4"; QUEST_TYPE_INVITE_USER ("5") reaches
         * its empty else branch.
         */
        const val QUEST_TYPE_CHECK_IN = "1"
        const val QUEST_TYPE_PUBLISH_POST = "2"
        const val QUEST_TYPE_SHARE_NOTE = "4"
        const val QUEST_TYPE_WRITE_PLANT_NOTE = "3"
        const val QUEST_TYPE_INVITE_USER = "5"


        /**
         * Each value lines up by name with a QUEST_TYPE_ code and is the kind of number passed as
         * points to showPointsToast.
         */
        const val POINTS_CHECK_IN = 10
        const val POINTS_PUBLISH_POST = 20
        const val POINTS_WRITE_PLANT_NOTE = 50
        const val POINTS_SHARE_NOTE = 50
        const val POINTS_INVITE_USER = 300

        // 今日是否已签到
        const val HAS_SIGNED_TODAY = "has_signed_today"

        // 默认ID
        const val DEFUALT_ID = "0"

        //气象数据 属性
        const val STR_T = "温度："
        const val STR_M = "湿度："
        const val STR_F = "肥力："
        const val STR_L = "光照："
        const val UINT_T = "℃"
        const val UINT_M = "%"
        const val UINT_FERTILIZER = "us/cm"
        const val UINT_L = "lx"

        //当前任务ID
        var gQuestId = ""

        // 抽奖类型 1：积分 2: 物品
        const val PRIZE_INTEGRAL = "1"
        const val PRIZE_PRODUCT = "2"

        // 物品 抽奖类型 1：未领取  2：未发货  3：已发货
        const val PRIZE_TYPE_UNRECEIED = "1"
        const val PRIZE_TYPE_UNSEND = "2"
        const val PRIZE_TYPE_SENT = "3"

        // 物品 item 订单号key
        const val PRIZE_ORDER_ID = "PRIZE_ORDER_ID"

        const val POINTS_GIFT = "POINTS_GIFT"

        /**
         * 验证输入的周期值
         *
         * @param str xxxx字符串
         * @return 返回0,正常,
         * 返回-1 输入为空
         * 返回-2 输入值大于 180
         */
        fun checkInputValue(str: String): Int {
            if (str.isEmpty()) {
                return -1
            }
            // A non-numeric string turns into Int.MAX_VALUE, so it gets -2 like a value that is
            // too large. For example, "abc" and "200" give -2, while "0" and "-5" both give 0:
            // this check does not reject zero or negatives.
            if ((str.toIntOrNull() ?: Int.MAX_VALUE) > maxCyclyValue) {
                return -2
            }
            return 0
        }

        /**
         * 返回一个boolean值, 判断 第一位 是否为"0"
         *
         * @param str xxxx字符串
         * @return boolean值
         */
        fun checkFirstCharIsZero(str: String): Boolean {
            // substring(0, 1) throws StringIndexOutOfBoundsException on an empty string, so
            // callers must pass at least one character.
            val firstChar = str.substring(0, 1)
            return ("0" == firstChar)
        }

        /**
         * 强制显示键盘
         */
        fun showSoftInput(et: EditText) {
            // Puts the cursor after the last character before the field takes focus.
            et.setSelection(et.text.length)
            et.isFocusableInTouchMode = true
            et.isFocusable = true
            et.requestFocus()
            val imm = et.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // toggleSoftInput flips the keyboard's current visibility, so it opens the keyboard
            // when it is hidden after the focus request above.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /**
         * 隐藏键盘
         */
        fun hideSoftInput(et: EditText) {
            // Focus is cleared and focusability turned off, so a tap can't bring the keyboard back
            // until showSoftInput turns it on again.
            et.clearFocus()
            et.isFocusableInTouchMode = false
            et.isFocusable = false
            val imm = et.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(et.windowToken, 0)
        }

        /**
         * 字符串转换unicode
         */
        fun stringToUnicodeAll(string: String): String {
            val unicode = StringBuffer()

            val len = string.length
            for (i in 0 until len) {
                val c = string[i].toInt()
                unicode.append("\\u" + Integer.toHexString(c))
            }
            return unicode.toString()
        }


        /**
         * unicode 转字符串
         */
        fun unicode2String(unicode: String): String {
            if (unicode.indexOf("\\u") == -1) {
                return unicode
            }
            val string = StringBuffer()
            try {
                // The regex matches a literal backslash followed by u; trailing empty pieces are
                // dropped, and hex[0] holds any text before the first escape.
                val hex = unicode.split("\\\\u".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (hex[0].isNotEmpty()) {
                    string.append(hex[0])
                }
                for (i in 1 until hex.size) {
                    if (hex[i].length > 4) {
                        string.append(Integer.parseInt(hex[i].substring(0, 4), 16).toChar())
                        for (j in 4 until hex[i].length) {
                            string.append(hex[i][j])

                        }
                    } else {
                        string.append(Integer.parseInt(hex[i], 16).toChar())
                    }
                }
            } catch (e: Exception) {
                // A piece that is not valid hex ends the whole conversion with the literal "none"
                // instead of throwing.
                return "none"
            }

            return string.toString()
        }


        /**
         * 字符串转换unicode
         */
        fun stringToUnicode(s: String): String {
            try {
                var str = ""
                for (i in 0 until s.length) {
                    val ch = s[i].toInt()
                    if (ch > 255)
                        str += "\\u" + Integer.toHexString(ch)
                    else
                        str += s[i]
                }
                return str
            } catch (e: Exception) {
                return "none"
            }

        }

        //截取固定长度文本, 超出时追加 "...更多..."
        fun showFixedText(strText: String, len: Int): String {
            // The suffix is added once the length reaches len, so text exactly len long also gets
            // it. "abcde" with len 5 returns "abcde" plus the suffix. A negative len makes
            // substring throw.
            if (strText.isEmpty()) {
                return ""
            }
            if (strText.length >= len) {
                val str = strText.substring(0, len)
                return str + "...更多..."
            } else {
                return strText
            }
        }

        //截取固定长度文本, 超出时追加 "..."
        fun showFixedText2(strText: String, len: Int): String {
            if (strText.isEmpty()) {
                return ""
            }
            // Same cut rule as showFixedText, with a shorter suffix.
            if (strText.length >= len) {
                val str = strText.substring(0, len)
                return str + "..."
            } else {
                return strText
            }
        }

        fun htmlToString(str: String): String {
            if (str.isEmpty()) {
                return ""
            }
            // API 24 and above use the two-argument fromHtml with flag 0 (legacy mode); older
            // devices fall back to the one-argument form.
            var result: String = if (Build.VERSION.SDK_INT >= 24) {
                Html.fromHtml(str, 0).toString()
            } else {
                Html.fromHtml(str).toString()
            }

            // Every occurrence of the literal in the first argument, after HTML conversion,
            // becomes a line break, so "a b" turns into two lines if that literal is a plain
            // space.
            result = result.replace(" ", "\n")

            return result
        }

        //不替换空格
        fun htmlToString2(str: String): String {
            if (str.isEmpty()) {
                return ""
            }

            val result: String

            // Same conversion as htmlToString without the replacement step, so spacing is kept.
            if (Build.VERSION.SDK_INT >= 24) {
                result = Html.fromHtml(str, 0).toString()
            } else {
                result = Html.fromHtml(str).toString()
            }

            return result
        }

        // 处理起始标和结束标
        fun htmlToString3(str: String): String {
            if (str.isEmpty()) {
                return ""
            }
            // Decodes exactly these five named entities as plain text replacements. &amp; and
            // numeric references are left as they are.
            return str.replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&apos;", "'")
                    .replace("&nbsp;", " ")
                    .replace("&quot;", "\"")
        }

        /**
         * 根据错误码获取错误信息
         */
        private fun getStatusCodeInfo(response: Response): String {
            // Builds "message(code)": -1 and 404 get fixed texts. Any other code uses the
            // response's own message, or a fallback text when it is empty, so a 500 with message
            // "Internal" yields "Internal(500)".
            val statusCode = response.statusCode
            var errInfo = ""
            when (statusCode) {
                -1 -> errInfo = "请检查手机网络"
                404 -> errInfo = "服务器出错"
                else ->
                    if (response.responseMessage.isNotEmpty()) {
                        errInfo = response.responseMessage
                    } else {
                        errInfo = "未知的错误"
                    }

            }

            errInfo = "$errInfo($statusCode)"

            return errInfo
        }


        /**
         * The result only goes to logcat at error level; nothing is shown on screen.
         */
        fun showResponseMsg(response: Response, context: Context) {
            val statusCodeInfo = getStatusCodeInfo(response)
            Log.e("handleErrMsg", statusCodeInfo)
        }

        /**
         * 显示错误提示信息
         *
         * @param retValue 错误码
         * @param errMsg   错误信息
         */
        fun handleErrMsg(retValue: String, errMsg: String, context: Context) {
            // Returns early only when both strings are empty; if just one is empty, a line such as
            // "msg()" is still logged.
            if ("" == retValue && "" == errMsg) {
                return
            }
            val tag = "handleErrMsg"
            Log.e(tag, "$errMsg($retValue)")
        }

        /**
         * 获取当前 年月日星期N
         */
        fun stringDataYMDW(): String {
            // The calendar's zone is set to GMT+8, so year, month, day and weekday follow that
            // zone whatever the device zone is. MONTH is zero-based, hence +1, and numbers are not
            // zero-padded.
            val caScheduleTimer = Calendar.getInstance()
            caScheduleTimer.timeZone = TimeZone.getTimeZone("GMT+8:00")
            val year = caScheduleTimer.get(Calendar.YEAR).toString()
            val month = (caScheduleTimer.get(Calendar.MONTH) + 1).toString()
            val day = caScheduleTimer.get(Calendar.DAY_OF_MONTH).toString()
            var dayOfWeek = caScheduleTimer.get(Calendar.DAY_OF_WEEK).toString()

            // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), and each value is swapped for
            // its Chinese weekday character.
            when (dayOfWeek) {
                "1" -> dayOfWeek = "日"
                "2" -> dayOfWeek = "一"
                "3" -> dayOfWeek = "二"
                "4" -> dayOfWeek = "三"
                "5" -> dayOfWeek = "四"
                "6" -> dayOfWeek = "五"
                "7" -> dayOfWeek = "六"
            }

            val strDate = "$year"+"年"+"$month"+"月"+"$day"+"日 星期"+dayOfWeek

            return strDate
        }

        /**
         * 获取当前 月
         */
        val curMonth: Int
            get() {
                // Recomputed on every read, giving 1 to 12 in GMT+8.
                val caScheduleTimer = Calendar.getInstance()
                caScheduleTimer.timeZone = TimeZone.getTimeZone("GMT+8:00")
                return caScheduleTimer.get(Calendar.MONTH) + 1
            }
        //获取当前的季节
        fun getCurSeason(): Int{
            // curMonth is read once, so all range checks see the same month. 12, 1 and 2 fall
            // through every branch and keep 3.
            val mouth = curMonth
            var season = 3//默认是冬天
            if (3 <= mouth && 5 >= mouth){//春天有3个月：3，4，5
                season = 0
            }else if (6 <= mouth && 8 >= mouth){//夏天有3个月：6，7，8
                season = 1
            }else if (9 <= mouth && 11 >= mouth){//秋天有3个月：9，10，11
                season = 2
            }
            return season
        }

        fun getCurYearMonthDay2():String{
            val myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            myCalendar.add(Calendar.DAY_OF_MONTH, 0)
            // SimpleDateFormat is created without a zone, so it formats the instant in the
            // device's default zone and locale. The calendar's Asia/Shanghai zone affects only the
            // date arithmetic, and adding 0 days leaves the time unchanged.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            return simpleDateFormat.format(myCalendar.time)
        }

        //获取几天之前的日期
        fun getCurYearMonthDay(animaXDayAgo:Int):String{
            val  myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // The argument is negated, so 7 gives the date seven days back and a negative argument
            // moves forward.
            myCalendar.add( Calendar.DAY_OF_MONTH, -animaXDayAgo)
            val simpleDateFormat =SimpleDateFormat("yyyy-MM-dd")
            return simpleDateFormat.format(myCalendar.time)
        }

        //获取几天之后的 月.日
        fun getCurMonthDay(windowXDaysMax:Int):String{
            val  myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // Moves forward by the given days and prints month and day as two-digit "MM.dd".
            myCalendar.add( Calendar.DAY_OF_MONTH, windowXDaysMax)
            val simpleDateFormat =SimpleDateFormat("MM.dd")
            return simpleDateFormat.format(myCalendar.time)
        }

        //获取几天之前的 月-日
        fun getCurMonthDay2(AnimationXDays:Int):String{
            val  myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // Moves back like getCurYearMonthDay, but prints only "MM-dd".
            myCalendar.add( Calendar.DAY_OF_MONTH, -AnimationXDays)
            val simpleDateFormat =SimpleDateFormat("MM-dd")
            return simpleDateFormat.format(myCalendar.time)
        }

        fun getTodayNumber(): String {

            val  myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // "dd" always gives two digits, such as "05".
            val simpleDateFormat =SimpleDateFormat("dd")
            return simpleDateFormat.format(myCalendar.time)
        }

        fun getCurHour(): String{
            val  myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // "HH" is the 24-hour hour, "00" to "23".
            val simpleDateFormat =SimpleDateFormat("HH")
            return simpleDateFormat.format(myCalendar.time)
        }


        fun getCurTime(animaXHour: Int): String {
            val myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // Subtracting hours can cross midnight; only "HH:mm" is printed, so the date change
            // does not show.
            myCalendar.add(Calendar.HOUR_OF_DAY, -animaXHour)
            val simpleDateFormat = SimpleDateFormat("HH:mm")
            return simpleDateFormat.format(myCalendar.time)
        }

        fun getCurHourMinute(animaXMinute: Int):String{
            val  myCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // Same as getCurTime, but steps back in minutes.
            myCalendar.add( Calendar.MINUTE, -animaXMinute)
            val simpleDateFormat =SimpleDateFormat("HH:mm")
            return simpleDateFormat.format(myCalendar.time)
        }

        fun str2cn(s: String): String {
            // Counts 0 as Sunday, while Calendar.DAY_OF_WEEK counts 1 as Sunday, so raw Calendar
            // values cannot be passed here unchanged.
            when (s) {
                "0" -> return "周日"
                "1" -> return "周一"
                "2" -> return "周二"
                "3" -> return "周三"
                "4" -> return "周四"
                "5" -> return "周五"
                "6" -> return "周六"
                else -> return "未知"
            }
        }

        /**
         * 根据月份, 返回其在英文中的简写
         *
         * @param s 月份字符串
         * @return 月份在英文中的简写
         */
        fun monthStr2En(s: String): String {
            // Expects two-digit months as produced by an "MM" pattern; "3" or "13" match nothing
            // and return "".
            when (s) {
                "01" -> return "Jan."
                "02" -> return "Feb."
                "03" -> return "Mar."
                "04" -> return "Apr."
                "05" -> return "May"
                "06" -> return "June"
                "07" -> return "July"
                "08" -> return "Aug."
                "09" -> return "sept."
                "10" -> return "Oct."
                "11" -> return "Nov."
                "12" -> return "Dec."
            }
            return ""
        }

        fun num2Cn( s: String): String {

            if (s.isEmpty()) {
                return ""
            }
            // Handles one digit only; "10" or any other string returns "".
            when (s) {
                "0" -> return "零"
                "1" -> return "一"
                "2" -> return "二"
                "3" -> return "三"
                "4" -> return "四"
                "5" -> return "五"
                "6" -> return "六"
                "7" -> return "七"
                "8" -> return "八"
                "9" -> return "九"
            }
            return ""
        }

        /**
         * 根据年份的数字转汉字
         *
         * @param s 年份数字
         * @return 年份汉字
         */
        fun year2Cn(s: String): String {
            if (s.isEmpty()) {
                return ""
            }
            var result = ""
            // Maps each character through num2Cn and skips anything that is not a digit, so "12a"
            // returns only the Chinese for one and two.
            for (i in 0 until s.length) {
                val tmp = num2Cn(s[i].toString())
                if (tmp.isNotEmpty()) {
                    result += tmp
                }
            }
            return result
        }

        /**
         * Null returns false; the loop stops at the first character that isChineseChar accepts.
         */
        fun hasChineseChar(str : String?) : Boolean {
            if (str == null) return false
            try {
                var isChinese: Boolean
                val chars = str.toCharArray()
                val it = chars.iterator()
                while (it.hasNext()) {
                    if (isChineseChar(it.next())) {
                        isChinese = true
                        return isChinese
                    }
                }
                return false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }

        // 显示 Toast提示积分信息
        fun showPointsToast(type: String, points: Int) {
            // An empty type shows nothing. An unknown type leaves whichQuest empty and still shows
            // a toast with empty text.
            if(type.isEmpty()){
                return
            }
            var whichQuest = ""
            when(type){
                "1" ->
                    whichQuest = "签到成功，积分 +$points"
                "2" ->
                    whichQuest = "发帖成功，积分 +$points"
                "3" ->
                    whichQuest = "新增植物笔记成功，积分 +$points"
                "4" ->
                    whichQuest = "分享植物笔记成功，积分 +$points"
                else -> {
                }
            }
            // Uses the application context, so no activity is needed, but Toast.makeText must run
            // on a thread with a Looper, normally the main thread.
            Toast.makeText(MainApplication.instance, whichQuest, Toast.LENGTH_LONG).show()
        }

        /**
         * 发送指令用的 验证码生成 crc算法
         *
         * @param data 一组byte值
         * @return 4个字节的字符串
         */
        fun Make_CRC(data: ByteArray): String {// 生成crc校验结果,返回为4个字节的字符串，

            // This is the Modbus-style CRC-16: start at 0xFFFF, XOR in each byte, then eight shift
            // steps that XOR with the reflected polynomial 0xA001 whenever the low bit was set.
            val ln = data.size

            val CRC = ByteArray(ln)
            for (i in 0 until data.size) {
                CRC[i] = data[i]
            }
            var wCRC = 65535//crc16,和java的short不同用int
            var ch_temp = 0
            for (i in 0 until CRC.size) {
                // Kotlin bytes are signed, so -1 becomes 255 before the XOR and wCRC stays within
                // 16 bits.
                ch_temp = if (CRC[i] < 0) {
                    CRC[i] + 256
                } else {
                    CRC[i].toInt()
                }

                wCRC = wCRC xor ch_temp.toInt()
                for (j in 8 downTo 1) {
                    if ((wCRC and 1) != 0) {
                        wCRC = wCRC shr 1
                        wCRC = wCRC xor 0xa001
                    } else
                        wCRC = wCRC shr 1
                }
            }

            // toHexString gives lowercase hex with no padding. The digits are padded to four and
            // the bytes swapped so the low byte comes first. 0x1234 becomes "3412", 0x234 becomes
            // "3402", and 0x5 becomes "0500". Empty data leaves 0xFFFF and returns "ffff".
            var hex = Integer.toHexString(wCRC)
            if (hex.length == 4) {
                val former = hex.substring(2, 4)
                val aft = hex.substring(0, 2)
                hex = former + aft
            } else if (hex.length == 3) {
                hex = "0$hex"
                val former = hex.substring(2, 4)
                val aft = hex.substring(0, 2)
                hex = former + aft
            } else if (hex.length <= 2) {
                val former = hex.padStart(2, '0')
                val aft = "00"
                hex = former + aft
            }
            return hex
        }

        //判断是否是中文
        fun isChineseChar(c: Char): Boolean {
            // Accepts only U+4E00 to U+9FA5, the basic CJK ideograph range. Chinese punctuation
            // and characters from extension blocks return false.
            return c.toInt() >= 0x4E00 && c.toInt() <= 0x9FA5// 根据字节码判断
        }

    }
}
