/*
 * Shows dialogs through the AlertView library: a confirm dialog that reports the user's answer to
 * an IYesOrNoCallback, and an action sheet that passes item clicks to the caller's listener.
 */
package com.example.yizhihui.utils;

import android.content.Context;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.example.yizhihui.interfaces.IYesOrNoCallback;

public class MyDialog {
    private static AlertView alertView;

    public static void confirm(Context context,
                               String title,
                               String message,
                               IYesOrNoCallback callback){
        // Set once a button is handled, so the dismiss listener, which also runs after a click,
        // does not report onNo a second time. A one-element array lets the anonymous listeners
        // write it.
        final boolean[] bool = {false};
        new AlertView(title, message, "取消", new String[]{"确定"}, null, context, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 goes to onYes; any other position goes to onNo.
                        if (position == 0){
                            bool[0] = true;
                            callback.onYes(o);
                        } else {
                            bool[0] = true;
                            callback.onNo(o);
                        }
                    }
                }).setCancelable(true).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Reached when the dialog is dismissed without a button click, which setCancelable
                // allows; that counts as no.
                if (!bool[0]){
                    callback.onNo(o);
                }
            }
        }).show();
    }

    public static void actionSheet(Context context, String title, final String[] items, OnItemClickListener itemClickListener){
        AlertView alertView = new AlertView(title, null, "取消", null, items, context, AlertView.Style.ActionSheet, itemClickListener)
                .setCancelable(true);
        alertView.show();
    }
}
