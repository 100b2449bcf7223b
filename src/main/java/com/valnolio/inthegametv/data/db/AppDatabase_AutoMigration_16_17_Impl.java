/*
 * Upgrades version 16 to 17 by rebuilding User so that the viewedClockIds column becomes
 * viewedActivityIds; all other columns and their values are kept. The new table is built and
 * filled before the old one is dropped, and the spec's post-migrate hook runs after the rename.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_16_17_Impl extends Migration {
        private final AutoMigrationSpec callback = new RenameViewedClockIds();
        public AppDatabase_AutoMigration_16_17_Impl() {
            super(16, 17);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `userRole` TEXT NOT NULL DEFAULT 'user', `type` TEXT, `level` INTEGER NOT NULL, `language` TEXT NOT NULL DEFAULT 'EN', `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `foreignId` TEXT NOT NULL, `activities` TEXT, `stats` TEXT, `wagerAnswers` TEXT, `viewedSequenceItemIds` TEXT, `viewedActivityIds` TEXT, `lastChannelsTS` TEXT, PRIMARY KEY(`id`))");
            // The rename happens by position: the old viewedClockIds value sits in the SELECT slot
            // that fills viewedActivityIds, so both lists must keep matching order if columns are
            // ever added.
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`thumbnail`,`userRole`,`type`,`level`,`language`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats`,`wagerAnswers`,`viewedSequenceItemIds`,`viewedActivityIds`,`lastChannelsTS`) SELECT `id`,`token`,`name`,`email`,`thumbnail`,`userRole`,`type`,`level`,`language`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats`,`wagerAnswers`,`viewedSequenceItemIds`,`viewedClockIds`,`lastChannelsTS` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
            callback.onPostMigrate(db);
        }
    }
