package com.valnolio.inthegametv.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.valnolio.inthegametv.data.db.dao.CloseForeverDao
import com.valnolio.inthegametv.data.db.dao.UserDao
import com.valnolio.inthegametv.data.db.model.CloseForeverDB
import com.valnolio.inthegametv.data.db.model.UserDB

/**
 * Schema 22, the one the entities and the latest migration describe. The migrations Room once
 * generated from the exported schemas stand in this package (AppDatabase_AutoMigration_*_Impl),
 * so they are handed to the builder as plain migrations; raising the version needs a new one.
 */
@Database(
    entities = [
        UserDB::class,
        CloseForeverDB::class,
    ],
    version = 22,
    exportSchema = true,
)
@TypeConverters(DataTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of each DAO accessor.
     */
    abstract fun userDao() : UserDao
    abstract fun closeForeverDao(): CloseForeverDao

    companion object {
        internal val MIGRATIONS = arrayOf(
            AppDatabase_AutoMigration_1_2_Impl(),
            AppDatabase_AutoMigration_2_3_Impl(),
            AppDatabase_AutoMigration_3_4_Impl(),
            AppDatabase_AutoMigration_4_5_Impl(),
            AppDatabase_AutoMigration_5_6_Impl(),
            AppDatabase_AutoMigration_6_7_Impl(),
            AppDatabase_AutoMigration_10_11_Impl(),
            AppDatabase_AutoMigration_11_12_Impl(),
            AppDatabase_AutoMigration_12_13_Impl(),
            AppDatabase_AutoMigration_13_14_Impl(),
            AppDatabase_AutoMigration_14_15_Impl(),
            AppDatabase_AutoMigration_15_16_Impl(),
            AppDatabase_AutoMigration_16_17_Impl(),
            AppDatabase_AutoMigration_17_18_Impl(),
            AppDatabase_AutoMigration_18_19_Impl(),
            AppDatabase_AutoMigration_19_20_Impl(),
            AppDatabase_AutoMigration_20_21_Impl(),
            AppDatabase_AutoMigration_21_22_Impl(),
        )
    }
}
