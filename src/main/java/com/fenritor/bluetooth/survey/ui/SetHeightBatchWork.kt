/*
 * Updates selected points one at a time: each id is loaded, ids with no row are skipped, and the
 * rest get height h, which may be null.
 */
package com.fenritor.bluetooth.survey.ui

/**
 * 批量改高程的核心事务段：遍历选中 id，加载 → 复制改高程 → 更新，逐个写入。
 */
internal class SetHeightBatchWork(
    private val activity: PointLibraryActivity,
    private val h: Double?,
) {
    suspend fun run() {
        activity.selectedIds.forEach { id ->
            activity.surveyPointDao.getById(id)?.let {
                // 写入新高程的同时清空高程来源文本
                activity.surveyPointDao.update(it.copy(height = h, heightSource = ""))
            }
        }
    }
}
