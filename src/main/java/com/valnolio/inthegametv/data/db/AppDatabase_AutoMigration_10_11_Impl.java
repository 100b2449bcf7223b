/*
 * Upgrades version 10 to 11 by rebuilding CloseForever with a userId primary key, copying
 * closedTill and closeOption into the new table, swapping the tables and then running the spec's
 * post-migrate hook.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_10_11_Impl extends Migration {
        private final AutoMigrationSpec callback = new DeleteCloseForeverColumns();
        public AppDatabase_AutoMigration_10_11_Impl() {
            super(10, 11);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_CloseForever` (`userId` TEXT NOT NULL DEFAULT '0', `closedTill` INTEGER NOT NULL, `closeOption` TEXT NOT NULL, PRIMARY KEY(`userId`))");
            // userId is not copied, so each row takes the default '0'. Because userId is the
            // primary key, the copy succeeds only if the old table holds at most one row.
            db.execSQL("INSERT INTO `_new_CloseForever` (`closedTill`,`closeOption`) SELECT `closedTill`,`closeOption` FROM `CloseForever`");
            db.execSQL("DROP TABLE `CloseForever`");
            db.execSQL("ALTER TABLE `_new_CloseForever` RENAME TO `CloseForever`");
            callback.onPostMigrate(db);
        }
    }
