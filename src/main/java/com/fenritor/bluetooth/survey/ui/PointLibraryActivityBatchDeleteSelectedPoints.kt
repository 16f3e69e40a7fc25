package com.fenritor.bluetooth.survey.ui

// Soft-deletes each selected point, one call per id
 suspend fun PointLibraryActivity.batchDeleteSelectedPoints() {
    // Empty selection makes no calls; an exception stops at that id, skipping later ones.
    selectedIds.forEach { id ->
        surveyPointDao.softDeleteById(id)
    }
}
