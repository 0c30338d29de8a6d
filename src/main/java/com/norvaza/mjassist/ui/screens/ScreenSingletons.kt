/*
 * Holds fixed pieces of composable content, grouped by screen into nested singleton objects. Each
 * piece is a lambda stored in a val, so it is created once and every access returns that same
 * instance. The receiver type fixes where a lambda can be invoked: RowScope ones inside a
 * Row-scoped slot, ColumnScope ones inside a Column-scoped slot, and LazyItemScope ones as a lazy
 * list item.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.ui.Palette

object ScreenSingletons {
    /**
     * Three text labels; the first two are white at 13sp, and the third keeps the default text
     * color at 12sp.
     */
    object CounterScreenKt {
        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text("\u64a4\u9500", color = Color.White, fontSize = 13.sp)
        }
        internal val lambda_2: @Composable RowScope.() -> Unit = {
            Text("\u6e05\u7a7a", color = Color.White, fontSize = 13.sp)
        }
        internal val lambda_3: @Composable RowScope.() -> Unit = {
            Text("\u91cd\u7f6e\u672c\u5c40\u8bb0\u724c", fontSize = 12.sp)
        }
    }
    /**
     * The first four lambdas have empty bodies and emit nothing when invoked.
     */
    object ConnectScreenKt {
        internal val lambda_1: @Composable ColumnScope.() -> Unit = {
        }
        internal val lambda_2: @Composable RowScope.() -> Unit = {
        }
        internal val lambda_3: @Composable ColumnScope.() -> Unit = {
        }
        internal val lambda_4: @Composable RowScope.() -> Unit = {
        }
        // Step-by-step instructions shown inside the help card
        internal val lambda_5: @Composable ColumnScope.() -> Unit = {
            Column(Modifier.padding(14.dp)) {
                // One string with newline-separated numbered lines; a 20sp line height over the
                // 12sp font spreads those lines apart, and the surrounding Column adds 14dp of
                // padding.
                Text(
                    "1. \u70b9\u4e0a\u9762\u300c\u53bb\u5f00\u542f\u300d\uff0c\u5728\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u6253\u5f00\u65e0\u969c\u788d\u68c0\u6d4b\n2. \u56de\u5230\u672c\u9875\uff0c\u72b6\u6001\u4f1a\u663e\u793a\u300c\u94fe\u63a5\u5931\u8d25\u300d\n3. \u6253\u5f00\u5fae\u4fe1\u91cc\u7684\u5fae\u4e50\u6349\u9e21\u9ebb\u5c06\u5c0f\u7a0b\u5e8f\uff0c\u5207\u56de\u672c\u9875\u5373\u663e\u793a\u300c\u94fe\u63a5\u6210\u529f\u300d\uff0c\u540c\u65f6\u6536\u5230\u901a\u77e5\n4. \u79bb\u5f00\u5c0f\u7a0b\u5e8f\uff08\u56de\u5230\u5fae\u4fe1\u804a\u5929\u6216\u684c\u9762\uff09\u4f1a\u91cd\u65b0\u53d8\u4e3a\u300c\u94fe\u63a5\u5931\u8d25\u300d",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    lineHeight = 20.sp
                )
            }
        }
    }
    object HistoryScreenKt {
        internal val clearAllLabel: @Composable RowScope.() -> Unit = {
            Text("\u6e05\u7a7a\u8bb0\u5f55", fontSize = 12.sp)
        }
        /**
         * Drawn in Palette.muted rather than the theme's default text color.
         */
        internal val deleteLabel: @Composable RowScope.() -> Unit = {
            Text("\u5220", color = Palette.muted, fontSize = 12.sp)
        }
        /**
         * Emits only a 70dp-high empty Spacer as a lazy list item.
         */
        internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(70.dp))
        }
    }
}
