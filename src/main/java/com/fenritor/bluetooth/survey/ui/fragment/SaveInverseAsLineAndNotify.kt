/*
 * Saves a StakeoutLine, then tells the user by Toast.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast
import com.fenritor.bluetooth.survey.model.StakeoutLine

internal suspend fun SurveyTabFragment.saveInverseAsLineAndNotify(ctx: Context, name: String, line: StakeoutLine) {
    // Suspends until the insert completes, so a thrown error skips the Toast; the returned Long is
    // ignored.
    insertInverseLine(line)
    Toast.makeText(
        ctx,
        "已保存线段「$name」到线放样库\n可在「线放样」中选择使用",
        Toast.LENGTH_LONG
    ).show()
}
