/*
 * Passes a message on to ToastUtil, which shows a short toast.
 */
package com.lannolia.power_su.util;

import android.content.Context;

public class ToolsUtil {
    public static void Toast(Context context, String msg) {
        ToastUtil.showShortToast(context, msg);
    }
}
