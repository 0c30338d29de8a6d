/*
 * 规则速查: the rules in short, read from the code that applies them: WinType's labels and
 * multipliers, ScoreEngine's bonuses and settlement (with a worked example from settle itself),
 * the chicken tile, and the calculator's two rule switches.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.model.ScoreEngine
import com.norvaza.mjassist.model.ScoreInput
import com.norvaza.mjassist.model.Tiles
import com.norvaza.mjassist.model.WinType
import com.norvaza.mjassist.ui.SectionTitle

/**
 * The example line at the end depends on these two settlements, so it always shows what
 * ScoreEngine.settle returns rather than numbers copied into a string. ShellTest expects 9 / -3 /
 * -3 / -3 here: each of the three losers pays 2 × 1 + 1 chicken = 3, and the winner takes 9.
 */
@Composable
fun RulesScreen() {
    val selfDraw = ScoreEngine.settle(ScoreInput(chickens = 1))
    // This is the same input as discard. Only the discarder pays the full 3, and the other two pay
    // just the chicken money of 1, so the result is 5 / -3 / -1 / -1.
    val discard = ScoreEngine.settle(ScoreInput(chickens = 1, selfDraw = false))
    // The scroll modifier comes before padding, so the padding is inside the scrolled content and
    // moves with it instead of staying fixed at the edges.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp)) {
        SectionTitle("牌型倍数")
        // Rows follow the enum's declaration order. Any WinType constant added later gets its own
        // row without a change here.
        WinType.values().forEach { t ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                // The weight takes all the width the multiplier does not need, which pushes each
                // multiplier to the right edge and lines them up in one column.
                Text(t.label, Modifier.weight(1f), fontSize = 13.sp)
                Text("×${t.multiplier}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        SectionTitle("加成")
        RuleLine("杠上花、抢杠胡、海底捞月各 ×2，可以叠加（三项都有为 ×8）。")
        SectionTitle("结算")
        RuleLine("每家应付 = 底分 × 牌型倍数 × 加成 + 每只鸡分值 × 赢家鸡数。")
        RuleLine("自摸：其余三家各付这个数。")
        RuleLine("点炮：放炮者付这个数，另外两家只付鸡钱。")
        // The deltas are joined in settle's order: the winner first, then seats 1 to 3, which is
        // what the trailing label in parentheses names.
        RuleLine("例（底分 2、平胡、1 只鸡）：自摸 ${selfDraw.deltas.joinToString(" / ")}；点炮 ${discard.deltas.joinToString(" / ")}（赢家 / 第 1–3 家）。")
        SectionTitle("鸡")
        // The tile name comes from Tiles.label, so it matches the label the counter screen shows
        // for the same tile.
        RuleLine("${Tiles.label(Tiles.YAO_JI)}（幺鸡）是鸡，记牌页单独显示它出了几张；赢家的每只鸡按「每只鸡分值」另算。")
        SectionTitle("听牌计算的开关")
        RuleLine("胡牌必须缺一门：开启后，三门花色都有的手牌不算胡。")
        RuleLine("允许七小对：开启后，七个对子直接成胡，其中有四张相同的是龙七对。")
        // This leaves 70.dp of blank space below the last rule when the list is scrolled to its
        // end.
        Spacer(Modifier.height(70.dp))
    }
}

/**
 * This is the shared style for each rule sentence. The 19.sp line height gives wrapped 12.sp text
 * room between lines.
 */
@Composable
private fun RuleLine(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, lineHeight = 19.sp, modifier = Modifier.padding(vertical = 2.dp))
}
