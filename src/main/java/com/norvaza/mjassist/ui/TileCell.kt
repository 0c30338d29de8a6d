/*
 * Shared pieces of the tab screens: a section heading and one tile cell. A cell shows the tile's
 * label and, when above zero, its count; a tap calls onClick, a long press onLongClick, and the
 * small minus under a counted cell calls onRemove.
 */
package com.norvaza.mjassist.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.model.Tiles

@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(vertical = 6.dp),
    )
}

@Composable
fun TileCell(
    idx: Int,
    modifier: Modifier = Modifier,
    count: Int = 0,
    highlight: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onRemove: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(6.dp)
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // A cell that has copies counted gets a jade border, a highlighted one a gold face.
        Column(
            Modifier
                .clip(shape)
                .background(if (highlight) Color(0xFFFFE9A8) else Palette.card)
                .border(1.dp, if (count > 0) Palette.jade else Palette.cardBorder, shape)
                .combinedClickable(
                    enabled = onClick != null || onLongClick != null,
                    onLongClick = onLongClick,
                    onClick = { onClick?.invoke() },
                )
                .padding(horizontal = 2.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                Tiles.label(idx),
                color = if (Tiles.isYaoJi(idx)) Palette.red else Color(0xFF222222),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Text(if (count > 0) "$count" else " ", color = Palette.jade, fontSize = 10.sp)
        }
        if (onRemove != null && count > 0) {
            Text(
                "−",
                color = Palette.muted,
                fontSize = 14.sp,
                modifier = Modifier.clickable(onClick = onRemove).padding(horizontal = 8.dp),
            )
        }
    }
}
