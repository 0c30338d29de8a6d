/*
 * Shows the waiting-tile calculator screen. Each recomposition copies the view model's 27-slot
 * hand and out counts, asks HandAnalyzer for the waiting tiles, the win status and the win
 * patterns, and draws the results. Tiles are indexed by suit, nine per suit. Taps in the hand area
 * and the picker grid call vm.addHand and vm.removeHand. The two rule switches change
 * requireNoSuit and allowSevenPairs, which the next recomposition feeds back into the same
 * analysis. OptionRow is a label row with a switch and keeps no state of its own.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.model.HandAnalyzer
import com.norvaza.mjassist.model.Tiles
import com.norvaza.mjassist.ui.Palette
import com.norvaza.mjassist.ui.SectionTitle
import com.norvaza.mjassist.ui.TileCell

/**
 * 听牌计算 Tab —— 你的"算胡利器"。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CalcScreen(vm: AppViewModel) {
    // 每次重组把手牌/已出牌拷贝成 27 格数组，供 HandAnalyzer 计算
    val hand = IntArray(Tiles.COUNT) { vm.hand[it] }
    // The out counts are used only by HandAnalyzer.remaining, to show how many copies of each
    // waiting tile are still unseen.
    val out = IntArray(Tiles.COUNT) { vm.out[it] }
    val total = vm.handTotal
    val ok = vm.handValid
    // Waits are computed only for a valid hand. An invalid hand gets an empty list, so the card
    // colour, the headline and the wait grid all treat it as not waiting.
    val waits = if (ok) HandAnalyzer.waitingTiles(hand, vm.requireNoSuit, vm.allowSevenPairs) else emptyList()
    // 已可胡：当前恰好能胡（总数=3n+2 且成型）
    val winning = total > 0 && total % 3 == 2 && HandAnalyzer.canWin(hand, vm.requireNoSuit, vm.allowSevenPairs)
    // 已可胡时列出所成牌型（见 HandAnalyzer.detectPatterns）
    val winPatterns = if (winning) HandAnalyzer.detectPatterns(hand).joinToString("·") else ""

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        SectionTitle("我的手牌（${total} 张）")

        // 手牌区：这里点牌可单张删除
        Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                .background(Palette.card).border(1.dp, Palette.cardBorder, RoundedCornerShape(10.dp))
                .padding(10.dp)
        ) {
            if (total == 0) {
                Text("在下方点牌加入手牌，录入 13 张（有碰杠时 10/7/4 张）后自动算听牌", color = Palette.muted, fontSize = 12.sp)
            } else {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Draws one cell per copy, in index order. For example, if hand[3] is 2, two
                    // identical cells appear, and tapping either one removes one copy of index 3.
                    for (i in 0 until Tiles.COUNT) for (k in 0 until vm.hand[i]) {
                        TileCell(i, Modifier.width(40.dp), onClick = { vm.removeHand(i) })
                    }
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only ok chooses the hint text and its colour; the hand count and the win status play
            // no part here.
            Text(
                if (ok) "✓ 张数有效，可直接算听牌（点手牌可删除）" else "张数需为 3n+1（4/7/10/13 张）",
                Modifier.weight(1f), color = if (ok) Palette.jade else Palette.red, fontSize = 11.sp
            )
            TextButton(onClick = { vm.clearHand() }) { Text("清空", fontSize = 12.sp) }
        }

        // 听牌结果大卡片：已可胡 / 等待听牌（含待摸哪些）
        Card(
            Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = if (waits.isEmpty()) Palette.tableDark else Palette.table)
        ) {
            Column(Modifier.padding(14.dp)) {
                // The order of the branches matters. A 14-tile hand has 14 % 3 == 2, so it is not
                // a 3n+1 hand, yet the winning branch comes before !ok, so it shows its patterns
                // instead of the count error. In the last branch, waits with 3 and 2 remaining
                // tiles give the text "听 2 门牌，共 5 张可胡".
                val headline = when {
                    total == 0 -> "等待录入手牌"
                    winning -> "已可胡：$winPatterns"
                    !ok -> "张数需为 3n+1，才能算听牌"
                    waits.isEmpty() -> "当前未听牌"
                    else -> "听 ${waits.size} 门牌，共 ${waits.sumOf { HandAnalyzer.remaining(it, hand, out) }} 张可胡"
                }
                Text(headline, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The grid appears only when waits is non-empty, which also means the card above
                // uses the lighter table colour.
                if (waits.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        waits.forEach { idx ->
                            val rem = HandAnalyzer.remaining(idx, hand, out)
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                TileCell(idx, Modifier.width(38.dp), highlight = true)
                                // A remaining count of 0 is shown in red: the hand is waiting on
                                // that tile, but all its copies are already in the hand or in out.
                                Text("剩 $rem", fontSize = 10.sp, color = if (rem == 0) Palette.red else Color.White)
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))
        // 添加/删除手牌：每门花色一行，点牌加一张，onRemove 删一张
        SectionTitle("加入手牌")
        for (suitRow in 0 until 3) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                for (col in 0 until 9) {
                    // The index is suit-major, so row 1, column 4 gives index 13. The count badge
                    // and both callbacks use this same index.
                    val idx = suitRow * 9 + col
                    TileCell(
                        idx, Modifier.weight(1f), count = vm.hand[idx],
                        onClick = { vm.addHand(idx) }, onRemove = { vm.removeHand(idx) }
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
        }

        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        SectionTitle("规则开关")
        // The switch value is passed to both waitingTiles and canWin, so flipping it recalculates
        // the waits and the win status together.
        OptionRow("胡牌必须缺一门", "开启后只认缺一门的胡牌型", vm.requireNoSuit) { vm.updateRequireNoSuit(it) }
        OptionRow("允许七小对", "七个对子直接成胡", vm.allowSevenPairs) { vm.updateAllowSevenPairs(it) }

        Spacer(Modifier.height(70.dp))
    }
}

@Composable
fun OptionRow(title: String, desc: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the text column take the leftover width, which keeps the Switch against
        // the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
            Text(desc, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
        // The row holds no state of its own: the switch shows whatever checked the caller passes
        // in, and a tap only reports the new value through onCheckedChange.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
