/*
 * Holds one win's scoring options; settle clamps base and multiplier to at least 1.
 */
package com.norvaza.mjassist.model

data class ScoreInput(
    val base: Int = 2,
    val multiplier: Int = 1,
    val chickenPrice: Int = 1,
    val chickens: Int = 0,
    val selfDraw: Boolean = true,
    val afterKong: Boolean = false,
    val robKong: Boolean = false,
    val lastTile: Boolean = false,
    val othersPayChicken: Boolean = true   // false ⇒ 点炮者独赔鸡钱
)
