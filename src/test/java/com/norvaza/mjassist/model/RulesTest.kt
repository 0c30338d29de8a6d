package com.norvaza.mjassist.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    /** Counts from a string like "1112345678999m" (m 万, s 条, p 筒). */
    private fun hand(spec: String): IntArray {
        val c = IntArray(Tiles.COUNT)
        Regex("(\\d+)([msp])").findAll(spec).forEach { m ->
            val suit = "msp".indexOf(m.groupValues[2])
            m.groupValues[1].forEach { c[suit * 9 + (it - '1')]++ }
        }
        return c
    }

    @Test fun canWinNeedsPairAndMeldsWithinOneSuit() {
        assertTrue(HandAnalyzer.canWin(hand("123m456m789m111s55p")))
        assertFalse(HandAnalyzer.canWin(hand("123m456m789m111s5p")))   // 13 tiles
        // 8万 9万 1条 is no sequence: the run may not cross into the next suit.
        assertFalse(HandAnalyzer.canWin(hand("89m1s55m")))
        assertTrue(HandAnalyzer.canWin(hand("789m55m")))
    }

    @Test fun switchesGateSevenPairsAndMissingSuit() {
        val pairs = hand("1133m5577s224466p")
        assertTrue(HandAnalyzer.canWin(pairs))
        assertFalse(HandAnalyzer.canWin(pairs, allowSevenPairs = false))
        val threeSuits = hand("123m456s789p11155m")
        assertTrue(HandAnalyzer.canWin(threeSuits))
        assertFalse(HandAnalyzer.canWin(threeSuits, requireNoSuit = true))
        assertTrue(HandAnalyzer.canWin(hand("123m456m789p11155m"), requireNoSuit = true))
    }

    @Test fun waitingTilesAndRemaining() {
        val nine = hand("1112345678999m")
        assertEquals((0..8).toList(), HandAnalyzer.waitingTiles(nine))
        assertEquals(emptyList<Int>(), HandAnalyzer.waitingTiles(hand("11123456789999m")))
        val out = IntArray(Tiles.COUNT).also { it[0] = 1 }
        assertEquals(0, HandAnalyzer.remaining(0, nine, out))
        assertEquals(3, HandAnalyzer.remaining(1, nine, out))
    }

    @Test fun patternsOfFinishedHands() {
        assertEquals(listOf("龙七对"), HandAnalyzer.detectPatterns(hand("1111m55s77s224466p")))
        assertEquals(listOf("七小对", "清一色"), HandAnalyzer.detectPatterns(hand("11335577m224466m")))
        assertEquals(listOf("碰碰胡"), HandAnalyzer.detectPatterns(hand("111m555s999p22277p")))
        assertEquals(listOf("平胡"), HandAnalyzer.detectPatterns(hand("123m456m789m111s55p")))
        assertFalse(HandAnalyzer.isAllTriplets(hand("1111m555s999p222p7p")))
    }

    @Test fun settlementIsZeroSumAndPaysAsTheRulesSay() {
        val input = ScoreInput(base = 2, multiplier = 4, chickenPrice = 1, chickens = 3, afterKong = true)
        val self = ScoreEngine.settle(input)
        assertEquals(listOf(57, -19, -19, -19), self.deltas.toList())
        assertEquals("自摸·杠上花：底分 2 × 8 倍 = 16，鸡 3 只共 3", self.description)
        val discard = ScoreEngine.settle(input.copy(selfDraw = false))
        assertEquals(listOf(25, -19, -3, -3), discard.deltas.toList())
        val alone = ScoreEngine.settle(input.copy(selfDraw = false, othersPayChicken = false))
        assertEquals(listOf(19, -19, 0, 0), alone.deltas.toList())
        assertEquals(8, ScoreEngine.bonusMultiplier(ScoreInput(afterKong = true, robKong = true, lastTile = true)))
        // Base and multiplier are clamped to at least 1.
        assertEquals(listOf(3, -1, -1, -1), ScoreEngine.settle(ScoreInput(base = 0, multiplier = 0)).deltas.toList())
    }
}
