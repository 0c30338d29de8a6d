/*
 * Counts the tiles already seen played. A summary card shows the played and remaining totals and
 * one single-tile count, and below it three rows of nine tiles take a tap to add one and a long
 * press to remove one. Every count is read from the view model's out array and outTotal. Every
 * change goes through its addOut, removeOut, undoOut and resetOut methods, so the screen keeps no
 * state of its own beyond its scroll position.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.model.Tiles
import com.norvaza.mjassist.ui.SectionTitle
import com.norvaza.mjassist.ui.TileCell
import com.norvaza.mjassist.ui.Palette

@Composable
fun CounterScreen(vm: AppViewModel) {
    val outTotal = vm.outTotal
    val scroll = rememberScrollState()
    Column(
        Modifier.fillMaxSize().verticalScroll(scroll).padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // 摘要卡
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Palette.table)
        ) {
            Column(Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    StatBlock("已出", outTotal.toString(), Modifier.weight(1f))
                    // Remaining is derived as 108 minus the played total, so 20 tiles played shows
                    // 88.
                    StatBlock("剩余", (Tiles.TOTAL - outTotal).toString(), Modifier.weight(1f))
                    // Index 9 is the first tile of the second suit, under the suit * 9 + i layout
                    // used by the grid below.
                    StatBlock("幺鸡出", vm.out[Tiles.YAO_JI].toString(), Modifier.weight(1f))
                }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Equal weights split the row evenly between undo and reset.
                    OutlinedButton({ vm.undoOut() }, modifier = Modifier.weight(1f)) { Text("撤销") }
                    OutlinedButton({ vm.resetOut() }, modifier = Modifier.weight(1f)) { Text("重置") }
                }
            }
        }

        Spacer(Modifier.height(6.dp))
        Text(
            "点击牌面 +1，长按 -1。记录自己和别家打出的、碰杠亮明的牌。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            modifier = Modifier.padding(vertical = 6.dp)
        )

        // Each suit gets a titled row of nine equal-width cells, and suit and rank map to a flat
        // index from 0 to 26.
        repeat(3) { suit ->
            SectionTitle(Tiles.SUIT_NAMES[suit] + "子")
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                for (i in 0 until 9) {
                    // For example, suit 2 and rank 4 give 2 * 9 + 4 = 22, the same index that the
                    // cell displays and passes to addOut and removeOut.
                    val idx = suit * 9 + i
                    TileCell(
                        idx = idx,
                        count = vm.out[idx],
                        onClick = { vm.addOut(idx) },
                        onLongClick = { vm.removeOut(idx) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
        }

        // Performs the same resetOut call as the reset button in the summary card, so the counts
        // can be cleared from the end of the list as well.
        TextButton(onClick = { vm.resetOut() }, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("重置出牌") }
        Spacer(Modifier.height(60.dp))
    }
}

/**
 * Stacks a large bold value over a smaller, dimmer label, both white, to sit on the card's
 * Table-coloured background.
 */
@Composable
private fun StatBlock(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(label, color = Color.White.copy(alpha = 0.65f), fontSize = 11.sp)
    }
}
