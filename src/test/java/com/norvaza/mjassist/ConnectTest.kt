/*
 * These tests drive 链接检测 from MainActivity and pass window events straight to
 * MpAccessibilityService. The service is set up before the screen opens, and the events it
 * receives decide the status shown: a match in the mini program, WeChat with another window, or
 * another app. The service is only counted as on when the secure settings list it, and without
 * that the overlay switch is disabled.
 */
package com.norvaza.mjassist

import android.content.ClipboardManager
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.norvaza.mjassist.monitor.MpAccessibilityService
import com.norvaza.mjassist.monitor.OverlayPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** 链接检测, from MainActivity, with events handed to the accessibility service. */
@RunWith(RobolectricTestRunner::class)
class ConnectTest : AppTest() {
    /**
     * This builds a window-state-changed event with the given package, class and page text, and
     * hands it to the service directly, as the system would.
     */
    private fun window(service: MpAccessibilityService, pkg: String, cls: String, text: String) =
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = pkg
            className = cls
            this.text.add(text)
        })

    /**
     * The first toggleable node on this screen is the overlay switch.
     */
    private fun overlaySwitch() = ui.nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }

    private fun openConnect() {
        launchLoggedIn()
        ui.click("更多")
        ui.click("链接检测")
    }

    @Test fun statusFollowsTheForegroundWindow() {
        // Listing the service in the enabled-services setting is what makes the screen treat
        // detection as on.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.norvaza.mjassist/.monitor.MpAccessibilityService")
        val service = Robolectric.setupService(MpAccessibilityService::class.java)
        // This event arrives before the screen opens, so the status has to come from state the
        // monitor kept, not from an event seen while the screen was shown.
        window(service, "com.tencent.mm", "com.tencent.mm.plugin.appbrand.ui.AppBrandUI", "托管 剩余 36 张")
        openConnect()
        assertTrue(ui.exists("牌局进行中"))
        assertTrue(ui.exists("页面出现牌局特征词「托管」，可以开始记牌了"))

        window(service, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "通讯录 发现")
        assertTrue(ui.exists("链接失败"))
        // findAll is used because this reason text can appear in more than one place on the
        // screen.
        assertTrue(ui.findAll("微信在前台，但当前窗口（LauncherUI）不是小程序").isNotEmpty())

        window(service, "com.example.notes", "com.example.notes.MainActivity", "购物清单")
        assertTrue(ui.findAll("前台应用是 com.example.notes，不是微信").isNotEmpty())
        ui.click("复制页面文字")
        assertEquals("购物清单", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        // Turning the switch on must be saved to OverlayPrefs, not just change its state on
        // screen.
        overlaySwitch().config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(OverlayPrefs.isEnabled(app))
    }

    @Test fun disabledServiceAndMissingWeChat() {
        openConnect()
        assertTrue(ui.exists("检测未开启"))
        // With no enabled-services entry, detection is off and the overlay switch cannot be used.
        assertTrue(overlaySwitch().config.contains(SemanticsProperties.Disabled))
        ui.click("未检测到微信")
        // The Robolectric device has no WeChat installed, so tapping the missing-app notice shows
        // a toast.
        assertEquals("手机上没有找到微信", ShadowToast.getTextOfLatestToast())
    }
}
