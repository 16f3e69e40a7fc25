/*
 * Implements VerticalElementDao against the road_vertical_elements table of the given
 * RoomDatabase. The constructor builds the statement holders that the write methods share. insert,
 * insertAll, delete, update and deleteByRoadId each hand a Callable to CoroutinesRoom.execute,
 * which runs it as a suspending call, and each wraps its write in an explicit transaction. Reads
 * use one SQL text in two forms. getByRoadId returns a Flow that re-queries whenever the table
 * changes, and getListByRoadId reads once. Both map cursor rows into VerticalElementEntity objects
 * in chainage order.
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

import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VerticalElementDao_Impl implements VerticalElementDao {
  // Every query and transaction runs on this database, and each adapter and the shared statement
  // below are built on it.
  private final RoomDatabase __db;

  // insert and insertAll both use this adapter, and its SQL replaces a conflicting row instead of
  // failing.
  private final EntityInsertionAdapter<VerticalElementEntity> __insertionAdapterOfVerticalElementEntity;

  // Matches rows by id alone, so delete ignores every other field of the entity it is passed.
  private final EntityDeletionOrUpdateAdapter<VerticalElementEntity> __deletionAdapterOfVerticalElementEntity;

  // Rewrites every column of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<VerticalElementEntity> __updateAdapterOfVerticalElementEntity;

  // Holds the compiled delete-by-road statement, which each use must acquire and then release so
  // it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoadId;

  public VerticalElementDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVerticalElementEntity = new EntityInsertionAdapter<VerticalElementEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the database picks the key for a new entity
        // built with id 0. A nonzero id such as 5 is written as 5 and, under OR REPLACE,
        // overwrites any row it conflicts with.
        return "INSERT OR REPLACE INTO `road_vertical_elements` (`id`,`roadId`,`seq`,`chainage`,`elevation`,`radius`,`grade1`,`grade2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VerticalElementEntity entity) {
        // Bind positions 1 to 8 follow the column list in the SQL above, so reordering one without
        // the other stores values in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRoadId());
        statement.bindLong(3, entity.getSeq());
        statement.bindDouble(4, entity.getChainage());
        statement.bindDouble(5, entity.getElevation());
        statement.bindDouble(6, entity.getRadius());
        statement.bindDouble(7, entity.getGrade1());
        statement.bindDouble(8, entity.getGrade2());
      }
    };
    this.__deletionAdapterOfVerticalElementEntity = new EntityDeletionOrUpdateAdapter<VerticalElementEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `road_vertical_elements` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VerticalElementEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfVerticalElementEntity = new EntityDeletionOrUpdateAdapter<VerticalElementEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail this statement. An id that matches no row
        // changes nothing and raises no error.
        return "UPDATE OR ABORT `road_vertical_elements` SET `id` = ?,`roadId` = ?,`seq` = ?,`chainage` = ?,`elevation` = ?,`radius` = ?,`grade1` = ?,`grade2` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VerticalElementEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRoadId());
        statement.bindLong(3, entity.getSeq());
        statement.bindDouble(4, entity.getChainage());
        statement.bindDouble(5, entity.getElevation());
        statement.bindDouble(6, entity.getRadius());
        statement.bindDouble(7, entity.getGrade1());
        statement.bindDouble(8, entity.getGrade2());
        // The id is bound again for the WHERE clause, so SET id writes back the same value and an
        // update never moves a row to a new id.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByRoadId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every element of one road in a single statement. A road with no elements deletes
        // nothing.
        final String _query = "DELETE FROM road_vertical_elements WHERE roadId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final VerticalElementEntity element, final Continuation<? super Long> $completion) {
    // Passing true runs the Callable on Room's transaction executor, and the inserted row id is
    // delivered through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id of the inserted or replacing row, for example the newly generated
          // key when the entity's id was 0.
          final Long _result = __insertionAdapterOfVerticalElementEntity.insertAndReturnId(element);
          // Reached only if the insert returns normally. If the insert throws, endTransaction in
          // the finally rolls it back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<VerticalElementEntity> elements,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list shares one transaction, so a failure part-way rolls back the elements
          // already inserted. An empty list commits no rows.
          __insertionAdapterOfVerticalElementEntity.insert(elements);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final VerticalElementEntity element,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deleting an id that is not in the table affects no rows and still commits.
          __deletionAdapterOfVerticalElementEntity.handle(element);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final VerticalElementEntity element,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfVerticalElementEntity.handle(element);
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
        // The statement is acquired and bound before the transaction begins. The outer finally
        // returns it to the holder even when the transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoadId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, roadId);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is returned by this call but not used.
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
  public Flow<List<VerticalElementEntity>> getByRoadId(final long roadId) {
    // Ordering is by chainage only, so rows with equal chainage come back in no fixed order.
    final String _sql = "SELECT * FROM road_vertical_elements WHERE roadId = ? ORDER BY chainage ASC";
    // The statement is bound once, outside the Callable, because the Flow re-runs this same bound
    // statement on every emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadId);
    // Naming road_vertical_elements makes Room re-run the Callable whenever that table changes, so
    // every write through the methods above emits a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"road_vertical_elements"}, new Callable<List<VerticalElementEntity>>() {
      @Override
      @NonNull
      public List<VerticalElementEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter, but a
          // missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoadId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "elevation");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfGrade1 = CursorUtil.getColumnIndexOrThrow(_cursor, "grade1");
          final int _cursorIndexOfGrade2 = CursorUtil.getColumnIndexOrThrow(_cursor, "grade2");
          // Presized from the row count. A road with no rows yields an empty list, never null.
          final List<VerticalElementEntity> _result = new ArrayList<VerticalElementEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VerticalElementEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRoadId;
            _tmpRoadId = _cursor.getLong(_cursorIndexOfRoadId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final double _tmpChainage;
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpElevation;
            _tmpElevation = _cursor.getDouble(_cursorIndexOfElevation);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final double _tmpGrade1;
            _tmpGrade1 = _cursor.getDouble(_cursorIndexOfGrade1);
            final double _tmpGrade2;
            _tmpGrade2 = _cursor.getDouble(_cursorIndexOfGrade2);
            _item = new VerticalElementEntity(_tmpId,_tmpRoadId,_tmpSeq,_tmpChainage,_tmpElevation,_tmpRadius,_tmpGrade1,_tmpGrade2);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement must stay alive for later
          // re-runs of the Flow.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement goes back to Room's pool only when this Callable is
        // garbage-collected, after the Flow is no longer referenced.
        _statement.release();
      }
    });
  }

  @Override
  public Object getListByRoadId(final long roadId,
      final Continuation<? super List<VerticalElementEntity>> $completion) {
    final String _sql = "SELECT * FROM road_vertical_elements WHERE roadId = ? ORDER BY chainage ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roadId);
    // Lets Room abort the running query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VerticalElementEntity>>() {
      @Override
      @NonNull
      public List<VerticalElementEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoadId = CursorUtil.getColumnIndexOrThrow(_cursor, "roadId");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfChainage = CursorUtil.getColumnIndexOrThrow(_cursor, "chainage");
          final int _cursorIndexOfElevation = CursorUtil.getColumnIndexOrThrow(_cursor, "elevation");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfGrade1 = CursorUtil.getColumnIndexOrThrow(_cursor, "grade1");
          final int _cursorIndexOfGrade2 = CursorUtil.getColumnIndexOrThrow(_cursor, "grade2");
          final List<VerticalElementEntity> _result = new ArrayList<VerticalElementEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VerticalElementEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRoadId;
            _tmpRoadId = _cursor.getLong(_cursorIndexOfRoadId);
            final int _tmpSeq;
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
            final double _tmpChainage;
            _tmpChainage = _cursor.getDouble(_cursorIndexOfChainage);
            final double _tmpElevation;
            _tmpElevation = _cursor.getDouble(_cursorIndexOfElevation);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final double _tmpGrade1;
            _tmpGrade1 = _cursor.getDouble(_cursorIndexOfGrade1);
            final double _tmpGrade2;
            _tmpGrade2 = _cursor.getDouble(_cursorIndexOfGrade2);
            _item = new VerticalElementEntity(_tmpId,_tmpRoadId,_tmpSeq,_tmpChainage,_tmpElevation,_tmpRadius,_tmpGrade1,_tmpGrade2);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs only once, unlike the Flow in getByRoadId, so the statement is
          // released together with the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a primitive type.
    return Collections.emptyList();
  }
}
