/*
 * Shows toasts and a single static loading dialog. showLoading raises a flag and posts dialog
 * creation to the UI thread, and hideLoading clears the flag and dismisses any dialog. A hide that
 * lands before the posted runnable runs therefore stops that dialog from appearing. HttpResponse's
 * base callbacks hide it.
 */
package com.example.yizhihui.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yizhihui.R;
import com.example.yizhihui.interfaces.ICallback;

public class Alert {
    public static final String MSG_HTTP_REQUEST_ERROR = "服务器走神了，请稍后再试";

    private static boolean stillShowLoading;

    public static void show(Context context, String msgStr) {
        Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
    }

    private static Dialog loadingDialog;

    /**
     * Inflates the loading layout but gives the dialog only its inner dialog_view LinearLayout as
     * content; the new dialog replaces loadingDialog, and nothing shows it here.
     */
    public synchronized static void createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 得到加载view
        View v = inflater.inflate(R.layout.loading_dialog, null);
        // 加载布局
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        progressBar.setProgress(55);
        // 设置加载信息
        tipTextView.setText(msg);

        loadingDialog = null;
        loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
    }

    public synchronized static void showLoading(Context context, String msg, ICallback callback) {
        // Calling this while a dialog is up dismisses that one first, so at most one loading
        // dialog is referenced at a time.
        if (stillShowLoading) {
            hideLoading();
        }
        stillShowLoading = true;
        Util.RunOnUiThread(context, new Runnable() {

            @Override
            public void run() {
                // Checked again on the UI thread because hideLoading may have run after the post;
                // the callback fires only when the dialog really shows.
                if (stillShowLoading) {
                    loadingDialog = null;
                    createLoadingDialog(context, msg);
                    loadingDialog.show();
                    if (null != callback) {
                        callback.execute(null);
                    }
                }
            }
        });
    }

    public synchronized static void showLoading(Context context, String msg) {
        showLoading(context, msg, null);
    }


    public synchronized static void hideLoading() {
        try {
            // The flag is cleared before anything can throw; exceptions while closing are printed
            // and swallowed.
            stillShowLoading = false;

            if (loadingDialog != null) {
                loadingDialog.hide();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
