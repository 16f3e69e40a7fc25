/*
 * Implements the tower data-access interface for the industry_electric_towers table on top of
 * Room. Every write (insert, insertAll, delete, update, deleteById, deleteByLineId) is a
 * suspending call passed to CoroutinesRoom.execute, and each runs its statement inside a
 * transaction that commits only if no exception is thrown. The reads bind a lineId into a pooled
 * RoomSQLiteQuery and map each cursor row, field by field, into an ElectricTowerEntity.
 * observeByLineId wraps the same mapping in a Flow that re-runs whenever the table changes. The
 * adapters and shared statements are built once in the constructor and reused by every call
 * against the one RoomDatabase.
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

import com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ElectricTowerDao_Impl implements ElectricTowerDao {
  // The database that every adapter, shared statement and query is bound to; all transactions
  // below are begun and ended on it.
  private final RoomDatabase db;

  // Uses INSERT OR REPLACE, so a row whose id already exists is overwritten instead of making the
  // insert fail.
  private final EntityInsertionAdapter<ElectricTowerEntity> __insertionAdapterOfElectricTowerEntity;

  // Deletes by primary key only, so every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<ElectricTowerEntity> __deletionAdapterOfElectricTowerEntity;

  // Rewrites all twelve columns of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<ElectricTowerEntity> __updateAdapterOfElectricTowerEntity;

  // Shared statements are handed out by acquire and must be given back by release after each use,
  // as deleteById and deleteByLineId do in their finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByLineId;

  public ElectricTowerDao_Impl(@NonNull final RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfElectricTowerEntity = new EntityInsertionAdapter<ElectricTowerEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, so a new entity built with id 0 is inserted with
        // a NULL id rather than a literal 0; any other id, e.g. 7, is written as given and
        // replaces an existing row 7.
        return "INSERT OR REPLACE INTO `industry_electric_towers` (`id`,`lineId`,`seq`,`name`,`towerType`,`north`,`east`,`chainage`,`angle`,`isStaked`,`createTime`,`remark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ElectricTowerEntity entity) {
        // The twelve bind indexes must follow the column order in the INSERT text exactly;
        // reordering either side silently stores values in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getLineId());
        statement.bindLong(3, entity.getSeq());
        // Nullable strings are bound as SQL NULL explicitly, because null must not be passed to
        // bindString.
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getTowerType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTowerType());
        }
        statement.bindDouble(6, entity.getNorth());
        statement.bindDouble(7, entity.getEast());
        statement.bindDouble(8, entity.getChainage());
        statement.bindDouble(9, entity.getAngle());
        // The boolean is stored as the integer 1 or 0; the readers below turn any non-zero value
        // back into true.
        final int _tmp = entity.isStaked() ? 1 : 0;
        statement.bindLong(10, _tmp);
        statement.bindLong(11, entity.getCreateTime());
        if (entity.getRemark() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRemark());
        }
      }
    };
    this.__deletionAdapterOfElectricTowerEntity = new EntityDeletionOrUpdateAdapter<ElectricTowerEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `industry_electric_towers` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ElectricTowerEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfElectricTowerEntity = new EntityDeletionOrUpdateAdapter<ElectricTowerEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT sets every column, including id, from the entity and matches the row by
        // the thirteenth placeholder. If no row has that id, nothing changes; a constraint
        // violation aborts the statement and the surrounding transaction rolls back.
        return "UPDATE OR ABORT `industry_electric_towers` SET `id` = ?,`lineId` = ?,`seq` = ?,`name` = ?,`towerType` = ?,`north` = ?,`east` = ?,`chainage` = ?,`angle` = ?,`isStaked` = ?,`createTime` = ?,`remark` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ElectricTowerEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getLineId());
        statement.bindLong(3, entity.getSeq());
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getTowerType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTowerType());
        }
        statement.bindDouble(6, entity.getNorth());
        statement.bindDouble(7, entity.getEast());
        statement.bindDouble(8, entity.getChainage());
        statement.bindDouble(9, entity.getAngle());
        final int _tmp = entity.isStaked() ? 1 : 0;
        statement.bindLong(10, _tmp);
        statement.bindLong(11, entity.getCreateTime());
        if (entity.getRemark() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRemark());
        }
        // The WHERE id uses the same value bound at index 1, so the id column is effectively
        // rewritten to itself.
        statement.bindLong(13, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Unlike the deletion adapter, this takes a bare id, so a caller can delete without
        // building an entity.
        final String _query = "DELETE FROM industry_electric_towers WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByLineId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every tower that belongs to one line in a single statement.
        final String _query = "DELETE FROM industry_electric_towers WHERE lineId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ElectricTowerEntity tower, final Continuation<? super Long> continuation) {
    // The true flag marks this as a write run in a transaction context, and the Callable runs off
    // the caller's thread while the coroutine suspends.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only when the insert does not throw; endTransaction
        // in finally then commits, or rolls back after an exception.
        db.beginTransaction();
        try {
          // The returned id is the rowid SQLite assigned or kept, so a caller that passed id 0
          // learns the row's real key here.
          final Long _result = __insertionAdapterOfElectricTowerEntity.insertAndReturnId(tower);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<ElectricTowerEntity> towers,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list is inserted inside one transaction, so a failure on any element rolls
          // back the elements already written; an empty list commits nothing.
          __insertionAdapterOfElectricTowerEntity.insert(towers);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final ElectricTowerEntity tower, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle returns the count of affected rows, which is discarded here, so deleting a
          // tower that is not stored completes without error.
          __deletionAdapterOfElectricTowerEntity.handle(tower);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final ElectricTowerEntity tower, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Any row count is ignored, so updating an id that does not exist finishes normally and
          // changes nothing.
          __updateAdapterOfElectricTowerEntity.handle(tower);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction, and the outer finally
        // returns it to the shared pool even when the delete or commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          db.beginTransaction();
          try {
            // executeUpdateDelete reports how many rows were removed, but the count is not
            // returned to the caller.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByLineId(final long lineId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLineId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lineId);
        try {
          db.beginTransaction();
          try {
            // Zero matching rows is not an error; the transaction still commits an empty change.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByLineId.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getByLineId(final long lineId,
      final Continuation<? super List<ElectricTowerEntity>> continuation) {
    // Rows come back sorted by seq ascending; SQL leaves the order of rows with equal seq
    // undefined.
    final String _sql = "SELECT * FROM industry_electric_towers WHERE lineId = ? ORDER BY seq ASC";
    // The query object comes from Room's pool with one argument slot, and the finally block below
    // releases it after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lineId);
    // The cancellation signal lets cancelling the calling coroutine abort a query that is still
    // running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is required for this read.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ElectricTowerEntity>>() {
      @Override
      @NonNull
      public List<ElectricTowerEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, so the column order of SELECT *
          // does not matter; a missing column throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "lineId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "towerType");
          final int _cursorIndexOfNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "north");
          final int _cursorIndexOfEast = CursorUtil.getColumnIndexOrThrow(_cursor, "east");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "angle");
          final int _cursorIndexOfIsStaked = CursorUtil.getColumnIndexOrThrow(_cursor, "isStaked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          // The list is presized to the row count, so a line with no towers yields an empty list,
          // never null.
          final List<ElectricTowerEntity> _result = new ArrayList<ElectricTowerEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ElectricTowerEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpLineId;
            _tmpLineId = _cursor.getLong(_cursorIndexOfLineId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final String _tmpName;
            // Text columns are tested with isNull first so that a stored NULL reaches the entity
            // as null.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTowerType;
            if (_cursor.isNull(_cursorIndexOfTowerType)) {
              _tmpTowerType = null;
            } else {
              _tmpTowerType = _cursor.getString(_cursorIndexOfTowerType);
            }
            final double _tmpNorth;
            _tmpNorth = _cursor.getDouble(_cursorIndexOfNorth);
            final double _tmpEast;
            _tmpEast = _cursor.getDouble(_cursorIndexOfEast);
            final double _tmpChainage;
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpAngle;
            _tmpAngle = _cursor.getDouble(_cursorIndexOfAngle);
            final boolean _tmpIsStaked;
            final int _tmp;
            // Any non-zero integer counts as staked, e.g. a stored 1 or 2 both give true and only
            // 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsStaked);
            _tmpIsStaked = _tmp != 0;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final String _tmpRemark;
            if (_cursor.isNull(_cursorIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            }
            // The constructor arguments follow the entity's declared order, which must stay in
            // step with the column reads above.
            _item = new ElectricTowerEntity(_tmpId,_tmpLineId,_tmpSeq,_tmpName,_tmpTowerType,_tmpNorth,_tmpEast,_tmpChainage,_tmpAngle,_tmpIsStaked,_tmpCreateTime,_tmpRemark);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Release returns the query to the pool, so it has to come after the cursor is closed
          // and the object must not be used again.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<ElectricTowerEntity>> observeByLineId(final long lineId) {
    // Same SQL and binding as getByLineId, but the result is delivered as a stream instead of
    // once.
    final String _sql = "SELECT * FROM industry_electric_towers WHERE lineId = ? ORDER BY seq ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lineId);
    // The table-name array tells Room's invalidation tracker which table to watch. Any committed
    // change to industry_electric_towers, including the writes in this class, makes the Flow
    // re-run this Callable and emit a fresh list.
    return CoroutinesRoom.createFlow(db, false, new String[] {"industry_electric_towers"}, new Callable<List<ElectricTowerEntity>>() {
      @Override
      @NonNull
      public List<ElectricTowerEntity> call() throws Exception {
        // No cancellation signal is passed here; cancellation of the Flow is handled by the
        // collector stopping.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "lineId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "towerType");
          final int _cursorIndexOfNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "north");
          final int _cursorIndexOfEast = CursorUtil.getColumnIndexOrThrow(_cursor, "east");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "angle");
          final int _cursorIndexOfIsStaked = CursorUtil.getColumnIndexOrThrow(_cursor, "isStaked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final List<ElectricTowerEntity> _result = new ArrayList<ElectricTowerEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ElectricTowerEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpLineId;
            _tmpLineId = _cursor.getLong(_cursorIndexOfLineId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTowerType;
            if (_cursor.isNull(_cursorIndexOfTowerType)) {
              _tmpTowerType = null;
            } else {
              _tmpTowerType = _cursor.getString(_cursorIndexOfTowerType);
            }
            final double _tmpNorth;
            _tmpNorth = _cursor.getDouble(_cursorIndexOfNorth);
            final double _tmpEast;
            _tmpEast = _cursor.getDouble(_cursorIndexOfEast);
            final double _tmpChainage;
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpAngle;
            _tmpAngle = _cursor.getDouble(_cursorIndexOfAngle);
            final boolean _tmpIsStaked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsStaked);
            _tmpIsStaked = _tmp != 0;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final String _tmpRemark;
            if (_cursor.isNull(_cursorIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            }
            _item = new ElectricTowerEntity(_tmpId,_tmpLineId,_tmpSeq,_tmpName,_tmpTowerType,_tmpNorth,_tmpEast,_tmpChainage,_tmpAngle,_tmpIsStaked,_tmpCreateTime,_tmpRemark);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run, because the same bound statement is needed for
          // every later re-query.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this Callable is finalized, because the Flow
      // may re-run the query any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object countByLineId(final long lineId, final Continuation<? super Integer> continuation) {
    // COUNT(*) without GROUP BY always returns exactly one row, even when no tower matches.
    final String _sql = "SELECT COUNT(*) FROM industry_electric_towers WHERE lineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lineId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // The null branches cover an empty cursor or a NULL value. Since COUNT never yields
          // NULL, a line with three towers returns 3 and a line with none returns 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // An empty list means no type converters are needed; every column maps to a primitive, a String,
  // or an int that is turned into a boolean above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
