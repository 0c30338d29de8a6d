/*
 * Lets the player choose a hand type, a win method and bonus flags, then shows the settlement that
 * results. Hand type, win method, bonus flags, multiplier and chicken count live in local
 * remembered state, while base score and chicken price are read from and written back to the view
 * model. Each recomposition merges both sources into a ScoreInput and passes it to
 * ScoreEngine.settle. The result card shows the description and deltas that come back, and the
 * record button hands that same result to SaveRecordAction. Every numeric edit goes through Stepper,
 * which clamps the new value to its range before reporting it.
 */
package com.norvaza.mjassist.ui.screens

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.model.ScoreEngine
import com.norvaza.mjassist.model.ScoreInput
import com.norvaza.mjassist.model.WinType
import com.norvaza.mjassist.ui.Palette
import com.norvaza.mjassist.ui.SectionTitle

/**
 * 算分板：手动选牌型/加成，自动算分。
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ScoreScreen(vm: AppViewModel) {
    val ctx = LocalContext.current
    // This state is held with remember, so it resets when the screen leaves composition. Only base
    // and chicken price outlive it, because they live in the view model.
    val winTypeState = remember { mutableStateOf(WinType.PING_HU) }
    var winType by winTypeState
    val selfDrawState = remember { mutableStateOf(true) }
    var selfDraw by selfDrawState
    var afterKong by remember { mutableStateOf(false) }
    var robKong by remember { mutableStateOf(false) }
    var lastTile by remember { mutableStateOf(false) }
    // Starts at the default hand type's multiplier, so the first frame already matches before the
    // effect below runs.
    var multiplier by remember { mutableStateOf(WinType.PING_HU.multiplier) }
    var chickens by remember { mutableStateOf(0) }

    // 切换牌型时更新倍数
    LaunchedEffect(winType) { multiplier = winType.multiplier }

    // The effect runs after composition, so a hand-type change first recomposes with the old
    // multiplier and then again with the new one. A multiplier set by hand with the stepper is
    // overwritten on the next hand-type change, but other edits leave it alone.
    val input = ScoreInput(vm.base, multiplier, vm.chickenPrice, chickens, selfDraw, afterKong, robKong, lastTile)
    // Nothing is cached, so settle runs again on every recomposition and the card always reflects
    // the current controls.
    val settlement = ScoreEngine.settle(input)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SectionTitle("牌型")
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Adds one chip per enum entry, in declaration order. Each label shows the type's own
            // multiplier, not the value the stepper may have changed.
            WinType.values().forEach { t ->
                FilterChip(
                    selected = winType == t,
                    onClick = { winType = t },
                    label = { Text("${t.label} ×${t.multiplier}", fontSize = 11.sp) }
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        SectionTitle("胡法")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both chips are driven by one Boolean, so exactly one of them is selected at any
            // time.
            FilterChip(selected = selfDraw, onClick = { selfDraw = true }, label = { Text("自摸") })
            FilterChip(selected = !selfDraw, onClick = { selfDraw = false }, label = { Text("点炮") })
        }

        Spacer(Modifier.height(8.dp))
        SectionTitle("加成")
        // Each flag goes straight into ScoreInput. The "×2" in these labels is fixed text, and
        // what a flag does to the result is decided by ScoreEngine.settle.
        BonusRow("杠上花 ×2", afterKong) { afterKong = it }
        BonusRow("抢杠胡 ×2", robKong) { robKong = it }
        BonusRow("海底捞月 ×2", lastTile) { lastTile = it }

        HorizontalDivider(Modifier.padding(vertical = 10.dp))
        SectionTitle("分值设置")
        // Base and chicken price go through the view model's update methods, while multiplier and
        // chickens change local state. Stepper clamps all four, so pressing + at a base of 50
        // reports 50 again.
        Stepper("底分", vm.base, 1, { vm.updateBase(it) }, 1..50)
        Stepper("倍数（自动）", multiplier, 1, { multiplier = it }, 1..64)
        Stepper("每只鸡分值", vm.chickenPrice, 1, { vm.updateChickenPrice(it) }, 0..20)
        Stepper("赢家鸡数", chickens, 1, { chickens = it }, 0..40)

        Spacer(Modifier.height(12.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Palette.table)
        ) {
            Column(Modifier.padding(14.dp)) {
                Text(settlement.description, color = Color.White.copy(alpha = 0.75f), fontSize = 11.sp)
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (selfDraw) "赢家（自摸）" else "赢家", modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp)
                    // Index 0 of deltas is the winner's line and is shown with an explicit plus
                    // sign. Indices 1 to 3 follow in the loop below.
                    Text("+${settlement.deltas[0]}", color = Color(0xFFFFD966), fontSize = 26.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(6.dp))
                for (i in 1..3) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // On a discard win, row 1 is labelled as the discarder and rows 2 and 3
                        // keep their numbered labels. On a self-draw, all three rows are numbered.
                        Text(
                            if (selfDraw || i != 1) "第 $i 家" else "放炮者",
                            modifier = Modifier.weight(1f), color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp
                        )
                        Text(
                            "${settlement.deltas[i]}",
                            color = if (settlement.deltas[i] == 0) Color.White.copy(alpha = 0.6f) else Color(0xFFFF9E8A),
                            fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Records exactly the settlement shown on the card, together with its description,
                // the current hand type and the win method.
                Button(onClick = SaveRecordAction(vm, settlement, ctx, winTypeState, selfDrawState), modifier = Modifier.fillMaxWidth()) {
                    Text("记录这一把")
                }
            }
        }

        Spacer(Modifier.height(70.dp))
    }
}

@Composable
private fun BonusRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
    }
}

@Composable
fun Stepper(label: String, value: Int, step: Int, onValueChange: (Int) -> Unit, range: IntRange) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        StepButton("−") { onValueChange((value - step).coerceIn(range.first, range.last)) }
        Box(Modifier.width(52.dp), contentAlignment = Alignment.Center) {
            Text("$value", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        StepButton("+") { onValueChange((value + step).coerceIn(range.first, range.last)) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StepButton(text: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.size(32.dp),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 16.sp)
        }
    }
}
