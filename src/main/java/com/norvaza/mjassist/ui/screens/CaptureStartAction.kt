/*
 * Handles the capture button. Without an active ScreenCapture it asks the system for
 * screen-capture permission. Otherwise it captures into the shared shot state at once and updates
 * the tip.
 */
package com.norvaza.mjassist.ui.screens

import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import android.graphics.Bitmap
import com.norvaza.mjassist.capture.ScreenCapture

/** 截屏已启用则直接截取，否则拉起系统截屏授权 */
class CaptureStartAction(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val manager: MediaProjectionManager,
    private val shot: MutableState<Bitmap?>,
    private val tip: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (!ScreenCapture.active) {
            // The result comes back through the launcher's own callback, so this tap captures
            // nothing and leaves the tip unchanged.
            launcher.launch(manager.createScreenCaptureIntent())
        } else {
            screenCaptureNow(CaptureShotCallback(shot))
            tip.value = "已截取当前画面"
        }
    }
}
