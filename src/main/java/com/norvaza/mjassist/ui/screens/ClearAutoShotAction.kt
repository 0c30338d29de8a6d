/*
 * Drops the stored auto shot by setting ScreenCapture.autoShot to null.
 */
package com.norvaza.mjassist.ui.screens

import com.norvaza.mjassist.capture.ScreenCapture

/** 清除自动截屏 */
object ClearAutoShotAction : () -> Unit {
    override fun invoke() { ScreenCapture.autoShot = null }
}
