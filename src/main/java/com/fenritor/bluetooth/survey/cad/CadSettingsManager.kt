/*
 * Keeps CadSettings in a private SharedPreferences file, with one key per field. load builds a new
 * CadSettings from the stored values and falls back to the same defaults the data class declares.
 * save writes every field in a single edit. Double fields are stored as text and parsed back, so
 * the key names and number formats used by both methods must stay in step.
 */
package com.fenritor.bluetooth.survey.cad

import android.content.Context
import androidx.core.content.edit

/**
 * CAD设置管理器 —— 规范存储，利用SharedPreferences持久化CAD设置
 */
class CadSettingsManager(context: Context) {

    /**
     * Every manager built with any Context of the app opens the same named preferences file, so
     * separate instances read and write the same values.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun load(): CadSettings = CadSettings(
        stationInterval = prefs.getString(KEY_STATION_INTERVAL, "10.0")?.toDoubleOrNull() ?: 10.0,
        startStation = prefs.getString(KEY_START_STATION, "0.0")?.toDoubleOrNull() ?: 0.0,
        stakeoutNodes = prefs.getBoolean(KEY_STAKEOUT_NODES, false),
        angle = prefs.getString(KEY_ANGLE, "90.0")?.toDoubleOrNull() ?: 90.0,
        snapEndpoint = prefs.getBoolean(KEY_SNAP_ENDPOINT, true),
        snapMidpoint = prefs.getBoolean(KEY_SNAP_MIDPOINT, true),
        snapCenter = prefs.getBoolean(KEY_SNAP_CENTER, true),
        snapPerpendicular = prefs.getBoolean(KEY_SNAP_PERPENDICULAR, true),
        snapNearest = prefs.getBoolean(KEY_SNAP_NEAREST, false),
        snapIntersection = prefs.getBoolean(KEY_SNAP_INTERSECTION, false),
        showLineNodes = prefs.getBoolean(KEY_SHOW_LINE_NODES, false),
        showLineWidth = prefs.getBoolean(KEY_SHOW_LINE_WIDTH, true),
        showLineType = prefs.getBoolean(KEY_SHOW_LINE_TYPE, true),
        fillClosedPolylines = prefs.getBoolean(KEY_FILL_CLOSED_POLYLINES, false),
        defaultStartMileage = prefs.getString(KEY_DEFAULT_START_MILEAGE, "0.0")?.toDoubleOrNull() ?: 0.0,
        defaultPileSpacing = prefs.getString(KEY_DEFAULT_PILE_SPACING, "10.0")?.toDoubleOrNull() ?: 10.0,
        defaultOffset = prefs.getString(KEY_DEFAULT_OFFSET, "0.0")?.toDoubleOrNull() ?: 0.0,
    )

    /**
     * All seventeen fields are written, so a later load returns an object equal to the one saved,
     * with no leftover values from an older save.
     */
    fun save(settings: CadSettings) {
        // The core-ktx edit block applies the changes by default. The disk write is asynchronous,
        // but the in-memory values update at once, so an immediate load sees them.
        prefs.edit {
            putString(KEY_STATION_INTERVAL, settings.stationInterval.toString())
            putString(KEY_START_STATION, settings.startStation.toString())
            putBoolean(KEY_STAKEOUT_NODES, settings.stakeoutNodes)
            putString(KEY_ANGLE, settings.angle.toString())
            putBoolean(KEY_SNAP_ENDPOINT, settings.snapEndpoint)
            putBoolean(KEY_SNAP_MIDPOINT, settings.snapMidpoint)
            putBoolean(KEY_SNAP_CENTER, settings.snapCenter)
            putBoolean(KEY_SNAP_PERPENDICULAR, settings.snapPerpendicular)
            putBoolean(KEY_SNAP_NEAREST, settings.snapNearest)
            putBoolean(KEY_SNAP_INTERSECTION, settings.snapIntersection)
            putBoolean(KEY_SHOW_LINE_NODES, settings.showLineNodes)
            putBoolean(KEY_SHOW_LINE_WIDTH, settings.showLineWidth)
            putBoolean(KEY_SHOW_LINE_TYPE, settings.showLineType)
            putBoolean(KEY_FILL_CLOSED_POLYLINES, settings.fillClosedPolylines)
            putString(KEY_DEFAULT_START_MILEAGE, settings.defaultStartMileage.toString())
            putString(KEY_DEFAULT_PILE_SPACING, settings.defaultPileSpacing.toString())
            putString(KEY_DEFAULT_OFFSET, settings.defaultOffset.toString())
        }
    }

    /**
     * These key strings are the stored format. Renaming one makes load miss existing data and
     * silently return the default for that field.
     */
    companion object {
        private const val PREFS_NAME = "cad_settings"
        private const val KEY_STATION_INTERVAL = "station_interval"
        private const val KEY_START_STATION = "start_station"
        private const val KEY_STAKEOUT_NODES = "stakeout_nodes"
        private const val KEY_ANGLE = "angle"
        private const val KEY_SNAP_ENDPOINT = "snap_endpoint"
        private const val KEY_SNAP_MIDPOINT = "snap_midpoint"
        private const val KEY_SNAP_CENTER = "snap_center"
        private const val KEY_SNAP_PERPENDICULAR = "snap_perpendicular"
        private const val KEY_SNAP_NEAREST = "snap_nearest"
        private const val KEY_SNAP_INTERSECTION = "snap_intersection"
        private const val KEY_SHOW_LINE_NODES = "show_line_nodes"
        private const val KEY_SHOW_LINE_WIDTH = "show_line_width"
        private const val KEY_SHOW_LINE_TYPE = "show_line_type"
        private const val KEY_FILL_CLOSED_POLYLINES = "fill_closed_polylines"
        private const val KEY_DEFAULT_START_MILEAGE = "default_start_mileage"
        private const val KEY_DEFAULT_PILE_SPACING = "default_pile_spacing"
        private const val KEY_DEFAULT_OFFSET = "default_offset"
    }
}
