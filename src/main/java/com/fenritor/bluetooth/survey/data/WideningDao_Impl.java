/*
 * Implements WideningDao for the road_widenings table. The constructor prepares the insert,
 * delete, update and delete-by-road statements. Each write runs inside an explicit transaction
 * through CoroutinesRoom.execute. getListByRoadId reads a road's widenings once, ordered by start
 * chainage. Each widening holds a chainage range with start and end widths. Its side column is the
 * only one the code treats as nullable, so each place that binds or reads side checks for null.
 */
package com.fenritor.bluetooth.survey.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenritor.bluetooth.survey.model.road.WideningEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WideningDao_Impl implements WideningDao {
  // Every statement and transaction in this DAO runs on this database.
  private final RoomDatabase __db;

  // insert uses this adapter, and its SQL replaces a conflicting row instead of failing.
  private final EntityInsertionAdapter<WideningEntity> __insertionAdapterOfWideningEntity;

  private final EntityDeletionOrUpdateAdapter<WideningEntity> __deletionAdapterOfWideningEntity;

  private final EntityDeletionOrUpdateAdapter<WideningEntity> __updateAdapterOfWideningEntity;

  // Each use must acquire this statement and later release it, so the compiled statement is reused
  // between calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadId;

  public WideningDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWideningEntity = new EntityInsertionAdapter<WideningEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL so the database assigns the key. A nonzero id is
        // kept, and OR REPLACE overwrites any row it conflicts with.
        return "INSERT OR REPLACE INTO `road_widenings` (`id`,`roadId`,`seq`,`startChainage`,`endChainage`,`startWidth`,`endWidth`,`side`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WideningEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRoadId());
        statement.bindLong(3, entity.getSeq());
        statement.bindDouble(4, entity.getStartChainage());
        statement.bindDouble(5, entity.getEndChainage());
        statement.bindDouble(6, entity.getStartWidth());
        statement.bindDouble(7, entity.getEndWidth());
        // A null side must be bound with bindNull, because bindString does not take null.
        if (entity.getSide() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSide());
        }
      }
    };
    this.__deletionAdapterOfWideningEntity = new EntityDeletionOrUpdateAdapter<WideningEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `road_widenings` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WideningEntity entity) {
        // Only the id decides which row is deleted, and an unknown id deletes nothing.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfWideningEntity = new EntityDeletionOrUpdateAdapter<WideningEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT fails the statement on a constraint violation. An unmatched id updates no row
        // and raises no error.
        return "UPDATE OR ABORT `road_widenings` SET `id` = ?,`roadId` = ?,`seq` = ?,`startChainage` = ?,`endChainage` = ?,`startWidth` = ?,`endWidth` = ?,`side` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WideningEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRoadId());
        statement.bindLong(3, entity.getSeq());
        statement.bindDouble(4, entity.getStartChainage());
        statement.bindDouble(5, entity.getEndChainage());
        statement.bindDouble(6, entity.getStartWidth());
        statement.bindDouble(7, entity.getEndWidth());
        if (entity.getSide() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSide());
        }
        // The id is bound a second time for the WHERE clause, and SET id writes back that same
        // value.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByRoadId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears every widening of one road. A road with none deletes nothing.
        final String _query = "DELETE FROM road_widenings WHERE roadId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final WideningEntity widening, final Continuation<? super Long> $completion) {
    // Passing true runs the Callable on Room's transaction executor, and the new row id arrives
    // through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The returned id is the generated key when the widening's id was 0. If the insert
          // throws, the transaction rolls back before setTransactionSuccessful.
          final Long _result = __insertionAdapterOfWideningEntity.insertAndReturnId(widening);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final WideningEntity widening, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfWideningEntity.handle(widening);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final WideningEntity widening, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An update whose id matches no row still commits, with no rows changed.
          __updateAdapterOfWideningEntity.handle(widening);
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
      @NonNull
      public Unit call() throws Exception {
        // Acquire and bind happen before the transaction. The outer finally releases the statement
        // even when beginning or running the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, roadId);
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
          __preparedStmtOfDeleteByRoadId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getListByRoadId(final long roadId,
      final Continuation<? super List<WideningEntity>> $completion) {
    // Sorting is by start chainage only, so widenings that start at the same chainage come back in
    // no fixed order.
    final String _sql = "SELECT * FROM road_widenings WHERE roadId = ? ORDER BY startChainage ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadId);
    // Lets Room cancel the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WideningEntity>>() {
      @Override
      @NonNull
      public List<WideningEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, and any missing one throws IllegalArgumentException before
          // any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoadId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfStartChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "startChainage");
          final int _cursorIndexOfEndChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "endChainage");
          final int _cursorIndexOfStartWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "startWidth");
          final int _cursorIndexOfEndWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "endWidth");
          final int _cursorIndexOfSide = CursorUtil.getColumnIndexOrThrow(_cursor, "side");
          // Presized from the row count. An empty result gives an empty list.
          final List<WideningEntity> _result = new ArrayList<WideningEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WideningEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRoadId;
            _tmpRoadId = _cursor.getLong(_cursorIndexOfRoadId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final double _tmpStartChainage;
            _tmpStartChainage = _cursor.getDouble(_cursorIndexOfStartChainage);
            final double _tmpEndChainage;
            _tmpEndChainage = _cursor.getDouble(_cursorIndexOfEndChainage);
            final double _tmpStartWidth;
            _tmpStartWidth = _cursor.getDouble(_cursorIndexOfStartWidth);
            final double _tmpEndWidth;
            _tmpEndWidth = _cursor.getDouble(_cursorIndexOfEndWidth);
            final String _tmpSide;
            // A NULL side is read back as null instead of passed to getString, so a stored null
            // round-trips unchanged.
            if (_cursor.isNull(_cursorIndexOfSide)) {
              _tmpSide = null;
            } else {
              _tmpSide = _cursor.getString(_cursorIndexOfSide);
            }
            _item = new WideningEntity(_tmpId,_tmpRoadId,_tmpSeq,_tmpStartChainage,_tmpEndChainage,_tmpStartWidth,_tmpEndWidth,_tmpSide);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query runs once, so the statement is released with the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because columns map to primitives or String.
    return Collections.emptyList();
  }
}
