/*
 * Shows short or long toasts with the application context captured when the class first loads, so
 * callers pass only the message.
 */
package com.sellafen.pet.utils;

import android.content.Context;
import android.widget.Toast;

import com.sellafen.pet.MyApplication;

public class ToastUtil {
    private static Context context = MyApplication.getContext();

    public static void showShort(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
