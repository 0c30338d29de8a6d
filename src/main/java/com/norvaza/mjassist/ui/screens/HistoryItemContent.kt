/*
 * Renders one row of a lazy list of game records: called with the item scope, an index, the
 * composer and change flags, it looks up the record at that index and draws a full-width card in
 * the theme's surface colour. The card body is handed to HistoryCardContent with the same date
 * format and view model held here, so every row shares one formatter and one view model. Change
 * flags for scope and index are worked out first, so an unchanged row can be skipped before any
 * lookup.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.data.GameRecord

import java.text.SimpleDateFormat

class HistoryItemContent(
    private val items: List<GameRecord>,
    private val fmt: SimpleDateFormat,
    private val vm: AppViewModel,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Mark scope and index as changed or unchanged unless the caller already did
        var dirty = changed
        if ((changed and 14) == 0) {
            dirty =
                dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 112) == 0) {
            dirty =
                dirty or (if (composer.changed(index)) 32 else 16)
        }
        // When the flags show that neither argument changed and the composer allows skipping, the
        // whole group is skipped and the card drawn earlier stays as it was.
        if ((dirty and 731) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
            )
        }
        // Indexes straight into items, so an index at or beyond the list's size throws
        // IndexOutOfBoundsException.
        val record = items[index]
        // This group opens here and closes after Card, so the two calls must stay paired around
        // the card.
        composer.startReplaceableGroup(363739069)
        (@Composable {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            content = { HistoryCardContent(fmt, record, vm) }
        )
        } as (Composer, Int) -> Unit)(composer, 0)
        composer.endReplaceableGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
