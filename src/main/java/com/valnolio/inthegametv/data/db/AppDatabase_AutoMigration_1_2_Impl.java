/*
 * Marks the step from version 1 to 2; migrate runs no SQL, so the stored schema and data are left
 * as they are.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_1_2_Impl extends Migration {
        public AppDatabase_AutoMigration_1_2_Impl() {
            super(1, 2);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
        }
    }
