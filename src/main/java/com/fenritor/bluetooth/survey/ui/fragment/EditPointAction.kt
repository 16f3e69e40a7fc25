/*
 * Saves an edited survey point through UpdatePointBlock on the IO dispatcher, then shows a toast
 * naming it.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.Toast
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EditPointAction(
    private val fragment: PointSurveyFragment,
    private val updated: SurveyPoint
) {
    suspend fun run() {
        withContext(Dispatchers.IO) { UpdatePointBlock(fragment, updated)() }
        // The toast is reached only if the update returns without throwing, and it needs a
        // main-thread caller and an attached fragment.
        Toast.makeText(fragment.requireContext(), "已更新: ${updated.name}", Toast.LENGTH_SHORT).show()
    }
}
