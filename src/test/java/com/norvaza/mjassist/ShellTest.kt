/*
 * These tests check the 更多 shell. The rules page must list every WinType with its multiplier and
 * the settlement example, and back must return to the 更多 page. On API 25 the app must show the
 * version screen instead.
 */
package com.norvaza.mjassist

import android.os.Build
import com.norvaza.mjassist.model.WinType
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ShellTest : AppTest() {
    @Test fun rulesListEveryHandTypeAndBackReturnsToMore() {
        launchLoggedIn()
        ui.click("更多")
        ui.click("规则速查")
        // Each WinType is checked against its label and its ×multiplier, so the test follows the
        // enum as it changes.
        WinType.values().forEach { assertTrue(it.label, ui.exists(it.label) && ui.exists("×${it.multiplier}")) }
        assertTrue(ui.exists("例（底分 2、平胡、1 只鸡）：自摸 9 / -3 / -3 / -3；点炮 5 / -3 / -1 / -1（赢家 / 第 1–3 家）。"))
        ui.click("返回")
        assertTrue(ui.exists("我的账号"))
    }

    @Test fun androidOlderThanEightShowsSystemTooLow() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 25 for this launch only. It is restored in finally so later tests
        // see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            launch()
            assertTrue(ui.exists("系统版本过低"))
            assertTrue(ui.exists("需要 Android 8.0（API 26）", substring = true))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
