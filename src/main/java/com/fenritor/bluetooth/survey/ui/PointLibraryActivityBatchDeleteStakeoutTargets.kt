package com.fenritor.bluetooth.survey.ui

// Deletes each selected stakeout target, one call per id
 suspend fun PointLibraryActivity.batchDeleteStakeoutTargets() {
    // Empty selection makes no calls; an exception stops at that id, skipping later ones.
    selectedStakeoutIds.forEach { id ->
        stakeoutDao.deleteById(id)
    }
}
