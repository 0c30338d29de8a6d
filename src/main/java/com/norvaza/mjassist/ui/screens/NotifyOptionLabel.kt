/*
 * Row-scoped 12.sp label offering notifications that pop up when linking succeeds or fails.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val NotifyOptionLabel: @Composable (RowScope.() -> Unit) = {
                Text("开启通知提醒（链接成功/失败时弹通知）", fontSize = 12.sp)
            }
