/*
 * Auto-migration spec that drops the whole PurchasedProduct table and its rows.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.DeleteTable
import androidx.room.migration.AutoMigrationSpec

@DeleteTable(tableName = "PurchasedProduct")
class DeletePurchasedProduct : AutoMigrationSpec
