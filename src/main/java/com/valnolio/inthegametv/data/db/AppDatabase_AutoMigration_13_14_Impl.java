/*
 * Upgrades version 13 to 14 by adding a nullable lastTS integer column to User in place; existing
 * rows read NULL there and no rows are rewritten.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_13_14_Impl extends Migration {
        public AppDatabase_AutoMigration_13_14_Impl() {
            super(13, 14);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `User` ADD COLUMN `lastTS` INTEGER DEFAULT NULL");
        }
    }
