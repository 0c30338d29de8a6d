/*
 * Saves the given settlement as a GameRecord through the view model, then confirms with a short
 * toast. The win type label and the self-draw flag are read at the moment of the tap, not when the
 * action is built.
 */
package com.norvaza.mjassist.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.data.GameRecord
import com.norvaza.mjassist.model.Settlement
import com.norvaza.mjassist.model.WinType

/** 把本局结算写入对局记录 */
class SaveRecordAction(
    private val vm: AppViewModel,
    private val result: Settlement,
    private val context: Context,
    private val winType: MutableState<WinType>,
    private val selfDraw: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        vm.addRecord(GameRecord(
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            winType.value.label,
            selfDraw.value,
            result.deltas.toList(),
            result.description,
        ))
        Toast.makeText(context, "已记入对局记录", Toast.LENGTH_SHORT).show()
    }
}
