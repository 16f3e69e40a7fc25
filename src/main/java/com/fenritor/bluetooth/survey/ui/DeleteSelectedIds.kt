/*
 * Deletes every id in selectedIds, using one DAO call per id.
 */
package com.fenritor.bluetooth.survey.ui

/** 删除选中项 */
internal suspend fun LineManageActivity.deleteSelectedIds() {
    for (id in selectedIds) {
        db.stakeoutLineDao().deleteById(id)
    }
}
