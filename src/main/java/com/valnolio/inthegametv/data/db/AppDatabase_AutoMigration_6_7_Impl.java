/*
 * Upgrades version 6 to 7 by rebuilding User without pollAnswers, triviaAnswers, ratingAnswers,
 * predictionResults and predictionWagers. It copies every other column, swaps the tables and
 * finally calls the spec's post-migrate hook.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_6_7_Impl extends Migration {
        private final AutoMigrationSpec callback = new DeleteSavedAnswersColumn();
        public AppDatabase_AutoMigration_6_7_Impl() {
            super(6, 7);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `type` TEXT, `level` INTEGER NOT NULL, `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `foreignId` TEXT NOT NULL, `activities` TEXT, `stats` TEXT, PRIMARY KEY(`id`))");
            // The five answer and prediction columns are left out of the SELECT, so their data is
            // discarded with the old table. The hook runs only after the rename, so it sees the
            // final User schema.
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats`) SELECT `id`,`token`,`name`,`email`,`thumbnail`,`type`,`level`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
            callback.onPostMigrate(db);
        }
    }
