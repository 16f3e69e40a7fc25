/*
 * Removes the given line through the stakeout line DAO; deleteLineAndNotify calls it on
 * Dispatchers.IO.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.StakeoutLine

internal suspend fun deleteStakeoutLine(fragment: ProjectFragment, line: StakeoutLine) {
    fragment.database.stakeoutLineDao().delete(line)
}
