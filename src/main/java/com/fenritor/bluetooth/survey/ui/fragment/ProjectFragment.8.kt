package com.fenritor.bluetooth.survey.ui.fragment

import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.RoadData
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import org.json.JSONObject

class ProjectFragment : Fragment() {

    private data class SurveyCode(
        val name: String,
        val category: String,
        var isDefault: Boolean = false
    )

    // 将SurveyPoint转换为备份JSON对象
    private fun toBackupJson(point: SurveyPoint): JSONObject {
        /**
         * JSONObject.put with a null value leaves the key out, so a null field reads back as the
         * parser's default.
         */
        return JSONObject().apply {
            // These key names must match the ones read in surveyPointFromBackupJson; a key renamed
            // on one side only silently restores its default.
            put("id", point.id)
            put("projectId", point.projectId)
            put("name", point.name)
            put("code", point.code)
            put("latitude", point.latitude)
            put("longitude", point.longitude)
            put("altitude", point.altitude)
            put("north", point.north)
            put("east", point.east)
            put("elevation", point.elevation)
            // Storing the enum by name keeps backups independent of constant order.
            put("coordSystem", point.coordSystem.name)
            put("fixType", point.fixType)
            put("satellites", point.satellites)
            put("hdop", point.hdop)
            put("accuracy", point.accuracy)
            put("timestamp", point.timestamp)
            put("isControlPoint", point.isControlPoint)
            put("remark", point.remark)
        }
    }

    // 将StakeoutTarget转换为备份JSON对象
    private fun toBackupJson(target: StakeoutTarget): JSONObject {
        return JSONObject().apply {
            put("id", target.id)
            put("projectId", target.projectId)
            put("name", target.name)
            put("north", target.north)
            put("east", target.east)
            put("elevation", target.elevation)
            put("designCode", target.designCode)
        }
    }

    // 将StakeoutLine转换为备份JSON对象
    private fun toBackupJson(line: StakeoutLine): JSONObject {
        return JSONObject().apply {
            put("id", line.id)
            put("projectId", line.projectId)
            put("name", line.name)
            put("startNorth", line.startNorth)
            put("startEast", line.startEast)
            put("endNorth", line.endNorth)
            put("endEast", line.endEast)
            put("startElevation", line.startElevation)
            put("endElevation", line.endElevation)
        }
    }

    // 将RoadData转换为备份JSON对象
    private fun toBackupJson(road: RoadData): JSONObject {
        return JSONObject().apply {
            put("id", road.id)
            put("projectId", road.projectId)
            put("name", road.name)
            put("startChainage", road.startChainage)
            // The curve lists are stored as a Gson-encoded string rather than a nested JSON array,
            // so roadDataFromBackupJson must read them with optString and then parse them with
            // Gson.
            put("horizontalCurves", Gson().toJson(road.horizontalCurves))
            put("verticalCurves", Gson().toJson(road.verticalCurves))
        }
    }

    // 将AreaMeasurement转换为备份JSON对象
    private fun toBackupJson(area: AreaMeasurement): JSONObject {
        return JSONObject().apply {
            put("id", area.id)
            put("projectId", area.projectId)
            put("name", area.name)
            // The points are stored as a Gson string in the same way and read back with optString
            // plus Gson.
            put("points", Gson().toJson(area.points))
            // The area and perimeter are stored as computed values and restored as they are, not
            // recalculated from the points.
            put("area", area.area)
            put("perimeter", area.perimeter)
            put("timestamp", area.timestamp)
        }
    }

