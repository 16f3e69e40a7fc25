/*
 * Returns the lines whose project matches currentProject, read straight from the DAO.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutLine

/** 取出当前项目下的所有放样线 */
internal suspend fun LineManageActivity.fetchLinesForProject(): List<StakeoutLine> {
    return db.stakeoutLineDao().getByProjectId(currentProject)
}
