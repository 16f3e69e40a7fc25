/*
 * Stores an offset point on the IO dispatcher, then, back on the caller's dispatcher, records its
 * name as the fragment's last point, refreshes the next name and shows a toast.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OffsetSaveAction(
    private val fragment: PointSurveyFragment,
    private val name: String,
    private val ctx: Context,
    private val offsetPoint: SurveyPoint
) {
    suspend fun run() {
        withContext(Dispatchers.IO) { InsertOffsetBlock(fragment, offsetPoint)() }
        // Fragment state changes only after the insert returns, so a failing insert leaves
        // lastPointName unchanged.
        fragment.lastPointName = name
        // This runs after the assignment, so any read of lastPointName here sees the new name.
        fragment.updateNextPointName()
        Toast.makeText(ctx, "已保存偏移点: $name", Toast.LENGTH_SHORT).show()
    }
}
