/*
 * Reads and clears the system clipboard through the application context, so no Activity is needed.
 */
package com.example.yizhihui.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;

import com.example.yizhihui.function.main.MainApplication;

public class ClipBoardUtil {

    public static String paste() {
        ClipboardManager c = (ClipboardManager) MainApplication.getInstance().getSystemService(Activity.CLIPBOARD_SERVICE);
        // Only the first clip item's text is read; a missing clipboard, no clip, no items or empty
        // text all give "".
        if (c != null && c.hasPrimaryClip() && (c.getPrimaryClip().getItemCount() > 0)) {
            CharSequence addedText = c.getPrimaryClip().getItemAt(0).getText();
            String addedTextString = String.valueOf(addedText);
            if (!TextUtils.isEmpty(addedTextString)) {
                return addedTextString;
            }
        }
        return "";
    }

    public static void clear() {
        ClipboardManager c = (ClipboardManager) MainApplication.getInstance().getSystemService(Activity.CLIPBOARD_SERVICE);
        if (c != null) {
            try {
                ClipData cdata = c.getPrimaryClip();
                // The current clip is set back first and then replaced with an empty plain-text
                // clip; an exception from either step is printed and ignored.
                c.setPrimaryClip(cdata);
                ClipData clipData = ClipData.newPlainText("", "");
                c.setPrimaryClip(clipData);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
