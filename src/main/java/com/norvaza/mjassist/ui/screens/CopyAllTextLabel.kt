/*
 * Row-scoped 12.sp label for copying all the text shown on this screen.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val CopyAllTextLabel: @Composable (RowScope.() -> Unit) = {
                Text("复制全部文字", fontSize = 12.sp)
            }
