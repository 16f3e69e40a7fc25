/*
 * Stores, changes, removes and reads HydroSectionEntity rows in the SQLite table
 * industry_hydro_sections through Room. The constructor builds the write adapters and the two
 * shared delete statements once, and every write method reuses them. Each write runs inside its
 * own transaction through CoroutinesRoom.execute. Each read binds its arguments into a pooled
 * RoomSQLiteQuery and turns each cursor row into an entity, reading the columns by name in the
 * entity's constructor order. getAll returns a Flow that re-runs its query whenever the table
 * changes. The other reads are one-shot suspending calls.
 */
package com.fenritor.bluetooth.survey.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HydroSectionDao_Impl implements HydroSectionDao {
  // The database that every adapter, shared statement and query below is built on. It also opens
  // and closes the transactions that wrap each write.
  private final RoomDatabase db;

  // A single insert adapter serves both insert and insertAll, so both use the same INSERT OR
  // REPLACE statement and the same binding order.
  private final EntityInsertionAdapter<HydroSectionEntity> __insertionAdapterOfHydroSectionEntity;

  // Deletes by primary key only. The entity passed in needs just a correct id.
  private final EntityDeletionOrUpdateAdapter<HydroSectionEntity> __deletionAdapterOfHydroSectionEntity;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<HydroSectionEntity> __updateAdapterOfHydroSectionEntity;

  // Shared statement for deleteById. Each call acquires it and must release it afterwards so that
  // later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared statement for deleteAll. It follows the same acquire and release rule as the deleteById
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapter and statement objects here and runs no SQL. Each object keeps a
  // reference to the database so it can compile its SQL when it is first used.
  public HydroSectionDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfHydroSectionEntity = new EntityInsertionAdapter<HydroSectionEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes an insert with an existing id delete the old row and write the new one
        // instead of failing. nullif(?, 0) turns id 0 into NULL so that SQLite picks the key. For
        // example, an entity with id 0 is added as a new row with a fresh id, while one with id 7
        // overwrites row 7 if that row exists.
        return "INSERT OR REPLACE INTO `industry_hydro_sections` (`id`,`name`,`riverName`,`chainage`,`startNorth`,`startEast`,`endNorth`,`endEast`,`designWaterLevel`,`designBedElevation`,`bedWidth`,`bankSlopeRatio`,`surveyedPointsJson`,`projectId`,`surveyTime`,`remark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HydroSectionEntity entity) {
        // Placeholder numbers must follow the column list in the INSERT text exactly. A shift of
        // one index would store each value in the next column without any error.
        stmt.bindLong(1, entity.getId());
        // Nullable text fields are checked first because the statement's bindString does not take
        // null. A null name is stored as SQL NULL.
        if (entity.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getName());
        }
        if (entity.getRiverName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getRiverName());
        }
        // Placeholders 4 to 12 are the numeric survey and design values. They come from double
        // getters, so no null check is made.
        stmt.bindDouble(4, entity.getChainage());
        stmt.bindDouble(5, entity.getStartNorth());
        stmt.bindDouble(6, entity.getStartEast());
        stmt.bindDouble(7, entity.getEndNorth());
        stmt.bindDouble(8, entity.getEndEast());
        stmt.bindDouble(9, entity.getDesignWaterLevel());
        stmt.bindDouble(10, entity.getDesignBedElevation());
        stmt.bindDouble(11, entity.getBedWidth());
        stmt.bindDouble(12, entity.getBankSlopeRatio());
        // The surveyed points go in as a single text value. This DAO does not parse or check them.
        if (entity.getSurveyedPointsJson() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getSurveyedPointsJson());
        }
        if (entity.getProjectId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getProjectId());
        }
        // surveyTime is stored as an integer column through bindLong.
        stmt.bindLong(15, entity.getSurveyTime());
        if (entity.getRemark() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getRemark());
        }
      }
    };
    this.__deletionAdapterOfHydroSectionEntity = new EntityDeletionOrUpdateAdapter<HydroSectionEntity>(__db) {
      @Override
      protected String createQuery() {
        // Matches on id alone. If no row has that id, the delete changes nothing and raises no
        // error.
        return "DELETE FROM `industry_hydro_sections` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HydroSectionEntity entity) {
        // Only the id is bound, so the entity's other fields have no effect on which row is
        // deleted.
        stmt.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfHydroSectionEntity = new EntityDeletionOrUpdateAdapter<HydroSectionEntity>(__db) {
      @Override
      protected String createQuery() {
        // There are 17 placeholders: 16 for the SET list in column order and one for the WHERE id.
        // OR ABORT stops the statement and raises an exception on a constraint violation. An
        // entity whose id is not in the table updates no row.
        return "UPDATE OR ABORT `industry_hydro_sections` SET `id` = ?,`name` = ?,`riverName` = ?,`chainage` = ?,`startNorth` = ?,`startEast` = ?,`endNorth` = ?,`endEast` = ?,`designWaterLevel` = ?,`designBedElevation` = ?,`bedWidth` = ?,`bankSlopeRatio` = ?,`surveyedPointsJson` = ?,`projectId` = ?,`surveyTime` = ?,`remark` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HydroSectionEntity entity) {
        // Placeholders 1 to 16 are bound just as in the insert adapter, so the two lists must
        // change together when the entity gains or loses a column.
        stmt.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getName());
        }
        if (entity.getRiverName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getRiverName());
        }
        stmt.bindDouble(4, entity.getChainage());
        stmt.bindDouble(5, entity.getStartNorth());
        stmt.bindDouble(6, entity.getStartEast());
        stmt.bindDouble(7, entity.getEndNorth());
        stmt.bindDouble(8, entity.getEndEast());
        stmt.bindDouble(9, entity.getDesignWaterLevel());
        stmt.bindDouble(10, entity.getDesignBedElevation());
        stmt.bindDouble(11, entity.getBedWidth());
        stmt.bindDouble(12, entity.getBankSlopeRatio());
        if (entity.getSurveyedPointsJson() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getSurveyedPointsJson());
        }
        if (entity.getProjectId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getProjectId());
        }
        stmt.bindLong(15, entity.getSurveyTime());
        if (entity.getRemark() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getRemark());
        }
        // The WHERE placeholder gets the same id as SET `id`. The update therefore only rewrites
        // the row with that id and never moves it to another key. For example, an entity with id
        // 12 rewrites row 12 and leaves its id at 12.
        stmt.bindLong(17, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder, bound by deleteById before each run.
        final String _query = "DELETE FROM industry_hydro_sections WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Without a WHERE clause this removes every row in the table.
        final String _query = "DELETE FROM industry_hydro_sections";
        return _query;
      }
    };
  }

  // Suspends until the row is written and returns the row id that SQLite reports. For an entity
  // given with id 0, that is the newly assigned id.
  @Override
  public Object insert(final HydroSectionEntity section,
      final Continuation<? super Long> $completion) {
    // The true flag asks Room to run this callable as a transactional write.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // setTransactionSuccessful is called only after the insert returns. If the insert throws,
        // endTransaction runs without it and the transaction is rolled back.
        db.beginTransaction();
        try {
          // For a successful insert the Long result is the rowid of the row written by this
          // statement, including a row that replaced an older one.
          final Long _result = __insertionAdapterOfHydroSectionEntity.insertAndReturnId(section);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes the whole list in one transaction. If any row fails, none of the list is kept. An empty
  // list commits without writing anything. If two entries share the same nonzero id, the later one
  // replaces the earlier, because each runs INSERT OR REPLACE in list order.
  @Override
  public Object insertAll(final List<HydroSectionEntity> sections,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The adapter binds and runs its shared statement once per element of the list.
          __insertionAdapterOfHydroSectionEntity.insert(sections);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row with the entity's id inside a transaction. An id that is not in the table
  // leaves the data unchanged.
  @Override
  public Object delete(final HydroSectionEntity section,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle binds the entity to the delete statement and runs it.
          __deletionAdapterOfHydroSectionEntity.handle(section);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Rewrites the stored row that has the entity's id. A constraint failure throws and rolls back
  // the transaction.
  @Override
  public Object update(final HydroSectionEntity section,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle binds all 17 placeholders through the update adapter and runs the statement
          // once.
          __updateAdapterOfHydroSectionEntity.handle(section);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row with the given id using the shared statement. A missing id is a no-op.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens. The outer finally
        // releases it whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          db.beginTransaction();
          try {
            // The count of deleted rows is ignored, so callers cannot tell whether a row existed.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          // Releasing lets the next deleteById call reuse the same compiled statement.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the table in one transaction and returns Unit.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // No argument is bound because the DELETE has no placeholder.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          // Released in the outer finally for the same reason as in deleteById.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow of every row sorted by chainage, smallest first. Rows with equal chainage have
  // no set order among them. The false flag runs the query outside a transaction. Listing the
  // table name makes Room run the callable again, and emit a new list, whenever
  // industry_hydro_sections is changed.
  @Override
  public Flow<List<HydroSectionEntity>> getAll() {
    final String _sql = "SELECT * FROM industry_hydro_sections ORDER BY chainage ASC";
    // This query object is acquired once and reused for every emission of the Flow, so call does
    // not release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(db, false, new String[] {"industry_hydro_sections"}, new Callable<List<HydroSectionEntity>>() {
      @Override
      public List<HydroSectionEntity> call() throws Exception {
        // The last two arguments are false and null, so the cursor is not copied and the query has
        // no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. If the table lacks a column,
          // getColumnIndexOrThrow throws instead of reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "riverName");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfStartNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "startNorth");
          final int _cursorIndexOfStartEast = CursorUtil.getColumnIndexOrThrow(_cursor, "startEast");
          final int _cursorIndexOfEndNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "endNorth");
          final int _cursorIndexOfEndEast = CursorUtil.getColumnIndexOrThrow(_cursor, "endEast");
          final int _cursorIndexOfDesignWaterLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "designWaterLevel");
          final int _cursorIndexOfDesignBedElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "designBedElevation");
          final int _cursorIndexOfBedWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "bedWidth");
          final int _cursorIndexOfBankSlopeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "bankSlopeRatio");
          final int _cursorIndexOfSurveyedPointsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyedPointsJson");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfSurveyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyTime");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          // The list is sized from the cursor's row count. An empty table gives an empty list, not
          // null.
          final List<HydroSectionEntity> _result = new ArrayList<HydroSectionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HydroSectionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpRiverName;
            if (_cursor.isNull(_cursorIndexOfRiverName)) {
              _tmpRiverName = null;
            } else {
              _tmpRiverName = _cursor.getString(_cursorIndexOfRiverName);
            }
            final double _tmpChainage;
            // Numeric columns are read directly with getDouble or getLong, without a null check.
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpStartNorth;
            _tmpStartNorth = _cursor.getDouble(_cursorIndexOfStartNorth);
            final double _tmpStartEast;
            _tmpStartEast = _cursor.getDouble(_cursorIndexOfStartEast);
            final double _tmpEndNorth;
            _tmpEndNorth = _cursor.getDouble(_cursorIndexOfEndNorth);
            final double _tmpEndEast;
            _tmpEndEast = _cursor.getDouble(_cursorIndexOfEndEast);
            final double _tmpDesignWaterLevel;
            _tmpDesignWaterLevel = _cursor.getDouble(_cursorIndexOfDesignWaterLevel);
            final double _tmpDesignBedElevation;
            _tmpDesignBedElevation = _cursor.getDouble(_cursorIndexOfDesignBedElevation);
            final double _tmpBedWidth;
            _tmpBedWidth = _cursor.getDouble(_cursorIndexOfBedWidth);
            final double _tmpBankSlopeRatio;
            _tmpBankSlopeRatio = _cursor.getDouble(_cursorIndexOfBankSlopeRatio);
            final String _tmpSurveyedPointsJson;
            if (_cursor.isNull(_cursorIndexOfSurveyedPointsJson)) {
              _tmpSurveyedPointsJson = null;
            } else {
              _tmpSurveyedPointsJson = _cursor.getString(_cursorIndexOfSurveyedPointsJson);
            }
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final long _tmpSurveyTime;
            _tmpSurveyTime = _cursor.getLong(_cursorIndexOfSurveyTime);
            final String _tmpRemark;
            if (_cursor.isNull(_cursorIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            }
            // The arguments are positional and must follow the entity constructor's parameter
            // order. Two double fields swapped here would compile and silently exchange their
            // values.
            _item = new HydroSectionEntity(_tmpId,_tmpName,_tmpRiverName,_tmpChainage,_tmpStartNorth,_tmpStartEast,_tmpEndNorth,_tmpEndEast,_tmpDesignWaterLevel,_tmpDesignBedElevation,_tmpBedWidth,_tmpBankSlopeRatio,_tmpSurveyedPointsJson,_tmpProjectId,_tmpSurveyTime,_tmpRemark);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run. The query object stays open for the next
          // emission.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is finalized, which happens after the
      // Flow and its callable are no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // A one-shot version of getAll: the same SQL and ordering, run once, returning a List.
  @Override
  public Object getAllList(final Continuation<? super List<HydroSectionEntity>> $completion) {
    final String _sql = "SELECT * FROM industry_hydro_sections ORDER BY chainage ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running SQLite query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a read that needs no transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<HydroSectionEntity>>() {
      @Override
      public List<HydroSectionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "riverName");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfStartNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "startNorth");
          final int _cursorIndexOfStartEast = CursorUtil.getColumnIndexOrThrow(_cursor, "startEast");
          final int _cursorIndexOfEndNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "endNorth");
          final int _cursorIndexOfEndEast = CursorUtil.getColumnIndexOrThrow(_cursor, "endEast");
          final int _cursorIndexOfDesignWaterLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "designWaterLevel");
          final int _cursorIndexOfDesignBedElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "designBedElevation");
          final int _cursorIndexOfBedWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "bedWidth");
          final int _cursorIndexOfBankSlopeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "bankSlopeRatio");
          final int _cursorIndexOfSurveyedPointsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyedPointsJson");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfSurveyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyTime");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          // With no rows, the loop below never runs and the caller receives an empty list.
          final List<HydroSectionEntity> _result = new ArrayList<HydroSectionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HydroSectionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpRiverName;
            if (_cursor.isNull(_cursorIndexOfRiverName)) {
              _tmpRiverName = null;
            } else {
              _tmpRiverName = _cursor.getString(_cursorIndexOfRiverName);
            }
            final double _tmpChainage;
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpStartNorth;
            _tmpStartNorth = _cursor.getDouble(_cursorIndexOfStartNorth);
            final double _tmpStartEast;
            _tmpStartEast = _cursor.getDouble(_cursorIndexOfStartEast);
            final double _tmpEndNorth;
            _tmpEndNorth = _cursor.getDouble(_cursorIndexOfEndNorth);
            final double _tmpEndEast;
            _tmpEndEast = _cursor.getDouble(_cursorIndexOfEndEast);
            final double _tmpDesignWaterLevel;
            _tmpDesignWaterLevel = _cursor.getDouble(_cursorIndexOfDesignWaterLevel);
            final double _tmpDesignBedElevation;
            _tmpDesignBedElevation = _cursor.getDouble(_cursorIndexOfDesignBedElevation);
            final double _tmpBedWidth;
            _tmpBedWidth = _cursor.getDouble(_cursorIndexOfBedWidth);
            final double _tmpBankSlopeRatio;
            _tmpBankSlopeRatio = _cursor.getDouble(_cursorIndexOfBankSlopeRatio);
            final String _tmpSurveyedPointsJson;
            if (_cursor.isNull(_cursorIndexOfSurveyedPointsJson)) {
              _tmpSurveyedPointsJson = null;
            } else {
              _tmpSurveyedPointsJson = _cursor.getString(_cursorIndexOfSurveyedPointsJson);
            }
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final long _tmpSurveyTime;
            _tmpSurveyTime = _cursor.getLong(_cursorIndexOfSurveyTime);
            final String _tmpRemark;
            if (_cursor.isNull(_cursorIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            }
            // The constructor argument order is the same as in getAll and must stay in step with
            // it.
            _item = new HydroSectionEntity(_tmpId,_tmpName,_tmpRiverName,_tmpChainage,_tmpStartNorth,_tmpStartEast,_tmpEndNorth,_tmpEndEast,_tmpDesignWaterLevel,_tmpDesignBedElevation,_tmpBedWidth,_tmpBankSlopeRatio,_tmpSurveyedPointsJson,_tmpProjectId,_tmpSurveyTime,_tmpRemark);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query runs only once here, so it is released in finally right after the cursor
          // closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the sections of one river, sorted by ascending chainage. The match is SQL equality, so
  // a null riverName binds NULL and `riverName = NULL` is never true. For example,
  // getByRiver(null) returns an empty list, and rows whose riverName is NULL are never returned.
  @Override
  public Object getByRiver(final String riverName,
      final Continuation<? super List<HydroSectionEntity>> $completion) {
    final String _sql = "SELECT * FROM industry_hydro_sections WHERE riverName = ? ORDER BY chainage ASC";
    // The argument count of 1 matches the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL because bindString does not take null.
    if (riverName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, riverName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<HydroSectionEntity>>() {
      @Override
      public List<HydroSectionEntity> call() throws Exception {
        // The query is bound before call runs, so the callable only reads rows.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "riverName");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfStartNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "startNorth");
          final int _cursorIndexOfStartEast = CursorUtil.getColumnIndexOrThrow(_cursor, "startEast");
          final int _cursorIndexOfEndNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "endNorth");
          final int _cursorIndexOfEndEast = CursorUtil.getColumnIndexOrThrow(_cursor, "endEast");
          final int _cursorIndexOfDesignWaterLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "designWaterLevel");
          final int _cursorIndexOfDesignBedElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "designBedElevation");
          final int _cursorIndexOfBedWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "bedWidth");
          final int _cursorIndexOfBankSlopeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "bankSlopeRatio");
          final int _cursorIndexOfSurveyedPointsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyedPointsJson");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfSurveyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyTime");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          // The list keeps the cursor's row order, which the ORDER BY clause sets by chainage.
          final List<HydroSectionEntity> _result = new ArrayList<HydroSectionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HydroSectionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpRiverName;
            if (_cursor.isNull(_cursorIndexOfRiverName)) {
              _tmpRiverName = null;
            } else {
              _tmpRiverName = _cursor.getString(_cursorIndexOfRiverName);
            }
            final double _tmpChainage;
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpStartNorth;
            _tmpStartNorth = _cursor.getDouble(_cursorIndexOfStartNorth);
            final double _tmpStartEast;
            _tmpStartEast = _cursor.getDouble(_cursorIndexOfStartEast);
            final double _tmpEndNorth;
            _tmpEndNorth = _cursor.getDouble(_cursorIndexOfEndNorth);
            final double _tmpEndEast;
            _tmpEndEast = _cursor.getDouble(_cursorIndexOfEndEast);
            final double _tmpDesignWaterLevel;
            _tmpDesignWaterLevel = _cursor.getDouble(_cursorIndexOfDesignWaterLevel);
            final double _tmpDesignBedElevation;
            _tmpDesignBedElevation = _cursor.getDouble(_cursorIndexOfDesignBedElevation);
            final double _tmpBedWidth;
            _tmpBedWidth = _cursor.getDouble(_cursorIndexOfBedWidth);
            final double _tmpBankSlopeRatio;
            _tmpBankSlopeRatio = _cursor.getDouble(_cursorIndexOfBankSlopeRatio);
            final String _tmpSurveyedPointsJson;
            if (_cursor.isNull(_cursorIndexOfSurveyedPointsJson)) {
              _tmpSurveyedPointsJson = null;
            } else {
              _tmpSurveyedPointsJson = _cursor.getString(_cursorIndexOfSurveyedPointsJson);
            }
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final long _tmpSurveyTime;
            _tmpSurveyTime = _cursor.getLong(_cursorIndexOfSurveyTime);
            final String _tmpRemark;
            if (_cursor.isNull(_cursorIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            }
            // The constructor argument order is the same as in the other read methods.
            _item = new HydroSectionEntity(_tmpId,_tmpName,_tmpRiverName,_tmpChainage,_tmpStartNorth,_tmpStartEast,_tmpEndNorth,_tmpEndEast,_tmpDesignWaterLevel,_tmpDesignBedElevation,_tmpBedWidth,_tmpBankSlopeRatio,_tmpSurveyedPointsJson,_tmpProjectId,_tmpSurveyTime,_tmpRemark);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query object is released here because nothing else holds it after this single run.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one section by primary key. It returns null when no row has that id.
  @Override
  public Object getById(final long id, final Continuation<? super HydroSectionEntity> $completion) {
    final String _sql = "SELECT * FROM industry_hydro_sections WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before the callable runs, so call only reads the result.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<HydroSectionEntity>() {
      @Override
      public HydroSectionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "riverName");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfStartNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "startNorth");
          final int _cursorIndexOfStartEast = CursorUtil.getColumnIndexOrThrow(_cursor, "startEast");
          final int _cursorIndexOfEndNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "endNorth");
          final int _cursorIndexOfEndEast = CursorUtil.getColumnIndexOrThrow(_cursor, "endEast");
          final int _cursorIndexOfDesignWaterLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "designWaterLevel");
          final int _cursorIndexOfDesignBedElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "designBedElevation");
          final int _cursorIndexOfBedWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "bedWidth");
          final int _cursorIndexOfBankSlopeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "bankSlopeRatio");
          final int _cursorIndexOfSurveyedPointsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyedPointsJson");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfSurveyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyTime");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final HydroSectionEntity _result;
          // Only the first row is read. A lookup by id on the key column yields at most one row.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpRiverName;
            if (_cursor.isNull(_cursorIndexOfRiverName)) {
              _tmpRiverName = null;
            } else {
              _tmpRiverName = _cursor.getString(_cursorIndexOfRiverName);
            }
            final double _tmpChainage;
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpStartNorth;
            _tmpStartNorth = _cursor.getDouble(_cursorIndexOfStartNorth);
            final double _tmpStartEast;
            _tmpStartEast = _cursor.getDouble(_cursorIndexOfStartEast);
            final double _tmpEndNorth;
            _tmpEndNorth = _cursor.getDouble(_cursorIndexOfEndNorth);
            final double _tmpEndEast;
            _tmpEndEast = _cursor.getDouble(_cursorIndexOfEndEast);
            final double _tmpDesignWaterLevel;
            _tmpDesignWaterLevel = _cursor.getDouble(_cursorIndexOfDesignWaterLevel);
            final double _tmpDesignBedElevation;
            _tmpDesignBedElevation = _cursor.getDouble(_cursorIndexOfDesignBedElevation);
            final double _tmpBedWidth;
            _tmpBedWidth = _cursor.getDouble(_cursorIndexOfBedWidth);
            final double _tmpBankSlopeRatio;
            _tmpBankSlopeRatio = _cursor.getDouble(_cursorIndexOfBankSlopeRatio);
            final String _tmpSurveyedPointsJson;
            if (_cursor.isNull(_cursorIndexOfSurveyedPointsJson)) {
              _tmpSurveyedPointsJson = null;
            } else {
              _tmpSurveyedPointsJson = _cursor.getString(_cursorIndexOfSurveyedPointsJson);
            }
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final long _tmpSurveyTime;
            _tmpSurveyTime = _cursor.getLong(_cursorIndexOfSurveyTime);
            final String _tmpRemark;
            if (_cursor.isNull(_cursorIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            }
            // The result is built straight from the first row, with no list in between.
            _result = new HydroSectionEntity(_tmpId,_tmpName,_tmpRiverName,_tmpChainage,_tmpStartNorth,_tmpStartEast,_tmpEndNorth,_tmpEndEast,_tmpDesignWaterLevel,_tmpDesignBedElevation,_tmpBedWidth,_tmpBankSlopeRatio,_tmpSurveyedPointsJson,_tmpProjectId,_tmpSurveyTime,_tmpRemark);
          } else {
            // For example, getById(42) with no row 42 in the table returns null, so callers must
            // handle a missing section.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Closing the cursor and releasing the query happen in finally, so both also run when
          // reading a row throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so this DAO relies on no type converters. Every column is read and
  // written as text, a double or a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
