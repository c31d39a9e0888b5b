/*
 * Checks how ParameterUtils.parameterToStringBody turns an AddUserAddressParam into a form body.
 * The operation code comes first, then the fields that were set, URL-encoded. userId and userToken
 * are added only while GlobalValues holds a login. logOut runs after each test and blanks that
 * shared login, so the logged-out test does not depend on test order.
 */
package com.example.yizhihui.httpUtils

import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.param.AddUserAddressParam
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class ParameterUtilsTest {

    /**
     * Splits on "&", then on the first "=" of each pair, and decodes the value. A token like
     * "t0k&en" comes back whole only if the body encoded its "&". With duplicate keys, the last
     * one wins.
     */
    private fun fieldsOf(body: String): Map<String, String> =
        body.split("&").filter { it.isNotEmpty() }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /**
     * province is left unset, so the first test can check that unset fields are left out.
     */
    private fun address() = AddUserAddressParam().apply {
        name = "李明"
        phone = "13800000000"
        address = "花园路 1 号"
    }

    @After
    fun logOut() {
        GlobalValues.userLoginId = ""
        GlobalValues.userLoginToken = ""
    }

    @Test
    fun bodyCarriesOperationAndDeclaredFieldsButNotEmptyOnesOrAuthWhenLoggedOut() {
        val body = ParameterUtils.parameterToStringBody(address())

        // The operation code must be the first pair, before any field.
        assertTrue(body.startsWith("operationCode=AddUserAddress&"))
        val fields = fieldsOf(body)
        assertEquals("李明", fields["name"])
        assertEquals("13800000000", fields["phone"])
        assertEquals("花园路 1 号", fields["address"])
        assertFalse(fields.containsKey("province"))
        assertFalse(fields.containsKey("userId"))
        assertFalse(fields.containsKey("userToken"))
    }

    @Test
    fun loggedInBodyCarriesUserIdAndToken() {
        GlobalValues.userLoginId = "7"
        // The "&" in the token checks that values are percent-encoded rather than breaking the
        // body into extra pairs.
        GlobalValues.userLoginToken = "t0k&en"

        val fields = fieldsOf(ParameterUtils.parameterToStringBody(address()))

        assertEquals("7", fields["userId"])
        assertEquals("t0k&en", fields["userToken"])
    }
}
