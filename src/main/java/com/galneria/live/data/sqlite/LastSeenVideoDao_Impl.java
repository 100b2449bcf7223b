/*
 * Reads and writes rows of the LastSeenVideoEntity table through Room. The constructor builds two
 * reusable statements: an insert that binds sixteen entity fields, and a delete by id. insert and
 * deleteById each run their statement in a transaction that is committed only if the statement
 * finishes. getAll reads back the ten rows with the largest time and rebuilds each one through
 * cursorToEntity, so the column names written by the insert must match those read there.
 */
package com.galneria.live.data.sqlite;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LastSeenVideoDao_Impl implements LastSeenVideoDao {
  // Database that every statement and transaction here runs against; both statement holders built
  // in the constructor share it.
  private final RoomDatabase __db;

  // Turns an entity into one execution of the insert statement; built once and reused by every
  // insert call.
  private final EntityInsertionAdapter<LastSeenVideoEntity> __insertionAdapterOfLastSeenVideoEntity;

  // Holds one delete statement that deleteById acquires and must release after each use so it can
  // be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public LastSeenVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastSeenVideoEntity = new EntityInsertionAdapter<LastSeenVideoEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE makes a row that clashes with an existing one on a unique key replace it
        // instead of failing. The sixteen placeholders follow the column list, so bind must fill
        // positions 1 to 16 in that same order.
        return "INSERT OR REPLACE INTO `LastSeenVideoEntity` (`url`,`position`,`title`,`image`,`vast`,`time`,`firebaseScreen`,`tipo`,`seccion`,`subseccion`,`canal`,`programa`,`video`,`videoaviso`,`screenname`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement,
          @NonNull final LastSeenVideoEntity entity) {
        // A null text field is bound as SQL NULL through bindNull, and only non-null values go to
        // bindString; every string column below repeats this.
        if (entity.getUrl() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUrl());
        }
        // Position, time and id go through bindLong with no null branch; position is the second
        // column in the insert list.
        statement.bindLong(2, entity.getPosition());
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getImage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImage());
        }
        if (entity.getVast() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVast());
        }
        statement.bindLong(6, entity.getTime());
        if (entity.getFirebaseScreen() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFirebaseScreen());
        }
        if (entity.getTipo() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTipo());
        }
        if (entity.getSeccion() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSeccion());
        }
        if (entity.getSubseccion() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSubseccion());
        }
        if (entity.getCanal() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCanal());
        }
        if (entity.getPrograma() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getPrograma());
        }
        if (entity.getVideo() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getVideo());
        }
        if (entity.getVideoaviso() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getVideoaviso());
        }
        if (entity.getScreenname() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getScreenname());
        }
        // id is bound last because it is the sixteenth column in the insert list.
        statement.bindLong(16, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // deleteById fills the single placeholder with the id to remove; if no row has that id,
        // nothing is deleted.
        final String _query = "DELETE FROM lastseenvideoentity WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final LastSeenVideoEntity video) {
    // Room throws here if this blocking call is made while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row. setTransactionSuccessful runs only if
      // this call does not throw, so a failed insert is rolled back by endTransaction.
      long _result = __insertionAdapterOfLastSeenVideoEntity.insertAndReturnId(video);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction opens. The finally block ends the transaction and
    // then releases the statement, so the statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<LastSeenVideoEntity> getAll() {
    // Newest first by time, capped at ten rows. For example, with fifteen rows stored only the ten
    // with the highest time come back; an empty table yields an empty list.
    final String _sql = "SELECT * FROM lastseenvideoentity ORDER BY time DESC LIMIT 10";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized with the cursor's row count, which is at most ten, so adding rows never grows the
      // list.
      final List<LastSeenVideoEntity> _result = new ArrayList<LastSeenVideoEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LastSeenVideoEntity _item = cursorToEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query is released back to Room's pool even if reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Maps the cursor's current row to an entity by column name rather than by position, so it works
  // for SELECT * whatever the column order. A column missing from the cursor leaves its field at
  // the default: null for text, 0 for position and time.
  private com.galneria.live.data.sqlite.LastSeenVideoEntity cursorToEntity(Cursor _cursor) {

    String url = null;
    // getColumnIndex returns -1 when the cursor has no such column, which is why every read below
    // is guarded.
    int columnUrlIndex = _cursor.getColumnIndex("url");
    if (columnUrlIndex != -1) {
      url = _cursor.getString(columnUrlIndex);
    }

    long position = 0;
    int columnPositionIndex = _cursor.getColumnIndex("position");
    if (columnPositionIndex != -1) {
      position = _cursor.getLong(columnPositionIndex);
    }


    String title = null;
    int columnTitleIndex = _cursor.getColumnIndex("title");
    if (columnTitleIndex != -1) {
      title = _cursor.getString(columnTitleIndex);
    }


    String image = null;
    int columnImageIndex = _cursor.getColumnIndex("image");
    if (columnImageIndex != -1) {
      image = _cursor.getString(columnImageIndex);
    }

    String vast = null;
    int columnVastIndex = _cursor.getColumnIndex("vast");
    if (columnVastIndex != -1) {
      vast = _cursor.getString(columnVastIndex);
    }

    long time = 0;
    int columnTimeIndex = _cursor.getColumnIndex("time");
    if (columnTimeIndex != -1) {
      time = _cursor.getLong(columnTimeIndex);
    }

    String firebaseScreen = null;
    int columnFirebaseIndex = _cursor.getColumnIndex("firebaseScreen");
    if (columnFirebaseIndex != -1) {
      firebaseScreen = _cursor.getString(columnFirebaseIndex);
    }

    String tipo = null;
    int columnTipoIndex = _cursor.getColumnIndex("tipo");
    if (columnTipoIndex != -1) {
      tipo = _cursor.getString(columnTipoIndex);
    }

    String seccion = null;
    int columnSeccionIndex = _cursor.getColumnIndex("seccion");
    if (columnSeccionIndex != -1) {
      seccion = _cursor.getString(columnSeccionIndex);
    }

    String subseccion = null;
    int columnSubSeccionIndex = _cursor.getColumnIndex("subseccion");
    if (columnSubSeccionIndex != -1) {
      subseccion = _cursor.getString(columnSubSeccionIndex);
    }

    String canal = null;
    int columnCanalIndex = _cursor.getColumnIndex("canal");
    if (columnCanalIndex != -1) {
      canal = _cursor.getString(columnCanalIndex);
    }

    String programa = null;
    int columnProgramaIndex = _cursor.getColumnIndex("programa");
    if (columnProgramaIndex != -1) {
      programa = _cursor.getString(columnProgramaIndex);
    }

    String video = null;
    int columnVideoIndex = _cursor.getColumnIndex("video");
    if (columnVideoIndex != -1) {
      video = _cursor.getString(columnVideoIndex);
    }

    String videoaviso = null;
    int columnVideoAvisoIndex = _cursor.getColumnIndex("videoaviso");
    if (columnVideoAvisoIndex != -1) {
      videoaviso = _cursor.getString(columnVideoAvisoIndex);
    }

    String screenname = null;
    int columnScreenNameIndex = _cursor.getColumnIndex("screenname");
    if (columnScreenNameIndex != -1) {
      screenname = _cursor.getString(columnScreenNameIndex);
    }

    // The constructor takes every column except id, which is applied separately after
    // construction.
    com.galneria.live.data.sqlite.LastSeenVideoEntity mEntity = new com.galneria.live.data.sqlite.LastSeenVideoEntity(url,
            position,
            title,
            image,
            vast,
            time,
            firebaseScreen,
            tipo,
            seccion,
            subseccion,
            canal,
            programa,
            video,
            videoaviso,
            screenname);

    // The id is read with getInt. When the cursor has no id column, setId is not called.
    int columnIdIndex = _cursor.getColumnIndex("id");
    if (columnIdIndex != -1) {
      mEntity.setId(_cursor.getInt(columnIdIndex));
    }

    return mEntity;
  }
}
