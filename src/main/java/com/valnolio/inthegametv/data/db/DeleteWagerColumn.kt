/*
 * Auto-migration spec that drops the wager column from the Clock table.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec

@DeleteColumn(tableName = "Clock", columnName = "wager")
class DeleteWagerColumn : AutoMigrationSpec
