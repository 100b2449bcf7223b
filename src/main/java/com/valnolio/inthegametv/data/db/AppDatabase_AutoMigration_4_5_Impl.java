/*
 * Upgrades version 4 to 5 by rebuilding User with the same columns, all copied by name, so that
 * only the defaults of activities and stats change. The old table is then dropped and the new one
 * renamed into place.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_4_5_Impl extends Migration {
        public AppDatabase_AutoMigration_4_5_Impl() {
            super(4, 5);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            // Existing rows keep their copied activities and stats, including empty strings set by
            // the previous step; the '[]' defaults apply only to later inserts that omit these
            // columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `type` TEXT, `level` INTEGER NOT NULL, `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `pollAnswers` TEXT NOT NULL, `triviaAnswers` TEXT NOT NULL, `ratingAnswers` TEXT NOT NULL, `predictionResults` TEXT NOT NULL, `predictionWagers` TEXT NOT NULL, `foreignId` TEXT NOT NULL, `activities` TEXT NOT NULL DEFAULT '[]', `stats` TEXT NOT NULL DEFAULT '[]', PRIMARY KEY(`id`))");
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId`,`activities`,`stats`) SELECT `id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId`,`activities`,`stats` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
        }
    }
