/*
 * Inserts the whole imported list in a single DAO call.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutLine

/** 批量插入导入的线 */
internal suspend fun LineManageActivity.insertImported(imported: List<StakeoutLine>) {
    db.stakeoutLineDao().insertAll(imported)
}
