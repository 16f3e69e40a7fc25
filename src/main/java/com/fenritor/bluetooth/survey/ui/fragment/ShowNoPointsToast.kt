/*
 * Shows a fixed-text toast for the short duration on the given context.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

internal suspend fun showNoPointsToast(ctx: Context) {
    Toast.makeText(ctx, "点库中没有可用点", Toast.LENGTH_SHORT).show()
}
