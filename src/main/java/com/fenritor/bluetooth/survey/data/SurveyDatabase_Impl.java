/*
 * Provides the SQLite-backed implementation of SurveyDatabase for Room. It creates thirty tables
 * at schema version 15, checks an existing file against that schema, empties every table on
 * request and hands out one lazily built DAO object per DAO type. Room calls createOpenHelper once
 * while building the database, and the delegate installed there does the work. createAllTables
 * runs on a fresh file, onValidateSchema runs after migrations, and onOpen runs on every open and
 * switches foreign keys on so the declared cascades take effect. createInvalidationTracker lists
 * the same thirty table names so query observers hear about writes to any of them. Every DAO
 * getter passes this instance to its DAO and caches the result in a volatile field under
 * double-checked locking.
 */
package com.fenritor.bluetooth.survey.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room instantiates this final class for SurveyDatabase, finding it by adding the _Impl suffix to
 * the abstract class name, so its name and package must stay in step with SurveyDatabase. Every
 * public method here is an override. The class's state is the thirty DAO caches below plus what
 * RoomDatabase holds, such as the open helper, the callbacks and the database handle set in
 * onOpen.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SurveyDatabase_Impl extends SurveyDatabase {
  // Cache for surveyPointDao(). It is null until the first call and then keeps one instance for
  // the life of this database object. volatile lets the getter's unlocked null check see a fully
  // constructed instance that another thread published inside the synchronized block.
  private volatile SurveyPointDao _surveyPointDao;

  // Cache for transformConfigDao(), filled on first use under the same lock-and-recheck rule as
  // every other DAO field here.
  private volatile TransformConfigDao _transformConfigDao;

  // Cache for stakeoutTargetDao(). Once it is set, callers skip locking entirely.
  private volatile StakeoutTargetDao _stakeoutTargetDao;

  // Cache for stakeoutLineDao(). It stays null until first requested, so an unused DAO is never
  // constructed.
  private volatile StakeoutLineDao _stakeoutLineDao;

  // Cache for roadDataDao(), assigned at most once while holding this object's monitor.
  private volatile RoadDataDao _roadDataDao;

  // Cache for areaMeasurementDao(). Its volatile read is the fast path in the getter.
  private volatile AreaMeasurementDao _areaMeasurementDao;

  // Cache for projectDao(), created on demand and then reused by every caller of this database
  // instance.
  private volatile ProjectDao _projectDao;

  // Cache for antennaParameterDao(). It follows the same lazy single-instance rule as the fields
  // above.
  private volatile AntennaParameterDao _antennaParameterDao;

  // Cache for codeLibraryDao(), null until first use.
  private volatile CodeLibraryDao _codeLibraryDao;

  // Cache for workModeDao(). It is written only inside synchronized(this).
  private volatile WorkModeDao _workModeDao;

  // Cache for sectionSurveyDao(), built lazily and shared by later calls.
  private volatile SectionSurveyDao _sectionSurveyDao;

  // Cache for controlPointDao(). volatile publishes the constructed object to other threads.
  private volatile ControlPointDao _controlPointDao;

  // Cache for roadDao(). It is set once on the first getter call.
  private volatile RoadDao _roadDao;

  // Cache for horizontalElementDao(), created on first request.
  private volatile HorizontalElementDao _horizontalElementDao;

  // Cache for intersectionPointDao(). It follows the same double-checked initialisation as its
  // siblings.
  private volatile IntersectionPointDao _intersectionPointDao;

  // Cache for verticalElementDao(), null until the getter first runs.
  private volatile VerticalElementDao _verticalElementDao;

  // Cache for stationEquationDao(). It is assigned under the instance lock.
  private volatile StationEquationDao _stationEquationDao;

  // Cache for standardCrossSectionDao(), reused after its first construction.
  private volatile StandardCrossSectionDao _standardCrossSectionDao;

  // Cache for crossSectionElementDao(). Callers reach it lock-free once it is non-null.
  private volatile CrossSectionElementDao _crossSectionElementDao;

  // Cache for slopeTemplateDao(), built lazily.
  private volatile SlopeTemplateDao _slopeTemplateDao;

  // Cache for slopeTemplateElementDao(). It is set once and never cleared in this class.
  private volatile SlopeTemplateElementDao _slopeTemplateElementDao;

  // Cache for superElevationDao(), created on first call.
  private volatile SuperElevationDao _superElevationDao;

  // Cache for wideningDao(). It is published through volatile after construction.
  private volatile WideningDao _wideningDao;

  // Cache for roadStakeoutRecordDao(), filled on demand.
  private volatile RoadStakeoutRecordDao _roadStakeoutRecordDao;

  // Cache for electricLineDao(). It is created at most once per database object.
  private volatile ElectricLineDao _electricLineDao;

  // Cache for electricTowerDao(), null until first requested.
  private volatile ElectricTowerDao _electricTowerDao;

  // Cache for photovoltaicArrayDao(). It is written only while holding the monitor.
  private volatile PhotovoltaicArrayDao _photovoltaicArrayDao;

  // Cache for photovoltaicPileDao(), built lazily and then shared.
  private volatile PhotovoltaicPileDao _photovoltaicPileDao;

  // Cache for hydroSectionDao(). It follows the same lazy rule.
  private volatile HydroSectionDao _hydroSectionDao;

  // Cache for railwayLineDao(), the last of the thirty DAO caches.
  private volatile RailwayLineDao _railwayLineDao;

  // RoomDatabase calls this during initialisation with the builder's configuration. It builds the
  // callback that owns table creation, the migration hooks and schema validation, then wraps that
  // callback in a SupportSQLiteOpenHelper made by the configured factory. Nothing is opened here;
  // the file is created or opened when a readable or writable database is first requested from the
  // returned helper.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 15 is compared with the file's stored user_version. A lower stored version
    // leads to migrations, or to dropAllTables when destructive fallback applies. An equal version
    // goes straight to the identity check. The two strings passed after the delegate are the
    // identity and legacy hashes that check accepts. The first one must stay identical to the
    // value createAllTables writes into room_master_table, or opening an existing file fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(15) {
      // Runs when the helper creates a new file, before onCreate callbacks fire. Every statement
      // uses IF NOT EXISTS, so running it over a file that already holds some of these tables
      // leaves those tables and their rows untouched. Index statements come directly after their
      // table so each index always has a target.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column in survey_points is NOT NULL, so an insert that leaves any field null fails
        // with a constraint error instead of storing a gap. AUTOINCREMENT means a deleted id is
        // never handed out again. For example, with rows 1, 2 and 3, deleting row 3 and inserting
        // once gives the new row id 4.
        db.execSQL("CREATE TABLE IF NOT EXISTS `survey_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `north` REAL NOT NULL, `east` REAL NOT NULL, `elevation` REAL NOT NULL, `coordSystem` TEXT NOT NULL, `fixType` TEXT NOT NULL, `satellites` INTEGER NOT NULL, `hdop` REAL NOT NULL, `accuracy` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `isControlPoint` INTEGER NOT NULL, `remark` TEXT NOT NULL, `isDeleted` INTEGER NOT NULL)");
        // transform_configs has 44 NOT NULL columns and declares no index or foreign key, so any
        // lookup other than by id reads the whole table. projects.coordConfigId holds an integer
        // of the same kind as this id, but nothing in SQL ties the two together.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transform_configs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sourceSystem` TEXT NOT NULL, `targetSystem` TEXT NOT NULL, `ellipsoidType` TEXT NOT NULL, `semiMajorAxis` REAL NOT NULL, `inverseFlattening` REAL NOT NULL, `axisOrientation` TEXT NOT NULL, `projectionType` TEXT NOT NULL, `centralMeridian` REAL NOT NULL, `latitudeOrigin` REAL NOT NULL, `scaleFactor` REAL NOT NULL, `falseEasting` REAL NOT NULL, `falseNorthing` REAL NOT NULL, `averageLatitude` REAL NOT NULL, `projectionHeight` REAL NOT NULL, `zoneNumber` INTEGER NOT NULL, `autoCentralMeridian` INTEGER NOT NULL, `datumMethod` TEXT NOT NULL, `datumDx` REAL NOT NULL, `datumDy` REAL NOT NULL, `datumDz` REAL NOT NULL, `planeMethod` TEXT NOT NULL, `params4Dx` REAL NOT NULL, `params4Dy` REAL NOT NULL, `params4Rotation` REAL NOT NULL, `params4Scale` REAL NOT NULL, `params7Dx` REAL NOT NULL, `params7Dy` REAL NOT NULL, `params7Dz` REAL NOT NULL, `params7Rx` REAL NOT NULL, `params7Ry` REAL NOT NULL, `params7Rz` REAL NOT NULL, `params7Scale` REAL NOT NULL, `useParams4` INTEGER NOT NULL, `elevationMethod` TEXT NOT NULL, `elevationOffset` REAL NOT NULL, `elevationFitA0` REAL NOT NULL, `elevationFitA1` REAL NOT NULL, `elevationFitA2` REAL NOT NULL, `geoidModel` TEXT NOT NULL, `baseShiftN` REAL NOT NULL, `baseShiftE` REAL NOT NULL, `baseShiftH` REAL NOT NULL)");
        // stakeout_targets keeps projectId as plain TEXT with no foreign key and no index.
        // Deleting a project therefore leaves its targets in place, and filtering by project scans
        // every row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stakeout_targets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `name` TEXT NOT NULL, `north` REAL NOT NULL, `east` REAL NOT NULL, `elevation` REAL NOT NULL, `designCode` TEXT NOT NULL, `sortIndex` INTEGER NOT NULL, `stakeoutCount` INTEGER NOT NULL, `stakeoutTime` INTEGER NOT NULL)");
        // stakeout_lines stores both endpoints and their elevations in one row. Like
        // stakeout_targets, it has no index on projectId and no link to projects.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stakeout_lines` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `name` TEXT NOT NULL, `startNorth` REAL NOT NULL, `startEast` REAL NOT NULL, `endNorth` REAL NOT NULL, `endEast` REAL NOT NULL, `startElevation` REAL NOT NULL, `endElevation` REAL NOT NULL)");
        // horizontalCurves and verticalCurves are single TEXT columns, so whatever structure they
        // carry is encoded and decoded outside SQL and cannot be queried into directly.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `name` TEXT NOT NULL, `startChainage` REAL NOT NULL, `horizontalCurves` TEXT NOT NULL, `verticalCurves` TEXT NOT NULL)");
        // points is held as one TEXT value next to the stored area and perimeter. SQL keeps
        // nothing in step between the text and the two numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `area_measurements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `name` TEXT NOT NULL, `points` TEXT NOT NULL, `area` REAL NOT NULL, `perimeter` REAL NOT NULL, `timestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `operator` TEXT NOT NULL, `coordConfigId` INTEGER NOT NULL, `antennaHeight` REAL NOT NULL, `antennaName` TEXT NOT NULL, `remark` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // antenna_params uses the usual AUTOINCREMENT id. isDefault is an ordinary INTEGER column,
        // so SQL does not stop several rows from carrying the same value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `antenna_params` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `model` TEXT NOT NULL, `phaseCenterN` REAL NOT NULL, `phaseCenterE` REAL NOT NULL, `phaseCenterU` REAL NOT NULL, `verticalOffset` REAL NOT NULL, `radius` REAL NOT NULL, `isDefault` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // color is stored as INTEGER. SQLite integers hold up to 64 bits, so a packed 32-bit value
        // fits without loss.
        db.execSQL("CREATE TABLE IF NOT EXISTS `code_library` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `color` INTEGER NOT NULL, `icon` TEXT NOT NULL, `sortIndex` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // work_modes stores its fields in separate INTEGER columns. Any Java boolean fields map to
        // 0 or 1 there because SQLite has no boolean type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `work_modes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `modeType` TEXT NOT NULL, `collectDurationSec` INTEGER NOT NULL, `sampleIntervalSec` INTEGER NOT NULL, `cutoffAngle` INTEGER NOT NULL, `pdopLimit` REAL NOT NULL, `useGPS` INTEGER NOT NULL, `useBDS` INTEGER NOT NULL, `useGLONASS` INTEGER NOT NULL, `useGalileo` INTEGER NOT NULL, `dataType` TEXT NOT NULL, `diffSource` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `remark` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        // section_survey_records carries roadId without a foreign key to roads. Deleting a road
        // therefore does not cascade here, and rows keep their roadId pointing at a road that no
        // longer exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `section_survey_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `projectId` TEXT NOT NULL, `type` TEXT NOT NULL, `sessionKey` TEXT NOT NULL, `chainage` REAL NOT NULL, `offset` REAL NOT NULL, `designElevation` REAL NOT NULL, `surveyedElevation` REAL NOT NULL, `fillCut` REAL NOT NULL, `north` REAL NOT NULL, `east` REAL NOT NULL, `pointName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // A composite index serves queries by leftmost prefix. It speeds up roadId = ? and roadId
        // = ? AND chainage BETWEEN ? AND ?, but not a filter on chainage or offset alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_section_survey_records_roadId_chainage_offset` ON `section_survey_records` (`roadId`, `chainage`, `offset`)");
        // Index on projectId alone, so filtering by project avoids a full scan even without a
        // roadId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_section_survey_records_projectId` ON `section_survey_records` (`projectId`)");
        // Serves lookups by type, or by type together with sessionKey. sessionKey alone cannot use
        // it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_section_survey_records_type_sessionKey` ON `section_survey_records` (`type`, `sessionKey`)");
        // control_point_records holds summary statistics next to the raw epochs as one TEXT value.
        // None of its columns are nullable, so an empty epoch list must still be written as some
        // non-null text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `control_point_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `pointName` TEXT NOT NULL, `sessionKey` TEXT NOT NULL, `mode` TEXT NOT NULL, `epochCount` INTEGER NOT NULL, `targetEpochCount` INTEGER NOT NULL, `sampleIntervalSec` INTEGER NOT NULL, `cutoffAngle` INTEGER NOT NULL, `meanNorth` REAL NOT NULL, `meanEast` REAL NOT NULL, `meanElevation` REAL NOT NULL, `meanLatitude` REAL NOT NULL, `meanLongitude` REAL NOT NULL, `stdNorth` REAL NOT NULL, `stdEast` REAL NOT NULL, `stdElevation` REAL NOT NULL, `stdHorizontal` REAL NOT NULL, `maxResidual` REAL NOT NULL, `rawEpochsJson` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `durationSec` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // Non-unique index on projectId. Many records per project are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_control_point_records_projectId` ON `control_point_records` (`projectId`)");
        // Non-unique, so several records may share a pointName. Repeated sessions on one point are
        // stored side by side.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_control_point_records_pointName` ON `control_point_records` (`pointName`)");
        // Single-column index on sessionKey. Unlike section_survey_records, this table does not
        // pair it with a type column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_control_point_records_sessionKey` ON `control_point_records` (`sessionKey`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `roads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `startChainage` REAL NOT NULL, `endChainage` REAL NOT NULL, `designMethod` TEXT NOT NULL, `startNorth` REAL NOT NULL, `startEast` REAL NOT NULL, `startAzimuth` REAL NOT NULL, `startElevation` REAL NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // Non-unique, so two roads may share a name. The index speeds up name lookups and sorting
        // without forbidding duplicates.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_roads_name` ON `roads` (`name`)");
        // Each horizontal element belongs to one road. ON DELETE CASCADE drops the elements when
        // their road row goes, and ON UPDATE NO ACTION means changing a road's id with elements
        // still attached is rejected instead of propagated.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_horizontal_elements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `elementType` TEXT NOT NULL, `startChainage` REAL NOT NULL, `length` REAL NOT NULL, `startNorth` REAL NOT NULL, `startEast` REAL NOT NULL, `startAzimuth` REAL NOT NULL, `radius` REAL NOT NULL, `spiralLength` REAL NOT NULL, `spiralParamA` REAL NOT NULL, `endChainage` REAL NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // SQLite does not index foreign key columns automatically. This index keeps both
        // road-scoped queries and cascade deletes from scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_horizontal_elements_roadId` ON `road_horizontal_elements` (`roadId`)");
        // Index on startChainage alone, covering every road at once. A query for one road's
        // elements in chainage order uses the roadId index for filtering and may still sort.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_horizontal_elements_startChainage` ON `road_horizontal_elements` (`startChainage`)");
        // Intersection points cascade with their road like the other road child tables.
        // spiralLengthIn and spiralLengthOut are stored per point, not per element.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_intersection_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `name` TEXT NOT NULL, `north` REAL NOT NULL, `east` REAL NOT NULL, `radius` REAL NOT NULL, `spiralLengthIn` REAL NOT NULL, `spiralLengthOut` REAL NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on the foreign key column, so deleting road 7 can find its intersection points
        // without a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_intersection_points_roadId` ON `road_intersection_points` (`roadId`)");
        // Index on seq across all roads. It does not make seq unique, so two points of one road
        // may share a seq value.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_intersection_points_seq` ON `road_intersection_points` (`seq`)");
        // Vertical elements belong to a road and are removed with it through the cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_vertical_elements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `chainage` REAL NOT NULL, `elevation` REAL NOT NULL, `radius` REAL NOT NULL, `grade1` REAL NOT NULL, `grade2` REAL NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Foreign-key index, needed for efficient cascade deletes and per-road queries.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_vertical_elements_roadId` ON `road_vertical_elements` (`roadId`)");
        // Non-unique index on chainage. Several vertical elements, even of one road, may sit at
        // the same chainage.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_vertical_elements_chainage` ON `road_vertical_elements` (`chainage`)");
        // Station equations pair a chainageBefore with a chainageAfter per road and cascade with
        // their road.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_station_equations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `chainageBefore` REAL NOT NULL, `chainageAfter` REAL NOT NULL, `type` TEXT NOT NULL, `remark` TEXT NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Foreign-key index for road-scoped reads and cascades.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_station_equations_roadId` ON `road_station_equations` (`roadId`)");
        // Index on chainageBefore supports range lookups on the pre-equation chainage.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_station_equations_chainageBefore` ON `road_station_equations` (`chainageBefore`)");
        // road_standard_cross_sections is both a child of roads and the parent of
        // road_cross_section_elements. Deleting road 7 therefore removes its cross-sections, and
        // each of those removals in turn deletes the matching elements, a two-level cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_standard_cross_sections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `name` TEXT NOT NULL, `applyStartChainage` REAL NOT NULL, `applyEndChainage` REAL NOT NULL, `remark` TEXT NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Foreign-key index for the roads cascade and for per-road listing.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_standard_cross_sections_roadId` ON `road_standard_cross_sections` (`roadId`)");
        // Supports finding cross-sections by start of applicability. The table declares no
        // constraint between applyStartChainage and applyEndChainage or against overlapping
        // ranges.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_standard_cross_sections_applyStartChainage` ON `road_standard_cross_sections` (`applyStartChainage`)");
        // Elements reference road_standard_cross_sections through templateId, not a road directly.
        // They are reached from a road only through their parent cross-section.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_cross_section_elements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `templateId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `elementType` TEXT NOT NULL, `side` TEXT NOT NULL, `width` REAL NOT NULL, `slopePercent` REAL NOT NULL, `elevationDelta` REAL NOT NULL, FOREIGN KEY(`templateId`) REFERENCES `road_standard_cross_sections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on templateId, the column the cascade from road_standard_cross_sections searches.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_cross_section_elements_templateId` ON `road_cross_section_elements` (`templateId`)");
        // Non-unique seq index spanning all templates.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_cross_section_elements_seq` ON `road_cross_section_elements` (`seq`)");
        // road_slope_templates is again both a child of roads and a parent, this time of
        // road_slope_template_elements, so a road delete cascades two levels here as well.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_slope_templates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `maxFillHeight` REAL NOT NULL, `maxCutDepth` REAL NOT NULL, `remark` TEXT NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Foreign-key index toward roads.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_slope_templates_roadId` ON `road_slope_templates` (`roadId`)");
        // Index on category for filtering templates by kind. It is not unique.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_slope_templates_category` ON `road_slope_templates` (`category`)");
        // Slope template elements reference road_slope_templates via templateId and cascade when
        // their template is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_slope_template_elements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `templateId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `slopeRatio` REAL NOT NULL, `stepHeight` REAL NOT NULL, `stepWidth` REAL NOT NULL, `side` TEXT NOT NULL, FOREIGN KEY(`templateId`) REFERENCES `road_slope_templates`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on templateId, searched when a template's elements are cascaded or listed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_slope_template_elements_templateId` ON `road_slope_template_elements` (`templateId`)");
        // Non-unique seq index across every template.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_slope_template_elements_seq` ON `road_slope_template_elements` (`seq`)");
        // Superelevation runs cover a chainage span per road with start and end cross slopes, and
        // they cascade with the road.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_super_elevations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `startChainage` REAL NOT NULL, `endChainage` REAL NOT NULL, `startCrossSlope` REAL NOT NULL, `endCrossSlope` REAL NOT NULL, `pivotAxis` TEXT NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Foreign-key index toward roads.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_super_elevations_roadId` ON `road_super_elevations` (`roadId`)");
        // Index on startChainage for range lookups across roads.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_super_elevations_startChainage` ON `road_super_elevations` (`startChainage`)");
        // Widening runs are stored per road and side and cascade with the road.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_widenings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `startChainage` REAL NOT NULL, `endChainage` REAL NOT NULL, `startWidth` REAL NOT NULL, `endWidth` REAL NOT NULL, `side` TEXT NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Foreign-key index toward roads.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_widenings_roadId` ON `road_widenings` (`roadId`)");
        // Index on startChainage, like the superelevation table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_widenings_startChainage` ON `road_widenings` (`startChainage`)");
        // Stakeout records are the one road child that also carries projectId. They cascade with
        // their road, so deleting a road erases its stakeout history too.
        db.execSQL("CREATE TABLE IF NOT EXISTS `road_stakeout_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadId` INTEGER NOT NULL, `projectId` TEXT NOT NULL, `chainage` REAL NOT NULL, `offset` REAL NOT NULL, `surveyedNorth` REAL NOT NULL, `surveyedEast` REAL NOT NULL, `surveyedHeight` REAL NOT NULL, `designNorth` REAL NOT NULL, `designEast` REAL NOT NULL, `designHeight` REAL NOT NULL, `chainageError` REAL NOT NULL, `offsetError` REAL NOT NULL, `fillCutHeight` REAL NOT NULL, `horizontalError` REAL NOT NULL, `segmentType` TEXT NOT NULL, `stakeoutMode` TEXT NOT NULL, `pointName` TEXT NOT NULL, `code` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `remark` TEXT NOT NULL, FOREIGN KEY(`roadId`) REFERENCES `roads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Foreign-key index toward roads.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_stakeout_records_roadId` ON `road_stakeout_records` (`roadId`)");
        // Non-unique chainage index. Repeated stakeouts at one chainage are kept as separate rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_stakeout_records_chainage` ON `road_stakeout_records` (`chainage`)");
        // Index on timestamp for time-ordered or time-ranged reads.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_stakeout_records_timestamp` ON `road_stakeout_records` (`timestamp`)");
        // Index on projectId, letting project-wide queries skip the roadId path.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_road_stakeout_records_projectId` ON `road_stakeout_records` (`projectId`)");
        // industry_electric_lines has no foreign key of its own. It is the parent of
        // industry_electric_towers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `industry_electric_lines` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `startNorth` REAL NOT NULL, `startEast` REAL NOT NULL, `endNorth` REAL NOT NULL, `endEast` REAL NOT NULL, `spanLength` REAL NOT NULL, `tensionSectionCount` INTEGER NOT NULL, `voltageLevel` REAL NOT NULL, `wireType` TEXT NOT NULL, `projectId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // Non-unique name index. Duplicate line names are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_electric_lines_name` ON `industry_electric_lines` (`name`)");
        // Towers reference their line through lineId. Deleting a line removes all its towers
        // through ON DELETE CASCADE.
        db.execSQL("CREATE TABLE IF NOT EXISTS `industry_electric_towers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lineId` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `name` TEXT NOT NULL, `towerType` TEXT NOT NULL, `north` REAL NOT NULL, `east` REAL NOT NULL, `chainage` REAL NOT NULL, `angle` REAL NOT NULL, `isStaked` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `remark` TEXT NOT NULL, FOREIGN KEY(`lineId`) REFERENCES `industry_electric_lines`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on lineId, searched by that cascade and by per-line queries.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_electric_towers_lineId` ON `industry_electric_towers` (`lineId`)");
        // Non-unique seq index spanning every line.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_electric_towers_seq` ON `industry_electric_towers` (`seq`)");
        // industry_pv_arrays keeps the boundary as one TEXT value plus grid size and spacing. It
        // is the parent of industry_pv_piles.
        db.execSQL("CREATE TABLE IF NOT EXISTS `industry_pv_arrays` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `boundaryJson` TEXT NOT NULL, `rowCount` INTEGER NOT NULL, `colCount` INTEGER NOT NULL, `rowSpacing` REAL NOT NULL, `colSpacing` REAL NOT NULL, `layoutMode` TEXT NOT NULL, `originNorth` REAL NOT NULL, `originEast` REAL NOT NULL, `azimuth` REAL NOT NULL, `tiltAngle` REAL NOT NULL, `projectId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // Non-unique name index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_pv_arrays_name` ON `industry_pv_arrays` (`name`)");
        // Piles reference their array via arrayId and cascade with it. row and col are plain
        // integers with no uniqueness rule, so two piles can share one grid cell.
        db.execSQL("CREATE TABLE IF NOT EXISTS `industry_pv_piles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `arrayId` INTEGER NOT NULL, `row` INTEGER NOT NULL, `col` INTEGER NOT NULL, `north` REAL NOT NULL, `east` REAL NOT NULL, `name` TEXT NOT NULL, `isStaked` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, FOREIGN KEY(`arrayId`) REFERENCES `industry_pv_arrays`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on arrayId for the cascade and per-array reads.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_pv_piles_arrayId` ON `industry_pv_piles` (`arrayId`)");
        // Index on row alone. Combined filters on arrayId and row use only one of the
        // single-column indexes.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_pv_piles_row` ON `industry_pv_piles` (`row`)");
        // Index on col alone, kept separately from the row index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_pv_piles_col` ON `industry_pv_piles` (`col`)");
        // industry_hydro_sections stores surveyed points as one TEXT value and has no foreign
        // keys.
        db.execSQL("CREATE TABLE IF NOT EXISTS `industry_hydro_sections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `riverName` TEXT NOT NULL, `chainage` REAL NOT NULL, `startNorth` REAL NOT NULL, `startEast` REAL NOT NULL, `endNorth` REAL NOT NULL, `endEast` REAL NOT NULL, `designWaterLevel` REAL NOT NULL, `designBedElevation` REAL NOT NULL, `bedWidth` REAL NOT NULL, `bankSlopeRatio` REAL NOT NULL, `surveyedPointsJson` TEXT NOT NULL, `projectId` TEXT NOT NULL, `surveyTime` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // Non-unique name index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_hydro_sections_name` ON `industry_hydro_sections` (`name`)");
        // Non-unique riverName index for listing sections per river.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_hydro_sections_riverName` ON `industry_hydro_sections` (`riverName`)");
        // industry_railway_lines stands alone, with no foreign keys in either direction.
        db.execSQL("CREATE TABLE IF NOT EXISTS `industry_railway_lines` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `startChainage` REAL NOT NULL, `startNorth` REAL NOT NULL, `startEast` REAL NOT NULL, `startAzimuth` REAL NOT NULL, `startElevation` REAL NOT NULL, `spiralModel` TEXT NOT NULL, `gauge` REAL NOT NULL, `designSpeed` REAL NOT NULL, `projectId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `remark` TEXT NOT NULL)");
        // Non-unique name index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_industry_railway_lines_name` ON `industry_railway_lines` (`name`)");
        // Room's bookkeeping table, holding a single row keyed by a fixed id.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row, so re-running creation
        // overwrites the stored hash instead of adding another. On later opens this value is
        // compared with the identity hash passed to RoomOpenHelper, and a mismatch stops the open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '930fc44c75be27b4e1d22d7d4cdeafb6')");
      }

      // Used when Room discards the schema instead of migrating it. It drops all thirty tables;
      // their indexes go with them because SQLite drops a table's indexes together with the table.
      // room_master_table is left for Room to rewrite when createAllTables runs next.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `survey_points`");
        db.execSQL("DROP TABLE IF EXISTS `transform_configs`");
        db.execSQL("DROP TABLE IF EXISTS `stakeout_targets`");
        db.execSQL("DROP TABLE IF EXISTS `stakeout_lines`");
        db.execSQL("DROP TABLE IF EXISTS `road_data`");
        db.execSQL("DROP TABLE IF EXISTS `area_measurements`");
        db.execSQL("DROP TABLE IF EXISTS `projects`");
        db.execSQL("DROP TABLE IF EXISTS `antenna_params`");
        db.execSQL("DROP TABLE IF EXISTS `code_library`");
        db.execSQL("DROP TABLE IF EXISTS `work_modes`");
        db.execSQL("DROP TABLE IF EXISTS `section_survey_records`");
        db.execSQL("DROP TABLE IF EXISTS `control_point_records`");
        db.execSQL("DROP TABLE IF EXISTS `roads`");
        db.execSQL("DROP TABLE IF EXISTS `road_horizontal_elements`");
        db.execSQL("DROP TABLE IF EXISTS `road_intersection_points`");
        db.execSQL("DROP TABLE IF EXISTS `road_vertical_elements`");
        db.execSQL("DROP TABLE IF EXISTS `road_station_equations`");
        db.execSQL("DROP TABLE IF EXISTS `road_standard_cross_sections`");
        db.execSQL("DROP TABLE IF EXISTS `road_cross_section_elements`");
        db.execSQL("DROP TABLE IF EXISTS `road_slope_templates`");
        db.execSQL("DROP TABLE IF EXISTS `road_slope_template_elements`");
        db.execSQL("DROP TABLE IF EXISTS `road_super_elevations`");
        db.execSQL("DROP TABLE IF EXISTS `road_widenings`");
        db.execSQL("DROP TABLE IF EXISTS `road_stakeout_records`");
        db.execSQL("DROP TABLE IF EXISTS `industry_electric_lines`");
        db.execSQL("DROP TABLE IF EXISTS `industry_electric_towers`");
        db.execSQL("DROP TABLE IF EXISTS `industry_pv_arrays`");
        db.execSQL("DROP TABLE IF EXISTS `industry_pv_piles`");
        db.execSQL("DROP TABLE IF EXISTS `industry_hydro_sections`");
        db.execSQL("DROP TABLE IF EXISTS `industry_railway_lines`");
        // Copies the callback list into a local. mCallbacks is null when the builder registered no
        // callbacks, hence the check below.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Each registered callback learns the data was thrown away. This fires after the drops
            // and before the tables are recreated.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs once, after createAllTables, for a brand-new file. It only forwards the event to the
      // builder's callbacks, which see empty tables.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Same null-tolerant snapshot of the callbacks as in dropAllTables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any creation or migration. The order is kept deliberately: store
      // the handle, switch on foreign keys, start invalidation tracking, and only then let user
      // callbacks run queries.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the live handle in RoomDatabase so later work through this object reaches the
        // opened file.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before any callback or query runs, so writes
        // from the first statement onward reach observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Before migrations run, any full-text-search sync triggers are dropped so that table
      // changes made by migrations do not collide with them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs to happen after migrations. Schema correctness is checked separately by
      // onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares each of the thirty tables, in creation order, with what the file actually
      // contains, and stops at the first mismatch. The failure text names the table, its entity
      // class and the expected and found descriptions, and RoomOpenHelper turns a false result
      // into an exception. Any change to a CREATE statement above must be mirrored here, or a file
      // built by that statement fails validation.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map capacity equals the column count, 19. Each Column gives name, SQL type, notNull,
        // primary-key position (1 for the sole key column, 0 otherwise), default value (none) and
        // origin. Matching is by column name, so column order in the file does not matter.
        final HashMap<String, TableInfo.Column> _columnsSurveyPoints = new HashMap<String, TableInfo.Column>(19);
        _columnsSurveyPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("north", new TableInfo.Column("north", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("east", new TableInfo.Column("east", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("elevation", new TableInfo.Column("elevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("coordSystem", new TableInfo.Column("coordSystem", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("fixType", new TableInfo.Column("fixType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("satellites", new TableInfo.Column("satellites", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("hdop", new TableInfo.Column("hdop", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("isControlPoint", new TableInfo.Column("isControlPoint", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveyPoints.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty expected sets: survey_points declares no foreign keys and no indexes, so the
        // file's table must have none either to match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSurveyPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSurveyPoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSurveyPoints = new TableInfo("survey_points", _columnsSurveyPoints, _foreignKeysSurveyPoints, _indicesSurveyPoints);
        final TableInfo _existingSurveyPoints = TableInfo.read(db, "survey_points");
        if (!_infoSurveyPoints.equals(_existingSurveyPoints)) {
          // Returning at the first mismatch means later tables are not examined. A file broken in
          // several tables reports only the earliest one in this order.
          return new RoomOpenHelper.ValidationResult(false, "survey_points(com.fenritor.bluetooth.survey.model.SurveyPoint).\n"
                  + " Expected:\n" + _infoSurveyPoints + "\n"
                  + " Found:\n" + _existingSurveyPoints);
        }
        // Expects all 44 columns of transform_configs with their NOT NULL flags. A migration that
        // adds a column without NOT NULL produces a notNull mismatch here even when the type is
        // right.
        final HashMap<String, TableInfo.Column> _columnsTransformConfigs = new HashMap<String, TableInfo.Column>(44);
        _columnsTransformConfigs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("sourceSystem", new TableInfo.Column("sourceSystem", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("targetSystem", new TableInfo.Column("targetSystem", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("ellipsoidType", new TableInfo.Column("ellipsoidType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("semiMajorAxis", new TableInfo.Column("semiMajorAxis", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("inverseFlattening", new TableInfo.Column("inverseFlattening", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("axisOrientation", new TableInfo.Column("axisOrientation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("projectionType", new TableInfo.Column("projectionType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("centralMeridian", new TableInfo.Column("centralMeridian", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("latitudeOrigin", new TableInfo.Column("latitudeOrigin", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("scaleFactor", new TableInfo.Column("scaleFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("falseEasting", new TableInfo.Column("falseEasting", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("falseNorthing", new TableInfo.Column("falseNorthing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("averageLatitude", new TableInfo.Column("averageLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("projectionHeight", new TableInfo.Column("projectionHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("zoneNumber", new TableInfo.Column("zoneNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("autoCentralMeridian", new TableInfo.Column("autoCentralMeridian", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("datumMethod", new TableInfo.Column("datumMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("datumDx", new TableInfo.Column("datumDx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("datumDy", new TableInfo.Column("datumDy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("datumDz", new TableInfo.Column("datumDz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("planeMethod", new TableInfo.Column("planeMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params4Dx", new TableInfo.Column("params4Dx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params4Dy", new TableInfo.Column("params4Dy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params4Rotation", new TableInfo.Column("params4Rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params4Scale", new TableInfo.Column("params4Scale", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params7Dx", new TableInfo.Column("params7Dx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params7Dy", new TableInfo.Column("params7Dy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params7Dz", new TableInfo.Column("params7Dz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params7Rx", new TableInfo.Column("params7Rx", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params7Ry", new TableInfo.Column("params7Ry", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params7Rz", new TableInfo.Column("params7Rz", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("params7Scale", new TableInfo.Column("params7Scale", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("useParams4", new TableInfo.Column("useParams4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("elevationMethod", new TableInfo.Column("elevationMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("elevationOffset", new TableInfo.Column("elevationOffset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("elevationFitA0", new TableInfo.Column("elevationFitA0", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("elevationFitA1", new TableInfo.Column("elevationFitA1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("elevationFitA2", new TableInfo.Column("elevationFitA2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("geoidModel", new TableInfo.Column("geoidModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("baseShiftN", new TableInfo.Column("baseShiftN", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("baseShiftE", new TableInfo.Column("baseShiftE", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformConfigs.put("baseShiftH", new TableInfo.Column("baseShiftH", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransformConfigs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransformConfigs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransformConfigs = new TableInfo("transform_configs", _columnsTransformConfigs, _foreignKeysTransformConfigs, _indicesTransformConfigs);
        final TableInfo _existingTransformConfigs = TableInfo.read(db, "transform_configs");
        if (!_infoTransformConfigs.equals(_existingTransformConfigs)) {
          return new RoomOpenHelper.ValidationResult(false, "transform_configs(com.fenritor.bluetooth.survey.model.TransformConfig).\n"
                  + " Expected:\n" + _infoTransformConfigs + "\n"
                  + " Found:\n" + _existingTransformConfigs);
        }
        // Ten expected columns for stakeout_targets. As with every table here, the id column is
        // the only one with primary-key position 1.
        final HashMap<String, TableInfo.Column> _columnsStakeoutTargets = new HashMap<String, TableInfo.Column>(10);
        _columnsStakeoutTargets.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("north", new TableInfo.Column("north", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("east", new TableInfo.Column("east", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("elevation", new TableInfo.Column("elevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("designCode", new TableInfo.Column("designCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("stakeoutCount", new TableInfo.Column("stakeoutCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutTargets.put("stakeoutTime", new TableInfo.Column("stakeoutTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStakeoutTargets = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStakeoutTargets = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStakeoutTargets = new TableInfo("stakeout_targets", _columnsStakeoutTargets, _foreignKeysStakeoutTargets, _indicesStakeoutTargets);
        final TableInfo _existingStakeoutTargets = TableInfo.read(db, "stakeout_targets");
        if (!_infoStakeoutTargets.equals(_existingStakeoutTargets)) {
          return new RoomOpenHelper.ValidationResult(false, "stakeout_targets(com.fenritor.bluetooth.survey.model.StakeoutTarget).\n"
                  + " Expected:\n" + _infoStakeoutTargets + "\n"
                  + " Found:\n" + _existingStakeoutTargets);
        }
        // Nine expected columns for stakeout_lines, with no foreign keys or indexes.
        final HashMap<String, TableInfo.Column> _columnsStakeoutLines = new HashMap<String, TableInfo.Column>(9);
        _columnsStakeoutLines.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("startNorth", new TableInfo.Column("startNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("startEast", new TableInfo.Column("startEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("endNorth", new TableInfo.Column("endNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("endEast", new TableInfo.Column("endEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("startElevation", new TableInfo.Column("startElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStakeoutLines.put("endElevation", new TableInfo.Column("endElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStakeoutLines = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStakeoutLines = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStakeoutLines = new TableInfo("stakeout_lines", _columnsStakeoutLines, _foreignKeysStakeoutLines, _indicesStakeoutLines);
        final TableInfo _existingStakeoutLines = TableInfo.read(db, "stakeout_lines");
        if (!_infoStakeoutLines.equals(_existingStakeoutLines)) {
          return new RoomOpenHelper.ValidationResult(false, "stakeout_lines(com.fenritor.bluetooth.survey.model.StakeoutLine).\n"
                  + " Expected:\n" + _infoStakeoutLines + "\n"
                  + " Found:\n" + _existingStakeoutLines);
        }
        // Six expected columns for road_data. The two curve columns are checked only as TEXT, not
        // for content.
        final HashMap<String, TableInfo.Column> _columnsRoadData = new HashMap<String, TableInfo.Column>(6);
        _columnsRoadData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadData.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadData.put("startChainage", new TableInfo.Column("startChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadData.put("horizontalCurves", new TableInfo.Column("horizontalCurves", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadData.put("verticalCurves", new TableInfo.Column("verticalCurves", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoadData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoadData = new TableInfo("road_data", _columnsRoadData, _foreignKeysRoadData, _indicesRoadData);
        final TableInfo _existingRoadData = TableInfo.read(db, "road_data");
        if (!_infoRoadData.equals(_existingRoadData)) {
          return new RoomOpenHelper.ValidationResult(false, "road_data(com.fenritor.bluetooth.survey.model.RoadData).\n"
                  + " Expected:\n" + _infoRoadData + "\n"
                  + " Found:\n" + _existingRoadData);
        }
        // Seven expected columns for area_measurements.
        final HashMap<String, TableInfo.Column> _columnsAreaMeasurements = new HashMap<String, TableInfo.Column>(7);
        _columnsAreaMeasurements.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaMeasurements.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaMeasurements.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaMeasurements.put("points", new TableInfo.Column("points", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaMeasurements.put("area", new TableInfo.Column("area", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaMeasurements.put("perimeter", new TableInfo.Column("perimeter", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreaMeasurements.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAreaMeasurements = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAreaMeasurements = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAreaMeasurements = new TableInfo("area_measurements", _columnsAreaMeasurements, _foreignKeysAreaMeasurements, _indicesAreaMeasurements);
        final TableInfo _existingAreaMeasurements = TableInfo.read(db, "area_measurements");
        if (!_infoAreaMeasurements.equals(_existingAreaMeasurements)) {
          return new RoomOpenHelper.ValidationResult(false, "area_measurements(com.fenritor.bluetooth.survey.model.AreaMeasurement).\n"
                  + " Expected:\n" + _infoAreaMeasurements + "\n"
                  + " Found:\n" + _existingAreaMeasurements);
        }
        // projects is the one table whose primary key column is TEXT. A file where id was created
        // as INTEGER fails here.
        final HashMap<String, TableInfo.Column> _columnsProjects = new HashMap<String, TableInfo.Column>(10);
        _columnsProjects.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("operator", new TableInfo.Column("operator", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("coordConfigId", new TableInfo.Column("coordConfigId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("antennaHeight", new TableInfo.Column("antennaHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("antennaName", new TableInfo.Column("antennaName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjects = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjects = new TableInfo("projects", _columnsProjects, _foreignKeysProjects, _indicesProjects);
        final TableInfo _existingProjects = TableInfo.read(db, "projects");
        if (!_infoProjects.equals(_existingProjects)) {
          return new RoomOpenHelper.ValidationResult(false, "projects(com.fenritor.bluetooth.survey.model.Project).\n"
                  + " Expected:\n" + _infoProjects + "\n"
                  + " Found:\n" + _existingProjects);
        }
        // Ten expected columns for antenna_params.
        final HashMap<String, TableInfo.Column> _columnsAntennaParams = new HashMap<String, TableInfo.Column>(10);
        _columnsAntennaParams.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("phaseCenterN", new TableInfo.Column("phaseCenterN", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("phaseCenterE", new TableInfo.Column("phaseCenterE", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("phaseCenterU", new TableInfo.Column("phaseCenterU", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("verticalOffset", new TableInfo.Column("verticalOffset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAntennaParams.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAntennaParams = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAntennaParams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAntennaParams = new TableInfo("antenna_params", _columnsAntennaParams, _foreignKeysAntennaParams, _indicesAntennaParams);
        final TableInfo _existingAntennaParams = TableInfo.read(db, "antenna_params");
        if (!_infoAntennaParams.equals(_existingAntennaParams)) {
          return new RoomOpenHelper.ValidationResult(false, "antenna_params(com.fenritor.bluetooth.survey.model.AntennaParameter).\n"
                  + " Expected:\n" + _infoAntennaParams + "\n"
                  + " Found:\n" + _existingAntennaParams);
        }
        // Nine expected columns for code_library, with color checked as INTEGER.
        final HashMap<String, TableInfo.Column> _columnsCodeLibrary = new HashMap<String, TableInfo.Column>(9);
        _columnsCodeLibrary.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCodeLibrary.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCodeLibrary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCodeLibrary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCodeLibrary = new TableInfo("code_library", _columnsCodeLibrary, _foreignKeysCodeLibrary, _indicesCodeLibrary);
        final TableInfo _existingCodeLibrary = TableInfo.read(db, "code_library");
        if (!_infoCodeLibrary.equals(_existingCodeLibrary)) {
          return new RoomOpenHelper.ValidationResult(false, "code_library(com.fenritor.bluetooth.survey.model.CodeLibrary).\n"
                  + " Expected:\n" + _infoCodeLibrary + "\n"
                  + " Found:\n" + _existingCodeLibrary);
        }
        // Seventeen expected columns for work_modes.
        final HashMap<String, TableInfo.Column> _columnsWorkModes = new HashMap<String, TableInfo.Column>(17);
        _columnsWorkModes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("modeType", new TableInfo.Column("modeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("collectDurationSec", new TableInfo.Column("collectDurationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("sampleIntervalSec", new TableInfo.Column("sampleIntervalSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("cutoffAngle", new TableInfo.Column("cutoffAngle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("pdopLimit", new TableInfo.Column("pdopLimit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("useGPS", new TableInfo.Column("useGPS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("useBDS", new TableInfo.Column("useBDS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("useGLONASS", new TableInfo.Column("useGLONASS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("useGalileo", new TableInfo.Column("useGalileo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("dataType", new TableInfo.Column("dataType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("diffSource", new TableInfo.Column("diffSource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkModes.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkModes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkModes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkModes = new TableInfo("work_modes", _columnsWorkModes, _foreignKeysWorkModes, _indicesWorkModes);
        final TableInfo _existingWorkModes = TableInfo.read(db, "work_modes");
        if (!_infoWorkModes.equals(_existingWorkModes)) {
          return new RoomOpenHelper.ValidationResult(false, "work_modes(com.fenritor.bluetooth.survey.model.WorkMode).\n"
                  + " Expected:\n" + _infoWorkModes + "\n"
                  + " Found:\n" + _existingWorkModes);
        }
        // Fifteen expected columns for section_survey_records. roadId is checked as INTEGER NOT
        // NULL only; no foreign key is expected for it.
        final HashMap<String, TableInfo.Column> _columnsSectionSurveyRecords = new HashMap<String, TableInfo.Column>(15);
        _columnsSectionSurveyRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("sessionKey", new TableInfo.Column("sessionKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("chainage", new TableInfo.Column("chainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("offset", new TableInfo.Column("offset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("designElevation", new TableInfo.Column("designElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("surveyedElevation", new TableInfo.Column("surveyedElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("fillCut", new TableInfo.Column("fillCut", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("north", new TableInfo.Column("north", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("east", new TableInfo.Column("east", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("pointName", new TableInfo.Column("pointName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSectionSurveyRecords.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSectionSurveyRecords = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 3 matches the three indexes createAllTables declares. Each Index lists name,
        // unique flag, columns and sort orders, and all must match, so renaming or reordering
        // index columns in SQL without updating this list fails validation.
        final HashSet<TableInfo.Index> _indicesSectionSurveyRecords = new HashSet<TableInfo.Index>(3);
        _indicesSectionSurveyRecords.add(new TableInfo.Index("index_section_survey_records_roadId_chainage_offset", false, Arrays.asList("roadId", "chainage", "offset"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesSectionSurveyRecords.add(new TableInfo.Index("index_section_survey_records_projectId", false, Arrays.asList("projectId"), Arrays.asList("ASC")));
        _indicesSectionSurveyRecords.add(new TableInfo.Index("index_section_survey_records_type_sessionKey", false, Arrays.asList("type", "sessionKey"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSectionSurveyRecords = new TableInfo("section_survey_records", _columnsSectionSurveyRecords, _foreignKeysSectionSurveyRecords, _indicesSectionSurveyRecords);
        final TableInfo _existingSectionSurveyRecords = TableInfo.read(db, "section_survey_records");
        if (!_infoSectionSurveyRecords.equals(_existingSectionSurveyRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "section_survey_records(com.fenritor.bluetooth.survey.model.SectionSurveyRecord).\n"
                  + " Expected:\n" + _infoSectionSurveyRecords + "\n"
                  + " Found:\n" + _existingSectionSurveyRecords);
        }
        // Twenty-four expected columns for control_point_records.
        final HashMap<String, TableInfo.Column> _columnsControlPointRecords = new HashMap<String, TableInfo.Column>(24);
        _columnsControlPointRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("pointName", new TableInfo.Column("pointName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("sessionKey", new TableInfo.Column("sessionKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("epochCount", new TableInfo.Column("epochCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("targetEpochCount", new TableInfo.Column("targetEpochCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("sampleIntervalSec", new TableInfo.Column("sampleIntervalSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("cutoffAngle", new TableInfo.Column("cutoffAngle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("meanNorth", new TableInfo.Column("meanNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("meanEast", new TableInfo.Column("meanEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("meanElevation", new TableInfo.Column("meanElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("meanLatitude", new TableInfo.Column("meanLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("meanLongitude", new TableInfo.Column("meanLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("stdNorth", new TableInfo.Column("stdNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("stdEast", new TableInfo.Column("stdEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("stdElevation", new TableInfo.Column("stdElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("stdHorizontal", new TableInfo.Column("stdHorizontal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("maxResidual", new TableInfo.Column("maxResidual", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("rawEpochsJson", new TableInfo.Column("rawEpochsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlPointRecords.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysControlPointRecords = new HashSet<TableInfo.ForeignKey>(0);
        // The three single-column indexes of control_point_records, each non-unique and ascending.
        final HashSet<TableInfo.Index> _indicesControlPointRecords = new HashSet<TableInfo.Index>(3);
        _indicesControlPointRecords.add(new TableInfo.Index("index_control_point_records_projectId", false, Arrays.asList("projectId"), Arrays.asList("ASC")));
        _indicesControlPointRecords.add(new TableInfo.Index("index_control_point_records_pointName", false, Arrays.asList("pointName"), Arrays.asList("ASC")));
        _indicesControlPointRecords.add(new TableInfo.Index("index_control_point_records_sessionKey", false, Arrays.asList("sessionKey"), Arrays.asList("ASC")));
        final TableInfo _infoControlPointRecords = new TableInfo("control_point_records", _columnsControlPointRecords, _foreignKeysControlPointRecords, _indicesControlPointRecords);
        final TableInfo _existingControlPointRecords = TableInfo.read(db, "control_point_records");
        if (!_infoControlPointRecords.equals(_existingControlPointRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "control_point_records(com.fenritor.bluetooth.survey.model.ControlPointRecord).\n"
                  + " Expected:\n" + _infoControlPointRecords + "\n"
                  + " Found:\n" + _existingControlPointRecords);
        }
        // Twelve expected columns for roads, which is itself the parent of the nine cascading
        // child tables.
        final HashMap<String, TableInfo.Column> _columnsRoads = new HashMap<String, TableInfo.Column>(12);
        _columnsRoads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("startChainage", new TableInfo.Column("startChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("endChainage", new TableInfo.Column("endChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("designMethod", new TableInfo.Column("designMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("startNorth", new TableInfo.Column("startNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("startEast", new TableInfo.Column("startEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("startAzimuth", new TableInfo.Column("startAzimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("startElevation", new TableInfo.Column("startElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoads.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoads = new HashSet<TableInfo.ForeignKey>(0);
        // The only index of roads is the non-unique name index.
        final HashSet<TableInfo.Index> _indicesRoads = new HashSet<TableInfo.Index>(1);
        _indicesRoads.add(new TableInfo.Index("index_roads_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoRoads = new TableInfo("roads", _columnsRoads, _foreignKeysRoads, _indicesRoads);
        final TableInfo _existingRoads = TableInfo.read(db, "roads");
        if (!_infoRoads.equals(_existingRoads)) {
          return new RoomOpenHelper.ValidationResult(false, "roads(com.fenritor.bluetooth.survey.model.road.RoadEntity).\n"
                  + " Expected:\n" + _infoRoads + "\n"
                  + " Found:\n" + _existingRoads);
        }
        // Thirteen expected columns for road_horizontal_elements.
        final HashMap<String, TableInfo.Column> _columnsRoadHorizontalElements = new HashMap<String, TableInfo.Column>(13);
        _columnsRoadHorizontalElements.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("elementType", new TableInfo.Column("elementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("startChainage", new TableInfo.Column("startChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("length", new TableInfo.Column("length", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("startNorth", new TableInfo.Column("startNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("startEast", new TableInfo.Column("startEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("startAzimuth", new TableInfo.Column("startAzimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("spiralLength", new TableInfo.Column("spiralLength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("spiralParamA", new TableInfo.Column("spiralParamA", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadHorizontalElements.put("endChainage", new TableInfo.Column("endChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadHorizontalElements = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments run referenced table, on-delete action, on-update action, local
        // columns, referenced columns. Swapping CASCADE and NO ACTION here, or in the CREATE
        // statement, makes validation fail.
        _foreignKeysRoadHorizontalElements.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadHorizontalElements = new HashSet<TableInfo.Index>(2);
        _indicesRoadHorizontalElements.add(new TableInfo.Index("index_road_horizontal_elements_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadHorizontalElements.add(new TableInfo.Index("index_road_horizontal_elements_startChainage", false, Arrays.asList("startChainage"), Arrays.asList("ASC")));
        final TableInfo _infoRoadHorizontalElements = new TableInfo("road_horizontal_elements", _columnsRoadHorizontalElements, _foreignKeysRoadHorizontalElements, _indicesRoadHorizontalElements);
        final TableInfo _existingRoadHorizontalElements = TableInfo.read(db, "road_horizontal_elements");
        if (!_infoRoadHorizontalElements.equals(_existingRoadHorizontalElements)) {
          return new RoomOpenHelper.ValidationResult(false, "road_horizontal_elements(com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity).\n"
                  + " Expected:\n" + _infoRoadHorizontalElements + "\n"
                  + " Found:\n" + _existingRoadHorizontalElements);
        }
        // Nine expected columns for road_intersection_points.
        final HashMap<String, TableInfo.Column> _columnsRoadIntersectionPoints = new HashMap<String, TableInfo.Column>(9);
        _columnsRoadIntersectionPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("north", new TableInfo.Column("north", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("east", new TableInfo.Column("east", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("spiralLengthIn", new TableInfo.Column("spiralLengthIn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadIntersectionPoints.put("spiralLengthOut", new TableInfo.Column("spiralLengthOut", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // One foreign key toward roads with the same cascade rules as the other road children.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadIntersectionPoints = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadIntersectionPoints.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadIntersectionPoints = new HashSet<TableInfo.Index>(2);
        _indicesRoadIntersectionPoints.add(new TableInfo.Index("index_road_intersection_points_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadIntersectionPoints.add(new TableInfo.Index("index_road_intersection_points_seq", false, Arrays.asList("seq"), Arrays.asList("ASC")));
        final TableInfo _infoRoadIntersectionPoints = new TableInfo("road_intersection_points", _columnsRoadIntersectionPoints, _foreignKeysRoadIntersectionPoints, _indicesRoadIntersectionPoints);
        final TableInfo _existingRoadIntersectionPoints = TableInfo.read(db, "road_intersection_points");
        if (!_infoRoadIntersectionPoints.equals(_existingRoadIntersectionPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "road_intersection_points(com.fenritor.bluetooth.survey.model.road.IntersectionPointEntity).\n"
                  + " Expected:\n" + _infoRoadIntersectionPoints + "\n"
                  + " Found:\n" + _existingRoadIntersectionPoints);
        }
        // Eight expected columns for road_vertical_elements.
        final HashMap<String, TableInfo.Column> _columnsRoadVerticalElements = new HashMap<String, TableInfo.Column>(8);
        _columnsRoadVerticalElements.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadVerticalElements.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadVerticalElements.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadVerticalElements.put("chainage", new TableInfo.Column("chainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadVerticalElements.put("elevation", new TableInfo.Column("elevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadVerticalElements.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadVerticalElements.put("grade1", new TableInfo.Column("grade1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadVerticalElements.put("grade2", new TableInfo.Column("grade2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadVerticalElements = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadVerticalElements.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadVerticalElements = new HashSet<TableInfo.Index>(2);
        _indicesRoadVerticalElements.add(new TableInfo.Index("index_road_vertical_elements_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadVerticalElements.add(new TableInfo.Index("index_road_vertical_elements_chainage", false, Arrays.asList("chainage"), Arrays.asList("ASC")));
        final TableInfo _infoRoadVerticalElements = new TableInfo("road_vertical_elements", _columnsRoadVerticalElements, _foreignKeysRoadVerticalElements, _indicesRoadVerticalElements);
        final TableInfo _existingRoadVerticalElements = TableInfo.read(db, "road_vertical_elements");
        if (!_infoRoadVerticalElements.equals(_existingRoadVerticalElements)) {
          return new RoomOpenHelper.ValidationResult(false, "road_vertical_elements(com.fenritor.bluetooth.survey.model.road.VerticalElementEntity).\n"
                  + " Expected:\n" + _infoRoadVerticalElements + "\n"
                  + " Found:\n" + _existingRoadVerticalElements);
        }
        // Seven expected columns for road_station_equations.
        final HashMap<String, TableInfo.Column> _columnsRoadStationEquations = new HashMap<String, TableInfo.Column>(7);
        _columnsRoadStationEquations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStationEquations.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStationEquations.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStationEquations.put("chainageBefore", new TableInfo.Column("chainageBefore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStationEquations.put("chainageAfter", new TableInfo.Column("chainageAfter", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStationEquations.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStationEquations.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadStationEquations = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadStationEquations.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadStationEquations = new HashSet<TableInfo.Index>(2);
        _indicesRoadStationEquations.add(new TableInfo.Index("index_road_station_equations_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadStationEquations.add(new TableInfo.Index("index_road_station_equations_chainageBefore", false, Arrays.asList("chainageBefore"), Arrays.asList("ASC")));
        final TableInfo _infoRoadStationEquations = new TableInfo("road_station_equations", _columnsRoadStationEquations, _foreignKeysRoadStationEquations, _indicesRoadStationEquations);
        final TableInfo _existingRoadStationEquations = TableInfo.read(db, "road_station_equations");
        if (!_infoRoadStationEquations.equals(_existingRoadStationEquations)) {
          return new RoomOpenHelper.ValidationResult(false, "road_station_equations(com.fenritor.bluetooth.survey.model.road.StationEquationEntity).\n"
                  + " Expected:\n" + _infoRoadStationEquations + "\n"
                  + " Found:\n" + _existingRoadStationEquations);
        }
        // Six expected columns for road_standard_cross_sections.
        final HashMap<String, TableInfo.Column> _columnsRoadStandardCrossSections = new HashMap<String, TableInfo.Column>(6);
        _columnsRoadStandardCrossSections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStandardCrossSections.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStandardCrossSections.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStandardCrossSections.put("applyStartChainage", new TableInfo.Column("applyStartChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStandardCrossSections.put("applyEndChainage", new TableInfo.Column("applyEndChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStandardCrossSections.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadStandardCrossSections = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadStandardCrossSections.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadStandardCrossSections = new HashSet<TableInfo.Index>(2);
        _indicesRoadStandardCrossSections.add(new TableInfo.Index("index_road_standard_cross_sections_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadStandardCrossSections.add(new TableInfo.Index("index_road_standard_cross_sections_applyStartChainage", false, Arrays.asList("applyStartChainage"), Arrays.asList("ASC")));
        final TableInfo _infoRoadStandardCrossSections = new TableInfo("road_standard_cross_sections", _columnsRoadStandardCrossSections, _foreignKeysRoadStandardCrossSections, _indicesRoadStandardCrossSections);
        final TableInfo _existingRoadStandardCrossSections = TableInfo.read(db, "road_standard_cross_sections");
        if (!_infoRoadStandardCrossSections.equals(_existingRoadStandardCrossSections)) {
          return new RoomOpenHelper.ValidationResult(false, "road_standard_cross_sections(com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity).\n"
                  + " Expected:\n" + _infoRoadStandardCrossSections + "\n"
                  + " Found:\n" + _existingRoadStandardCrossSections);
        }
        // Eight expected columns for road_cross_section_elements.
        final HashMap<String, TableInfo.Column> _columnsRoadCrossSectionElements = new HashMap<String, TableInfo.Column>(8);
        _columnsRoadCrossSectionElements.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadCrossSectionElements.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadCrossSectionElements.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadCrossSectionElements.put("elementType", new TableInfo.Column("elementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadCrossSectionElements.put("side", new TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadCrossSectionElements.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadCrossSectionElements.put("slopePercent", new TableInfo.Column("slopePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadCrossSectionElements.put("elevationDelta", new TableInfo.Column("elevationDelta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadCrossSectionElements = new HashSet<TableInfo.ForeignKey>(1);
        // This key points at road_standard_cross_sections, not roads. templateId must name an
        // existing cross-section row for inserts to pass once foreign keys are on.
        _foreignKeysRoadCrossSectionElements.add(new TableInfo.ForeignKey("road_standard_cross_sections", "CASCADE", "NO ACTION", Arrays.asList("templateId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadCrossSectionElements = new HashSet<TableInfo.Index>(2);
        _indicesRoadCrossSectionElements.add(new TableInfo.Index("index_road_cross_section_elements_templateId", false, Arrays.asList("templateId"), Arrays.asList("ASC")));
        _indicesRoadCrossSectionElements.add(new TableInfo.Index("index_road_cross_section_elements_seq", false, Arrays.asList("seq"), Arrays.asList("ASC")));
        final TableInfo _infoRoadCrossSectionElements = new TableInfo("road_cross_section_elements", _columnsRoadCrossSectionElements, _foreignKeysRoadCrossSectionElements, _indicesRoadCrossSectionElements);
        final TableInfo _existingRoadCrossSectionElements = TableInfo.read(db, "road_cross_section_elements");
        if (!_infoRoadCrossSectionElements.equals(_existingRoadCrossSectionElements)) {
          return new RoomOpenHelper.ValidationResult(false, "road_cross_section_elements(com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity).\n"
                  + " Expected:\n" + _infoRoadCrossSectionElements + "\n"
                  + " Found:\n" + _existingRoadCrossSectionElements);
        }
        // Seven expected columns for road_slope_templates.
        final HashMap<String, TableInfo.Column> _columnsRoadSlopeTemplates = new HashMap<String, TableInfo.Column>(7);
        _columnsRoadSlopeTemplates.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplates.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplates.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplates.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplates.put("maxFillHeight", new TableInfo.Column("maxFillHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplates.put("maxCutDepth", new TableInfo.Column("maxCutDepth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplates.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadSlopeTemplates = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadSlopeTemplates.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadSlopeTemplates = new HashSet<TableInfo.Index>(2);
        _indicesRoadSlopeTemplates.add(new TableInfo.Index("index_road_slope_templates_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadSlopeTemplates.add(new TableInfo.Index("index_road_slope_templates_category", false, Arrays.asList("category"), Arrays.asList("ASC")));
        final TableInfo _infoRoadSlopeTemplates = new TableInfo("road_slope_templates", _columnsRoadSlopeTemplates, _foreignKeysRoadSlopeTemplates, _indicesRoadSlopeTemplates);
        final TableInfo _existingRoadSlopeTemplates = TableInfo.read(db, "road_slope_templates");
        if (!_infoRoadSlopeTemplates.equals(_existingRoadSlopeTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "road_slope_templates(com.fenritor.bluetooth.survey.model.road.SlopeTemplateEntity).\n"
                  + " Expected:\n" + _infoRoadSlopeTemplates + "\n"
                  + " Found:\n" + _existingRoadSlopeTemplates);
        }
        // Seven expected columns for road_slope_template_elements.
        final HashMap<String, TableInfo.Column> _columnsRoadSlopeTemplateElements = new HashMap<String, TableInfo.Column>(7);
        _columnsRoadSlopeTemplateElements.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplateElements.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplateElements.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplateElements.put("slopeRatio", new TableInfo.Column("slopeRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplateElements.put("stepHeight", new TableInfo.Column("stepHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplateElements.put("stepWidth", new TableInfo.Column("stepWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSlopeTemplateElements.put("side", new TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadSlopeTemplateElements = new HashSet<TableInfo.ForeignKey>(1);
        // Key toward road_slope_templates through templateId, completing the second two-level
        // cascade from roads.
        _foreignKeysRoadSlopeTemplateElements.add(new TableInfo.ForeignKey("road_slope_templates", "CASCADE", "NO ACTION", Arrays.asList("templateId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadSlopeTemplateElements = new HashSet<TableInfo.Index>(2);
        _indicesRoadSlopeTemplateElements.add(new TableInfo.Index("index_road_slope_template_elements_templateId", false, Arrays.asList("templateId"), Arrays.asList("ASC")));
        _indicesRoadSlopeTemplateElements.add(new TableInfo.Index("index_road_slope_template_elements_seq", false, Arrays.asList("seq"), Arrays.asList("ASC")));
        final TableInfo _infoRoadSlopeTemplateElements = new TableInfo("road_slope_template_elements", _columnsRoadSlopeTemplateElements, _foreignKeysRoadSlopeTemplateElements, _indicesRoadSlopeTemplateElements);
        final TableInfo _existingRoadSlopeTemplateElements = TableInfo.read(db, "road_slope_template_elements");
        if (!_infoRoadSlopeTemplateElements.equals(_existingRoadSlopeTemplateElements)) {
          return new RoomOpenHelper.ValidationResult(false, "road_slope_template_elements(com.fenritor.bluetooth.survey.model.road.SlopeTemplateElementEntity).\n"
                  + " Expected:\n" + _infoRoadSlopeTemplateElements + "\n"
                  + " Found:\n" + _existingRoadSlopeTemplateElements);
        }
        // Eight expected columns for road_super_elevations.
        final HashMap<String, TableInfo.Column> _columnsRoadSuperElevations = new HashMap<String, TableInfo.Column>(8);
        _columnsRoadSuperElevations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSuperElevations.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSuperElevations.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSuperElevations.put("startChainage", new TableInfo.Column("startChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSuperElevations.put("endChainage", new TableInfo.Column("endChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSuperElevations.put("startCrossSlope", new TableInfo.Column("startCrossSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSuperElevations.put("endCrossSlope", new TableInfo.Column("endCrossSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadSuperElevations.put("pivotAxis", new TableInfo.Column("pivotAxis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadSuperElevations = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadSuperElevations.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadSuperElevations = new HashSet<TableInfo.Index>(2);
        _indicesRoadSuperElevations.add(new TableInfo.Index("index_road_super_elevations_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadSuperElevations.add(new TableInfo.Index("index_road_super_elevations_startChainage", false, Arrays.asList("startChainage"), Arrays.asList("ASC")));
        final TableInfo _infoRoadSuperElevations = new TableInfo("road_super_elevations", _columnsRoadSuperElevations, _foreignKeysRoadSuperElevations, _indicesRoadSuperElevations);
        final TableInfo _existingRoadSuperElevations = TableInfo.read(db, "road_super_elevations");
        if (!_infoRoadSuperElevations.equals(_existingRoadSuperElevations)) {
          return new RoomOpenHelper.ValidationResult(false, "road_super_elevations(com.fenritor.bluetooth.survey.model.road.SuperElevationEntity).\n"
                  + " Expected:\n" + _infoRoadSuperElevations + "\n"
                  + " Found:\n" + _existingRoadSuperElevations);
        }
        // Eight expected columns for road_widenings.
        final HashMap<String, TableInfo.Column> _columnsRoadWidenings = new HashMap<String, TableInfo.Column>(8);
        _columnsRoadWidenings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadWidenings.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadWidenings.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadWidenings.put("startChainage", new TableInfo.Column("startChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadWidenings.put("endChainage", new TableInfo.Column("endChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadWidenings.put("startWidth", new TableInfo.Column("startWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadWidenings.put("endWidth", new TableInfo.Column("endWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadWidenings.put("side", new TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadWidenings = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadWidenings.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRoadWidenings = new HashSet<TableInfo.Index>(2);
        _indicesRoadWidenings.add(new TableInfo.Index("index_road_widenings_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadWidenings.add(new TableInfo.Index("index_road_widenings_startChainage", false, Arrays.asList("startChainage"), Arrays.asList("ASC")));
        final TableInfo _infoRoadWidenings = new TableInfo("road_widenings", _columnsRoadWidenings, _foreignKeysRoadWidenings, _indicesRoadWidenings);
        final TableInfo _existingRoadWidenings = TableInfo.read(db, "road_widenings");
        if (!_infoRoadWidenings.equals(_existingRoadWidenings)) {
          return new RoomOpenHelper.ValidationResult(false, "road_widenings(com.fenritor.bluetooth.survey.model.road.WideningEntity).\n"
                  + " Expected:\n" + _infoRoadWidenings + "\n"
                  + " Found:\n" + _existingRoadWidenings);
        }
        // Twenty-one expected columns for road_stakeout_records.
        final HashMap<String, TableInfo.Column> _columnsRoadStakeoutRecords = new HashMap<String, TableInfo.Column>(21);
        _columnsRoadStakeoutRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("roadId", new TableInfo.Column("roadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("chainage", new TableInfo.Column("chainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("offset", new TableInfo.Column("offset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("surveyedNorth", new TableInfo.Column("surveyedNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("surveyedEast", new TableInfo.Column("surveyedEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("surveyedHeight", new TableInfo.Column("surveyedHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("designNorth", new TableInfo.Column("designNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("designEast", new TableInfo.Column("designEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("designHeight", new TableInfo.Column("designHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("chainageError", new TableInfo.Column("chainageError", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("offsetError", new TableInfo.Column("offsetError", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("fillCutHeight", new TableInfo.Column("fillCutHeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("horizontalError", new TableInfo.Column("horizontalError", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("segmentType", new TableInfo.Column("segmentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("stakeoutMode", new TableInfo.Column("stakeoutMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("pointName", new TableInfo.Column("pointName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoadStakeoutRecords.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoadStakeoutRecords = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRoadStakeoutRecords.add(new TableInfo.ForeignKey("roads", "CASCADE", "NO ACTION", Arrays.asList("roadId"), Arrays.asList("id")));
        // Four indexes expected: roadId, chainage, timestamp and projectId. Dropping any one of
        // them from the SQL breaks the match.
        final HashSet<TableInfo.Index> _indicesRoadStakeoutRecords = new HashSet<TableInfo.Index>(4);
        _indicesRoadStakeoutRecords.add(new TableInfo.Index("index_road_stakeout_records_roadId", false, Arrays.asList("roadId"), Arrays.asList("ASC")));
        _indicesRoadStakeoutRecords.add(new TableInfo.Index("index_road_stakeout_records_chainage", false, Arrays.asList("chainage"), Arrays.asList("ASC")));
        _indicesRoadStakeoutRecords.add(new TableInfo.Index("index_road_stakeout_records_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
        _indicesRoadStakeoutRecords.add(new TableInfo.Index("index_road_stakeout_records_projectId", false, Arrays.asList("projectId"), Arrays.asList("ASC")));
        final TableInfo _infoRoadStakeoutRecords = new TableInfo("road_stakeout_records", _columnsRoadStakeoutRecords, _foreignKeysRoadStakeoutRecords, _indicesRoadStakeoutRecords);
        final TableInfo _existingRoadStakeoutRecords = TableInfo.read(db, "road_stakeout_records");
        if (!_infoRoadStakeoutRecords.equals(_existingRoadStakeoutRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "road_stakeout_records(com.fenritor.bluetooth.survey.model.road.RoadStakeoutRecord).\n"
                  + " Expected:\n" + _infoRoadStakeoutRecords + "\n"
                  + " Found:\n" + _existingRoadStakeoutRecords);
        }
        // Thirteen expected columns for industry_electric_lines, which has no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsIndustryElectricLines = new HashMap<String, TableInfo.Column>(13);
        _columnsIndustryElectricLines.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("startNorth", new TableInfo.Column("startNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("startEast", new TableInfo.Column("startEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("endNorth", new TableInfo.Column("endNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("endEast", new TableInfo.Column("endEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("spanLength", new TableInfo.Column("spanLength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("tensionSectionCount", new TableInfo.Column("tensionSectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("voltageLevel", new TableInfo.Column("voltageLevel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("wireType", new TableInfo.Column("wireType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricLines.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndustryElectricLines = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIndustryElectricLines = new HashSet<TableInfo.Index>(1);
        _indicesIndustryElectricLines.add(new TableInfo.Index("index_industry_electric_lines_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoIndustryElectricLines = new TableInfo("industry_electric_lines", _columnsIndustryElectricLines, _foreignKeysIndustryElectricLines, _indicesIndustryElectricLines);
        final TableInfo _existingIndustryElectricLines = TableInfo.read(db, "industry_electric_lines");
        if (!_infoIndustryElectricLines.equals(_existingIndustryElectricLines)) {
          return new RoomOpenHelper.ValidationResult(false, "industry_electric_lines(com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity).\n"
                  + " Expected:\n" + _infoIndustryElectricLines + "\n"
                  + " Found:\n" + _existingIndustryElectricLines);
        }
        // Twelve expected columns for industry_electric_towers.
        final HashMap<String, TableInfo.Column> _columnsIndustryElectricTowers = new HashMap<String, TableInfo.Column>(12);
        _columnsIndustryElectricTowers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("lineId", new TableInfo.Column("lineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("towerType", new TableInfo.Column("towerType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("north", new TableInfo.Column("north", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("east", new TableInfo.Column("east", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("chainage", new TableInfo.Column("chainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("angle", new TableInfo.Column("angle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("isStaked", new TableInfo.Column("isStaked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryElectricTowers.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndustryElectricTowers = new HashSet<TableInfo.ForeignKey>(1);
        // Towers cascade from industry_electric_lines through lineId.
        _foreignKeysIndustryElectricTowers.add(new TableInfo.ForeignKey("industry_electric_lines", "CASCADE", "NO ACTION", Arrays.asList("lineId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesIndustryElectricTowers = new HashSet<TableInfo.Index>(2);
        _indicesIndustryElectricTowers.add(new TableInfo.Index("index_industry_electric_towers_lineId", false, Arrays.asList("lineId"), Arrays.asList("ASC")));
        _indicesIndustryElectricTowers.add(new TableInfo.Index("index_industry_electric_towers_seq", false, Arrays.asList("seq"), Arrays.asList("ASC")));
        final TableInfo _infoIndustryElectricTowers = new TableInfo("industry_electric_towers", _columnsIndustryElectricTowers, _foreignKeysIndustryElectricTowers, _indicesIndustryElectricTowers);
        final TableInfo _existingIndustryElectricTowers = TableInfo.read(db, "industry_electric_towers");
        if (!_infoIndustryElectricTowers.equals(_existingIndustryElectricTowers)) {
          return new RoomOpenHelper.ValidationResult(false, "industry_electric_towers(com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity).\n"
                  + " Expected:\n" + _infoIndustryElectricTowers + "\n"
                  + " Found:\n" + _existingIndustryElectricTowers);
        }
        // Fifteen expected columns for industry_pv_arrays.
        final HashMap<String, TableInfo.Column> _columnsIndustryPvArrays = new HashMap<String, TableInfo.Column>(15);
        _columnsIndustryPvArrays.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("boundaryJson", new TableInfo.Column("boundaryJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("rowCount", new TableInfo.Column("rowCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("colCount", new TableInfo.Column("colCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("rowSpacing", new TableInfo.Column("rowSpacing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("colSpacing", new TableInfo.Column("colSpacing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("layoutMode", new TableInfo.Column("layoutMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("originNorth", new TableInfo.Column("originNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("originEast", new TableInfo.Column("originEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("azimuth", new TableInfo.Column("azimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("tiltAngle", new TableInfo.Column("tiltAngle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvArrays.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndustryPvArrays = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIndustryPvArrays = new HashSet<TableInfo.Index>(1);
        _indicesIndustryPvArrays.add(new TableInfo.Index("index_industry_pv_arrays_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoIndustryPvArrays = new TableInfo("industry_pv_arrays", _columnsIndustryPvArrays, _foreignKeysIndustryPvArrays, _indicesIndustryPvArrays);
        final TableInfo _existingIndustryPvArrays = TableInfo.read(db, "industry_pv_arrays");
        if (!_infoIndustryPvArrays.equals(_existingIndustryPvArrays)) {
          return new RoomOpenHelper.ValidationResult(false, "industry_pv_arrays(com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity).\n"
                  + " Expected:\n" + _infoIndustryPvArrays + "\n"
                  + " Found:\n" + _existingIndustryPvArrays);
        }
        // Nine expected columns for industry_pv_piles.
        final HashMap<String, TableInfo.Column> _columnsIndustryPvPiles = new HashMap<String, TableInfo.Column>(9);
        _columnsIndustryPvPiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("arrayId", new TableInfo.Column("arrayId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("row", new TableInfo.Column("row", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("col", new TableInfo.Column("col", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("north", new TableInfo.Column("north", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("east", new TableInfo.Column("east", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("isStaked", new TableInfo.Column("isStaked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryPvPiles.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndustryPvPiles = new HashSet<TableInfo.ForeignKey>(1);
        // Piles cascade from industry_pv_arrays through arrayId.
        _foreignKeysIndustryPvPiles.add(new TableInfo.ForeignKey("industry_pv_arrays", "CASCADE", "NO ACTION", Arrays.asList("arrayId"), Arrays.asList("id")));
        // Three separate indexes expected: arrayId, row and col.
        final HashSet<TableInfo.Index> _indicesIndustryPvPiles = new HashSet<TableInfo.Index>(3);
        _indicesIndustryPvPiles.add(new TableInfo.Index("index_industry_pv_piles_arrayId", false, Arrays.asList("arrayId"), Arrays.asList("ASC")));
        _indicesIndustryPvPiles.add(new TableInfo.Index("index_industry_pv_piles_row", false, Arrays.asList("row"), Arrays.asList("ASC")));
        _indicesIndustryPvPiles.add(new TableInfo.Index("index_industry_pv_piles_col", false, Arrays.asList("col"), Arrays.asList("ASC")));
        final TableInfo _infoIndustryPvPiles = new TableInfo("industry_pv_piles", _columnsIndustryPvPiles, _foreignKeysIndustryPvPiles, _indicesIndustryPvPiles);
        final TableInfo _existingIndustryPvPiles = TableInfo.read(db, "industry_pv_piles");
        if (!_infoIndustryPvPiles.equals(_existingIndustryPvPiles)) {
          return new RoomOpenHelper.ValidationResult(false, "industry_pv_piles(com.fenritor.bluetooth.survey.model.industry.PhotovoltaicPileEntity).\n"
                  + " Expected:\n" + _infoIndustryPvPiles + "\n"
                  + " Found:\n" + _existingIndustryPvPiles);
        }
        // Sixteen expected columns for industry_hydro_sections.
        final HashMap<String, TableInfo.Column> _columnsIndustryHydroSections = new HashMap<String, TableInfo.Column>(16);
        _columnsIndustryHydroSections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("riverName", new TableInfo.Column("riverName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("chainage", new TableInfo.Column("chainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("startNorth", new TableInfo.Column("startNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("startEast", new TableInfo.Column("startEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("endNorth", new TableInfo.Column("endNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("endEast", new TableInfo.Column("endEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("designWaterLevel", new TableInfo.Column("designWaterLevel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("designBedElevation", new TableInfo.Column("designBedElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("bedWidth", new TableInfo.Column("bedWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("bankSlopeRatio", new TableInfo.Column("bankSlopeRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("surveyedPointsJson", new TableInfo.Column("surveyedPointsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("surveyTime", new TableInfo.Column("surveyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryHydroSections.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndustryHydroSections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIndustryHydroSections = new HashSet<TableInfo.Index>(2);
        _indicesIndustryHydroSections.add(new TableInfo.Index("index_industry_hydro_sections_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        _indicesIndustryHydroSections.add(new TableInfo.Index("index_industry_hydro_sections_riverName", false, Arrays.asList("riverName"), Arrays.asList("ASC")));
        final TableInfo _infoIndustryHydroSections = new TableInfo("industry_hydro_sections", _columnsIndustryHydroSections, _foreignKeysIndustryHydroSections, _indicesIndustryHydroSections);
        final TableInfo _existingIndustryHydroSections = TableInfo.read(db, "industry_hydro_sections");
        if (!_infoIndustryHydroSections.equals(_existingIndustryHydroSections)) {
          return new RoomOpenHelper.ValidationResult(false, "industry_hydro_sections(com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity).\n"
                  + " Expected:\n" + _infoIndustryHydroSections + "\n"
                  + " Found:\n" + _existingIndustryHydroSections);
        }
        // Thirteen expected columns for industry_railway_lines, the last table checked.
        final HashMap<String, TableInfo.Column> _columnsIndustryRailwayLines = new HashMap<String, TableInfo.Column>(13);
        _columnsIndustryRailwayLines.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("startChainage", new TableInfo.Column("startChainage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("startNorth", new TableInfo.Column("startNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("startEast", new TableInfo.Column("startEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("startAzimuth", new TableInfo.Column("startAzimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("startElevation", new TableInfo.Column("startElevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("spiralModel", new TableInfo.Column("spiralModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("gauge", new TableInfo.Column("gauge", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("designSpeed", new TableInfo.Column("designSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndustryRailwayLines.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndustryRailwayLines = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIndustryRailwayLines = new HashSet<TableInfo.Index>(1);
        _indicesIndustryRailwayLines.add(new TableInfo.Index("index_industry_railway_lines_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoIndustryRailwayLines = new TableInfo("industry_railway_lines", _columnsIndustryRailwayLines, _foreignKeysIndustryRailwayLines, _indicesIndustryRailwayLines);
        final TableInfo _existingIndustryRailwayLines = TableInfo.read(db, "industry_railway_lines");
        if (!_infoIndustryRailwayLines.equals(_existingIndustryRailwayLines)) {
          return new RoomOpenHelper.ValidationResult(false, "industry_railway_lines(com.fenritor.bluetooth.survey.model.industry.RailwayLineEntity).\n"
                  + " Expected:\n" + _infoIndustryRailwayLines + "\n"
                  + " Found:\n" + _existingIndustryRailwayLines);
        }
        // Reached only when all thirty tables matched. No message is needed for success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "930fc44c75be27b4e1d22d7d4cdeafb6", "6b6e6e0675076bc0277df88abc56d105");
    // The helper configuration carries the app context, the file name from the builder and the
    // callback above. Opening goes through that callback, so creation, migration and validation
    // all run through it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from whatever factory the builder configured, so its storage and opening
    // behaviour follow that choice.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes should notify observers of queries. The names must match the SQL
  // table names exactly; a table left out here would change without any observer being told.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text-search tables exist here, so there are no shadow tables to map back to content
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views are declared, so no view-to-table dependencies are needed.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All thirty tables are passed, in the same order as createAllTables. room_master_table is not
    // listed, so its writes notify nobody.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "survey_points","transform_configs","stakeout_targets","stakeout_lines","road_data","area_measurements","projects","antenna_params","code_library","work_modes","section_survey_records","control_point_records","roads","road_horizontal_elements","road_intersection_points","road_vertical_elements","road_station_equations","road_standard_cross_sections","road_cross_section_elements","road_slope_templates","road_slope_template_elements","road_super_elevations","road_widenings","road_stakeout_records","industry_electric_lines","industry_electric_towers","industry_pv_arrays","industry_pv_piles","industry_hydro_sections","industry_railway_lines");
  }

  // Deletes every row of every table in one transaction while keeping the schema, then checkpoints
  // and, when no outer transaction is open, compacts the file. Existing ids do not restart,
  // because AUTOINCREMENT remembers the highest id used.
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the builder allowed main-thread queries. Deleting
    // thirty tables and running VACUUM can take long enough to block the UI.
    super.assertNotMainThread();
    // Gets the writable database, opening the file first if necessary, so onOpen has already run
    // and foreign keys are on.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Set to true, which selects the deferred-foreign-key path below.
    final boolean _supportsDeferForeignKeys = true;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // A transaction is opened here, so every DELETE below either commits together or, if one
      // throws before setTransactionSuccessful, rolls back together.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Tables are emptied in creation order. By commit every table is empty, so no reference can
      // point at a missing row.
      _db.execSQL("DELETE FROM `survey_points`");
      _db.execSQL("DELETE FROM `transform_configs`");
      _db.execSQL("DELETE FROM `stakeout_targets`");
      _db.execSQL("DELETE FROM `stakeout_lines`");
      _db.execSQL("DELETE FROM `road_data`");
      _db.execSQL("DELETE FROM `area_measurements`");
      _db.execSQL("DELETE FROM `projects`");
      _db.execSQL("DELETE FROM `antenna_params`");
      _db.execSQL("DELETE FROM `code_library`");
      _db.execSQL("DELETE FROM `work_modes`");
      _db.execSQL("DELETE FROM `section_survey_records`");
      _db.execSQL("DELETE FROM `control_point_records`");
      // With foreign keys on, deleting all roads also deletes their rows in the nine child tables
      // and, through them, the cross-section and slope-template elements. The explicit DELETEs
      // that follow then have little or nothing left to remove.
      _db.execSQL("DELETE FROM `roads`");
      _db.execSQL("DELETE FROM `road_horizontal_elements`");
      _db.execSQL("DELETE FROM `road_intersection_points`");
      _db.execSQL("DELETE FROM `road_vertical_elements`");
      _db.execSQL("DELETE FROM `road_station_equations`");
      _db.execSQL("DELETE FROM `road_standard_cross_sections`");
      _db.execSQL("DELETE FROM `road_cross_section_elements`");
      _db.execSQL("DELETE FROM `road_slope_templates`");
      _db.execSQL("DELETE FROM `road_slope_template_elements`");
      _db.execSQL("DELETE FROM `road_super_elevations`");
      _db.execSQL("DELETE FROM `road_widenings`");
      _db.execSQL("DELETE FROM `road_stakeout_records`");
      // Deleting the lines cascades to their towers, just as deleting the arrays two statements
      // later cascades to their piles.
      _db.execSQL("DELETE FROM `industry_electric_lines`");
      _db.execSQL("DELETE FROM `industry_electric_towers`");
      _db.execSQL("DELETE FROM `industry_pv_arrays`");
      _db.execSQL("DELETE FROM `industry_pv_piles`");
      _db.execSQL("DELETE FROM `industry_hydro_sections`");
      _db.execSQL("DELETE FROM `industry_railway_lines`");
      // Marks the work for commit. If any DELETE threw before this point, endTransaction rolls
      // everything back.
      super.setTransactionSuccessful();
    } finally {
      // Commits, or rolls back when not marked successful. This runs even if an exception escaped,
      // so the transaction is never left open by this method.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // endTransaction above left it open, and the compaction is skipped instead of failing.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give the freed pages back to the file system. For a large survey
        // this can take noticeable time.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type-converter classes its implementation reports needing, so
  // Room can match converter instances supplied on the builder to the DAOs that use them. All
  // thirty DAOs are listed, including those whose list may be empty.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keys are the DAO interfaces and values come from the static method on the matching
    // implementation, so adding a DAO means adding its pair here.
    _typeConvertersMap.put(SurveyPointDao.class, SurveyPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransformConfigDao.class, TransformConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StakeoutTargetDao.class, StakeoutTargetDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StakeoutLineDao.class, StakeoutLineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoadDataDao.class, RoadDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AreaMeasurementDao.class, AreaMeasurementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProjectDao.class, ProjectDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AntennaParameterDao.class, AntennaParameterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CodeLibraryDao.class, CodeLibraryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkModeDao.class, WorkModeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SectionSurveyDao.class, SectionSurveyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ControlPointDao.class, ControlPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoadDao.class, RoadDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HorizontalElementDao.class, HorizontalElementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IntersectionPointDao.class, IntersectionPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VerticalElementDao.class, VerticalElementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StationEquationDao.class, StationEquationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StandardCrossSectionDao.class, StandardCrossSectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CrossSectionElementDao.class, CrossSectionElementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SlopeTemplateDao.class, SlopeTemplateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SlopeTemplateElementDao.class, SlopeTemplateElementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SuperElevationDao.class, SuperElevationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WideningDao.class, WideningDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoadStakeoutRecordDao.class, RoadStakeoutRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ElectricLineDao.class, ElectricLineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ElectricTowerDao.class, ElectricTowerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PhotovoltaicArrayDao.class, PhotovoltaicArrayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PhotovoltaicPileDao.class, PhotovoltaicPileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HydroSectionDao.class, HydroSectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RailwayLineDao.class, RailwayLineDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set: this database declares no auto-migration specs, so no spec instances
  // need to be supplied on the builder.
  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A fresh, empty, mutable set is returned on each call.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations are defined. Moving an older file up to version 15 depends on
  // migrations registered on the builder, or on the destructive path through dropAllTables.
  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The spec map argument is unused because the list is always empty.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns the one SurveyPointDao for this database and builds it on first use. If two threads
  // call concurrently while the field is null, both reach the lock. The first creates the DAO, the
  // second finds it set on the recheck, and both return the same object.
  @Override
  public SurveyPointDao surveyPointDao() {
    // Fast path without locking. After initialisation every call returns here.
    if (_surveyPointDao != null) {
      return _surveyPointDao;
    } else {
      // Locks on this database object, the same monitor every other DAO getter uses, so first-time
      // creations of different DAOs wait for one another briefly.
      synchronized(this) {
        // The recheck under the lock prevents a second construction when another thread filled the
        // field between the unlocked read and acquiring the lock.
        if(_surveyPointDao == null) {
          // The implementation receives this database instance, so it works against the same open
          // helper and lifecycle.
          _surveyPointDao = new SurveyPointDao_Impl(this);
        }
        return _surveyPointDao;
      }
    }
  }

  // Same lazy, single-instance creation as surveyPointDao(), for TransformConfigDao.
  @Override
  public TransformConfigDao transformConfigDao() {
    if (_transformConfigDao != null) {
      return _transformConfigDao;
    } else {
      synchronized(this) {
        // The recheck inside the lock keeps a race from producing two TransformConfigDao objects.
        if(_transformConfigDao == null) {
          _transformConfigDao = new TransformConfigDao_Impl(this);
        }
        return _transformConfigDao;
      }
    }
  }

  // Returns the shared StakeoutTargetDao, creating it on the first call only.
  @Override
  public StakeoutTargetDao stakeoutTargetDao() {
    if (_stakeoutTargetDao != null) {
      return _stakeoutTargetDao;
    } else {
      synchronized(this) {
        // Construction happens at most once, while the monitor is held.
        if(_stakeoutTargetDao == null) {
          _stakeoutTargetDao = new StakeoutTargetDao_Impl(this);
        }
        return _stakeoutTargetDao;
      }
    }
  }

  // Returns the shared StakeoutLineDao, built lazily under the instance lock.
  @Override
  public StakeoutLineDao stakeoutLineDao() {
    if (_stakeoutLineDao != null) {
      return _stakeoutLineDao;
    } else {
      synchronized(this) {
        if(_stakeoutLineDao == null) {
          _stakeoutLineDao = new StakeoutLineDao_Impl(this);
        }
        return _stakeoutLineDao;
      }
    }
  }

  // Returns the RoadDataDao, reusing the cached instance after the first call.
  @Override
  public RoadDataDao roadDataDao() {
    if (_roadDataDao != null) {
      return _roadDataDao;
    } else {
      synchronized(this) {
        if(_roadDataDao == null) {
          _roadDataDao = new RoadDataDao_Impl(this);
        }
        return _roadDataDao;
      }
    }
  }

  // Returns the AreaMeasurementDao, created on first request with this database as its owner.
  @Override
  public AreaMeasurementDao areaMeasurementDao() {
    if (_areaMeasurementDao != null) {
      return _areaMeasurementDao;
    } else {
      synchronized(this) {
        if(_areaMeasurementDao == null) {
          _areaMeasurementDao = new AreaMeasurementDao_Impl(this);
        }
        return _areaMeasurementDao;
      }
    }
  }

  // Returns the ProjectDao. Like its siblings, the first caller pays for construction and later
  // callers skip the lock.
  @Override
  public ProjectDao projectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }

  // Returns the AntennaParameterDao, built once with the usual double check.
  @Override
  public AntennaParameterDao antennaParameterDao() {
    if (_antennaParameterDao != null) {
      return _antennaParameterDao;
    } else {
      synchronized(this) {
        if(_antennaParameterDao == null) {
          _antennaParameterDao = new AntennaParameterDao_Impl(this);
        }
        return _antennaParameterDao;
      }
    }
  }

  // Returns the CodeLibraryDao, lazily created and cached in its volatile field.
  @Override
  public CodeLibraryDao codeLibraryDao() {
    if (_codeLibraryDao != null) {
      return _codeLibraryDao;
    } else {
      synchronized(this) {
        if(_codeLibraryDao == null) {
          _codeLibraryDao = new CodeLibraryDao_Impl(this);
        }
        return _codeLibraryDao;
      }
    }
  }

  // Returns the WorkModeDao, constructed under the lock only while the field is still null.
  @Override
  public WorkModeDao workModeDao() {
    if (_workModeDao != null) {
      return _workModeDao;
    } else {
      synchronized(this) {
        if(_workModeDao == null) {
          _workModeDao = new WorkModeDao_Impl(this);
        }
        return _workModeDao;
      }
    }
  }

  // Returns the SectionSurveyDao, created once per database object.
  @Override
  public SectionSurveyDao sectionSurveyDao() {
    if (_sectionSurveyDao != null) {
      return _sectionSurveyDao;
    } else {
      synchronized(this) {
        if(_sectionSurveyDao == null) {
          _sectionSurveyDao = new SectionSurveyDao_Impl(this);
        }
        return _sectionSurveyDao;
      }
    }
  }

  // Returns the ControlPointDao, with the unlocked read as the common path.
  @Override
  public ControlPointDao controlPointDao() {
    if (_controlPointDao != null) {
      return _controlPointDao;
    } else {
      synchronized(this) {
        if(_controlPointDao == null) {
          _controlPointDao = new ControlPointDao_Impl(this);
        }
        return _controlPointDao;
      }
    }
  }

  // Returns the RoadDao. Deletes of road rows through it cascade into the nine road child tables
  // once onOpen has enabled foreign keys.
  @Override
  public RoadDao roadDao() {
    if (_roadDao != null) {
      return _roadDao;
    } else {
      synchronized(this) {
        if(_roadDao == null) {
          _roadDao = new RoadDao_Impl(this);
        }
        return _roadDao;
      }
    }
  }

  // Returns the HorizontalElementDao, created lazily with the shared lock.
  @Override
  public HorizontalElementDao horizontalElementDao() {
    if (_horizontalElementDao != null) {
      return _horizontalElementDao;
    } else {
      synchronized(this) {
        if(_horizontalElementDao == null) {
          _horizontalElementDao = new HorizontalElementDao_Impl(this);
        }
        return _horizontalElementDao;
      }
    }
  }

  // Returns the IntersectionPointDao, built on first call and then reused.
  @Override
  public IntersectionPointDao intersectionPointDao() {
    if (_intersectionPointDao != null) {
      return _intersectionPointDao;
    } else {
      synchronized(this) {
        if(_intersectionPointDao == null) {
          _intersectionPointDao = new IntersectionPointDao_Impl(this);
        }
        return _intersectionPointDao;
      }
    }
  }

  // Returns the VerticalElementDao, using the same null check, lock and recheck.
  @Override
  public VerticalElementDao verticalElementDao() {
    if (_verticalElementDao != null) {
      return _verticalElementDao;
    } else {
      synchronized(this) {
        if(_verticalElementDao == null) {
          _verticalElementDao = new VerticalElementDao_Impl(this);
        }
        return _verticalElementDao;
      }
    }
  }

  // Returns the StationEquationDao, created once and cached.
  @Override
  public StationEquationDao stationEquationDao() {
    if (_stationEquationDao != null) {
      return _stationEquationDao;
    } else {
      synchronized(this) {
        if(_stationEquationDao == null) {
          _stationEquationDao = new StationEquationDao_Impl(this);
        }
        return _stationEquationDao;
      }
    }
  }

  // Returns the StandardCrossSectionDao. Cross-section rows deleted through it take their
  // road_cross_section_elements rows with them once foreign keys are on.
  @Override
  public StandardCrossSectionDao standardCrossSectionDao() {
    if (_standardCrossSectionDao != null) {
      return _standardCrossSectionDao;
    } else {
      synchronized(this) {
        if(_standardCrossSectionDao == null) {
          _standardCrossSectionDao = new StandardCrossSectionDao_Impl(this);
        }
        return _standardCrossSectionDao;
      }
    }
  }

  // Returns the CrossSectionElementDao, lazily built like the others.
  @Override
  public CrossSectionElementDao crossSectionElementDao() {
    if (_crossSectionElementDao != null) {
      return _crossSectionElementDao;
    } else {
      synchronized(this) {
        if(_crossSectionElementDao == null) {
          _crossSectionElementDao = new CrossSectionElementDao_Impl(this);
        }
        return _crossSectionElementDao;
      }
    }
  }

  // Returns the SlopeTemplateDao. Template deletes cascade to road_slope_template_elements when
  // foreign keys are on.
  @Override
  public SlopeTemplateDao slopeTemplateDao() {
    if (_slopeTemplateDao != null) {
      return _slopeTemplateDao;
    } else {
      synchronized(this) {
        if(_slopeTemplateDao == null) {
          _slopeTemplateDao = new SlopeTemplateDao_Impl(this);
        }
        return _slopeTemplateDao;
      }
    }
  }

  // Returns the SlopeTemplateElementDao, constructed at most once.
  @Override
  public SlopeTemplateElementDao slopeTemplateElementDao() {
    if (_slopeTemplateElementDao != null) {
      return _slopeTemplateElementDao;
    } else {
      synchronized(this) {
        if(_slopeTemplateElementDao == null) {
          _slopeTemplateElementDao = new SlopeTemplateElementDao_Impl(this);
        }
        return _slopeTemplateElementDao;
      }
    }
  }

  // Returns the SuperElevationDao, cached after the first request.
  @Override
  public SuperElevationDao superElevationDao() {
    if (_superElevationDao != null) {
      return _superElevationDao;
    } else {
      synchronized(this) {
        if(_superElevationDao == null) {
          _superElevationDao = new SuperElevationDao_Impl(this);
        }
        return _superElevationDao;
      }
    }
  }

  // Returns the WideningDao, created under the shared monitor.
  @Override
  public WideningDao wideningDao() {
    if (_wideningDao != null) {
      return _wideningDao;
    } else {
      synchronized(this) {
        if(_wideningDao == null) {
          _wideningDao = new WideningDao_Impl(this);
        }
        return _wideningDao;
      }
    }
  }

  // Returns the RoadStakeoutRecordDao, built on first use with this database.
  @Override
  public RoadStakeoutRecordDao roadStakeoutRecordDao() {
    if (_roadStakeoutRecordDao != null) {
      return _roadStakeoutRecordDao;
    } else {
      synchronized(this) {
        if(_roadStakeoutRecordDao == null) {
          _roadStakeoutRecordDao = new RoadStakeoutRecordDao_Impl(this);
        }
        return _roadStakeoutRecordDao;
      }
    }
  }

  // Returns the ElectricLineDao. Line deletes cascade to industry_electric_towers when foreign
  // keys are on.
  @Override
  public ElectricLineDao electricLineDao() {
    if (_electricLineDao != null) {
      return _electricLineDao;
    } else {
      synchronized(this) {
        if(_electricLineDao == null) {
          _electricLineDao = new ElectricLineDao_Impl(this);
        }
        return _electricLineDao;
      }
    }
  }

  // Returns the ElectricTowerDao, lazily created and then shared.
  @Override
  public ElectricTowerDao electricTowerDao() {
    if (_electricTowerDao != null) {
      return _electricTowerDao;
    } else {
      synchronized(this) {
        if(_electricTowerDao == null) {
          _electricTowerDao = new ElectricTowerDao_Impl(this);
        }
        return _electricTowerDao;
      }
    }
  }

  // Returns the PhotovoltaicArrayDao. Array deletes cascade to industry_pv_piles when foreign keys
  // are on.
  @Override
  public PhotovoltaicArrayDao photovoltaicArrayDao() {
    if (_photovoltaicArrayDao != null) {
      return _photovoltaicArrayDao;
    } else {
      synchronized(this) {
        if(_photovoltaicArrayDao == null) {
          _photovoltaicArrayDao = new PhotovoltaicArrayDao_Impl(this);
        }
        return _photovoltaicArrayDao;
      }
    }
  }

  // Returns the PhotovoltaicPileDao, created once under the lock.
  @Override
  public PhotovoltaicPileDao photovoltaicPileDao() {
    if (_photovoltaicPileDao != null) {
      return _photovoltaicPileDao;
    } else {
      synchronized(this) {
        if(_photovoltaicPileDao == null) {
          _photovoltaicPileDao = new PhotovoltaicPileDao_Impl(this);
        }
        return _photovoltaicPileDao;
      }
    }
  }

  // Returns the HydroSectionDao, cached in its volatile field after construction.
  @Override
  public HydroSectionDao hydroSectionDao() {
    if (_hydroSectionDao != null) {
      return _hydroSectionDao;
    } else {
      synchronized(this) {
        if(_hydroSectionDao == null) {
          _hydroSectionDao = new HydroSectionDao_Impl(this);
        }
        return _hydroSectionDao;
      }
    }
  }

  // Returns the RailwayLineDao, the last of the thirty getters, with the same lazy single-instance
  // pattern.
  @Override
  public RailwayLineDao railwayLineDao() {
    if (_railwayLineDao != null) {
      return _railwayLineDao;
    } else {
      synchronized(this) {
        // As in every getter, the assignment happens before the lock is released, so any thread
        // that later reads the volatile field sees the finished object.
        if(_railwayLineDao == null) {
          _railwayLineDao = new RailwayLineDao_Impl(this);
        }
        return _railwayLineDao;
      }
    }
  }
}
