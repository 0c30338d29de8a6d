/*
 * Callback handed to screenCaptureNow; each delivered bitmap replaces the shared shot state,
 * overwriting any earlier image.
 */
package com.norvaza.mjassist.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/** screenCaptureNow 回调：写入截到的图 */
class CaptureShotCallback(
    private val shot: MutableState<Bitmap?>,
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) { shot.value = bitmap }
}
