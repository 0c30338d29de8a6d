/*
 * Decides whether a 27-kind count array forms a complete hand, which added tiles would complete a
 * hand one tile short, and which scoring shapes a finished hand shows. canWin tries each pair and
 * passes the rest to a recursive meld search. waitingTiles calls canWin once per candidate tile.
 * detectPatterns combines the separate shape tests into display labels.
 */
package com.norvaza.mjassist.model

/**
 * Winning-shape analysis for 27 tile kinds. Methods that decompose a hand
 * work on their own copy of the count array.
 */
object HandAnalyzer {

    /** Does `counts` form a complete hand (one pair plus melds, or seven pairs)? */
    fun canWin(counts: IntArray, requireNoSuit: Boolean = false, allowSevenPairs: Boolean = true): Boolean {
        val total = counts.sum()
        // A complete hand holds 3n+2 tiles: 14 leaves remainder 2 and passes, while 13 leaves 1
        // and fails.
        if (total < 2 || total % 3 != 2) return false

        if (requireNoSuit && !hasMissingSuit(counts)) return false

        // Seven pairs is tested only at exactly 14 tiles and before the pair search, since it
        // contains no melds.
        if (allowSevenPairs && total == 14 && isSevenPairs(counts)) return true

        // Each candidate pair is removed from this copy and restored after a failed search, so the
        // next pair starts from the original counts.
        val work = counts.copyOf()
        for (pair in 0 until Tiles.COUNT) {
            if (work[pair] >= 2) {
                work[pair] -= 2
                if (canFormMelds(work)) return true
                work[pair] += 2
            }
        }
        return false
    }

    /** 定缺: at least one of the three suits has no tiles in the hand. */
    fun hasMissingSuit(counts: IntArray): Boolean {
        for (suit in 0..2) {
            var size = 0
            for (r in 0..8) size += counts[suit * 9 + r]
            if (size == 0) return true
        }
        return false
    }

    /** Can all remaining tiles be removed using triplets and sequences (within a suit)? */
    private fun canFormMelds(c: IntArray): Boolean {
        var i = 0
        // The lowest nonempty kind must begin a meld because every lower kind is already empty.
        // Trying only a triplet or a sequence starting here therefore covers every decomposition.
        while (i < Tiles.COUNT && c[i] == 0) i++
        if (i >= Tiles.COUNT) return true

        if (c[i] >= 3) {
            c[i] -= 3
            if (canFormMelds(c)) { c[i] += 3; return true }
            c[i] += 3
        }
        val rank = i % 9
        // rank <= 6 keeps a sequence inside one suit. Index 7 gives rank 7, and 7..9 would cross
        // into the next suit.
        if (rank <= 6 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i] -= 1; c[i + 1] -= 1; c[i + 2] -= 1
            if (canFormMelds(c)) { c[i] += 1; c[i + 1] += 1; c[i + 2] += 1; return true }
            c[i] += 1; c[i + 2] += 1; c[i + 1] += 1
        }
        return false
    }

    fun isSevenPairs(counts: IntArray): Boolean {
        val total = counts.sum()
        if (total != 14) return false
        var n = 0
        // A count of 4 counts as two pairs, and any odd count rejects the hand.
        for (c in counts) { if (c % 2 != 0) return false; n += c / 2 }
        return n == 7
    }

    fun isDragonSevenPairs(counts: IntArray): Boolean =
        isSevenPairs(counts) && counts.any { it == 4 }

    /**
     * 碰碰胡判定: every tile kind held is either a triplet or the single pair
     * (no sequences).
     */
    fun isAllTriplets(counts: IntArray): Boolean {
        val total = counts.sum()
        if (total % 3 != 2) return false
        var pairs = 0
        // Counts of 1 or 4 reject the hand, and exactly one kind may be a pair; four triplets plus
        // one pair pass.
        for (c in counts) when (c) {
            0 -> {}
            2 -> pairs++
            3 -> {}
            else -> return false
        }
        return pairs == 1
    }

    fun isFlush(counts: IntArray): Boolean {
        var used = 0
        for (suit in 0..2) {
            var size = 0
            for (r in 0..8) size += counts[suit * 9 + r]
            if (size > 0) used++
        }
        return used == 1 && counts.sum() > 0
    }

    /**
     * Only hands whose count sum % 3 == 1 are checked.
     * Returns the tile indices whose addition would complete the hand.
     */
    fun waitingTiles(hand: IntArray, requireNoSuit: Boolean = false, allowSevenPairs: Boolean = true): List<Int> {
        if (hand.sum() % 3 != 1) return emptyList()
        val work = hand.copyOf()
        val waits = mutableListOf<Int>()
        for (t in 0 until Tiles.COUNT) {
            // Kinds already held four times are skipped, since no fifth copy exists.
            if (work[t] >= 4) continue
            work[t]++
            if (canWin(work, requireNoSuit, allowSevenPairs)) waits += t
            work[t]--
        }
        return waits
    }

    /** Tiles remaining on the table given the tiles I hold and the tiles already played. */
    fun remaining(tile: Int, hand: IntArray, out: IntArray): Int =
        (4 - hand[tile] - out[tile]).coerceAtLeast(0)

    /**
     * Identify which premium patterns the hand already contains, for preview display.
     * Input is the hand after the winning tile has been added.
     */
    fun detectPatterns(counts: IntArray): List<String> {
        val out = mutableListOf<String>()
        // Seven pairs takes precedence over all triplets, and flush can be added to either. 平胡
        // appears only when no other label applies, and completeness is not checked here.
        if (isSevenPairs(counts)) {
            out += if (isDragonSevenPairs(counts)) "龙七对" else "七小对"
        } else if (isAllTriplets(counts)) {
            out += "碰碰胡"
        }
        if (isFlush(counts)) out += "清一色"
        if (out.isEmpty()) out += "平胡"
        return out
    }
}
