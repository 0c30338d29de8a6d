/*
 * Describes one settled game as kept in the saved history.
 */
package com.norvaza.mjassist.data

data class GameRecord(
    val id: Long,
    val timeMillis: Long,
    val winType: String,
    val selfDraw: Boolean,
    val deltas: List<Int>,
    val note: String
)
