/*
 * Confirms clearing: asks the view model to clear history, then sets the shared confirmation flag
 * to false so anything shown while it is true goes away.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.runtime.MutableState

import com.norvaza.mjassist.data.AppViewModel

internal class HistoryClearAction(
    private val vm: AppViewModel,
    private val showConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        vm.clearHistory()
        showConfirm.value = false
    }
}
