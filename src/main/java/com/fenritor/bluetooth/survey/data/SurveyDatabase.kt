/*
 * Defines the app's Room database: it registers every persisted entity class, declares one
 * abstract DAO accessor per data area whose body Room generates, and keeps one lazily built
 * instance for the process. The companion object also holds hand-written schema migrations that
 * move an on-disk file from version 2 to version 15 one step at a time, adding columns, tables,
 * indices and seed rows. getInstance builds the database once with all of them registered. Room
 * runs the needed steps in version order when the file is first opened, then checks the resulting
 * tables against the entity classes.
 */
package com.fenritor.bluetooth.survey.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.fenritor.bluetooth.survey.model.AntennaParameter
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.CodeLibrary
import com.fenritor.bluetooth.survey.model.ControlPointRecord
import com.fenritor.bluetooth.survey.model.Project
import com.fenritor.bluetooth.survey.model.RoadData
import com.fenritor.bluetooth.survey.model.SectionSurveyRecord
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.WorkMode
import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity
import com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity
import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicPileEntity
import com.fenritor.bluetooth.survey.model.industry.RailwayLineEntity
import com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.IntersectionPointEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.model.road.RoadStakeoutRecord
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateElementEntity
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateEntity
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import com.fenritor.bluetooth.survey.model.road.StationEquationEntity
import com.fenritor.bluetooth.survey.model.road.SuperElevationEntity
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import com.fenritor.bluetooth.survey.model.road.WideningEntity

/**
 * On a fresh install Room creates a table for each listed entity. After any migration it compares
 * each table with its entity, and a difference in a name, type, nullability, index or foreign key
 * between the SQL below and an entity class makes opening fail. Raising version to 16 therefore
 * needs a MIGRATION_15_16 that produces exactly the new entity schema, added to the list in
 * getInstance. With exportSchema false, no schema JSON file is written at build time.
 */
@Database(
    entities = [
        SurveyPoint::class,
        CodeLibrary::class,
        Project::class,
        WorkMode::class,
        TransformConfig::class,
        AreaMeasurement::class,
        AntennaParameter::class,
        StakeoutTarget::class,
        StakeoutLine::class,
        RoadData::class,
        SectionSurveyRecord::class,
        ControlPointRecord::class,
        RoadEntity::class,
        HorizontalElementEntity::class,
        IntersectionPointEntity::class,
        VerticalElementEntity::class,
        StationEquationEntity::class,
        StandardCrossSectionEntity::class,
        CrossSectionElementEntity::class,
        SlopeTemplateEntity::class,
        SlopeTemplateElementEntity::class,
        SuperElevationEntity::class,
        WideningEntity::class,
        RoadStakeoutRecord::class,
        ElectricLineEntity::class,
        ElectricTowerEntity::class,
        PhotovoltaicArrayEntity::class,
        PhotovoltaicPileEntity::class,
        HydroSectionEntity::class,
        RailwayLineEntity::class
    ],
    version = 15,
    exportSchema = false
)
/**
 * Registering Converters at database level lets Room use its conversions for any entity field or
 * DAO parameter in this database, not just for one entity.
 */
@TypeConverters(Converters::class)
abstract class SurveyDatabase : RoomDatabase() {
    /**
     * Room's generated subclass implements every abstract accessor below, and each returned DAO
     * runs its queries against this one database file. They are reached through the object
     * returned by getInstance.
     */
    abstract fun surveyPointDao(): SurveyPointDao
    abstract fun codeLibraryDao(): CodeLibraryDao
    abstract fun projectDao(): ProjectDao
    abstract fun workModeDao(): WorkModeDao
    abstract fun transformConfigDao(): TransformConfigDao
    abstract fun areaMeasurementDao(): AreaMeasurementDao
    abstract fun antennaParameterDao(): AntennaParameterDao
    abstract fun stakeoutTargetDao(): StakeoutTargetDao
    abstract fun stakeoutLineDao(): StakeoutLineDao
    abstract fun intersectionPointDao(): IntersectionPointDao
    abstract fun sectionSurveyDao(): SectionSurveyDao
    abstract fun controlPointDao(): ControlPointDao
    abstract fun roadDao(): RoadDao
    abstract fun roadDataDao(): RoadDataDao
    abstract fun horizontalElementDao(): HorizontalElementDao
    abstract fun verticalElementDao(): VerticalElementDao
    abstract fun stationEquationDao(): StationEquationDao
    abstract fun standardCrossSectionDao(): StandardCrossSectionDao
    abstract fun crossSectionElementDao(): CrossSectionElementDao
    abstract fun slopeTemplateDao(): SlopeTemplateDao
    abstract fun slopeTemplateElementDao(): SlopeTemplateElementDao
    abstract fun superElevationDao(): SuperElevationDao
    abstract fun wideningDao(): WideningDao
    abstract fun roadStakeoutRecordDao(): RoadStakeoutRecordDao

