/*
 * Records one tile id among the played-out tiles through vm.addOut, then shows that tile's
 * Tiles.label text in the tip.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.runtime.MutableState
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.model.Tiles

/** 把选中的牌记入已出牌 */
class AddOutTileAction(
    private val vm: AppViewModel,
    private val tile: Int,
    private val tip: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        vm.addOut(tile)
        tip.value = "已把 ${Tiles.label(tile)} 记入已出牌"
    }
}
