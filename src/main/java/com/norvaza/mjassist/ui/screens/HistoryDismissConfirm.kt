/*
 * Dismisses the confirmation by setting the shared flag back to false, leaving history untouched,
 * unlike HistoryClearAction.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.runtime.MutableState

internal class HistoryDismissConfirm(private val showConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showConfirm.value = false
    }
}
