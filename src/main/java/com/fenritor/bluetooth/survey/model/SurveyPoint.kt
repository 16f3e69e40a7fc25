/*
 * Room entity for the survey_points table: each row is a measured point holding both geographic
 * latitude, longitude and altitude and grid north, east and elevation. It is tagged with its
 * coordinate system and the GNSS fix type, satellite count and HDOP.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An instance built without a timestamp takes the current clock time in milliseconds, and an id of
 * 0 lets Room assign the key on insert.
 */
@Entity(tableName = "survey_points")
data class SurveyPoint(
    @PrimaryKey(autoGenerate = true)
    val id:          Long        = 0,
    val projectId:   String      = "默认工程",
    val name:        String      = "",
    val code:        String      = "",
    val latitude:    Double      = 0.0,
    val longitude:   Double      = 0.0,
    val altitude:    Double      = 0.0,
    val north:       Double      = 0.0,
    val east:        Double      = 0.0,
    val elevation:   Double      = 0.0,
    val coordSystem: CoordSystem = CoordSystem.WGS84,
    val fixType:     String      = "",
    val satellites:  Int         = 0,
    val hdop:        Double      = 0.0,
    /** 精度，缺省 0.0 */
    val accuracy:    Double      = 0.0,
    val timestamp:   Long        = System.currentTimeMillis(),
    val isControlPoint: Boolean  = false,
    val remark:      String      = "",
    val isDeleted:   Boolean     = false   // 软删除标记
)
