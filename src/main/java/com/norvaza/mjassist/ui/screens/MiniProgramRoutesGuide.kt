/*
 * Composable content for a ColumnScope slot that shows a bold heading and a short guide to three
 * ways of opening the mini program, ordered from least to most effort.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The ColumnScope receiver lets this lambda be passed straight into a column-based slot, but it
 * ignores that receiver and draws inside its own padded Column.
 */
internal val MiniProgramRoutesGuide: @Composable (ColumnScope.() -> Unit) = {
                Column(Modifier.padding(12.dp)) {
                    Text(
                        "进小程序的三条路（按省事排序）",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(6.dp))
                    // The steps are joined with newlines into a single Text, so the 18.sp line
                    // height spaces them apart, and the muted 11.sp style sets them below the
                    // heading.
                    Text(
                        "① 最快：小程序右上角「···」→「添加到桌面」，以后从手机桌面直接点开\n"
                            + "② 常用：微信首页下拉，在「我的小程序」里点图标\n"
                            + "③ 兜底：微信顶部搜索框搜「微乐捉鸡麻将」\n"
                            + "添加过一次后，以后就不用再翻微信了。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        lineHeight = 18.sp
                    )
                }
            }
