/*
 * Auto-migration spec that renames the ShownClocks column clockIds to shownClockIds, keeping its
 * data.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.RenameColumn
import androidx.room.migration.AutoMigrationSpec

@RenameColumn(tableName = "ShownClocks", fromColumnName = "clockIds", toColumnName = "shownClockIds")
class RenameViewedClockIds:AutoMigrationSpec
