/*
 * Upgrades version 15 to 16 in two stages. It first adds lastChannelsTS to User, then rebuilds
 * User without the lastTS column: it creates _new_User, copies the surviving columns, drops the
 * old table and renames the new one into place. The spec's post-migrate hook runs last, against
 * the finished table.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_15_16_Impl extends Migration {
        private final AutoMigrationSpec callback = new DeleteLastTSColumn();
        public AppDatabase_AutoMigration_15_16_Impl() {
            super(15, 16);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            // The column is added before the rebuild, but the copy below does not read it, so it
            // stays NULL in every row.
            db.execSQL("ALTER TABLE `User` ADD COLUMN `lastChannelsTS` TEXT DEFAULT NULL");
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `userRole` TEXT NOT NULL DEFAULT 'user', `type` TEXT, `level` INTEGER NOT NULL, `language` TEXT NOT NULL DEFAULT 'EN', `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `foreignId` TEXT NOT NULL, `activities` TEXT, `stats` TEXT, `wagerAnswers` TEXT, `viewedSequenceItemIds` TEXT, `viewedClockIds` TEXT, `lastChannelsTS` TEXT, PRIMARY KEY(`id`))");
            // lastTS is absent from both column lists, so its values are discarded when the old
            // User table is dropped.
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`thumbnail`,`userRole`,`type`,`level`,`language`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats`,`wagerAnswers`,`viewedSequenceItemIds`,`viewedClockIds`) SELECT `id`,`token`,`name`,`email`,`thumbnail`,`userRole`,`type`,`level`,`language`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats`,`wagerAnswers`,`viewedSequenceItemIds`,`viewedClockIds` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
            callback.onPostMigrate(db);
        }
    }
