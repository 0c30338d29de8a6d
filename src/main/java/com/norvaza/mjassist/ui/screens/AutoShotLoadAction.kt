/*
 * Makes the bitmap passed in at construction the current shot, then prompts the user to drag the
 * frame onto the tiles.
 */
package com.norvaza.mjassist.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/** 把自动截屏的图载入为当前截图 */
class AutoShotLoadAction(
    private val auto: Bitmap,
    private val shot: MutableState<Bitmap?>,
    private val tip: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        shot.value = auto
        tip.value = "已载入自动截屏，拖动方框对准牌面"
    }
}
