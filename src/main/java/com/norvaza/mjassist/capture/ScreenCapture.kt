/*
 * Screen reading's shared state: whether CaptureService runs, the shot the status overlay kept
 * when it was tapped, and the grab of the latest frame from the service's ImageReader.
 */
package com.norvaza.mjassist.capture

import android.graphics.Bitmap
import android.media.ImageReader
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object ScreenCapture {
    var active by mutableStateOf(false)
    var autoShot by mutableStateOf<Bitmap?>(null)

    /** Set by CaptureService while it runs. */
    internal var reader: ImageReader? = null

    /** The latest frame on the screen as a Bitmap, or null when there is none yet. */
    fun grab(): Bitmap? {
        val image = reader?.acquireLatestImage() ?: return null
        return image.use {
            val plane = it.planes[0]
            // Rows may be padded past the width: copy the padded rows, then cut the padding off.
            val padded = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, it.height, Bitmap.Config.ARGB_8888)
            padded.copyPixelsFromBuffer(plane.buffer)
            Bitmap.createBitmap(padded, 0, 0, it.width, it.height)
        }
    }
}
