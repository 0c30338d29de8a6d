/*
 * Shown instead of the app on Android older than 8.0 (API 26), which the capture service's
 * notification channel and the status overlay need.
 */
package com.norvaza.mjassist.ui.screens

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.ui.Palette

/**
 * The version shown is read live from Build.VERSION. ShellTest reaches this screen by forcing
 * SDK_INT to 25, and the text then reports API 25.
 */
@Composable
fun SystemTooLowScreen() {
    // Background is applied before padding, so the table color fills the whole screen and the
    // 24.dp inset only keeps the text away from the edges.
    Box(Modifier.fillMaxSize().background(Palette.table).padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("系统版本过低", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            // The message is centered to match the heading above it. Its white at 0.8 alpha makes
            // it dimmer than the title.
            Text(
                "捉鸡助手需要 Android 8.0（API 26）或更高版本，本机是 Android ${Build.VERSION.RELEASE}（API ${Build.VERSION.SDK_INT}）。",
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 13.sp,
                lineHeight = 20.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
