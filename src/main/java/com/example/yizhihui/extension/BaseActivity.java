/*
 * Activity base offering click wiring, typed view lookup and EventBus registration that onDestroy
 * undoes.
 */
package com.example.yizhihui.extension;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

/**
 * 大部分Activity的父类: 点击事件、EventBus注册与发送、查找View
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty by default; subclasses that pass this as a listener override it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public void setOnclickListener(View.OnClickListener l, View... views) {
        for (View view : views) {
            view.setOnClickListener(l);
        }
    }

    /**
     * Guarded because EventBus throws when a subscriber registers twice.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Both this and getContext return the activity itself.
     */
    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
