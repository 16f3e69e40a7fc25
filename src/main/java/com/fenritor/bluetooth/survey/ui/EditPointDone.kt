/*
 * Saves an already edited survey point through the DAO on the IO dispatcher, then, back on the
 * calling context, shows a short toast naming the point and reloads the point list.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 编辑点位保存（事务段 + 完成段）：持久化 updatedPoint → toast 提示已更新 → 刷新列表。
 */
internal class EditPointDone(
    private val activity: PointLibraryActivity,
    private val name: String,
    private val updatedPoint: SurveyPoint,
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            activity.surveyPointDao.update(updatedPoint)
        }
        Toast.makeText(activity, "已更新 $name", Toast.LENGTH_SHORT).show()
        activity.refreshPoints()
    }
}
