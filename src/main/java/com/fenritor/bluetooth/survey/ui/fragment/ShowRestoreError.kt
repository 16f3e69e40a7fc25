/*
 * Shows a short toast with a fixed prefix followed by the exception message, which prints as
 * "null" when absent.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

internal fun showRestoreError(ctx: Context, e: Exception) {
    Toast.makeText(ctx, "恢复数据时出错: ${e.message}", Toast.LENGTH_SHORT).show()
}
