/*
 * Renders a diagnostic snapshot read from MpMonitor: the foreground package, the window class, the
 * reason for the latest verdict, the game-state hint, and the time of the last state change. Every
 * value is read at composition and laid out as labelled rows spaced 6.dp apart.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norvaza.mjassist.monitor.MpMonitor

internal val MonitorSnapshotRows: @Composable (ColumnScope.() -> Unit) = {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // An empty pkg or wc shows a dash instead of a blank row.
                    val pkg = MpMonitor.lastPackage
                    val wc = MpMonitor.lastClassName
                    InfoRow("前台应用", if (pkg.isEmpty()) "—" else pkg)
                    InfoRow("窗口类名", if (wc.isEmpty()) "—" else wc)
                    // Reason and game hint are shown as they are, with no dash fallback.
                    InfoRow("判定依据", MpMonitor.lastReason)
                    InfoRow("牌局状态", MpMonitor.lastGameHint)
                    // No state change recorded yet shows a dash instead of a time
                    InfoRow("状态变化", formatTime(MpMonitor.lastChangedAt))
                }
            }
