/*
 * Turns a ScoreInput into a zero-sum Settlement. The multiplier is doubled once per bonus and
 * scaled by the base, then chicken money is added. The total is charged to the other players, and
 * a text label is built.
 */
package com.norvaza.mjassist.model

/**
 * 诸暨麻将 zero-sum settlement:
 *   payment = fanMultiplier * base * 2^bonus + chickenPrice * chickens
 */
object ScoreEngine {

    /**
     * Each bonus doubles independently, so all three together give 8.
     */
    fun bonusMultiplier(input: ScoreInput): Int {
        var b = 1
        if (input.afterKong) b *= 2   // 杠上花
        if (input.robKong) b *= 2     // 抢杠胡
        if (input.lastTile) b *= 2    // 海底捞月
        return b
    }

    fun settle(input: ScoreInput): Settlement {
        val mult = input.multiplier.coerceAtLeast(1) * bonusMultiplier(input)
        val fanScore = input.base.coerceAtLeast(1) * mult
        val chickenTotal = input.chickenPrice * input.chickens
        val winnerGain = fanScore + chickenTotal

        // Player 0 is the winner; on a discard win player 1 is the discarder.
        val deltas = IntArray(4)
        // Example: base 2, multiplier 4 and afterKong give mult 8 and fanScore 16; 3 chickens at
        // price 1 add 3, for a gain of 19. Self-draw: each other player gets -19 and the winner
        // +57. Discard: the discarder gets -19, the others -3 each, and the winner +25.
        if (input.selfDraw) {
            // winner collects the full amount from each of the other three
            for (i in 1..3) deltas[i] = -winnerGain
            deltas[0] = winnerGain * 3
        } else {
            deltas[1] = -winnerGain
            // the other two players pay the chicken money only if othersPayChicken
            val otherChicken = if (input.othersPayChicken) chickenTotal else 0
            deltas[2] = -otherChicken
            deltas[3] = -otherChicken
            deltas[0] = winnerGain + otherChicken * 2
        }

        val descParts = mutableListOf<String>()
        if (input.afterKong) descParts += "杠上花"
        if (input.robKong) descParts += "抢杠胡"
        if (input.lastTile) descParts += "海底捞月"
        val label = buildString {
            append(if (input.selfDraw) "自摸" else "点炮")
            if (descParts.isNotEmpty()) append("·").append(descParts.joinToString("·"))
            append("：底分 ${input.base} × ${mult} 倍 = $fanScore")
            if (chickenTotal > 0) append("，鸡 ${input.chickens} 只共 $chickenTotal")
        }

        return Settlement(deltas, mult, fanScore, chickenTotal, label)
    }
}
