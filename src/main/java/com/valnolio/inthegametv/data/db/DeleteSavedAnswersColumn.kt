/*
 * Auto-migration spec that drops the savedAnswers column from the Clock table.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec

@DeleteColumn(tableName = "Clock", columnName = "savedAnswers")
class DeleteSavedAnswersColumn : AutoMigrationSpec
