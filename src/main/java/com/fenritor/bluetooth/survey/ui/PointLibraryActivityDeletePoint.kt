package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Soft-deletes the point on the IO dispatcher, then reports it and reloads the list
 suspend fun PointLibraryActivity.deletePoint(point: SurveyPoint) {
    withContext(Dispatchers.IO) {
        surveyPointDao.softDeleteById(point.id)
    }
    // Runs back on the caller's dispatcher after withContext, which must be the main thread for
    // the Toast.
    Toast.makeText(this, "已移入回收站 ${point.name}", Toast.LENGTH_SHORT).show()
    refreshPoints()
}
