/*
 * Keeps the login session state for a Compose screen and drives it through AuthApi calls, saving
 * successful results in AuthStore. The public properties are Compose state read by the UI, and
 * only the three input fields can be changed from outside. When a stored session exists, creating
 * the model starts verify with checking shown. login, refresh, refreshIfStale and logout all
 * update the same flags and the same store. verify chooses between trusting the server, allowing a
 * limited offline grace, and clearing the session.
 */
package com.norvaza.mjassist.auth

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * 登录状态：未登录 / 校验中 / 已登录 / 失败（message 显示原因）。
 */
class AuthViewModel(app: Application) : AndroidViewModel(app) {

    private companion object {
        const val DEFAULT_SERVER = "https://auth.example"
        /**
         * A Double so the division in daysLeftNow keeps its fraction for ceil.
         */
        const val DAY_MS = 86_400_000.0
    }

    private val store = AuthStore(app)

    var serverUrl by mutableStateOf(store.serverUrl.ifBlank { DEFAULT_SERVER })
    var username by mutableStateOf(store.username)
    var password by mutableStateOf("")
    /**
     * Starts true when a session is stored, so the UI shows a check in progress before the verify
     * launched in init finishes.
     */
    var checking by mutableStateOf(store.hasSession)
        private set
    var loggedIn by mutableStateOf(false)
        private set
    var loading by mutableStateOf(false)
        private set
    var message by mutableStateOf("")
        private set
    /** true=当前为「离线宽限」放行（暂连不上服务器，按本地到期时间继续使用） */
    var offline by mutableStateOf(false)
        private set
    var expireAt by mutableStateOf(store.expireAt)
        private set

    init {
        if (store.hasSession) {
            viewModelScope.launch { verify(showLoading = true) }
        }
    }

    fun expireDateText() = formatDate(expireAt)

    // 按当前时间现算剩余天数，不足一天向上取整
    fun daysLeftNow(): Int =
        if (expireAt > 0)
            /**
             * Example: 1.2 days remaining gives ceil 2; a past expiry gives a negative value,
             * which max clamps to 0.
             */
            max(0, ceil((expireAt - System.currentTimeMillis()) / DAY_MS).toInt()) else 0

    fun updateServerUrl(value: String) { serverUrl = value }
    fun updateUsername(value: String) { username = value }
    fun updatePassword(value: String) { password = value }

    /** 用填写的服务器地址、账号和密码登录 */
    fun login() {
        if (loading) return
        val base = AuthApi.normalizeBase(serverUrl)
        val u = username.trim()
        if (base.isEmpty()) { message = "请先填写服务器地址"; return }
        if (u.isEmpty() || password.isEmpty()) { message = "请输入账号和密码"; return }
        // loading is set before launching, so a second tap returns at the guard above instead of
        // sending a duplicate request.
        loading = true; message = ""
        viewModelScope.launch {
            val r = AuthApi.login(base, u, password)
            loading = false
            if (r.ok) {
                store.serverUrl = base
                store.token = r.token
                store.username = r.username.ifBlank { u }
                store.expireAt = r.expireAt
                store.lastCheck = System.currentTimeMillis()
                // The normalized base and the server's username replace what was typed, and the
                // password is cleared from memory after success.
                serverUrl = base; username = store.username; expireAt = r.expireAt
                password = ""; message = ""; offline = false
                checking = false; loggedIn = true
            } else {
                // 过期/停用：清掉本地会话，必须重新认证
                if (r.code == "expired" || r.code == "disabled") store.clearSession()
                // Even on failure, a server-reported expiry is kept so the screen can show when
                // the account ran out.
                if (r.expireAt > 0) expireAt = r.expireAt
                message = r.error.ifBlank { "登录失败，请稍后重试" }
            }
        }
    }

    /** 手动重新校验，完成后提示校验结果 */
    fun refresh() {
        if (!store.hasSession || loading) return
        loading = true
        viewModelScope.launch {
            verify(showLoading = false)
            loading = false
            if (loggedIn) {
                message = if (offline) "当前为离线状态，无法连接服务器" else "已校验，账号有效"
            }
        }
    }

    /** 距上次在线校验超过 10 分钟时静默再校验一次 */
    fun refreshIfStale() {
        if (!store.hasSession || loading || checking) return
        // lastCheck changes only after a successful online check, so during offline grace every
        // call past 10 minutes tries the server again.
        if (System.currentTimeMillis() - store.lastCheck <= 10 * 60 * 1000L) return
        viewModelScope.launch { verify(showLoading = false) }
    }

    fun logout() {
        val token = store.token
        val base = store.serverUrl
        // token and base are read before clearSession so the background logout request still has
        // them; local state is cleared whatever that request returns.
        if (token.isNotBlank()) viewModelScope.launch { AuthApi.logout(base, token) }
        store.clearSession()
        loggedIn = false; offline = false; checking = false
        password = ""; expireAt = 0; message = ""
    }

    /**
     * 用已存 token 校验会话。联网时一律以服务器为准；
     * 只有「明确的网络异常」才走离线宽限（本地到期 + 最近校验不超过 24h）。
     */
    private suspend fun verify(showLoading: Boolean) {
        if (showLoading) checking = true
        val token = store.token
        // A blank token means nothing to verify, so the user is shown as logged out.
        if (token.isBlank()) { checking = false; loggedIn = false; return }
        val base = store.serverUrl
        val r = AuthApi.me(base, token)
        when {
            r.ok -> {
                store.username = r.username.ifBlank { store.username }
                store.expireAt = r.expireAt
                store.lastCheck = System.currentTimeMillis()
                username = store.username; expireAt = r.expireAt
                offline = false; message = ""; loggedIn = true
            }
            r.code == "network" -> {
                // 离线宽限：仅当本地到期仍在未来、且上次成功校验未超过 24 小时
                val grace = store.expireAt > System.currentTimeMillis() &&
                    System.currentTimeMillis() - store.lastCheck < 86_400_000L
                // Example: expiry tomorrow with the last check 20 hours ago allows grace, but at
                // 25 hours it is refused. This branch never clears the store, so a later online
                // verify can still succeed.
                if (grace) {
                    expireAt = store.expireAt
                    offline = true; loggedIn = true
                    message = "暂连不上服务器，已按上次校验结果继续使用"
                } else {
                    loggedIn = false; offline = false
                    message = "需要联网校验账号，请检查网络后重试"
                }
            }
            else -> { // 其他失败：会话失效，清除本地会话
                // Any non-network failure, such as a rejected token, ends the session locally.
                store.clearSession()
                loggedIn = false; offline = false
                if (r.expireAt > 0) expireAt = r.expireAt
                message = r.error.ifBlank { "登录已失效，请重新登录" }
            }
        }
        // checking is reset only when this call set it, so silent checks do not disturb it.
        if (showLoading) checking = false
    }

    private fun formatDate(ms: Long): String {
        // Zero or negative means no known expiry, so a dash is shown.
        if (ms <= 0) return "—"
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        return sdf.format(Date(ms))
    }
}
