/*
 * Pairs each named win shape with its display label and fan multiplier.
 */
package com.norvaza.mjassist.model

enum class WinType(val label: String, val multiplier: Int) {
    PING_HU("平胡", 1),
    PENG_PENG_HU("碰碰胡", 2),
    QI_DUI("七小对", 4),
    LONG_QI_DUI("龙七对", 8),
    QING_YI_SE("清一色", 4),
    QING_PENG("清一色碰碰胡", 8),
    HAO_HUA_QI_DUI("豪华七小对", 16)
}
