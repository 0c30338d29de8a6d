/*
 * Keeps six button labels for the capture screen as shared RowScope lambdas. Each is wrapped once
 * by composableLambdaInstance and cast back to a receiver-typed function, so call sites pass the
 * same instance on every recomposition. Only the first label reads outside state; the others are
 * fixed Text calls that differ in colour and size.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.capture.ScreenCapture
import com.norvaza.mjassist.ui.Palette

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$CaptureScreenKt` {
    /**
     * Reads ScreenCapture.active each time it composes, so this one lambda serves both states: one
     * label while capture runs, another before it starts.
     */
    val `lambda-1`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1667618993, false, @Composable { _: RowScope ->
        Text(text = if (ScreenCapture.active) "立即截取" else "开启屏幕读取", fontSize = 12.sp)
    }) as @Composable RowScope.() -> Unit
    val `lambda-2`: @Composable RowScope.() -> Unit = composableLambdaInstance(635345983, false, @Composable { _: RowScope ->
        Text(text = "停止屏幕读取", color = Palette.red, fontSize = 11.sp)
    }) as @Composable RowScope.() -> Unit
    val `lambda-3`: @Composable RowScope.() -> Unit = composableLambdaInstance(-64470153, false, @Composable { _: RowScope ->
        Text("载入这张图", fontSize = 12.sp)
    }) as @Composable RowScope.() -> Unit
    val `lambda-4`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1547142219, false, @Composable { _: RowScope ->
        Text("丢弃", fontSize = 12.sp)
    }) as @Composable RowScope.() -> Unit
    /**
     * Passes no fontSize, so this label takes its size from the surrounding text style rather than
     * the 11–12 sp the other labels set.
     */
    val `lambda-5`: @Composable RowScope.() -> Unit = composableLambdaInstance(332765498, false, @Composable { _: RowScope ->
        Text("识别方框里的牌")
    }) as @Composable RowScope.() -> Unit
    val `lambda-6`: @Composable RowScope.() -> Unit = composableLambdaInstance(-2023177820, false, @Composable { _: RowScope ->
        Text(text = "记牌", color = Color.White, fontSize = 11.sp)
    }) as @Composable RowScope.() -> Unit
}
