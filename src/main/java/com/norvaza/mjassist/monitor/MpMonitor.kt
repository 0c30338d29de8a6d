/*
 * What the accessibility service last saw of the foreground window, and the verdict drawn from
 * it, as Compose state that ConnectScreen and the status overlay read. Linked means WeChat is in
 * front showing a mini-program (AppBrand) window; in a game means linked and the page text holds
 * one of the table's feature words.
 */
package com.norvaza.mjassist.monitor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object MpMonitor {
    const val WECHAT = "com.tencent.mm"

    /** Words that a mahjong table page shows and a lobby or chat page does not. */
    private val GAME_WORDS = listOf("托管", "出牌", "剩余", "听牌", "碰", "杠", "胡")

    var connected by mutableStateOf(false)
        private set
    var gameActive by mutableStateOf(false)
        private set
    var lastReason by mutableStateOf("还没有收到无障碍事件")
        private set
    var lastGameHint by mutableStateOf("未检测到牌局特征词")
        private set
    var lastEventAt by mutableLongStateOf(0L)
        private set
    var lastChangedAt by mutableLongStateOf(0L)
        private set
    var lastPackage by mutableStateOf("")
        private set
    var lastClassName by mutableStateOf("")
        private set
    var lastPageText by mutableStateOf("")
        private set

    /** Takes one look at the foreground window and decides linked / in game. */
    fun onWindow(pkg: String, className: String, pageText: String, now: Long = System.currentTimeMillis()) {
        lastEventAt = now
        lastPackage = pkg
        lastClassName = className
        lastPageText = pageText
        val window = className.substringAfterLast('.').ifBlank { "未知窗口" }
        val linked = pkg == WECHAT && className.contains("appbrand", ignoreCase = true)
        lastReason = when {
            pkg != WECHAT -> "前台应用是 ${pkg.ifBlank { "未知应用" }}，不是微信"
            !linked -> "微信在前台，但当前窗口（$window）不是小程序"
            else -> "微信小程序窗口在前台（$window）"
        }
        val word = if (linked) GAME_WORDS.firstOrNull { pageText.contains(it) } else null
        lastGameHint = if (word != null) "页面出现牌局特征词「$word」" else "未检测到牌局特征词"
        if (linked != connected || (word != null) != gameActive) lastChangedAt = now
        connected = linked
        gameActive = word != null
    }
}
