/*
 * Stops the capture service through CaptureService.stop, using the context given at construction.
 */
package com.norvaza.mjassist.ui.screens

import android.content.Context
import com.norvaza.mjassist.capture.CaptureService

/** 停止截屏服务 */
class StopCaptureAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() { CaptureService.stop(context) }
}
