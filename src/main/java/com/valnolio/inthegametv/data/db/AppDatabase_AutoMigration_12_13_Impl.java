/*
 * Upgrades version 12 to 13 by adding a nullable viewedClockIds text column to User in place;
 * existing rows read NULL there and no rows are rewritten.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_12_13_Impl extends Migration {
        public AppDatabase_AutoMigration_12_13_Impl() {
            super(12, 13);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `User` ADD COLUMN `viewedClockIds` TEXT DEFAULT NULL");
        }
    }
