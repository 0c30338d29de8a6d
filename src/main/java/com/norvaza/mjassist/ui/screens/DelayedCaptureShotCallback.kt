/*
 * Same job as CaptureShotCallback, used for the delayed capture: the delivered bitmap overwrites
 * the shot state.
 */
package com.norvaza.mjassist.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/** 延迟截屏的回调：写入截到的图 */
class DelayedCaptureShotCallback(
    private val shot: MutableState<Bitmap?>,
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) { shot.value = bitmap }
}
