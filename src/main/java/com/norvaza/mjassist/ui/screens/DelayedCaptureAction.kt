/*
 * Handles the delayed-capture button. Without an active ScreenCapture it requests permission.
 * Otherwise it counts the shared countdown down each second and posts a task that runs 3000 ms later.
 * That task captures into shot, resets the countdown and updates the tip. CountdownLabel reads the
 * same countdown state.
 */
package com.norvaza.mjassist.ui.screens

import android.content.Intent
import android.graphics.Bitmap
import android.media.projection.MediaProjectionManager
import android.os.Handler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.norvaza.mjassist.capture.ScreenCapture

/** "3 秒后截取" 按钮：延迟 3 秒截图，未启用截屏则先拉起授权 */
class DelayedCaptureAction(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val manager: MediaProjectionManager,
    private val handler: Handler,
    private val countdown: MutableIntState,
    private val shot: MutableState<Bitmap?>,
    private val tip: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (!ScreenCapture.active) {
            launcher.launch(manager.createScreenCaptureIntent())
        } else {
            // Starts at 3 and drops by one each second, so the label reads 3, 2, 1 秒… before
            // the capture.
            countdown.intValue = 3
            for (s in 1..2) handler.postDelayed({ countdown.intValue = 3 - s }, s * 1000L)
            handler.postDelayed({
                screenCaptureNow(DelayedCaptureShotCallback(shot))
                // -1 means idle, which switches CountdownLabel back to its default text.
                countdown.intValue = -1
                tip.value = "已截取，检查方框是否对准牌面"
            }, 3000)
        }
    }
}
