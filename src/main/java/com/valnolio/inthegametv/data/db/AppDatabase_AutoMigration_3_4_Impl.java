/*
 * Upgrades version 3 to 4 by rebuilding User without expointsTotal and coinsTotal and with a new
 * activities column. It copies the remaining data across, swaps the tables and then runs the
 * spec's post-migrate hook.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_3_4_Impl extends Migration {
        private final AutoMigrationSpec callback = new DeleteOldColumn();
        public AppDatabase_AutoMigration_3_4_Impl() {
            super(3, 4);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `type` TEXT, `level` INTEGER NOT NULL, `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `pollAnswers` TEXT NOT NULL, `triviaAnswers` TEXT NOT NULL, `ratingAnswers` TEXT NOT NULL, `predictionResults` TEXT NOT NULL, `predictionWagers` TEXT NOT NULL, `foreignId` TEXT NOT NULL, `activities` TEXT NOT NULL DEFAULT '', `stats` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))");
            // activities is not in the copy, so every existing row gets the default empty string.
            // stats is copied and is NOT NULL here, so each old row needs a non-null stats value
            // for the insert to pass.
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId`,`stats`) SELECT `id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId`,`stats` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
            callback.onPostMigrate(db);
        }
    }
