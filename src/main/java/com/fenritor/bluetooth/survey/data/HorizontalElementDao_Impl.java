/*
 * Stores and reads a road's horizontal alignment elements in the `road_horizontal_elements` table
 * through Room. The constructor builds four reusable statements against the shared database:
 * insert-or-replace, delete by id, update by id, and delete by road. Each is bound from the
 * entity's getters. The write methods run one statement inside a database transaction, dispatched
 * through `CoroutinesRoom`, and finish through the caller's `Continuation`. The read methods map
 * each result row back into an entity, either once (a road's list, or one element by id) or as a
 * `Flow` that queries again whenever the table changes.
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

import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HorizontalElementDao_Impl implements HorizontalElementDao {
  // The one database shared by every adapter, statement and query below; all transactions and
  // cursors in this class are opened on it.
  private final RoomDatabase __db;

  // Used by both `insert` and `insertAll`. Because its SQL is INSERT OR REPLACE, a row whose id
  // already exists is overwritten instead of raising a conflict.
  private final EntityInsertionAdapter<HorizontalElementEntity> __insertionAdapterOfHorizontalElementEntity;

  // Matches rows by id alone, so only the id of the passed entity matters when deleting.
  private final EntityDeletionOrUpdateAdapter<HorizontalElementEntity> __deletionAdapterOfHorizontalElementEntity;

  // Writes every column of the row whose id equals the entity's id; OR ABORT makes a constraint
  // violation fail the statement.
  private final EntityDeletionOrUpdateAdapter<HorizontalElementEntity> __updateAdapterOfHorizontalElementEntity;

  // A single compiled DELETE reused across calls; each use must pair `acquire()` with `release()`
  // so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadId;

  public HorizontalElementDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHorizontalElementEntity = new EntityInsertionAdapter<HorizontalElementEntity>(__db) {
      @Override
      protected String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL before it is stored, while any other id is
        // written as given. With OR REPLACE, a nonzero id that already exists replaces that row.
        return "INSERT OR REPLACE INTO `road_horizontal_elements` (`id`,`roadId`,`seq`,`elementType`,`startChainage`,`length`,`startNorth`,`startEast`,`startAzimuth`,`radius`,`spiralLength`,`spiralParamA`,`endChainage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final HorizontalElementEntity entity) {
        // Parameter indexes 1 to 13 follow the column list in `createQuery` one for one; changing
        // the order on one side without the other puts values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRoadId());
        statement.bindLong(3, entity.getSeq());
        // `elementType` is the only field that can be null here, so it is bound with `bindNull`
        // rather than passing null to `bindString`; the rest are primitives.
        if (entity.getElementType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getElementType());
        }
        statement.bindDouble(5, entity.getStartChainage());
        statement.bindDouble(6, entity.getLength());
        statement.bindDouble(7, entity.getStartNorth());
        statement.bindDouble(8, entity.getStartEast());
        statement.bindDouble(9, entity.getStartAzimuth());
        statement.bindDouble(10, entity.getRadius());
        statement.bindDouble(11, entity.getSpiralLength());
        statement.bindDouble(12, entity.getSpiralParamA());
        statement.bindDouble(13, entity.getEndChainage());
      }
    };
    this.__deletionAdapterOfHorizontalElementEntity = new EntityDeletionOrUpdateAdapter<HorizontalElementEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `road_horizontal_elements` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final HorizontalElementEntity entity) {
        // Only the id is bound, so a stale copy of an entity still deletes the current row with
        // that id.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfHorizontalElementEntity = new EntityDeletionOrUpdateAdapter<HorizontalElementEntity>(__db) {
      @Override
      protected String createQuery() {
        // The id appears twice: once as a value to set (parameter 1) and once in the WHERE clause
        // (parameter 14). Both take the same value, so the row is found by its current id. An
        // entity whose id is not in the table updates nothing.
        return "UPDATE OR ABORT `road_horizontal_elements` SET `id` = ?,`roadId` = ?,`seq` = ?,`elementType` = ?,`startChainage` = ?,`length` = ?,`startNorth` = ?,`startEast` = ?,`startAzimuth` = ?,`radius` = ?,`spiralLength` = ?,`spiralParamA` = ?,`endChainage` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final HorizontalElementEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRoadId());
        statement.bindLong(3, entity.getSeq());
        if (entity.getElementType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getElementType());
        }
        statement.bindDouble(5, entity.getStartChainage());
        statement.bindDouble(6, entity.getLength());
        statement.bindDouble(7, entity.getStartNorth());
        statement.bindDouble(8, entity.getStartEast());
        statement.bindDouble(9, entity.getStartAzimuth());
        statement.bindDouble(10, entity.getRadius());
        statement.bindDouble(11, entity.getSpiralLength());
        statement.bindDouble(12, entity.getSpiralParamA());
        statement.bindDouble(13, entity.getEndChainage());
        // WHERE-clause parameter; binding a different value here than in parameter 1 would move a
        // row to a new id.
        statement.bindLong(14, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByRoadId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every element of one road in one statement, whatever their `seq` values.
        final String _query = "DELETE FROM road_horizontal_elements WHERE roadId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final HorizontalElementEntity element,
      final Continuation<? super Long> $completion) {
    // Passing true for the transaction flag makes the callable run through Room's transaction
    // dispatching. The `Object` return value carries either the result or the coroutine suspension
    // marker for `$completion`.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction is begun here and ended in `finally`. If anything throws before
        // `setTransactionSuccessful`, `endTransaction` rolls the work back.
        __db.beginTransaction();
        try {
          // Returns the row id SQLite reports for the insert. For a new entity with id 0, this is
          // the only way the caller learns the key the row received.
          final Long _result = __insertionAdapterOfHorizontalElementEntity.insertAndReturnId(element);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<HorizontalElementEntity> elements,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written inside one transaction. A failure on any element rolls back
          // all of them, and an empty list commits without changes.
          __insertionAdapterOfHorizontalElementEntity.insert(elements);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final HorizontalElementEntity element,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` returns the number of rows removed, which is discarded; an entity whose id
          // matches no row completes without error.
          __deletionAdapterOfHorizontalElementEntity.handle(element);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final HorizontalElementEntity element,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count is discarded, so updating an element that was never inserted
          // silently does nothing.
          __updateAdapterOfHorizontalElementEntity.handle(element);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByRoadId(final long roadId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction starts. The outer
        // `finally` releases it even if `beginTransaction` or the delete throws, so it never stays
        // held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, roadId);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is ignored; a road with no elements is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByRoadId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<HorizontalElementEntity>> getByRoadId(final long roadId) {
    // `ORDER BY seq ASC` returns elements in sequence order. Rows that share a `seq` value have no
    // guaranteed order between them.
    final String _sql = "SELECT * FROM road_horizontal_elements WHERE roadId = ? ORDER BY seq ASC";
    // Reserves one bind slot for the single `?`; the query object comes from Room's pool and must
    // be released back to it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadId);
    // False means the query runs outside a transaction. The table name array registers
    // invalidation tracking: any write to `road_horizontal_elements`, including writes from this
    // class, makes the flow run `call()` again and emit a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"road_horizontal_elements"}, new Callable<List<HorizontalElementEntity>>() {
      @Override
      public List<HorizontalElementEntity> call() throws Exception {
        // The same bound `_statement` is reused for every emission of the flow, so it is not
        // released after each query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, so the column order of `SELECT
          // *` does not matter. A missing column throws instead of returning wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoadId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
          final int _cursorIndexOfStartChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "startChainage");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfStartNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "startNorth");
          final int _cursorIndexOfStartEast = CursorUtil.getColumnIndexOrThrow(_cursor, "startEast");
          final int _cursorIndexOfStartAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "startAzimuth");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfSpiralLength = CursorUtil.getColumnIndexOrThrow(_cursor, "spiralLength");
          final int _cursorIndexOfSpiralParamA = CursorUtil.getColumnIndexOrThrow(_cursor, "spiralParamA");
          final int _cursorIndexOfEndChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "endChainage");
          // The list is presized to the row count; with no matching rows an empty list is emitted,
          // never null.
          final List<HorizontalElementEntity> _result = new ArrayList<HorizontalElementEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HorizontalElementEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRoadId;
            _tmpRoadId = _cursor.getLong(_cursorIndexOfRoadId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final String _tmpElementType;
            // A NULL `elementType` is kept as null rather than read with `getString`. The numeric
            // columns are read without a null check, so the cursor's conversion decides what a
            // NULL becomes.
            if (_cursor.isNull(_cursorIndexOfElementType)) {
              _tmpElementType = null;
            } else {
              _tmpElementType = _cursor.getString(_cursorIndexOfElementType);
            }
            final double _tmpStartChainage;
            _tmpStartChainage = _cursor.getDouble(_cursorIndexOfStartChainage);
            final double _tmpLength;
            _tmpLength = _cursor.getDouble(_cursorIndexOfLength);
            final double _tmpStartNorth;
            _tmpStartNorth = _cursor.getDouble(_cursorIndexOfStartNorth);
            final double _tmpStartEast;
            _tmpStartEast = _cursor.getDouble(_cursorIndexOfStartEast);
            final double _tmpStartAzimuth;
            _tmpStartAzimuth = _cursor.getDouble(_cursorIndexOfStartAzimuth);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final double _tmpSpiralLength;
            _tmpSpiralLength = _cursor.getDouble(_cursorIndexOfSpiralLength);
            final double _tmpSpiralParamA;
            _tmpSpiralParamA = _cursor.getDouble(_cursorIndexOfSpiralParamA);
            final double _tmpEndChainage;
            _tmpEndChainage = _cursor.getDouble(_cursorIndexOfEndChainage);
            // The constructor arguments follow the same column order as the insert binding; the
            // entity's parameter order must stay in step with this call.
            _item = new HorizontalElementEntity(_tmpId,_tmpRoadId,_tmpSeq,_tmpElementType,_tmpStartChainage,_tmpLength,_tmpStartNorth,_tmpStartEast,_tmpStartAzimuth,_tmpRadius,_tmpSpiralLength,_tmpSpiralParamA,_tmpEndChainage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Because the flow may run the query any number of times, the pooled statement is returned
        // only when this callable object is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Object getListByRoadId(final long roadId,
      final Continuation<? super List<HorizontalElementEntity>> $completion) {
    final String _sql = "SELECT * FROM road_horizontal_elements WHERE roadId = ? ORDER BY seq ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadId);
    // The signal lets cancelling the calling coroutine interrupt a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<HorizontalElementEntity>>() {
      @Override
      public List<HorizontalElementEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoadId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
          final int _cursorIndexOfStartChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "startChainage");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfStartNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "startNorth");
          final int _cursorIndexOfStartEast = CursorUtil.getColumnIndexOrThrow(_cursor, "startEast");
          final int _cursorIndexOfStartAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "startAzimuth");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfSpiralLength = CursorUtil.getColumnIndexOrThrow(_cursor, "spiralLength");
          final int _cursorIndexOfSpiralParamA = CursorUtil.getColumnIndexOrThrow(_cursor, "spiralParamA");
          final int _cursorIndexOfEndChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "endChainage");
          // Same row mapping as the flow variant, but run once; a road with no elements yields an
          // empty list.
          final List<HorizontalElementEntity> _result = new ArrayList<HorizontalElementEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HorizontalElementEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRoadId;
            _tmpRoadId = _cursor.getLong(_cursorIndexOfRoadId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final String _tmpElementType;
            if (_cursor.isNull(_cursorIndexOfElementType)) {
              _tmpElementType = null;
            } else {
              _tmpElementType = _cursor.getString(_cursorIndexOfElementType);
            }
            final double _tmpStartChainage;
            _tmpStartChainage = _cursor.getDouble(_cursorIndexOfStartChainage);
            final double _tmpLength;
            _tmpLength = _cursor.getDouble(_cursorIndexOfLength);
            final double _tmpStartNorth;
            _tmpStartNorth = _cursor.getDouble(_cursorIndexOfStartNorth);
            final double _tmpStartEast;
            _tmpStartEast = _cursor.getDouble(_cursorIndexOfStartEast);
            final double _tmpStartAzimuth;
            _tmpStartAzimuth = _cursor.getDouble(_cursorIndexOfStartAzimuth);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final double _tmpSpiralLength;
            _tmpSpiralLength = _cursor.getDouble(_cursorIndexOfSpiralLength);
            final double _tmpSpiralParamA;
            _tmpSpiralParamA = _cursor.getDouble(_cursorIndexOfSpiralParamA);
            final double _tmpEndChainage;
            _tmpEndChainage = _cursor.getDouble(_cursorIndexOfEndChainage);
            _item = new HorizontalElementEntity(_tmpId,_tmpRoadId,_tmpSeq,_tmpElementType,_tmpStartChainage,_tmpLength,_tmpStartNorth,_tmpStartEast,_tmpStartAzimuth,_tmpRadius,_tmpSpiralLength,_tmpSpiralParamA,_tmpEndChainage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the flow variant, the query runs exactly once, so the statement is released
          // right after the cursor closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final long id,
      final Continuation<? super HorizontalElementEntity> $completion) {
    final String _sql = "SELECT * FROM road_horizontal_elements WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<HorizontalElementEntity>() {
      @Override
      public HorizontalElementEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoadId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
          final int _cursorIndexOfStartChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "startChainage");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfStartNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "startNorth");
          final int _cursorIndexOfStartEast = CursorUtil.getColumnIndexOrThrow(_cursor, "startEast");
          final int _cursorIndexOfStartAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "startAzimuth");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfSpiralLength = CursorUtil.getColumnIndexOrThrow(_cursor, "spiralLength");
          final int _cursorIndexOfSpiralParamA = CursorUtil.getColumnIndexOrThrow(_cursor, "spiralParamA");
          final int _cursorIndexOfEndChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "endChainage");
          final HorizontalElementEntity _result;
          // Only the first row is read. Since `id` selects at most one element, `moveToFirst`
          // failing means no such element exists.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRoadId;
            _tmpRoadId = _cursor.getLong(_cursorIndexOfRoadId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final String _tmpElementType;
            if (_cursor.isNull(_cursorIndexOfElementType)) {
              _tmpElementType = null;
            } else {
              _tmpElementType = _cursor.getString(_cursorIndexOfElementType);
            }
            final double _tmpStartChainage;
            _tmpStartChainage = _cursor.getDouble(_cursorIndexOfStartChainage);
            final double _tmpLength;
            _tmpLength = _cursor.getDouble(_cursorIndexOfLength);
            final double _tmpStartNorth;
            _tmpStartNorth = _cursor.getDouble(_cursorIndexOfStartNorth);
            final double _tmpStartEast;
            _tmpStartEast = _cursor.getDouble(_cursorIndexOfStartEast);
            final double _tmpStartAzimuth;
            _tmpStartAzimuth = _cursor.getDouble(_cursorIndexOfStartAzimuth);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final double _tmpSpiralLength;
            _tmpSpiralLength = _cursor.getDouble(_cursorIndexOfSpiralLength);
            final double _tmpSpiralParamA;
            _tmpSpiralParamA = _cursor.getDouble(_cursorIndexOfSpiralParamA);
            final double _tmpEndChainage;
            _tmpEndChainage = _cursor.getDouble(_cursorIndexOfEndChainage);
            _result = new HorizontalElementEntity(_tmpId,_tmpRoadId,_tmpSeq,_tmpElementType,_tmpStartChainage,_tmpLength,_tmpStartNorth,_tmpStartEast,_tmpStartAzimuth,_tmpRadius,_tmpSpiralLength,_tmpSpiralParamA,_tmpEndChainage);
          } else {
            // A missing id resolves the suspend call with null rather than throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed: every column maps directly to a primitive or a `String`.
    return Collections.emptyList();
  }
}
