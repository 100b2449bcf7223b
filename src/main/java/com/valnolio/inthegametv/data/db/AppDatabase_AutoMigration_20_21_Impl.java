/*
 * Upgrades version 20 to 21 by rebuilding User without the wagerAnswers column. It creates
 * _new_User, copies every other column by name, drops the old User and renames _new_User to User;
 * the spec's post-migrate hook then runs on the result.
 */
package com.valnolio.inthegametv.data.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

    class AppDatabase_AutoMigration_20_21_Impl extends Migration {
        private final AutoMigrationSpec callback = new DeleteWagerColumn();
        public AppDatabase_AutoMigration_20_21_Impl() {
            super(20, 21);
        }

        @Override
        public void migrate(@NonNull final SupportSQLiteDatabase db) {
            // phone sits after email here rather than at the end, where the 18 to 19 step appended
            // it; the copy names its columns, so the new order does not shift any values.
            db.execSQL("CREATE TABLE IF NOT EXISTS `_new_User` (`id` TEXT NOT NULL, `token` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT, `thumbnail` TEXT NOT NULL, `userRole` TEXT NOT NULL DEFAULT 'user', `type` TEXT, `level` INTEGER NOT NULL, `language` TEXT NOT NULL DEFAULT 'EN', `active` INTEGER NOT NULL, `visibleActivities` TEXT NOT NULL, `foreignId` TEXT NOT NULL, `activities` TEXT, `stats` TEXT, `viewedSequenceItemIds` TEXT, `viewedActivityIds` TEXT, `lastChannelsTS` TEXT, `geoData` TEXT, `campaignCappingItems` TEXT, `campaignCappingCount` INTEGER, PRIMARY KEY(`id`))");
            // wagerAnswers is left out of the SELECT, so its data is lost once the old table is
            // dropped.
            db.execSQL("INSERT INTO `_new_User` (`id`,`token`,`name`,`email`,`phone`,`thumbnail`,`userRole`,`type`,`level`,`language`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats`,`viewedSequenceItemIds`,`viewedActivityIds`,`lastChannelsTS`,`geoData`,`campaignCappingItems`,`campaignCappingCount`) SELECT `id`,`token`,`name`,`email`,`phone`,`thumbnail`,`userRole`,`type`,`level`,`language`,`active`,`visibleActivities`,`foreignId`,`activities`,`stats`,`viewedSequenceItemIds`,`viewedActivityIds`,`lastChannelsTS`,`geoData`,`campaignCappingItems`,`campaignCappingCount` FROM `User`");
            db.execSQL("DROP TABLE `User`");
            db.execSQL("ALTER TABLE `_new_User` RENAME TO `User`");
            callback.onPostMigrate(db);
        }
    }
