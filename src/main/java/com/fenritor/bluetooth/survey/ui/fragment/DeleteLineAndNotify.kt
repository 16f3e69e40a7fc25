/*
 * Deletes one stakeout line on the IO dispatcher, then shows a short toast once the deletion has
 * returned.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.StakeoutLine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteLineAndNotify(
    ctx: android.content.Context,
    fragment: ProjectFragment,
    line: StakeoutLine
) {
    withContext(Dispatchers.IO) {
        deleteStakeoutLine(fragment, line)
    }
    // Shown only after the delete completes; if the delete throws, no toast appears.
    android.widget.Toast.makeText(ctx, "已删除", android.widget.Toast.LENGTH_SHORT).show()
}
