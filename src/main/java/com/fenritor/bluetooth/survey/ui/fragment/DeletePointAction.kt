/*
 * Deletes one survey point through DeletePointBlock on the IO dispatcher, then shows a toast
 * naming it.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.Toast
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeletePointAction(
    private val fragment: PointSurveyFragment,
    private val point: SurveyPoint
) {
    suspend fun run() {
        withContext(Dispatchers.IO) { DeletePointBlock(fragment, point)() }
        // This runs back on the caller's dispatcher, so run needs a main-thread coroutine, and
        // requireContext throws if the fragment is detached.
        Toast.makeText(fragment.requireContext(), "已删除: ${point.name}", Toast.LENGTH_SHORT).show()
    }
}
