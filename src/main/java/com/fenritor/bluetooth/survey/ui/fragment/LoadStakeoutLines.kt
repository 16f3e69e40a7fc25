/*
 * Fetches the stakeout lines stored under the given project id from the DAO; showLineManageDialog
 * calls it on Dispatchers.IO.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.StakeoutLine

internal suspend fun loadStakeoutLines(fragment: ProjectFragment, project: String): List<StakeoutLine> =
    fragment.database.stakeoutLineDao().getByProjectId(project)
