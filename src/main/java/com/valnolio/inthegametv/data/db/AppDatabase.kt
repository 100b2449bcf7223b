package com.valnolio.inthegametv.data.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.valnolio.inthegametv.data.db.dao.CloseForeverDao
import com.valnolio.inthegametv.data.db.dao.UserDao
import com.valnolio.inthegametv.data.db.model.CloseForeverDB
import com.valnolio.inthegametv.data.db.model.UserDB

/**
 * Room generates each auto-migration from the exported schema JSON of both versions, so those
 * files must be kept; raising the version needs a new AutoMigration entry.
 */
@Database(
    entities = [
        UserDB::class,
        CloseForeverDB::class,
    ],
    version = 7,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6, spec = DeletePurchasedProduct::class),
        AutoMigration(from = 6, to = 7, spec = DeleteCloseForeverColumns::class),
    ]
)
@TypeConverters(DataTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of each DAO accessor.
     */
    abstract fun userDao() : UserDao
    abstract fun closeForeverDao(): CloseForeverDao
}
