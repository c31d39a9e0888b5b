/*
 * A dialog button listener that starts LoginByMobileActivity from the handler's fragment. It uses
 * the fragment's startActivityForResult with GlobalValues.USER_LOGIN, so the fragment receives the
 * login result under that request code.
 */
package com.example.yizhihui.function.main

import android.content.DialogInterface
import android.content.Intent

import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.loginregister.LoginByMobileActivity

class LoginRedirectClickListener(private val listener: PlantListResponseHandler) : DialogInterface.OnClickListener{
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        Intent(listener.fragment.activity, LoginByMobileActivity::class.java).also {
            listener.fragment.startActivityForResult(it, GlobalValues.USER_LOGIN)
        }
    }
}
