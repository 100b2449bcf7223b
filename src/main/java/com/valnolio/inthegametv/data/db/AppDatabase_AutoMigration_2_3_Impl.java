/*
 * Upgrades version 2 to 3 by rebuilding User into the schema given in the CREATE statement. It
 * creates _new_User, copies the listed columns from the old table, drops the old table and gives
 * the new one its name. No post-migrate hook runs.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_2_3_Impl extends Migration {
        public AppDatabase_AutoMigration_2_3_Impl() {
            super(2, 3);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `type` TEXT, `level` INTEGER NOT NULL, `expointsTotal` REAL NOT NULL, `coinsTotal` REAL NOT NULL, `stats` TEXT, `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `pollAnswers` TEXT NOT NULL, `triviaAnswers` TEXT NOT NULL, `ratingAnswers` TEXT NOT NULL, `predictionResults` TEXT NOT NULL, `predictionWagers` TEXT NOT NULL, `foreignId` TEXT NOT NULL, PRIMARY KEY(`id`))");
            // Each column named here must exist in the old User table; any old column not listed
            // does not survive the drop.
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`expointsTotal`,`coinsTotal`,`stats`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId`) SELECT `id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`expointsTotal`,`coinsTotal`,`stats`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
        }
    }
