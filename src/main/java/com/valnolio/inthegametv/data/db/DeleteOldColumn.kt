/*
 * Auto-migration spec that drops the clockIds column from the ShownClocks table.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec

@DeleteColumn(tableName = "ShownClocks", columnName = "clockIds")
class DeleteOldColumn : AutoMigrationSpec
