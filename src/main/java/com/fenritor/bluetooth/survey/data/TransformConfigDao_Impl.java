/*
 * Saves, changes, deletes and reads TransformConfig rows in the transform_configs table through
 * Room, implementing TransformConfigDao. The constructor builds statement adapters once; the
 * insert and update adapters bind all 44 columns to numbered placeholders in the same order. A
 * shared Converters instance turns enum fields into text, and booleans are stored as 1 or 0. Each
 * write runs on Room's coroutine executor inside its own transaction and completes the caller's
 * Continuation. Reads rebuild TransformConfig objects column by column, using the same converters
 * in reverse. getAll returns a Flow that reruns when the table changes, while getById runs once
 * and yields null when nothing matches.
 */
package com.fenritor.bluetooth.survey.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenritor.bluetooth.survey.model.AxisOrientation;
import com.fenritor.bluetooth.survey.model.CoordSystem;
import com.fenritor.bluetooth.survey.model.DatumMethod;
import com.fenritor.bluetooth.survey.model.ElevationMethod;
import com.fenritor.bluetooth.survey.model.EllipsoidType;
import com.fenritor.bluetooth.survey.model.PlaneMethod;
import com.fenritor.bluetooth.survey.model.ProjectionType;
import com.fenritor.bluetooth.survey.model.TransformConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Final implementation of the DAO interface. Every query string, bind index and cursor column name
 * here must agree with the transform_configs table layout and with the TransformConfig constructor
 * order. If a field is added, removed or reordered in one place but not the others, values land in
 * the wrong columns or the code throws at runtime.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransformConfigDao_Impl implements TransformConfigDao {
  // Database this DAO works on. Every transaction, query and shared statement below goes through
  // it, so all of them share its connection handling and its table invalidation tracking.
  private final RoomDatabase __db;

  // Adapter for inserts, prepared in the constructor. insert uses it to bind one TransformConfig
  // and return the new row id.
  private final EntityInsertionAdapter<TransformConfig> __insertionAdapterOfTransformConfig;

  // One converter instance shared by all bind and read code. The from* methods turn enum values
  // into strings for storage, and the to* methods turn stored strings (or null) back into enums. A
  // null result from a from* method is written as SQL NULL.
  private final Converters __converters = new Converters();

  // Adapter whose statement matches rows by id alone, so only the entity's id affects which row
  // delete removes.
  private final EntityDeletionOrUpdateAdapter<TransformConfig> __deletionAdapterOfTransformConfig;

  // Adapter that rewrites every column of the row whose id equals the entity's id. update uses it.
  private final EntityDeletionOrUpdateAdapter<TransformConfig> __updateAdapterOfTransformConfig;

  // Reusable DELETE-by-id statement. deleteById acquires it per call and must release it
  // afterwards so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable statement that empties the whole table, acquired and released by deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds every write statement up front against the given database. The anonymous adapters
  // capture __db and __converters, so the converters field must already be initialised when their
  // bind methods run; it is, because field initialisers run before this body.
  public TransformConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter's SQL and its bind method together decide how a TransformConfig is
    // turned into one table row.
    this.__insertionAdapterOfTransformConfig = new EntityInsertionAdapter<TransformConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 44 placeholders map to the 44 listed columns in order. nullif(?, 0) sends an id of 0
        // as NULL, which lets an integer primary key receive a key chosen by SQLite; any other id,
        // such as 7, is kept as is. OR REPLACE means inserting an id that already exists
        // overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `transform_configs` (`id`,`name`,`sourceSystem`,`targetSystem`,`ellipsoidType`,`semiMajorAxis`,`inverseFlattening`,`axisOrientation`,`projectionType`,`centralMeridian`,`latitudeOrigin`,`scaleFactor`,`falseEasting`,`falseNorthing`,`averageLatitude`,`projectionHeight`,`zoneNumber`,`autoCentralMeridian`,`datumMethod`,`datumDx`,`datumDy`,`datumDz`,`planeMethod`,`params4Dx`,`params4Dy`,`params4Rotation`,`params4Scale`,`params7Dx`,`params7Dy`,`params7Dz`,`params7Rx`,`params7Ry`,`params7Rz`,`params7Scale`,`useParams4`,`elevationMethod`,`elevationOffset`,`elevationFitA0`,`elevationFitA1`,`elevationFitA2`,`geoidModel`,`baseShiftN`,`baseShiftE`,`baseShiftH`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 44 from the entity. Strings and converted enums get an explicit
      // NULL when absent, while primitive doubles, ints and booleans are always bound as values.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TransformConfig entity) {
        // The id goes to placeholder 1, which the SQL wraps in nullif, so 0 here means "let the
        // table assign a key".
        statement.bindLong(1, entity.getId());
        // The name is nullable text; a null name is stored as SQL NULL rather than an empty
        // string.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // The source system enum is stored as the converter's string. If the converter returns
        // null, the column gets NULL.
        final String _tmp = __converters.fromCoordSystem(entity.getSourceSystem());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // Target system uses the same converter as the source system, so both columns share one
        // text encoding.
        final String _tmp_1 = __converters.fromCoordSystem(entity.getTargetSystem());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // The ellipsoid type is converted to text; the semi-major axis and inverse flattening
        // follow as raw doubles.
        final String _tmp_2 = __converters.fromEllipsoidType(entity.getEllipsoidType());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        // Primitive getters cannot be null, so these doubles are bound without a null check.
        statement.bindDouble(6, entity.getSemiMajorAxis());
        statement.bindDouble(7, entity.getInverseFlattening());
        // Axis orientation and projection type are stored as converter strings in columns 8 and 9.
        final String _tmp_3 = __converters.fromAxisOrientation(entity.getAxisOrientation());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_3);
        }
        final String _tmp_4 = __converters.fromProjectionType(entity.getProjectionType());
        if (_tmp_4 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_4);
        }
        // Projection parameters go to columns 10 to 16 as plain doubles, in the same order as the
        // column list.
        statement.bindDouble(10, entity.getCentralMeridian());
        statement.bindDouble(11, entity.getLatitudeOrigin());
        statement.bindDouble(12, entity.getScaleFactor());
        statement.bindDouble(13, entity.getFalseEasting());
        statement.bindDouble(14, entity.getFalseNorthing());
        statement.bindDouble(15, entity.getAverageLatitude());
        statement.bindDouble(16, entity.getProjectionHeight());
        // zoneNumber is an int widened to a long for binding; a zone such as 33 is stored as the
        // integer 33.
        statement.bindLong(17, entity.getZoneNumber());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read code maps
        // any non-zero value back to true.
        final int _tmp_5 = entity.getAutoCentralMeridian() ? 1 : 0;
        statement.bindLong(18, _tmp_5);
        // The datum method enum becomes text in column 19, followed by its three shift doubles in
        // columns 20 to 22.
        final String _tmp_6 = __converters.fromDatumMethod(entity.getDatumMethod());
        if (_tmp_6 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_6);
        }
        statement.bindDouble(20, entity.getDatumDx());
        statement.bindDouble(21, entity.getDatumDy());
        statement.bindDouble(22, entity.getDatumDz());
        // The plane method enum goes to column 23. The 4-parameter set follows in columns 24 to 27
        // and the 7-parameter set in columns 28 to 34.
        final String _tmp_7 = __converters.fromPlaneMethod(entity.getPlaneMethod());
        if (_tmp_7 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp_7);
        }
        statement.bindDouble(24, entity.getParams4Dx());
        statement.bindDouble(25, entity.getParams4Dy());
        statement.bindDouble(26, entity.getParams4Rotation());
        statement.bindDouble(27, entity.getParams4Scale());
        statement.bindDouble(28, entity.getParams7Dx());
        statement.bindDouble(29, entity.getParams7Dy());
        statement.bindDouble(30, entity.getParams7Dz());
        statement.bindDouble(31, entity.getParams7Rx());
        statement.bindDouble(32, entity.getParams7Ry());
        statement.bindDouble(33, entity.getParams7Rz());
        statement.bindDouble(34, entity.getParams7Scale());
        // useParams4 is stored as 1 or 0 in the same way as autoCentralMeridian.
        final int _tmp_8 = entity.getUseParams4() ? 1 : 0;
        statement.bindLong(35, _tmp_8);
        // The elevation method becomes text in column 36, followed by the offset and the three fit
        // coefficients in columns 37 to 40.
        final String _tmp_9 = __converters.fromElevationMethod(entity.getElevationMethod());
        if (_tmp_9 == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, _tmp_9);
        }
        statement.bindDouble(37, entity.getElevationOffset());
        statement.bindDouble(38, entity.getElevationFitA0());
        statement.bindDouble(39, entity.getElevationFitA1());
        statement.bindDouble(40, entity.getElevationFitA2());
        // The geoid model is nullable text, written as NULL when missing.
        if (entity.getGeoidModel() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getGeoidModel());
        }
        // The last three placeholders, 42 to 44, carry the base shift values. The insert statement
        // has exactly 44 placeholders, so nothing follows them.
        statement.bindDouble(42, entity.getBaseShiftN());
        statement.bindDouble(43, entity.getBaseShiftE());
        statement.bindDouble(44, entity.getBaseShiftH());
      }
    };
    // The deletion adapter binds only the id. Any other field values in the passed entity are
    // ignored when choosing the row.
    this.__deletionAdapterOfTransformConfig = new EntityDeletionOrUpdateAdapter<TransformConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // If no row has this id, the statement removes nothing and raises no error.
        return "DELETE FROM `transform_configs` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TransformConfig entity) {
        // The id is bound as is, without nullif, so an entity with id 0 only deletes a row stored
        // under key 0.
        statement.bindLong(1, entity.getId());
      }
    };
    // The update adapter overwrites every column of the matching row from the entity.
    this.__updateAdapterOfTransformConfig = new EntityDeletionOrUpdateAdapter<TransformConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // There are 45 placeholders: 1 to 44 feed the SET list in column order, and the 45th is
        // the WHERE id. OR ABORT makes a constraint conflict fail the statement. If no row matches
        // the id, nothing changes and no row is created.
        return "UPDATE OR ABORT `transform_configs` SET `id` = ?,`name` = ?,`sourceSystem` = ?,`targetSystem` = ?,`ellipsoidType` = ?,`semiMajorAxis` = ?,`inverseFlattening` = ?,`axisOrientation` = ?,`projectionType` = ?,`centralMeridian` = ?,`latitudeOrigin` = ?,`scaleFactor` = ?,`falseEasting` = ?,`falseNorthing` = ?,`averageLatitude` = ?,`projectionHeight` = ?,`zoneNumber` = ?,`autoCentralMeridian` = ?,`datumMethod` = ?,`datumDx` = ?,`datumDy` = ?,`datumDz` = ?,`planeMethod` = ?,`params4Dx` = ?,`params4Dy` = ?,`params4Rotation` = ?,`params4Scale` = ?,`params7Dx` = ?,`params7Dy` = ?,`params7Dz` = ?,`params7Rx` = ?,`params7Ry` = ?,`params7Rz` = ?,`params7Scale` = ?,`useParams4` = ?,`elevationMethod` = ?,`elevationOffset` = ?,`elevationFitA0` = ?,`elevationFitA1` = ?,`elevationFitA2` = ?,`geoidModel` = ?,`baseShiftN` = ?,`baseShiftE` = ?,`baseShiftH` = ? WHERE `id` = ?";
      }

      // Binds columns 1 to 44 exactly as the insert adapter does, then binds the id a second time
      // for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TransformConfig entity) {
        // Unlike insert, this SET has no nullif, so the id is written back unchanged. For example,
        // updating id 12 sets id = 12 where id = 12.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        final String _tmp = __converters.fromCoordSystem(entity.getSourceSystem());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = __converters.fromCoordSystem(entity.getTargetSystem());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __converters.fromEllipsoidType(entity.getEllipsoidType());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        statement.bindDouble(6, entity.getSemiMajorAxis());
        statement.bindDouble(7, entity.getInverseFlattening());
        final String _tmp_3 = __converters.fromAxisOrientation(entity.getAxisOrientation());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_3);
        }
        final String _tmp_4 = __converters.fromProjectionType(entity.getProjectionType());
        if (_tmp_4 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_4);
        }
        statement.bindDouble(10, entity.getCentralMeridian());
        statement.bindDouble(11, entity.getLatitudeOrigin());
        statement.bindDouble(12, entity.getScaleFactor());
        statement.bindDouble(13, entity.getFalseEasting());
        statement.bindDouble(14, entity.getFalseNorthing());
        statement.bindDouble(15, entity.getAverageLatitude());
        statement.bindDouble(16, entity.getProjectionHeight());
        statement.bindLong(17, entity.getZoneNumber());
        // The boolean is encoded as 1 or 0, matching the insert path so reads decode both the same
        // way.
        final int _tmp_5 = entity.getAutoCentralMeridian() ? 1 : 0;
        statement.bindLong(18, _tmp_5);
        final String _tmp_6 = __converters.fromDatumMethod(entity.getDatumMethod());
        if (_tmp_6 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_6);
        }
        statement.bindDouble(20, entity.getDatumDx());
        statement.bindDouble(21, entity.getDatumDy());
        statement.bindDouble(22, entity.getDatumDz());
        final String _tmp_7 = __converters.fromPlaneMethod(entity.getPlaneMethod());
        if (_tmp_7 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp_7);
        }
        statement.bindDouble(24, entity.getParams4Dx());
        statement.bindDouble(25, entity.getParams4Dy());
        statement.bindDouble(26, entity.getParams4Rotation());
        statement.bindDouble(27, entity.getParams4Scale());
        statement.bindDouble(28, entity.getParams7Dx());
        statement.bindDouble(29, entity.getParams7Dy());
        statement.bindDouble(30, entity.getParams7Dz());
        statement.bindDouble(31, entity.getParams7Rx());
        statement.bindDouble(32, entity.getParams7Ry());
        statement.bindDouble(33, entity.getParams7Rz());
        statement.bindDouble(34, entity.getParams7Scale());
        // useParams4 uses the same 1/0 encoding as on insert.
        final int _tmp_8 = entity.getUseParams4() ? 1 : 0;
        statement.bindLong(35, _tmp_8);
        final String _tmp_9 = __converters.fromElevationMethod(entity.getElevationMethod());
        if (_tmp_9 == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, _tmp_9);
        }
        statement.bindDouble(37, entity.getElevationOffset());
        statement.bindDouble(38, entity.getElevationFitA0());
        statement.bindDouble(39, entity.getElevationFitA1());
        statement.bindDouble(40, entity.getElevationFitA2());
        if (entity.getGeoidModel() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getGeoidModel());
        }
        statement.bindDouble(42, entity.getBaseShiftN());
        statement.bindDouble(43, entity.getBaseShiftE());
        statement.bindDouble(44, entity.getBaseShiftH());
        // The 45th placeholder selects the row to update. It is the same id already bound at 1, so
        // the key itself never changes through this method.
        statement.bindLong(45, entity.getId());
      }
    };
    // A shared statement is compiled once and handed out by acquire. Callers bind the id each
    // time, and release returns the statement for reuse.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM transform_configs WHERE id = ?";
        return _query;
      }
    };
    // Deletes every row. It has no placeholders, so nothing is bound before running it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM transform_configs";
        return _query;
      }
    };
  }

  // Suspending insert. The Callable runs on Room's executor, and the returned Object is the
  // coroutine result that resumes $completion with the row id.
  @Override
  public Object insert(final TransformConfig config,
      final Continuation<? super Long> $completion) {
    // The true flag asks Room to run this as a transactional write. The explicit transaction below
    // wraps the single statement as well.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The transaction begins before the statement and ends in finally. A thrown exception
        // skips setTransactionSuccessful, so endTransaction rolls the insert back.
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the SQLite row id. For an entity with id 0, that is the key
          // the table assigned.
          final Long _result = __insertionAdapterOfTransformConfig.insertAndReturnId(config);
          // Marking success before returning is what makes endTransaction commit rather than roll
          // back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction always runs, on both the success path and the exception path, so the
          // transaction is never left open.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspending delete of the row with the entity's id. It resumes with Unit once the transaction
  // has committed.
  @Override
  public Object delete(final TransformConfig config,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE for this entity. The count of removed rows it yields is not
          // passed back to the caller.
          __deletionAdapterOfTransformConfig.handle(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspending update of the row with the entity's id. It resumes with Unit, including when no row
  // matched.
  @Override
  public Object update(final TransformConfig config,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the UPDATE OR ABORT; a conflict throws out of here and leaves the transaction
          // uncommitted.
          __updateAdapterOfTransformConfig.handle(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes by key without needing a whole entity. It resumes with Unit whether or not a row
  // existed.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, which must come back through release in
        // the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The single placeholder is index 1, filled with the requested id.
        _stmt.bindLong(_argIndex, id);
        // There are two nested finally blocks. The inner one closes the transaction and the outer
        // one releases the statement, so both happen even if executeUpdateDelete throws.
        try {
          __db.beginTransaction();
          try {
            // Executes the DELETE; the affected-row count is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing after the transaction has ended returns the statement to the shared pool for
          // the next deleteById call.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the table in one transaction and resumes with Unit, even if the table was already
  // empty.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired, used and released in the same nested try pattern as
        // deleteById, with no arguments to bind.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a cold Flow that emits the full, name-sorted list. Room reruns the query whenever
  // transform_configs is written through this database, so collectors see fresh lists after each
  // insert, update or delete.
  @Override
  public Flow<List<TransformConfig>> getAll() {
    // Sorting by name puts rows in the database's default text order; rows with a NULL name sort
    // before named rows in SQLite.
    final String _sql = "SELECT * FROM transform_configs ORDER BY name";
    // The query has no arguments, so it is acquired with 0 bind slots. The same statement object
    // is reused for every emission of the Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the read runs outside a transaction. The table-name array is what Room watches
    // to decide when to rerun the Callable.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transform_configs"}, new Callable<List<TransformConfig>>() {
      @Override
      @NonNull
      public List<TransformConfig> call() throws Exception {
        // Runs the query and returns a cursor over all rows. Each emission gets a new cursor,
        // which is closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, not once per row.
          // getColumnIndexOrThrow throws if a column is missing from the result, for example after
          // a schema mismatch.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSourceSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceSystem");
          final int _cursorIndexOfTargetSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSystem");
          final int _cursorIndexOfEllipsoidType = CursorUtil.getColumnIndexOrThrow(_cursor, "ellipsoidType");
          final int _cursorIndexOfSemiMajorAxis = CursorUtil.getColumnIndexOrThrow(_cursor, "semiMajorAxis");
          final int _cursorIndexOfInverseFlattening = CursorUtil.getColumnIndexOrThrow(_cursor, "inverseFlattening");
          final int _cursorIndexOfAxisOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "axisOrientation");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfCentralMeridian = CursorUtil.getColumnIndexOrThrow(_cursor, "centralMeridian");
          final int _cursorIndexOfLatitudeOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "latitudeOrigin");
          final int _cursorIndexOfScaleFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "scaleFactor");
          final int _cursorIndexOfFalseEasting = CursorUtil.getColumnIndexOrThrow(_cursor, "falseEasting");
          final int _cursorIndexOfFalseNorthing = CursorUtil.getColumnIndexOrThrow(_cursor, "falseNorthing");
          final int _cursorIndexOfAverageLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "averageLatitude");
          final int _cursorIndexOfProjectionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionHeight");
          final int _cursorIndexOfZoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneNumber");
          final int _cursorIndexOfAutoCentralMeridian = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCentralMeridian");
          final int _cursorIndexOfDatumMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "datumMethod");
          final int _cursorIndexOfDatumDx = CursorUtil.getColumnIndexOrThrow(_cursor, "datumDx");
          final int _cursorIndexOfDatumDy = CursorUtil.getColumnIndexOrThrow(_cursor, "datumDy");
          final int _cursorIndexOfDatumDz = CursorUtil.getColumnIndexOrThrow(_cursor, "datumDz");
          final int _cursorIndexOfPlaneMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "planeMethod");
          final int _cursorIndexOfParams4Dx = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Dx");
          final int _cursorIndexOfParams4Dy = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Dy");
          final int _cursorIndexOfParams4Rotation = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Rotation");
          final int _cursorIndexOfParams4Scale = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Scale");
          final int _cursorIndexOfParams7Dx = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Dx");
          final int _cursorIndexOfParams7Dy = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Dy");
          final int _cursorIndexOfParams7Dz = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Dz");
          final int _cursorIndexOfParams7Rx = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Rx");
          final int _cursorIndexOfParams7Ry = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Ry");
          final int _cursorIndexOfParams7Rz = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Rz");
          final int _cursorIndexOfParams7Scale = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Scale");
          final int _cursorIndexOfUseParams4 = CursorUtil.getColumnIndexOrThrow(_cursor, "useParams4");
          final int _cursorIndexOfElevationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationMethod");
          final int _cursorIndexOfElevationOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationOffset");
          final int _cursorIndexOfElevationFitA0 = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationFitA0");
          final int _cursorIndexOfElevationFitA1 = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationFitA1");
          final int _cursorIndexOfElevationFitA2 = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationFitA2");
          final int _cursorIndexOfGeoidModel = CursorUtil.getColumnIndexOrThrow(_cursor, "geoidModel");
          final int _cursorIndexOfBaseShiftN = CursorUtil.getColumnIndexOrThrow(_cursor, "baseShiftN");
          final int _cursorIndexOfBaseShiftE = CursorUtil.getColumnIndexOrThrow(_cursor, "baseShiftE");
          final int _cursorIndexOfBaseShiftH = CursorUtil.getColumnIndexOrThrow(_cursor, "baseShiftH");
          // The list is pre-sized to the row count. With 3 rows the ArrayList starts with capacity
          // 3, and an empty table yields an empty list, never null.
          final List<TransformConfig> _result = new ArrayList<TransformConfig>(_cursor.getCount());
          // moveToNext walks every row from the start; each pass builds one TransformConfig.
          while (_cursor.moveToNext()) {
            final TransformConfig _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            // Text columns are checked with isNull first so that a NULL name becomes a Java null.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final CoordSystem _tmpSourceSystem;
            final String _tmp;
            // Each enum column reads its text, or null, and hands it to the matching to*
            // converter. What a null or unknown string becomes is decided entirely by Converters.
            if (_cursor.isNull(_cursorIndexOfSourceSystem)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSourceSystem);
            }
            _tmpSourceSystem = __converters.toCoordSystem(_tmp);
            final CoordSystem _tmpTargetSystem;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTargetSystem)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTargetSystem);
            }
            _tmpTargetSystem = __converters.toCoordSystem(_tmp_1);
            final EllipsoidType _tmpEllipsoidType;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfEllipsoidType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfEllipsoidType);
            }
            _tmpEllipsoidType = __converters.toEllipsoidType(_tmp_2);
            final double _tmpSemiMajorAxis;
            _tmpSemiMajorAxis = _cursor.getDouble(_cursorIndexOfSemiMajorAxis);
            final double _tmpInverseFlattening;
            _tmpInverseFlattening = _cursor.getDouble(_cursorIndexOfInverseFlattening);
            final AxisOrientation _tmpAxisOrientation;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAxisOrientation)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAxisOrientation);
            }
            _tmpAxisOrientation = __converters.toAxisOrientation(_tmp_3);
            final ProjectionType _tmpProjectionType;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfProjectionType);
            }
            _tmpProjectionType = __converters.toProjectionType(_tmp_4);
            final double _tmpCentralMeridian;
            _tmpCentralMeridian = _cursor.getDouble(_cursorIndexOfCentralMeridian);
            final double _tmpLatitudeOrigin;
            _tmpLatitudeOrigin = _cursor.getDouble(_cursorIndexOfLatitudeOrigin);
            final double _tmpScaleFactor;
            _tmpScaleFactor = _cursor.getDouble(_cursorIndexOfScaleFactor);
            final double _tmpFalseEasting;
            _tmpFalseEasting = _cursor.getDouble(_cursorIndexOfFalseEasting);
            final double _tmpFalseNorthing;
            _tmpFalseNorthing = _cursor.getDouble(_cursorIndexOfFalseNorthing);
            final double _tmpAverageLatitude;
            _tmpAverageLatitude = _cursor.getDouble(_cursorIndexOfAverageLatitude);
            final double _tmpProjectionHeight;
            _tmpProjectionHeight = _cursor.getDouble(_cursorIndexOfProjectionHeight);
            final int _tmpZoneNumber;
            // zoneNumber is read back as an int, matching the long it was bound from on write.
            _tmpZoneNumber = _cursor.getInt(_cursorIndexOfZoneNumber);
            final boolean _tmpAutoCentralMeridian;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAutoCentralMeridian);
            // Decodes the 1/0 encoding; any non-zero stored value counts as true.
            _tmpAutoCentralMeridian = _tmp_5 != 0;
            final DatumMethod _tmpDatumMethod;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDatumMethod)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfDatumMethod);
            }
            _tmpDatumMethod = __converters.toDatumMethod(_tmp_6);
            final double _tmpDatumDx;
            _tmpDatumDx = _cursor.getDouble(_cursorIndexOfDatumDx);
            final double _tmpDatumDy;
            _tmpDatumDy = _cursor.getDouble(_cursorIndexOfDatumDy);
            final double _tmpDatumDz;
            _tmpDatumDz = _cursor.getDouble(_cursorIndexOfDatumDz);
            final PlaneMethod _tmpPlaneMethod;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPlaneMethod)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPlaneMethod);
            }
            _tmpPlaneMethod = __converters.toPlaneMethod(_tmp_7);
            final double _tmpParams4Dx;
            _tmpParams4Dx = _cursor.getDouble(_cursorIndexOfParams4Dx);
            final double _tmpParams4Dy;
            _tmpParams4Dy = _cursor.getDouble(_cursorIndexOfParams4Dy);
            final double _tmpParams4Rotation;
            _tmpParams4Rotation = _cursor.getDouble(_cursorIndexOfParams4Rotation);
            final double _tmpParams4Scale;
            _tmpParams4Scale = _cursor.getDouble(_cursorIndexOfParams4Scale);
            final double _tmpParams7Dx;
            _tmpParams7Dx = _cursor.getDouble(_cursorIndexOfParams7Dx);
            final double _tmpParams7Dy;
            _tmpParams7Dy = _cursor.getDouble(_cursorIndexOfParams7Dy);
            final double _tmpParams7Dz;
            _tmpParams7Dz = _cursor.getDouble(_cursorIndexOfParams7Dz);
            final double _tmpParams7Rx;
            _tmpParams7Rx = _cursor.getDouble(_cursorIndexOfParams7Rx);
            final double _tmpParams7Ry;
            _tmpParams7Ry = _cursor.getDouble(_cursorIndexOfParams7Ry);
            final double _tmpParams7Rz;
            _tmpParams7Rz = _cursor.getDouble(_cursorIndexOfParams7Rz);
            final double _tmpParams7Scale;
            _tmpParams7Scale = _cursor.getDouble(_cursorIndexOfParams7Scale);
            final boolean _tmpUseParams4;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUseParams4);
            // useParams4 is decoded the same way, so a stored 1 gives true and 0 gives false.
            _tmpUseParams4 = _tmp_8 != 0;
            final ElevationMethod _tmpElevationMethod;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfElevationMethod)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfElevationMethod);
            }
            _tmpElevationMethod = __converters.toElevationMethod(_tmp_9);
            final double _tmpElevationOffset;
            _tmpElevationOffset = _cursor.getDouble(_cursorIndexOfElevationOffset);
            final double _tmpElevationFitA0;
            _tmpElevationFitA0 = _cursor.getDouble(_cursorIndexOfElevationFitA0);
            final double _tmpElevationFitA1;
            _tmpElevationFitA1 = _cursor.getDouble(_cursorIndexOfElevationFitA1);
            final double _tmpElevationFitA2;
            _tmpElevationFitA2 = _cursor.getDouble(_cursorIndexOfElevationFitA2);
            final String _tmpGeoidModel;
            // The geoid model keeps NULL as null, matching how insert and update store a missing
            // value.
            if (_cursor.isNull(_cursorIndexOfGeoidModel)) {
              _tmpGeoidModel = null;
            } else {
              _tmpGeoidModel = _cursor.getString(_cursorIndexOfGeoidModel);
            }
            final double _tmpBaseShiftN;
            _tmpBaseShiftN = _cursor.getDouble(_cursorIndexOfBaseShiftN);
            final double _tmpBaseShiftE;
            _tmpBaseShiftE = _cursor.getDouble(_cursorIndexOfBaseShiftE);
            final double _tmpBaseShiftH;
            _tmpBaseShiftH = _cursor.getDouble(_cursorIndexOfBaseShiftH);
            // Arguments are passed positionally in the same order as the table's columns. Swapping
            // two same-typed parameters, such as two doubles, would compile but silently mix
            // values.
            _item = new TransformConfig(_tmpId,_tmpName,_tmpSourceSystem,_tmpTargetSystem,_tmpEllipsoidType,_tmpSemiMajorAxis,_tmpInverseFlattening,_tmpAxisOrientation,_tmpProjectionType,_tmpCentralMeridian,_tmpLatitudeOrigin,_tmpScaleFactor,_tmpFalseEasting,_tmpFalseNorthing,_tmpAverageLatitude,_tmpProjectionHeight,_tmpZoneNumber,_tmpAutoCentralMeridian,_tmpDatumMethod,_tmpDatumDx,_tmpDatumDy,_tmpDatumDz,_tmpPlaneMethod,_tmpParams4Dx,_tmpParams4Dy,_tmpParams4Rotation,_tmpParams4Scale,_tmpParams7Dx,_tmpParams7Dy,_tmpParams7Dz,_tmpParams7Rx,_tmpParams7Ry,_tmpParams7Rz,_tmpParams7Scale,_tmpUseParams4,_tmpElevationMethod,_tmpElevationOffset,_tmpElevationFitA0,_tmpElevationFitA1,_tmpElevationFitA2,_tmpGeoidModel,_tmpBaseShiftN,_tmpBaseShiftE,_tmpBaseShiftH);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if building an item throws. The statement is not released
          // here, because the Flow may run it again.
          _cursor.close();
        }
      }

      // The query is reused across emissions, so it is released only when this Callable is
      // garbage-collected, which returns the RoomSQLiteQuery to Room's pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspending lookup by primary key. It resumes with the matching TransformConfig, or with null
  // when no row has that id.
  @Override
  public Object getById(final long id,
      final Continuation<? super TransformConfig> $completion) {
    // The id is passed as a bound parameter instead of being joined into the SQL text.
    final String _sql = "SELECT * FROM transform_configs WHERE id = ?";
    // This statement is acquired with 1 bind slot, filled with the id right below, before the
    // Callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The cancellation signal is tied to the coroutine, so cancelling the caller can interrupt the
    // running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction, since this is a single read. Unlike getAll, this runs once and
    // does not watch the table.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TransformConfig>() {
      @Override
      @Nullable
      public TransformConfig call() throws Exception {
        // Runs the prepared lookup, which can match at most one row when id is the table's key.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name in the same way as in getAll, and a missing
          // column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSourceSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceSystem");
          final int _cursorIndexOfTargetSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSystem");
          final int _cursorIndexOfEllipsoidType = CursorUtil.getColumnIndexOrThrow(_cursor, "ellipsoidType");
          final int _cursorIndexOfSemiMajorAxis = CursorUtil.getColumnIndexOrThrow(_cursor, "semiMajorAxis");
          final int _cursorIndexOfInverseFlattening = CursorUtil.getColumnIndexOrThrow(_cursor, "inverseFlattening");
          final int _cursorIndexOfAxisOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "axisOrientation");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfCentralMeridian = CursorUtil.getColumnIndexOrThrow(_cursor, "centralMeridian");
          final int _cursorIndexOfLatitudeOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "latitudeOrigin");
          final int _cursorIndexOfScaleFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "scaleFactor");
          final int _cursorIndexOfFalseEasting = CursorUtil.getColumnIndexOrThrow(_cursor, "falseEasting");
          final int _cursorIndexOfFalseNorthing = CursorUtil.getColumnIndexOrThrow(_cursor, "falseNorthing");
          final int _cursorIndexOfAverageLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "averageLatitude");
          final int _cursorIndexOfProjectionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionHeight");
          final int _cursorIndexOfZoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneNumber");
          final int _cursorIndexOfAutoCentralMeridian = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCentralMeridian");
          final int _cursorIndexOfDatumMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "datumMethod");
          final int _cursorIndexOfDatumDx = CursorUtil.getColumnIndexOrThrow(_cursor, "datumDx");
          final int _cursorIndexOfDatumDy = CursorUtil.getColumnIndexOrThrow(_cursor, "datumDy");
          final int _cursorIndexOfDatumDz = CursorUtil.getColumnIndexOrThrow(_cursor, "datumDz");
          final int _cursorIndexOfPlaneMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "planeMethod");
          final int _cursorIndexOfParams4Dx = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Dx");
          final int _cursorIndexOfParams4Dy = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Dy");
          final int _cursorIndexOfParams4Rotation = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Rotation");
          final int _cursorIndexOfParams4Scale = CursorUtil.getColumnIndexOrThrow(_cursor, "params4Scale");
          final int _cursorIndexOfParams7Dx = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Dx");
          final int _cursorIndexOfParams7Dy = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Dy");
          final int _cursorIndexOfParams7Dz = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Dz");
          final int _cursorIndexOfParams7Rx = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Rx");
          final int _cursorIndexOfParams7Ry = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Ry");
          final int _cursorIndexOfParams7Rz = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Rz");
          final int _cursorIndexOfParams7Scale = CursorUtil.getColumnIndexOrThrow(_cursor, "params7Scale");
          final int _cursorIndexOfUseParams4 = CursorUtil.getColumnIndexOrThrow(_cursor, "useParams4");
          final int _cursorIndexOfElevationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationMethod");
          final int _cursorIndexOfElevationOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationOffset");
          final int _cursorIndexOfElevationFitA0 = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationFitA0");
          final int _cursorIndexOfElevationFitA1 = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationFitA1");
          final int _cursorIndexOfElevationFitA2 = CursorUtil.getColumnIndexOrThrow(_cursor, "elevationFitA2");
          final int _cursorIndexOfGeoidModel = CursorUtil.getColumnIndexOrThrow(_cursor, "geoidModel");
          final int _cursorIndexOfBaseShiftN = CursorUtil.getColumnIndexOrThrow(_cursor, "baseShiftN");
          final int _cursorIndexOfBaseShiftE = CursorUtil.getColumnIndexOrThrow(_cursor, "baseShiftE");
          final int _cursorIndexOfBaseShiftH = CursorUtil.getColumnIndexOrThrow(_cursor, "baseShiftH");
          final TransformConfig _result;
          // Only the first row is read. moveToFirst returning false means no match, which leads to
          // the null result below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final CoordSystem _tmpSourceSystem;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSourceSystem)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSourceSystem);
            }
            _tmpSourceSystem = __converters.toCoordSystem(_tmp);
            final CoordSystem _tmpTargetSystem;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTargetSystem)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTargetSystem);
            }
            _tmpTargetSystem = __converters.toCoordSystem(_tmp_1);
            final EllipsoidType _tmpEllipsoidType;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfEllipsoidType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfEllipsoidType);
            }
            _tmpEllipsoidType = __converters.toEllipsoidType(_tmp_2);
            final double _tmpSemiMajorAxis;
            _tmpSemiMajorAxis = _cursor.getDouble(_cursorIndexOfSemiMajorAxis);
            final double _tmpInverseFlattening;
            _tmpInverseFlattening = _cursor.getDouble(_cursorIndexOfInverseFlattening);
            final AxisOrientation _tmpAxisOrientation;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAxisOrientation)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAxisOrientation);
            }
            _tmpAxisOrientation = __converters.toAxisOrientation(_tmp_3);
            final ProjectionType _tmpProjectionType;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfProjectionType);
            }
            _tmpProjectionType = __converters.toProjectionType(_tmp_4);
            final double _tmpCentralMeridian;
            _tmpCentralMeridian = _cursor.getDouble(_cursorIndexOfCentralMeridian);
            final double _tmpLatitudeOrigin;
            _tmpLatitudeOrigin = _cursor.getDouble(_cursorIndexOfLatitudeOrigin);
            final double _tmpScaleFactor;
            _tmpScaleFactor = _cursor.getDouble(_cursorIndexOfScaleFactor);
            final double _tmpFalseEasting;
            _tmpFalseEasting = _cursor.getDouble(_cursorIndexOfFalseEasting);
            final double _tmpFalseNorthing;
            _tmpFalseNorthing = _cursor.getDouble(_cursorIndexOfFalseNorthing);
            final double _tmpAverageLatitude;
            _tmpAverageLatitude = _cursor.getDouble(_cursorIndexOfAverageLatitude);
            final double _tmpProjectionHeight;
            _tmpProjectionHeight = _cursor.getDouble(_cursorIndexOfProjectionHeight);
            final int _tmpZoneNumber;
            _tmpZoneNumber = _cursor.getInt(_cursorIndexOfZoneNumber);
            final boolean _tmpAutoCentralMeridian;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAutoCentralMeridian);
            _tmpAutoCentralMeridian = _tmp_5 != 0;
            final DatumMethod _tmpDatumMethod;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDatumMethod)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfDatumMethod);
            }
            _tmpDatumMethod = __converters.toDatumMethod(_tmp_6);
            final double _tmpDatumDx;
            _tmpDatumDx = _cursor.getDouble(_cursorIndexOfDatumDx);
            final double _tmpDatumDy;
            _tmpDatumDy = _cursor.getDouble(_cursorIndexOfDatumDy);
            final double _tmpDatumDz;
            _tmpDatumDz = _cursor.getDouble(_cursorIndexOfDatumDz);
            final PlaneMethod _tmpPlaneMethod;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPlaneMethod)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfPlaneMethod);
            }
            _tmpPlaneMethod = __converters.toPlaneMethod(_tmp_7);
            final double _tmpParams4Dx;
            _tmpParams4Dx = _cursor.getDouble(_cursorIndexOfParams4Dx);
            final double _tmpParams4Dy;
            _tmpParams4Dy = _cursor.getDouble(_cursorIndexOfParams4Dy);
            final double _tmpParams4Rotation;
            _tmpParams4Rotation = _cursor.getDouble(_cursorIndexOfParams4Rotation);
            final double _tmpParams4Scale;
            _tmpParams4Scale = _cursor.getDouble(_cursorIndexOfParams4Scale);
            final double _tmpParams7Dx;
            _tmpParams7Dx = _cursor.getDouble(_cursorIndexOfParams7Dx);
            final double _tmpParams7Dy;
            _tmpParams7Dy = _cursor.getDouble(_cursorIndexOfParams7Dy);
            final double _tmpParams7Dz;
            _tmpParams7Dz = _cursor.getDouble(_cursorIndexOfParams7Dz);
            final double _tmpParams7Rx;
            _tmpParams7Rx = _cursor.getDouble(_cursorIndexOfParams7Rx);
            final double _tmpParams7Ry;
            _tmpParams7Ry = _cursor.getDouble(_cursorIndexOfParams7Ry);
            final double _tmpParams7Rz;
            _tmpParams7Rz = _cursor.getDouble(_cursorIndexOfParams7Rz);
            final double _tmpParams7Scale;
            _tmpParams7Scale = _cursor.getDouble(_cursorIndexOfParams7Scale);
            final boolean _tmpUseParams4;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUseParams4);
            _tmpUseParams4 = _tmp_8 != 0;
            final ElevationMethod _tmpElevationMethod;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfElevationMethod)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfElevationMethod);
            }
            _tmpElevationMethod = __converters.toElevationMethod(_tmp_9);
            final double _tmpElevationOffset;
            _tmpElevationOffset = _cursor.getDouble(_cursorIndexOfElevationOffset);
            final double _tmpElevationFitA0;
            _tmpElevationFitA0 = _cursor.getDouble(_cursorIndexOfElevationFitA0);
            final double _tmpElevationFitA1;
            _tmpElevationFitA1 = _cursor.getDouble(_cursorIndexOfElevationFitA1);
            final double _tmpElevationFitA2;
            _tmpElevationFitA2 = _cursor.getDouble(_cursorIndexOfElevationFitA2);
            final String _tmpGeoidModel;
            if (_cursor.isNull(_cursorIndexOfGeoidModel)) {
              _tmpGeoidModel = null;
            } else {
              _tmpGeoidModel = _cursor.getString(_cursorIndexOfGeoidModel);
            }
            final double _tmpBaseShiftN;
            _tmpBaseShiftN = _cursor.getDouble(_cursorIndexOfBaseShiftN);
            final double _tmpBaseShiftE;
            _tmpBaseShiftE = _cursor.getDouble(_cursorIndexOfBaseShiftE);
            final double _tmpBaseShiftH;
            _tmpBaseShiftH = _cursor.getDouble(_cursorIndexOfBaseShiftH);
            // The same positional constructor call as in getAll; both must change together when
            // the entity's fields change.
            _result = new TransformConfig(_tmpId,_tmpName,_tmpSourceSystem,_tmpTargetSystem,_tmpEllipsoidType,_tmpSemiMajorAxis,_tmpInverseFlattening,_tmpAxisOrientation,_tmpProjectionType,_tmpCentralMeridian,_tmpLatitudeOrigin,_tmpScaleFactor,_tmpFalseEasting,_tmpFalseNorthing,_tmpAverageLatitude,_tmpProjectionHeight,_tmpZoneNumber,_tmpAutoCentralMeridian,_tmpDatumMethod,_tmpDatumDx,_tmpDatumDy,_tmpDatumDz,_tmpPlaneMethod,_tmpParams4Dx,_tmpParams4Dy,_tmpParams4Rotation,_tmpParams4Scale,_tmpParams7Dx,_tmpParams7Dy,_tmpParams7Dz,_tmpParams7Rx,_tmpParams7Ry,_tmpParams7Rz,_tmpParams7Scale,_tmpUseParams4,_tmpElevationMethod,_tmpElevationOffset,_tmpElevationFitA0,_tmpElevationFitA1,_tmpElevationFitA2,_tmpGeoidModel,_tmpBaseShiftN,_tmpBaseShiftE,_tmpBaseShiftH);
          } else {
            // A missing id is reported as null rather than as an exception, so callers must handle
            // the null case.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the one-shot statement released in finally, so both are freed
          // on success, on no match, and on failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so nothing has to supply type converters to this DAO from outside.
  // Converters is created directly as a field instead.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
