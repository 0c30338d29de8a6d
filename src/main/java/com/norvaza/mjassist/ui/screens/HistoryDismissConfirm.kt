/*
 * Dismisses the confirmation by setting the shared flag back to false, leaving history untouched,
 * unlike HistoryClearAction.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class HistoryDismissConfirm(private val showConfirm: MutableState<Boolean>) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        showConfirm.value = false
    }
}
