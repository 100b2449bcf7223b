/*
 * Auto-migration spec that drops the lastMS column from the ShownCampaigns table.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec

@DeleteColumn(tableName = "ShownCampaigns", columnName = "lastMS")
class DeleteLastTSColumn: AutoMigrationSpec
