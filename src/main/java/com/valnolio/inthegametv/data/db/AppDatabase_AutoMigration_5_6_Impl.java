/*
 * Upgrades version 5 to 6 by rebuilding User with activities and stats made nullable and without
 * their defaults. Every column is copied by name, then the old table is dropped and the new one
 * renamed to User.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_5_6_Impl extends Migration {
        public AppDatabase_AutoMigration_5_6_Impl() {
            super(5, 6);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            // SQLite cannot relax a NOT NULL constraint through ALTER TABLE, so the change is made
            // by building a fresh table and copying into it; values such as '[]' carry over
            // unchanged.
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `type` TEXT, `level` INTEGER NOT NULL, `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `pollAnswers` TEXT NOT NULL, `triviaAnswers` TEXT NOT NULL, `ratingAnswers` TEXT NOT NULL, `predictionResults` TEXT NOT NULL, `predictionWagers` TEXT NOT NULL, `foreignId` TEXT NOT NULL, `activities` TEXT, `stats` TEXT, PRIMARY KEY(`id`))");
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId`,`activities`,`stats`) SELECT `id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`pollAnswers`,`triviaAnswers`,`ratingAnswers`,`predictionResults`,`predictionWagers`,`foreignId`,`activities`,`stats` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
        }
    }
