/*
 * Draws the delayed-capture button text from the shared countdown state and recomposes whenever
 * DelayedCaptureAction changes that state.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.sp

/** 按钮倒计时文字 */
class CountdownLabel(
    private val countdown: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            if (countdown.intValue >= 0) "${countdown.intValue} 秒…" else "3 秒后截取",
            fontSize = 12.sp,
        )
    }
}
