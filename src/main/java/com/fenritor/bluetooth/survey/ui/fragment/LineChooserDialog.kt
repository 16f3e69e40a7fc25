/*
 * Lets the user pick one stakeout line by name, then opens showExcavationParamsDialog for the
 * chosen line.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.fenritor.bluetooth.survey.model.StakeoutLine

/**
 * Line-selection dialog for stakeout.
 */
internal fun SurveyTabFragment.showLineChooserDialog(
    ctx: Context,
    lineNames: Array<String>,
    lines: List<StakeoutLine>
) {
    AlertDialog.Builder(ctx)
        .setTitle("基坑开挖线放样 - 选择线路")
        .setItems(lineNames) { _, which ->
            val selectedLine = lines[which]
            showExcavationParamsDialog(selectedLine)
        }
        .setNegativeButton("取消", null)
        .show()
}
