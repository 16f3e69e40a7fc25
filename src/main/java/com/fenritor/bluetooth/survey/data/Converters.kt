/*
 * Lets Room store list and enum fields as text: each pair of @TypeConverter methods turns a value
 * into a String column and back. Lists go through Gson as JSON arrays. Enums are stored by
 * constant name and read back with valueOf. Each from/to pair must stay exact inverses, because
 * what one writes the other must parse.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.survey.model.AxisOrientation
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.DatumMethod
import com.fenritor.bluetooth.survey.model.ElevationMethod
import com.fenritor.bluetooth.survey.model.EllipsoidType
import com.fenritor.bluetooth.survey.model.HorizontalCurve
import com.fenritor.bluetooth.survey.model.PlaneMethod
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.VerticalCurve

 class Converters {
    /**
     * One Gson object serves every list converter. Gson instances can be shared across threads.
     */
    private val gson = Gson()

    @TypeConverter
    fun fromHorizontalCurveList(value: List<HorizontalCurve>): String =
        gson.toJson(value)

    /**
     * The anonymous TypeToken keeps the element type at runtime. With a plain List class, Gson
     * would fill the list with generic maps instead of HorizontalCurve objects.
     */
    @TypeConverter
    fun toHorizontalCurveList(value: String): List<HorizontalCurve> =
        gson.fromJson(value, object : TypeToken<List<HorizontalCurve>>() {}.type)

    @TypeConverter
    fun fromVerticalCurveList(value: List<VerticalCurve>): String =
        gson.toJson(value)

    @TypeConverter
    fun toVerticalCurveList(value: String): List<VerticalCurve> =
        gson.fromJson(value, object : TypeToken<List<VerticalCurve>>() {}.type)

    @TypeConverter
    fun fromSurveyPointList(value: List<SurveyPoint>): String =
        gson.toJson(value)

    @TypeConverter
    fun toSurveyPointList(value: String): List<SurveyPoint> =
        gson.fromJson(value, object : TypeToken<List<SurveyPoint>>() {}.type)

    /**
     * Stores the constant's name, so renaming a CoordSystem constant makes rows saved under the
     * old name unreadable.
     */
    @TypeConverter
    fun fromCoordSystem(value: CoordSystem): String = value.name

    /**
     * valueOf throws IllegalArgumentException for any string that is not an exact constant name,
     * including text with different case.
     */
    @TypeConverter
    fun toCoordSystem(value: String): CoordSystem = CoordSystem.valueOf(value)

    @TypeConverter
    fun fromProjectionType(value: ProjectionType): String = value.name

    @TypeConverter
    fun toProjectionType(value: String): ProjectionType = ProjectionType.valueOf(value)

    @TypeConverter
    fun fromEllipsoidType(value: EllipsoidType): String = value.name

    @TypeConverter
    fun toEllipsoidType(value: String): EllipsoidType = EllipsoidType.valueOf(value)

    @TypeConverter
    fun fromAxisOrientation(value: AxisOrientation): String = value.name

    @TypeConverter
    fun toAxisOrientation(value: String): AxisOrientation = AxisOrientation.valueOf(value)

    @TypeConverter
    fun fromDatumMethod(value: DatumMethod): String = value.name

    @TypeConverter
    fun toDatumMethod(value: String): DatumMethod = DatumMethod.valueOf(value)

    @TypeConverter
    fun fromPlaneMethod(value: PlaneMethod): String = value.name

    @TypeConverter
    fun toPlaneMethod(value: String): PlaneMethod = PlaneMethod.valueOf(value)

    @TypeConverter
    fun fromElevationMethod(value: ElevationMethod): String = value.name

    @TypeConverter
    fun toElevationMethod(value: String): ElevationMethod = ElevationMethod.valueOf(value)
}
