/*
 * Upgrades version 21 to 22 by dropping the PurchasedProductDB table with all its rows, then
 * calling the spec's post-migrate hook; a plain DROP TABLE fails if that table is absent.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_21_22_Impl extends Migration {
        private final AutoMigrationSpec callback = new DeletePurchasedProduct();
        public AppDatabase_AutoMigration_21_22_Impl() {
            super(21, 22);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE `PurchasedProductDB`");
            callback.onPostMigrate(db);
        }
    }
