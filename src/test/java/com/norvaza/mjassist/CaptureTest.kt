/*
 * These tests drive 屏幕识别 from MainActivity. Robolectric has no screen to mirror, so the tests set
 * the ScreenCapture fields themselves. autoShot holds the bitmap that 载入这张图 loads, and active
 * marks a running capture. The tests cover three paths: the projection permission starting and
 * stopping CaptureService, saving tile templates and recognising a framed tile, and the 3-second
 * delayed capture that follows the main looper's clock.
 */
package com.norvaza.mjassist

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import com.norvaza.mjassist.capture.CaptureService
import com.norvaza.mjassist.capture.ScreenCapture
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** 屏幕识别, from MainActivity. Robolectric has no screen to mirror: shots are bitmaps the test draws. */
@RunWith(RobolectricTestRunner::class)
class CaptureTest : AppTest() {
    /**
     * ScreenCapture's fields are static and would carry over from an earlier test in the same
     * process, so each test starts with capture off and no shot.
     */
    @Before fun noCapture() {
        ScreenCapture.active = false
        ScreenCapture.autoShot = null
    }

    private fun openCapture() = launchLoggedIn().also {
        ui.click("更多")
        ui.click("屏幕识别")
    }

    /** A 240×320 shot whose middle is split left/right (or top/bottom) into red and white. */
    private fun shot(vertical: Boolean): Bitmap {
        val w = 240
        val h = 320
        // Pixel i is at column i % 240 and row i / 240. In vertical mode the left half (column <
        // 120) is red; otherwise the top half (row < 160) is red. -1 is opaque white. For example,
        // pixel 130 (column 130, row 0) is white in vertical mode and red in horizontal mode, so
        // the two shots give different templates.
        val px = IntArray(w * h) { i -> if (if (vertical) i % w < w / 2 else i / w < h / 2) 0xFFCC2222.toInt() else -1 }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(px, 0, w, 0, 0, w, h) }
    }

    private fun load(bitmap: Bitmap) {
        ScreenCapture.autoShot = bitmap
        ui.click("载入这张图")
    }

    @Test fun permissionOkStartsTheServiceAndStopEndsIt() {
        val activity = openCapture().get()
        ui.click("开启屏幕读取")
        // The permission request is recorded as an activity started for a result. Answering it
        // with RESULT_OK should start CaptureService.
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(ask)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        ui.waitForIdle()
        val started = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, CaptureService::class.java), started.component)

        ScreenCapture.active = true   // the service would set it once the projection mirrors the screen
        ui.click("停止屏幕读取")
        assertEquals(ComponentName(app, CaptureService::class.java), shadowOf(app).nextStoppedService.component)
    }

    @Test fun templatesRecogniseTheFramedTileAndCountIt() {
        openCapture()
        load(shot(vertical = true))
        ui.click("识别方框里的牌")
        assertTrue(ui.exists("还没有模板", substring = true))

        // With a shot loaded, tapping a tile label stores the framed area as that tile's template.
        // The red/white split decides which of the two saved templates matches.
        ui.click("3万")
        assertTrue(ui.exists("已把方框里的图存为 3万 的模板"))
        load(shot(vertical = false))
        ui.click("5条")
        ui.click("识别方框里的牌")
        assertTrue(ui.exists("方框里是 5条，点「记牌」记入已出牌"))
        load(shot(vertical = true))
        ui.click("识别方框里的牌")
        assertTrue(ui.exists("方框里是 3万，点「记牌」记入已出牌"))
        ui.click("记牌")
        assertTrue(ui.exists("已把 3万 记入已出牌"))
        // 丢弃 drops the loaded shot, and the load button disappears with it.
        ui.click("丢弃")
        assertFalse(ui.exists("载入这张图"))

        ui.click("返回")
        ui.click("记牌")
        // The tile recorded from the capture screen appears as one out in the counter's 3万 cell.
        assertEquals(listOf("3万", "1"), cell("3万"))
    }

    @Test fun delayedCaptureCountsDown() {
        openCapture()
        ScreenCapture.active = true
        ui.click("3 秒后截取")
        assertTrue(ui.exists("3 秒…"))
        // Each idle moves the main looper's clock on by one second, and the countdown goes down by
        // one per step. After the third step the shot is taken and the button comes back.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(ui.exists("2 秒…"))
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(ui.exists("1 秒…"))
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(ui.exists("已截取，检查方框是否对准牌面"))
        assertTrue(ui.exists("3 秒后截取"))
    }
}
