package com.valnolio.inthegametv.data.db.dao

import androidx.room.Dao

/**
 * The CloseForever table's access; nothing reads or writes it yet.
 */
@Dao
interface CloseForeverDao
