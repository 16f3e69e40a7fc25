/*
 * Applies one height to all selected points on the IO dispatcher, then toasts the count, leaves
 * multi-select and refreshes the list.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 批量改高程（事务段 + 完成段）：应用高程到选中点位 → toast → 退出多选 → 刷新列表。
 */
internal class SetHeightBatchDone(
    private val activity: PointLibraryActivity,
    private val h: Double?,
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            SetHeightBatchWork(activity, h).run()
        }
        // The count is taken from selectedIds here, before exitMultiSelectMode runs.
        Toast.makeText(activity, "已设置${activity.selectedIds.size}个点高程", Toast.LENGTH_SHORT).show()
        activity.exitMultiSelectMode(); activity.refreshPoints()
    }
}
