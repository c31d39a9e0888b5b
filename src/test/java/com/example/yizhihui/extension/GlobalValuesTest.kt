package com.example.yizhihui.extension

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalValuesTest {

    @Test
    fun postTextIsEscapedForTheServerAndReadBack() {
        val text = "今天给绿萝浇水了 ok!"
        val sent = GlobalValues.stringToUnicode(text)

        assertEquals("\\u4eca\\u5929\\u7ed9\\u7eff\\u841d\\u6d47\\u6c34\\u4e86 ok!", sent)
        assertEquals(text, GlobalValues.unicode2String(sent))
        assertEquals("plain text", GlobalValues.unicode2String("plain text"))
    }

    @Test
    fun cycleValueMustBeGivenAndAtMost180() {
        assertEquals(-1, GlobalValues.checkInputValue(""))
        assertEquals(-2, GlobalValues.checkInputValue("181"))
        // An eleven-digit value, which is too large for an Int, returns -2 like any other value
        // above 180.
        assertEquals(-2, GlobalValues.checkInputValue("12345678901"))
        assertEquals(0, GlobalValues.checkInputValue("180"))
        assertTrue(GlobalValues.checkFirstCharIsZero("07"))
        assertFalse(GlobalValues.checkFirstCharIsZero("70"))
    }
}
