/*
 * The app's fixed colours: the green table felt for headers and result cards, light cards for
 * forms and tiles, a muted grey for labels, and red and jade for bad and good states.
 */
package com.norvaza.mjassist.ui

import androidx.compose.ui.graphics.Color

object Palette {
    val table = Color(0xFF1E5B45)
    val tableDark = Color(0xFF143D2E)
    val card = Color(0xFFF8F5EE)
    val cardBorder = Color(0xFFD8D0BE)
    val muted = Color(0xFF7D7A70)
    val red = Color(0xFFC0392B)
    val jade = Color(0xFF2E8B57)
}