    abstract fun electricLineDao(): ElectricLineDao
    abstract fun electricTowerDao(): ElectricTowerDao
    abstract fun photovoltaicArrayDao(): PhotovoltaicArrayDao
    abstract fun photovoltaicPileDao(): PhotovoltaicPileDao
    abstract fun hydroSectionDao(): HydroSectionDao
    abstract fun railwayLineDao(): RailwayLineDao

    /**
     * Holds the shared database reference and the migration objects. Each migration's migrate runs
     * inside the upgrade transaction that SQLiteOpenHelper opens, so if any execSQL throws, the
     * whole upgrade rolls back and the file keeps its old version number.
     */
    companion object {
        @Volatile
        private var INSTANCE: SurveyDatabase? = null

        /**
         * Adds the projection, datum, elevation-fit and base-shift settings to transform_configs.
         * SQLite's ALTER TABLE ADD COLUMN rejects a NOT NULL column unless it has a non-null
         * default, so every column carries one, and each existing configuration row is filled with
         * that constant. For example, an old row reads back with scaleFactor 1.0, falseEasting
         * 500000.0 and zoneNumber 0.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This column and axisOrientation, datumMethod, planeMethod and elevationMethod
                // are TEXT with quoted literal defaults, so code that reads a migrated row gets
                // these exact strings back for configurations saved before version 3.
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN ellipsoidType TEXT NOT NULL DEFAULT 'CGCS2000'")
                // The semi-major axis and inverse flattening defaults are set in the same step as
                // the ellipsoid name, so all three ellipsoid columns of a pre-upgrade row come
                // from this migration, not from user input.
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN semiMajorAxis REAL NOT NULL DEFAULT 6378137.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN inverseFlattening REAL NOT NULL DEFAULT 298.257222101")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN axisOrientation TEXT NOT NULL DEFAULT 'NE'")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN latitudeOrigin REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN scaleFactor REAL NOT NULL DEFAULT 1.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN falseEasting REAL NOT NULL DEFAULT 500000.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN falseNorthing REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN averageLatitude REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN projectionHeight REAL NOT NULL DEFAULT 0.0")
                // zoneNumber starts at 0 while autoCentralMeridian starts at 1. If the entity
                // field is a Boolean, Room reads INTEGER 1 as true, so old rows would come back
                // with that setting switched on.
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN zoneNumber INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN autoCentralMeridian INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN datumMethod TEXT NOT NULL DEFAULT 'NONE'")
                // The three datum shift components all start at 0.0, so a migrated row holds zero
                // shifts alongside the datumMethod default set just above.
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN datumDx REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN datumDy REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN datumDz REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN planeMethod TEXT NOT NULL DEFAULT 'NONE'")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN elevationMethod TEXT NOT NULL DEFAULT 'NONE'")
                // The three elevation-fit coefficients all default to 0.0, so a migrated row
                // carries a zero coefficient set together with the elevationMethod default.
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN elevationFitA0 REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN elevationFitA1 REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN elevationFitA2 REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN geoidModel TEXT NOT NULL DEFAULT ''")
                // The base shifts in N, E and H also start at 0.0 for every existing row. This
                // statement is the last of the version 3 column additions.
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN baseShiftN REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN baseShiftE REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE transform_configs ADD COLUMN baseShiftH REAL NOT NULL DEFAULT 0.0")
            }
        }

        /**
         * Links area_measurements rows to a project and gives them a time. Both columns are NOT
         * NULL, so each needs a default, which SQLite writes into the rows already present.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Every existing measurement gets this same literal as its projectId. The column
                // is plain text with no foreign key, so nothing checks the value against the
                // projects table.
                database.execSQL("ALTER TABLE area_measurements ADD COLUMN projectId TEXT NOT NULL DEFAULT '默认工程'")
                // The default is computed when migrate runs and written into the SQL as a
                // constant. An upgrade at millisecond value T gives every old row timestamp T, and
                // the column's DEFAULT clause keeps that fixed T afterwards rather than tracking
                // the current time.
                database.execSQL("ALTER TABLE area_measurements ADD COLUMN timestamp INTEGER NOT NULL DEFAULT ${System.currentTimeMillis()}")
            }
        }

        /**
         * Creates the projects table and seeds exactly one row, so an upgraded file holds a
         * project as soon as it reaches version 5.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // All ten columns are NOT NULL and none has a DEFAULT, so every insert into
                // projects, including the seed below, must supply a value for each of them.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS projects (
                        id TEXT NOT NULL PRIMARY KEY,
                        name TEXT NOT NULL,
                        createTime INTEGER NOT NULL,
                        updateTime INTEGER NOT NULL,
                        operator TEXT NOT NULL,
                        coordConfigId INTEGER NOT NULL,
                        antennaHeight REAL NOT NULL,
                        antennaName TEXT NOT NULL,
                        remark TEXT NOT NULL,
                        isActive INTEGER NOT NULL
                    )
                """.trimIndent())
                // The time is read once and used for both createTime and updateTime, so the seed
                // row's two times are equal.
                val now = System.currentTimeMillis()
                // Seeds a fixed text id, a name literal, coordConfigId 0, antennaHeight 2.0 and
                // isActive 1, with the other text fields empty. Because id is the primary key and
                // is written literally, this row has the same id on every device that runs the
                // step.
                database.execSQL("INSERT INTO projects (id, name, createTime, updateTime, operator, coordConfigId, antennaHeight, antennaName, remark, isActive) VALUES ('default-project-0001', '默认工程', $now, $now, '', 0, 2.0, '', '', 1)")
            }
        }

        /**
         * Creates antenna_params and fills it from AntennaParameter.PRESETS, so the preset list as
         * compiled into the app at upgrade time becomes the table's first rows.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // id is AUTOINCREMENT, so the inserts below leave it out and SQLite numbers the
                // rows. In a table created here the ids start at 1 and follow the order of the
                // presets list.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS antenna_params (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        name TEXT NOT NULL,
                        model TEXT NOT NULL,
                        phaseCenterN REAL NOT NULL,
                        phaseCenterE REAL NOT NULL,
                        phaseCenterU REAL NOT NULL,
                        verticalOffset REAL NOT NULL,
                        radius REAL NOT NULL,
                        isDefault INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                // Each preset becomes one INSERT whose values are written directly into the SQL
                // text: string fields inside single quotes, the numeric offsets and radius as
                // Kotlin prints them, and the isDefault Boolean as 1 or 0.
                AntennaParameter.PRESETS.forEachIndexed { _, a ->
                    database.execSQL("INSERT INTO antenna_params (name, model, phaseCenterN, phaseCenterE, phaseCenterU, verticalOffset, radius, isDefault, remark) VALUES ('${a.name}', '${a.model}', ${a.phaseCenterN}, ${a.phaseCenterE}, ${a.phaseCenterU}, ${a.verticalOffset}, ${a.radius}, ${if (a.isDefault) 1 else 0}, '${a.remark}')")
                }
            }
        }

        /**
         * Creates code_library and seeds it from CodeLibrary.PRESETS in list order. As in the
         * antenna step, the values are written into each statement as literals rather than bound
         * as parameters.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // color is declared INTEGER, so the insert below writes each preset's color
                // unquoted. The autoincrement id is again left to SQLite.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS code_library (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        code TEXT NOT NULL,
                        name TEXT NOT NULL,
                        category TEXT NOT NULL,
                        color INTEGER NOT NULL,
                        icon TEXT NOT NULL,
                        sortIndex INTEGER NOT NULL,
                        isDefault INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                // For each preset, code, name, category, icon and remark are quoted, color and
                // sortIndex go in as bare numbers, and isDefault becomes 1 or 0.
                CodeLibrary.PRESETS.forEach { c ->
                    database.execSQL("INSERT INTO code_library (code, name, category, color, icon, sortIndex, isDefault, remark) VALUES ('${c.code}', '${c.name}', '${c.category}', ${c.color}, '${c.icon}', ${c.sortIndex}, ${if (c.isDefault) 1 else 0}, '${c.remark}')")
                }
            }
        }

        /**
         * Creates work_modes and seeds it from WorkMode.PRESETS. The four satellite-system flags
         * and isDefault are Booleans on the preset, written as 1 or 0.
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // All seventeen columns are NOT NULL with no defaults, so the insert below lists
                // all sixteen columns other than the autoincrement id.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS work_modes (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        name TEXT NOT NULL,
                        modeType TEXT NOT NULL,
                        collectDurationSec INTEGER NOT NULL,
                        sampleIntervalSec INTEGER NOT NULL,
                        cutoffAngle INTEGER NOT NULL,
                        pdopLimit REAL NOT NULL,
                        useGPS INTEGER NOT NULL,
                        useBDS INTEGER NOT NULL,
                        useGLONASS INTEGER NOT NULL,
                        useGalileo INTEGER NOT NULL,
                        dataType TEXT NOT NULL,
                        diffSource TEXT NOT NULL,
                        isDefault INTEGER NOT NULL,
                        remark TEXT NOT NULL,
                        createTime INTEGER NOT NULL,
                        updateTime INTEGER NOT NULL
                    )
                """.trimIndent())
                // Captured once before the loop, so every seeded mode shares one createTime and
                // updateTime value. For example, three presets give three rows with the same pair
                // of times.
                val now = System.currentTimeMillis()
                // modeType, dataType and diffSource are inserted as quoted text using each value's
                // string form. pdopLimit and the integer durations, interval and cutoff go in
                // unquoted.
                WorkMode.PRESETS.forEach { m ->
                    database.execSQL("INSERT INTO work_modes (name, modeType, collectDurationSec, sampleIntervalSec, cutoffAngle, pdopLimit, useGPS, useBDS, useGLONASS, useGalileo, dataType, diffSource, isDefault, remark, createTime, updateTime) VALUES ('${m.name}', '${m.modeType}', ${m.collectDurationSec}, ${m.sampleIntervalSec}, ${m.cutoffAngle}, ${m.pdopLimit}, ${if (m.useGPS) 1 else 0}, ${if (m.useBDS) 1 else 0}, ${if (m.useGLONASS) 1 else 0}, ${if (m.useGalileo) 1 else 0}, '${m.dataType}', '${m.diffSource}', ${if (m.isDefault) 1 else 0}, '${m.remark}', $now, $now)")
                }
            }
        }

        /**
         * Adds two record tables and their indices. Neither table declares a foreign key, so their
         * roadId and projectId values are stored without any check against other tables.
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // section_survey_records：中线 / 逐桩横断面 持久化表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS section_survey_records (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        projectId TEXT NOT NULL,
                        type TEXT NOT NULL,
                        sessionKey TEXT NOT NULL,
                        chainage REAL NOT NULL,
                        offset REAL NOT NULL,
                        designElevation REAL NOT NULL,
                        surveyedElevation REAL NOT NULL,
                        fillCut REAL NOT NULL,
                        north REAL NOT NULL,
                        east REAL NOT NULL,
                        pointName TEXT NOT NULL,
                        timestamp INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                // The composite index is ordered roadId, chainage, offset. SQLite can use it for
                // filters on roadId alone, on roadId with chainage, or on all three columns, but
                // not for a filter on chainage alone.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_section_survey_records_roadId_chainage_offset ON section_survey_records(roadId, chainage, offset)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_section_survey_records_projectId ON section_survey_records(projectId)")
                // type and sessionKey are indexed together in that order, so a lookup by type, or
                // by type plus sessionKey, can use this index.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_section_survey_records_type_sessionKey ON section_survey_records(type, sessionKey)")

                // control_point_records：控制点采集持久化表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS control_point_records (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        projectId TEXT NOT NULL,
                        pointName TEXT NOT NULL,
                        sessionKey TEXT NOT NULL,
                        mode TEXT NOT NULL,
                        epochCount INTEGER NOT NULL,
                        targetEpochCount INTEGER NOT NULL,
                        sampleIntervalSec INTEGER NOT NULL,
                        cutoffAngle INTEGER NOT NULL,
                        meanNorth REAL NOT NULL,
                        meanEast REAL NOT NULL,
                        meanElevation REAL NOT NULL,
                        meanLatitude REAL NOT NULL,
                        meanLongitude REAL NOT NULL,
                        stdNorth REAL NOT NULL,
                        stdEast REAL NOT NULL,
                        stdElevation REAL NOT NULL,
                        stdHorizontal REAL NOT NULL,
                        maxResidual REAL NOT NULL,
                        rawEpochsJson TEXT NOT NULL,
                        startTime INTEGER NOT NULL,
                        endTime INTEGER NOT NULL,
                        durationSec INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                // Each of the three single-column indices lets a lookup by project, by point name
                // or by session key avoid a full table scan on its own.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_control_point_records_projectId ON control_point_records(projectId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_control_point_records_pointName ON control_point_records(pointName)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_control_point_records_sessionKey ON control_point_records(sessionKey)")
            }
        }

        /** v9 -> v10: 新建道路主表及设计明细子表（水平/交点/竖曲线/断链/标准横断面/边坡模板/超高/加宽）。
         *  纯扩展，已有表不改。用 CREATE TABLE IF NOT EXISTS + CREATE INDEX IF NOT EXISTS 兜底幂等。 */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            // Tables are created parent before child. Every detail table references roads(id), and
            // the two element tables reference the template tables created just before them. With
            // ON DELETE CASCADE, deleting a roads row removes its rows in each detail table when
            // SQLite foreign-key enforcement is on, and removing a template removes its element
            // rows in turn.
            override fun migrate(database: SupportSQLiteDatabase) {
                // roads 主表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS roads (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        name TEXT NOT NULL,
                        startChainage REAL NOT NULL,
                        endChainage REAL NOT NULL,
                        designMethod TEXT NOT NULL,
                        startNorth REAL NOT NULL,
                        startEast REAL NOT NULL,
                        startAzimuth REAL NOT NULL,
                        startElevation REAL NOT NULL,
                        createTime INTEGER NOT NULL,
                        updateTime INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                // The index on name is not UNIQUE, so two roads may share a name. Lookups by name
                // can use it, but it does not make a name select a single road.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roads_name ON roads(name)")

                // 水平线形子表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_horizontal_elements (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        elementType TEXT NOT NULL,
                        startChainage REAL NOT NULL,
                        length REAL NOT NULL,
                        startNorth REAL NOT NULL,
                        startEast REAL NOT NULL,
                        startAzimuth REAL NOT NULL,
                        radius REAL NOT NULL,
                        spiralLength REAL NOT NULL,
                        spiralParamA REAL NOT NULL,
                        endChainage REAL NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // Each detail table gets a roadId index. On a cascading delete SQLite searches the
                // child table by roadId, and without this index that search scans the whole table.
                // The startChainage index is a separate single-column index, not combined with
                // roadId.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_horizontal_elements_roadId ON road_horizontal_elements(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_horizontal_elements_startChainage ON road_horizontal_elements(startChainage)")

                // 交点表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_intersection_points (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        north REAL NOT NULL,
                        east REAL NOT NULL,
                        radius REAL NOT NULL,
                        spiralLengthIn REAL NOT NULL,
                        spiralLengthOut REAL NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // This seq index is created here, and MIGRATION_12_13 later issues the same CREATE
                // INDEX IF NOT EXISTS, which leaves an existing index of this name as it is.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_intersection_points_roadId ON road_intersection_points(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_intersection_points_seq ON road_intersection_points(seq)")

                // 竖曲线子表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_vertical_elements (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        chainage REAL NOT NULL,
                        elevation REAL NOT NULL,
                        radius REAL NOT NULL,
                        grade1 REAL NOT NULL,
                        grade2 REAL NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_vertical_elements_roadId ON road_vertical_elements(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_vertical_elements_chainage ON road_vertical_elements(chainage)")

                // 断链表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_station_equations (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        chainageBefore REAL NOT NULL,
                        chainageAfter REAL NOT NULL,
                        type TEXT NOT NULL,
                        remark TEXT NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_station_equations_roadId ON road_station_equations(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_station_equations_chainageBefore ON road_station_equations(chainageBefore)")

                // 标准横断面模板表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_standard_cross_sections (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        applyStartChainage REAL NOT NULL,
                        applyEndChainage REAL NOT NULL,
                        remark TEXT NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_standard_cross_sections_roadId ON road_standard_cross_sections(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_standard_cross_sections_applyStartChainage ON road_standard_cross_sections(applyStartChainage)")

                // 横断面元素子表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_cross_section_elements (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        templateId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        elementType TEXT NOT NULL,
                        side TEXT NOT NULL,
                        width REAL NOT NULL,
                        slopePercent REAL NOT NULL,
                        elevationDelta REAL NOT NULL,
                        FOREIGN KEY(templateId) REFERENCES road_standard_cross_sections(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // road_cross_section_elements is a child of road_standard_cross_sections through
                // templateId, not of roads. A road delete therefore reaches these rows in two
                // cascade steps: roads to standard cross sections, then standard cross sections to
                // elements.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_cross_section_elements_templateId ON road_cross_section_elements(templateId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_cross_section_elements_seq ON road_cross_section_elements(seq)")

                // 边坡模板表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_slope_templates (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        category TEXT NOT NULL,
                        maxFillHeight REAL NOT NULL,
                        maxCutDepth REAL NOT NULL,
                        remark TEXT NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_slope_templates_roadId ON road_slope_templates(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_slope_templates_category ON road_slope_templates(category)")

                // 边坡模板元素子表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_slope_template_elements (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        templateId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        slopeRatio REAL NOT NULL,
                        stepHeight REAL NOT NULL,
                        stepWidth REAL NOT NULL,
                        side TEXT NOT NULL,
                        FOREIGN KEY(templateId) REFERENCES road_slope_templates(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // Slope template elements follow the same two-level chain: roads to
                // road_slope_templates through roadId, then templates to these elements through
                // templateId.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_slope_template_elements_templateId ON road_slope_template_elements(templateId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_slope_template_elements_seq ON road_slope_template_elements(seq)")

                // 超高表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_super_elevations (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        startChainage REAL NOT NULL,
                        endChainage REAL NOT NULL,
                        startCrossSlope REAL NOT NULL,
                        endCrossSlope REAL NOT NULL,
                        pivotAxis TEXT NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_super_elevations_roadId ON road_super_elevations(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_super_elevations_startChainage ON road_super_elevations(startChainage)")

                // 加宽表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_widenings (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        startChainage REAL NOT NULL,
                        endChainage REAL NOT NULL,
                        startWidth REAL NOT NULL,
                        endWidth REAL NOT NULL,
                        side TEXT NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // Widening rows follow the super-elevation layout, with a roadId index and a
                // startChainage index. Nothing in the table prevents chainage ranges of one road
                // from overlapping.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_widenings_roadId ON road_widenings(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_widenings_startChainage ON road_widenings(startChainage)")
            }
        }

        /**
         * v10 -> v11: 道路放样记录表。新建独立表，索引覆盖 roadId/chainage/
         * timestamp/projectId。
         */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            // Unlike section_survey_records from MIGRATION_8_9, this record table declares FOREIGN
            // KEY(roadId) with ON DELETE CASCADE, so a deleted road's stakeout records go with it
            // when foreign keys are enforced. projectId stays an unchecked text column.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS road_stakeout_records (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        roadId INTEGER NOT NULL,
                        projectId TEXT NOT NULL,
                        chainage REAL NOT NULL,
                        offset REAL NOT NULL,
                        surveyedNorth REAL NOT NULL,
                        surveyedEast REAL NOT NULL,
                        surveyedHeight REAL NOT NULL,
                        designNorth REAL NOT NULL,
                        designEast REAL NOT NULL,
                        designHeight REAL NOT NULL,
                        chainageError REAL NOT NULL,
                        offsetError REAL NOT NULL,
                        fillCutHeight REAL NOT NULL,
                        horizontalError REAL NOT NULL,
                        segmentType TEXT NOT NULL,
                        stakeoutMode TEXT NOT NULL,
                        pointName TEXT NOT NULL,
                        code TEXT NOT NULL,
                        timestamp INTEGER NOT NULL,
                        remark TEXT NOT NULL,
                        FOREIGN KEY(roadId) REFERENCES roads(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // 索引名沿用 Room @Index 默认命名 index_{tableName}_{colName}
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_stakeout_records_roadId ON road_stakeout_records(roadId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_stakeout_records_chainage ON road_stakeout_records(chainage)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_stakeout_records_timestamp ON road_stakeout_records(timestamp)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_stakeout_records_projectId ON road_stakeout_records(projectId)")
            }
        }

        /** v11 -> v12: industry modules — 6 new tables
         *  (electric lines/towers, PV arrays/piles, hydro sections, railway lines).
         *  Pure additive (CREATE TABLE only, no existing table touched).
         *  Idempotent via IF NOT EXISTS so re-running against a partially-created DB is safe. */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            // Electric lines, PV arrays, hydro sections and railway lines are standalone tables
            // with no foreign keys. Towers and piles are child tables that cascade from their
            // parent line or array, and each parent is created before its child.
            override fun migrate(database: SupportSQLiteDatabase) {
                // ── ① 电力线路 ──
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS industry_electric_lines (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        name TEXT NOT NULL,
                        startNorth REAL NOT NULL,
                        startEast REAL NOT NULL,
                        endNorth REAL NOT NULL,
                        endEast REAL NOT NULL,
                        spanLength REAL NOT NULL,
                        tensionSectionCount INTEGER NOT NULL,
                        voltageLevel REAL NOT NULL,
                        wireType TEXT NOT NULL,
                        projectId TEXT NOT NULL,
                        createTime INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_electric_lines_name ON industry_electric_lines(name)")

                // Each tower points at its line through lineId, so deleting an
                // industry_electric_lines row removes its towers when foreign keys are enforced.
                // The seq index below is not UNIQUE, so two towers on one line may share a seq.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS industry_electric_towers (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        lineId INTEGER NOT NULL,
                        seq INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        towerType TEXT NOT NULL,
                        north REAL NOT NULL,
                        east REAL NOT NULL,
                        chainage REAL NOT NULL,
                        angle REAL NOT NULL,
                        isStaked INTEGER NOT NULL,
                        createTime INTEGER NOT NULL,
                        remark TEXT NOT NULL,
                        FOREIGN KEY(lineId) REFERENCES industry_electric_lines(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_electric_towers_lineId ON industry_electric_towers(lineId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_electric_towers_seq ON industry_electric_towers(seq)")

                // ── ② 光伏基础 ──
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS industry_pv_arrays (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        name TEXT NOT NULL,
                        boundaryJson TEXT NOT NULL,
                        rowCount INTEGER NOT NULL,
                        colCount INTEGER NOT NULL,
                        rowSpacing REAL NOT NULL,
                        colSpacing REAL NOT NULL,
                        layoutMode TEXT NOT NULL,
                        originNorth REAL NOT NULL,
                        originEast REAL NOT NULL,
                        azimuth REAL NOT NULL,
                        tiltAngle REAL NOT NULL,
                        projectId TEXT NOT NULL,
                        createTime INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_pv_arrays_name ON industry_pv_arrays(name)")

                // Each pile belongs to one array through arrayId and stores its own row and col.
                // Nothing in the table makes an arrayId, row, col combination unique, so duplicate
                // grid positions are accepted.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS industry_pv_piles (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        arrayId INTEGER NOT NULL,
                        row INTEGER NOT NULL,
                        col INTEGER NOT NULL,
                        north REAL NOT NULL,
                        east REAL NOT NULL,
                        name TEXT NOT NULL,
                        isStaked INTEGER NOT NULL,
                        createTime INTEGER NOT NULL,
                        FOREIGN KEY(arrayId) REFERENCES industry_pv_arrays(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // arrayId, row and col each get a separate single-column index instead of one
                // composite index, so a filter on row or col alone can still use an index.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_pv_piles_arrayId ON industry_pv_piles(arrayId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_pv_piles_row ON industry_pv_piles(row)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_pv_piles_col ON industry_pv_piles(col)")

                // ── ③ 水利水电 ──
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS industry_hydro_sections (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        name TEXT NOT NULL,
                        riverName TEXT NOT NULL,
                        chainage REAL NOT NULL,
                        startNorth REAL NOT NULL,
                        startEast REAL NOT NULL,
                        endNorth REAL NOT NULL,
                        endEast REAL NOT NULL,
                        designWaterLevel REAL NOT NULL,
                        designBedElevation REAL NOT NULL,
                        bedWidth REAL NOT NULL,
                        bankSlopeRatio REAL NOT NULL,
                        surveyedPointsJson TEXT NOT NULL,
                        projectId TEXT NOT NULL,
                        surveyTime INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                // Hydro sections are indexed separately by section name and by river name.
                // surveyedPointsJson is a single TEXT value per section, so SQLite cannot index or
                // query inside it.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_hydro_sections_name ON industry_hydro_sections(name)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_hydro_sections_riverName ON industry_hydro_sections(riverName)")

                // ── ④ 铁路 ──
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS industry_railway_lines (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        name TEXT NOT NULL,
                        startChainage REAL NOT NULL,
                        startNorth REAL NOT NULL,
                        startEast REAL NOT NULL,
                        startAzimuth REAL NOT NULL,
                        startElevation REAL NOT NULL,
                        spiralModel TEXT NOT NULL,
                        gauge REAL NOT NULL,
                        designSpeed REAL NOT NULL,
                        projectId TEXT NOT NULL,
                        createTime INTEGER NOT NULL,
                        remark TEXT NOT NULL
                    )
                """.trimIndent())
                // The railway table gets only a name index. Its start coordinates, azimuth and
                // chainage columns are stored without any index.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_industry_railway_lines_name ON industry_railway_lines(name)")
            }
        }

        /** v12 -> v13: 为道路设计明细子表补建排序/查询列索引（seq、chainage 等）。
         *  纯 CREATE INDEX IF NOT EXISTS，幂等无副作用。 */
        val MIGRATION_12_13 = object : Migration(12, 13) {
            // Each statement names an index that MIGRATION_9_10 already creates with the same
            // columns, so a file that went through that step is left unchanged, and a missing
            // index of that name is created. IF NOT EXISTS checks only the index name, so an
            // existing index with that name on other columns would be kept as it is.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_intersection_points_seq ON road_intersection_points(seq)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_vertical_elements_chainage ON road_vertical_elements(chainage)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_station_equations_chainageBefore ON road_station_equations(chainageBefore)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_standard_cross_sections_applyStartChainage ON road_standard_cross_sections(applyStartChainage)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_cross_section_elements_seq ON road_cross_section_elements(seq)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_slope_templates_category ON road_slope_templates(category)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_slope_template_elements_seq ON road_slope_template_elements(seq)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_super_elevations_startChainage ON road_super_elevations(startChainage)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_road_widenings_startChainage ON road_widenings(startChainage)")
            }
        }

        /** v13 -> v14: stakeout_targets 新增三列（sortIndex / stakeoutCount / stakeoutTime），默认值均为 0。 */
        val MIGRATION_13_14 = object : Migration(13, 14) {
            // Plain ADD COLUMN keeps existing targets and their ids. Every old target reads back
            // with sortIndex 0, stakeoutCount 0 and stakeoutTime 0, so before any rows are
            // rewritten they all tie on sortIndex.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE stakeout_targets ADD COLUMN sortIndex INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE stakeout_targets ADD COLUMN stakeoutCount INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE stakeout_targets ADD COLUMN stakeoutTime INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * v14 -> v15: 给 survey_points 表加 isDeleted 列（软删除标记）。
         * DEFAULT 0 让所有已有行成为"未删除"。
         */
        val MIGRATION_14_15 = object : Migration(14, 15) {
            // Adding a column leaves existing rows untouched, and the NOT NULL DEFAULT 0 is what
            // lets SQLite accept a NOT NULL column on a table that already has rows.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE survey_points ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Uses double-checked locking. The first read returns an already built instance without
         * taking the lock, and the second read inside synchronized stops two threads that both saw
         * null from each building a database.
         */
        fun getInstance(context: Context): SurveyDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // Builds with the application context, so the singleton never holds the
                    // Activity or Service passed in. build() does not open the file. Room opens it
                    // on first use, on the calling thread, and then runs whichever migrations are
                    // needed: a version 11 file runs 11→12, 12→13, 13→14 and 14→15 in that order,
                    // and a file already at 15 runs none. No destructive fallback is configured,
                    // so a stored version with no chain of steps to 15 makes opening throw.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        SurveyDatabase::class.java,
                        "survey_database"
                    )
                        .addMigrations(
                            MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5,
                            MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8,
                            MIGRATION_8_9,
                            MIGRATION_9_10,
                            MIGRATION_10_11,
                            MIGRATION_11_12,
                            MIGRATION_12_13,
                            MIGRATION_13_14,
                            MIGRATION_14_15
                        )
                        .build()
                    // INSTANCE is assigned while the lock is still held and before the instance is
                    // returned, so every later call to getInstance returns this same object.
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
