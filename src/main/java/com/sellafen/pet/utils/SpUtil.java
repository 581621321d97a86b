/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed put and
 * get pairs plus remove and clear. Every write uses apply, which updates memory at once and writes
 * to disk in the background without reporting failure. A missing key reads as null, 0 or false, so
 * a stored 0 or false cannot be told apart from an absent key. The first getInstance call needs
 * MyApplication's context.
 */
package com.sellafen.pet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellafen.pet.MyApplication;

public class SpUtil {
    private static final String SP_NAME = "pet_app";
    private static SpUtil instance;
    private SharedPreferences sp;

    private SpUtil() {
        sp = MyApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The outer check skips the lock once the instance exists; the inner one stops two racing
     * threads from each building one.
     */
    public static SpUtil getInstance() {
        if (instance == null) {
            synchronized (SpUtil.class) {
                if (instance == null) {
                    instance = new SpUtil();
                }
            }
        }
        return instance;
    }

    // String方法
    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    // int方法
    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    // 专门用于存储布尔值的方法
    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    // 移除指定键值
    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    // 清空所有数据
    public void clear() {
        sp.edit().clear().apply();
    }
}
