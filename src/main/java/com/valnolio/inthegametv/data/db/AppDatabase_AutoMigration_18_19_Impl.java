/*
 * Upgrades version 18 to 19 by adding a nullable phone text column to User in place; existing rows
 * read NULL there.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_18_19_Impl extends Migration {
        public AppDatabase_AutoMigration_18_19_Impl() {
            super(18, 19);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `User` ADD COLUMN `phone` TEXT DEFAULT NULL");
        }
    }
