/*
 * Maps 27 tile kinds to suit and rank by division and remainder by 9; index 20 gives suit 2, rank
 * 3, label 3筒.
 */
package com.norvaza.mjassist.model

/** Tile index: suit * 9 + (rank-1). Suit 0=万(0-8), 1=条(9-17), 2=筒(18-26). */
object Tiles {
    const val COUNT = 27
    const val TOTAL = COUNT * 4
    val SUIT_NAMES = arrayOf("万", "条", "筒")
    const val YAO_JI = 9   // 幺鸡 (1条)

    fun suit(index: Int) = index / 9
    fun rank(index: Int) = index % 9 + 1

    fun label(index: Int) = "${rank(index)}${SUIT_NAMES[suit(index)]}"

    fun isYaoJi(index: Int) = index == YAO_JI
}
