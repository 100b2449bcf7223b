/*
 * Upgrades version 14 to 15 by adding userRole to User. SQLite needs a non-null default to add a
 * NOT NULL column, so every existing row reads 'user'.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_14_15_Impl extends Migration {
        public AppDatabase_AutoMigration_14_15_Impl() {
            super(14, 15);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `User` ADD COLUMN `userRole` TEXT NOT NULL DEFAULT 'user'");
        }
    }
