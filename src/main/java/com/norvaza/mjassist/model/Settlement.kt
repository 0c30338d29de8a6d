/*
 * Result of ScoreEngine.settle, with deltas summing to zero across four players.
 */
package com.norvaza.mjassist.model

data class Settlement(
    /** Signed score change per player index 0..3; index 0 is the winner. */
    val deltas: IntArray,
    val fanMultiplier: Int,
    val perFanScore: Int,
    val chickenScore: Int,
    val description: String
)
