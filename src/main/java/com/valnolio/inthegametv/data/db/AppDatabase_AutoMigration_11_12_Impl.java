/*
 * Upgrades version 11 to 12 by adding a nullable viewedSequenceItemIds text column to User in
 * place; existing rows read NULL there and no data is moved.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_11_12_Impl extends Migration {
        public AppDatabase_AutoMigration_11_12_Impl() {
            super(11, 12);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `User` ADD COLUMN `viewedSequenceItemIds` TEXT DEFAULT NULL");
        }
    }
