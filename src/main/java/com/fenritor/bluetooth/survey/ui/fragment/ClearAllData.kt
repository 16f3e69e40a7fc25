/*
 * Calls deleteAll on six DAOs of database, one after another; an exception from one skips the
 * calls after it.
 */
package com.fenritor.bluetooth.survey.ui.fragment

internal suspend fun ProjectFragment.clearAllData() {
        database.surveyPointDao().deleteAll()
        database.stakeoutTargetDao().deleteAll()
        database.stakeoutLineDao().deleteAll()
        database.roadDataDao().deleteAll()
        database.areaMeasurementDao().deleteAll()
        database.transformConfigDao().deleteAll()
    }