    // 从备份JSON对象解析为SurveyPoint
    /**
     * 从JSON解析SurveyPoint
     */
    private fun surveyPointFromBackupJson(json: JSONObject): SurveyPoint {
        // Every field falls back to a default when absent or of the wrong type, so backups missing
        // newer keys still load.
        return SurveyPoint(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            code = json.optString("code", ""),
            latitude = json.optDouble("latitude", 0.0),
            longitude = json.optDouble("longitude", 0.0),
            altitude = json.optDouble("altitude", 0.0),
            north = json.optDouble("north", 0.0),
            east = json.optDouble("east", 0.0),
            elevation = json.optDouble("elevation", 0.0),
            coordSystem = try {
                // valueOf throws on any name that is not a CoordSystem constant, so renaming a
                // constant makes older backups restore as WGS84 instead of failing.
                CoordSystem.valueOf(json.optString("coordSystem", "WGS84"))
            } catch (e: Exception) {
                CoordSystem.WGS84
            },
            fixType = json.optString("fixType", ""),
            satellites = json.optInt("satellites", 0),
            hdop = json.optDouble("hdop", 0.0),
            accuracy = json.optDouble("accuracy", 0.0),
            timestamp = json.optLong("timestamp", System.currentTimeMillis()),
            isControlPoint = json.optBoolean("isControlPoint", false),
            remark = json.optString("remark", "")
        )
    }

    // 从备份JSON对象解析为StakeoutTarget
    /**
     * 从JSON解析StakeoutTarget
     */
    private fun stakeoutTargetFromBackupJson(json: JSONObject): StakeoutTarget {
        return StakeoutTarget(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            north = json.optDouble("north", 0.0),
            east = json.optDouble("east", 0.0),
            elevation = json.optDouble("elevation", 0.0),
            designCode = json.optString("designCode", "")
        )
    }

    // 从备份JSON对象解析为StakeoutLine
    /**
     * 从JSON解析StakeoutLine
     */
    private fun stakeoutLineFromBackupJson(json: JSONObject): StakeoutLine {
        return StakeoutLine(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            startNorth = json.optDouble("startNorth", 0.0),
            startEast = json.optDouble("startEast", 0.0),
            endNorth = json.optDouble("endNorth", 0.0),
            endEast = json.optDouble("endEast", 0.0),
            startElevation = json.optDouble("startElevation", 0.0),
            endElevation = json.optDouble("endElevation", 0.0)
        )
    }

    // 从备份JSON对象解析为RoadData
    /**
     * 从JSON解析RoadData
     */
    private fun roadDataFromBackupJson(json: JSONObject): RoadData {
        val gson = Gson()
        // An anonymous TypeToken subclass keeps the generic element type at runtime; without it
        // Gson would not build HorizontalCurve and VerticalCurve elements.
        val hType = object : TypeToken<List<RoadData.HorizontalCurve>>() {}.type
        val vType = object : TypeToken<List<RoadData.VerticalCurve>>() {}.type
        return RoadData(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            startChainage = json.optDouble("startChainage", 0.0),
            horizontalCurves = try {
                // A malformed curve string yields an empty list, so one bad field does not stop
                // the whole record from restoring.
                gson.fromJson(json.optString("horizontalCurves", "[]"), hType)
            } catch (e: Exception) {
                emptyList()
            },
            verticalCurves = try {
                gson.fromJson(json.optString("verticalCurves", "[]"), vType)
            } catch (e: Exception) {
                emptyList()
            }
        )
    }

    // 从备份JSON对象解析为AreaMeasurement
    /**
     * 从JSON解析AreaMeasurement
     */
    private fun areaMeasurementFromBackupJson(json: JSONObject): AreaMeasurement {
        val gson = Gson()
        val pType = object : TypeToken<List<com.fenritor.bluetooth.survey.model.Pt2D>>() {}.type
        return AreaMeasurement(
            id = json.optLong("id", 0),
            name = json.optString("name", ""),
            points = try {
                // Bad point data degrades to an empty polygon instead of throwing.
                gson.fromJson(json.optString("points", "[]"), pType)
            } catch (e: Exception) {
                emptyList()
            },
            area = json.optDouble("area", 0.0),
            perimeter = json.optDouble("perimeter", 0.0)
        )
    }

}
