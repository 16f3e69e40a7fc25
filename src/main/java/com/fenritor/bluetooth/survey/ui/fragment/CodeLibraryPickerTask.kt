/*
 * Loads the code libraries off the main thread and lets the user pick one from a dialog, which
 * fills the fragment's code field.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showCodeLibraryPicker(ctx: Context, fragment: PointSurveyFragment) {
    val codes = withContext(Dispatchers.IO) { loadCodeLibraries(ctx) }
    // An empty list gives only a toast and no dialog.
    if (codes.isEmpty()) {
        Toast.makeText(ctx, "编码库为空，请先在编码库中添加", Toast.LENGTH_SHORT).show()
        return
    }
    // Each row reads "[category] code - name", with a star added for default entries.
    val items = codes.map { c -> "[${c.category}] ${c.code} - ${c.name}${if (c.isDefault) " ★" else ""}" }.toTypedArray()
    AlertDialog.Builder(ctx)
        .setTitle("选择编码（★为默认）")
        .setItems(items) { _, which ->
            val c = codes[which]
            // The tapped index works directly on codes because items was built from it in the same
            // order.
            fragment.binding.etCode.setText(c.code)
            Toast.makeText(ctx, "已选编码：${c.name}", Toast.LENGTH_SHORT).show()
        }
        .setNegativeButton("取消", null)
        .show()
}
