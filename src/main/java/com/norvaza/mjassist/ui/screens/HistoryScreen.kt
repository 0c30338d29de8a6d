/*
 * The 记录 tab: settled games newest first, in the order AppViewModel.addRecord keeps them. A
 * header row shows the count and 清空记录, which asks in a dialog before clearing; each row is a
 * card drawn by HistoryItemContent, and each card's 删 removes that record only.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.data.GameRecord
import com.norvaza.mjassist.ui.Palette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("UNCHECKED_CAST")
@Composable
fun HistoryScreen(vm: AppViewModel) {
    val showConfirm = remember { mutableStateOf(false) }
    val fmt = remember { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA) }
    if (vm.history.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Text("还没有对局记录，在「算分」页点「记录这一把」即可保存。", color = Palette.muted, fontSize = 13.sp)
        }
    } else {
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("共 ${vm.history.size} 局", Modifier.weight(1f), color = Palette.muted, fontSize = 13.sp)
                    TextButton(onClick = { showConfirm.value = true }, content = ScreenSingletons.HistoryScreenKt.clearAllLabel)
                }
            }
            items(vm.history.size, itemContent = HistoryItemContent(vm.history, fmt, vm) as @Composable LazyItemScope.(Int) -> Unit)
            item(content = ScreenSingletons.HistoryScreenKt.bottomSpacer)
        }
    }
    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = HistoryDismissConfirm(showConfirm),
            confirmButton = { TextButton(onClick = HistoryClearAction(vm, showConfirm)) { Text("确认清空") } },
            dismissButton = { TextButton(onClick = HistoryDismissConfirm(showConfirm)) { Text("取消") } },
            title = { Text("清空全部对局记录？") },
            text = { Text("清空后无法恢复。") },
        )
    }
}

/** One record's card body: time, hand type and win method, the four deltas, the note and 删. */
@Composable
fun HistoryCardContent(fmt: SimpleDateFormat, record: GameRecord, vm: AppViewModel) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(fmt.format(Date(record.timeMillis)), color = Palette.muted, fontSize = 11.sp)
            Text(
                "${record.winType} · ${if (record.selfDraw) "自摸" else "点炮"}",
                Modifier.weight(1f).padding(start = 8.dp),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            TextButton(onClick = { vm.deleteRecord(record.id) }, content = ScreenSingletons.HistoryScreenKt.deleteLabel)
        }
        // Same seat labels as the 算分 card: player 0 wins, player 1 discarded on a 点炮.
        Row {
            record.deltas.forEachIndexed { i, d ->
                Text(
                    "${if (i == 0) "赢家" else if (!record.selfDraw && i == 1) "放炮者" else "第 $i 家"} ${if (d > 0) "+$d" else "$d"}",
                    Modifier.weight(1f),
                    color = if (d > 0) Palette.jade else if (d < 0) Palette.red else Palette.muted,
                    fontSize = 12.sp,
                )
            }
        }
        if (record.note.isNotBlank()) Text(record.note, color = Palette.muted, fontSize = 11.sp, lineHeight = 16.sp)
    }
}
