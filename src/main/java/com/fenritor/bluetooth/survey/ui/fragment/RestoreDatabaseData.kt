/*
 * Replaces the project's Room tables with records rebuilt from a backup JSON object. Each of five
 * named arrays is read entry by entry, converted by its own FromBackupJson function and written
 * through the matching DAO. Survey points are collected and written in one insertAll call, while
 * the other four tables get one insert per entry.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

import androidx.room.withTransaction
import org.json.JSONObject

/**
 * Clears all five tables before reading the backup, all within one transaction. A missing array
 * leaves its table empty, and a non-object entry throws from getJSONObject, rolling back the deletes.
 */
internal suspend fun ProjectFragment.restoreDatabaseData(dbData: JSONObject) {
    // Every DAO call below runs inside this block, so the deletes and inserts commit together or
    // not at all.
    database.withTransaction {

    // The deletes run before any insert, so the restored tables hold only rows taken from the
    // backup.
    database.surveyPointDao().deleteAll()
    database.stakeoutTargetDao().deleteAll()
    database.stakeoutLineDao().deleteAll()
    database.roadDataDao().deleteAll()
    database.areaMeasurementDao().deleteAll()

    dbData.optJSONArray("survey_points")?.let { arr ->
        val points = mutableListOf<SurveyPoint>()
        for (i in 0 until arr.length()) {
            val p = arr.getJSONObject(i)
            points.add(surveyPointFromBackupJson(p))
        }
        // An empty array skips the DAO call but still leaves the table cleared.
        if (points.isNotEmpty()) {
            database.surveyPointDao().insertAll(points)
        }
    }

    // These tables make one DAO call per entry, so a large array means many inserts, all inside
    // the same transaction.
    dbData.optJSONArray("stakeout_targets")?.let { arr ->
        for (i in 0 until arr.length()) {
            val t = arr.getJSONObject(i)
            database.stakeoutTargetDao().insert(stakeoutTargetFromBackupJson(t))
        }
    }

    dbData.optJSONArray("stakeout_lines")?.let { arr ->
        for (i in 0 until arr.length()) {
            val l = arr.getJSONObject(i)
            database.stakeoutLineDao().insert(stakeoutLineFromBackupJson(l))
        }
    }

    dbData.optJSONArray("road_data")?.let { arr ->
        for (i in 0 until arr.length()) {
            val r = arr.getJSONObject(i)
            database.roadDataDao().insert(roadDataFromBackupJson(r))
        }
    }

    dbData.optJSONArray("area_measurements")?.let { arr ->
        for (i in 0 until arr.length()) {
            val a = arr.getJSONObject(i)
            database.areaMeasurementDao().insert(areaMeasurementFromBackupJson(a))
        }
    }
    }
}
