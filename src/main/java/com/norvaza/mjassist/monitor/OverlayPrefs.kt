/*
 * Whether the user wants the status overlay, kept in SharedPreferences.
 */
package com.norvaza.mjassist.monitor

import android.content.Context

object OverlayPrefs {
    private const val FILE = "overlay_prefs"
    private const val KEY_ENABLED = "enabled"

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    fun setEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }
}
