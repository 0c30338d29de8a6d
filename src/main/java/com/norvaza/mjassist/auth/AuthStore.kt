/*
 * Keeps login state in a private SharedPreferences file, with one key for each property. Every
 * setter writes asynchronously through apply. hasSession depends only on a non-blank token.
 * clearSession drops the token, the expiry and the last-check time, but keeps the server address
 * and the username.
 */
package com.norvaza.mjassist.auth

import android.content.Context
import android.content.SharedPreferences

/** 登录态本地存储（服务器地址 / token / 用户名 / 到期 / 最近一次检查时间）。 */
class AuthStore(context: Context) {
    private val sp = context.getSharedPreferences("zhuoji_auth", Context.MODE_PRIVATE)

    /**
     * Each getter reads the stored value fresh and falls back to "" or 0 when the key is absent.
     */
    var serverUrl: String
        get() = sp.getString(KEY_SERVER, "") ?: ""
        set(v) { sp.edit().putString(KEY_SERVER, v).apply() }

    var token: String
        get() = sp.getString(KEY_TOKEN, "") ?: ""
        set(v) { sp.edit().putString(KEY_TOKEN, v).apply() }

    var username: String
        get() = sp.getString(KEY_USERNAME, "") ?: ""
        set(v) { sp.edit().putString(KEY_USERNAME, v).apply() }

    var expireAt: Long
        get() = sp.getLong(KEY_EXPIRE, 0L)
        set(v) { sp.edit().putLong(KEY_EXPIRE, v).apply() }

    /**
     * Reads 0 until it is first written, and again after clearSession.
     */
    var lastCheck: Long
        get() = sp.getLong(KEY_LAST_CHECK, 0L)
        set(v) { sp.edit().putLong(KEY_LAST_CHECK, v).apply() }

    val hasSession: Boolean get() = token.isNotBlank()

    fun clearSession() {
        // Removes the three keys in one edit, so they are committed together.
        sp.edit().remove(KEY_TOKEN).remove(KEY_EXPIRE).remove(KEY_LAST_CHECK).apply()
    }

    private companion object {
        const val KEY_SERVER = "server_url"
        const val KEY_TOKEN = "token"
        const val KEY_USERNAME = "username"
        const val KEY_EXPIRE = "expire_at"
        const val KEY_LAST_CHECK = "last_check_at"
    }
}
