/*
 * Configures an Anko alert builder with a single confirm button whose callback starts
 * ProfileDeviceActivity from the activity held by the given DelGatewayResponse.
 */
package com.example.yizhihui.function.profile

import android.content.DialogInterface
import android.content.Intent

import org.jetbrains.anko.AlertBuilder

class DelGatewayDoneAlert (owner: DelGatewayResponse) : (AlertBuilder<out DialogInterface>)
-> Unit {
    private val owner : DelGatewayResponse
    init {
        this.owner = owner
    }

    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        p1.positiveButton("确定", {
            owner.activity.startActivity(Intent(owner.activity, ProfileDeviceActivity::class.java))
        }) // callback
    }
}
