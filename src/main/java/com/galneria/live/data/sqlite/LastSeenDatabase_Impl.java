/*
 * Does for LastSeenDatabase what Room's generated class usually does: it supplies the open helper
 * that creates the single table, the invalidation tracker for that table, table clearing and the
 * lazily made DAO. Room's builder creates this class and calls createOpenHelper and
 * createInvalidationTracker. The DAO it hands out is built on this same database.
 */
package com.galneria.live.data.sqlite;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The implementation of {@link LastSeenDatabase} that Room's builder looks up by name (Room style,
 * written by hand so that the tree's LastSeenVideoDao_Impl stays the only DAO implementation).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LastSeenDatabase_Impl extends LastSeenDatabase {
  private static final String TABLE = "LastSeenVideoEntity";

  private volatile LastSeenVideoDao _lastSeenVideoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // The columns follow LastSeenVideoEntity's properties. id, position and time are NOT NULL
        // because they are non-null Kotlin numbers, and id is the primary key that the DAO's
        // replace-on-insert depends on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LastSeenVideoEntity` (`url` TEXT, `position` INTEGER NOT NULL, `title` TEXT, `image` TEXT, `vast` TEXT, `time` INTEGER NOT NULL, `firebaseScreen` TEXT, `tipo` TEXT, `seccion` TEXT, `subseccion` TEXT, `canal` TEXT, `programa` TEXT, `video` TEXT, `videoaviso` TEXT, `screenname` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    return config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build());
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, TABLE);
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. The delete runs inside a transaction, so the table is emptied
    // all at once or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `LastSeenVideoEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LastSeenVideoDao lastSeenVideoDao() {
    // The fast path reads the volatile field without locking, and the check inside synchronized
    // keeps one DAO per database.
    if (_lastSeenVideoDao != null) return _lastSeenVideoDao;
    synchronized (this) {
      if (_lastSeenVideoDao == null) _lastSeenVideoDao = new LastSeenVideoDao_Impl(this);
      return _lastSeenVideoDao;
    }
  }
}
