/*
 * Room auto-migration spec that drops the hourly and closeOption columns from the CloseForever
 * table.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec

@DeleteColumn.Entries(
    DeleteColumn(tableName = "CloseForever", columnName = "hourly"),
    DeleteColumn(tableName = "CloseForever", columnName = "closeOption"),
)
class DeleteCloseForeverColumns : AutoMigrationSpec
