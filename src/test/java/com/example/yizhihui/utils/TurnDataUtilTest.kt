/*
 * Checks that TurnDataUtil.turnToList parses a JSON array text into a list of the requested class,
 * and gives null for text that is not a complete JSON array, including an object, cut-off text and
 * empty text.
 */
package com.example.yizhihui.utils

import com.example.yizhihui.bean.AddressBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TurnDataUtilTest {

    @Test
    fun serverArrayBecomesBeansAndImageIdsBecomeStrings() {
        val json = """[{"id":"3","name":"李明","phone":"13800000000","province":"浙江省","city":"杭州市","district":"西湖区","address":"文三路 1 号"},
            |{"id":"4","name":"王芳"}]""".trimMargin()

        val list = TurnDataUtil.turnToList(json, AddressBean::class.java)!!

        assertEquals(2, list.size)
        assertEquals("西湖区", list[0].district)
        assertEquals("王芳", list[1].name)
        // The second element has no phone key, so that field stays null and the parse still
        // succeeds.
        assertNull(list[1].phone)
        // Numeric array elements are accepted for a String target and come back as their decimal
        // text.
        assertEquals(listOf("12", "13"), TurnDataUtil.turnToList("[12,13]", String::class.java))
    }

    @Test
    fun textThatIsNoJsonArrayGivesNull() {
        assertNull(TurnDataUtil.turnToList("""{"id":"1"}""", AddressBean::class.java))
        assertNull(TurnDataUtil.turnToList("[{\"id\":", AddressBean::class.java))
        assertNull(TurnDataUtil.turnToList("", AddressBean::class.java))
    }
}
