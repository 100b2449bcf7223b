/*
 * Upgrades version 17 to 18 by adding a nullable geoData text column to User in place; existing
 * rows read NULL there.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_17_18_Impl extends Migration {
        public AppDatabase_AutoMigration_17_18_Impl() {
            super(17, 18);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `User` ADD COLUMN `geoData` TEXT DEFAULT NULL");
        }
    }
