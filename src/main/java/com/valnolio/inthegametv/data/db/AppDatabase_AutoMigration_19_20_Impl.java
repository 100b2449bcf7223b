/*
 * Upgrades version 19 to 20 by adding two nullable User columns, campaignCappingItems as text and
 * campaignCappingCount as integer. Both read NULL in existing rows until they are written.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_19_20_Impl extends Migration {
        public AppDatabase_AutoMigration_19_20_Impl() {
            super(19, 20);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `User` ADD COLUMN `campaignCappingItems` TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE `User` ADD COLUMN `campaignCappingCount` INTEGER DEFAULT NULL");
        }
    }
