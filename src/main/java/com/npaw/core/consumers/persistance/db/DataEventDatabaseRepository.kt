/*
 * Reads and writes the events table of the offline store through DatabaseHelper, turning each
 * event's string params into a JSON text column and back. Every database method is synchronized on
 * the repository, so one instance runs its inserts, reads, counts and deletes one at a time. The
 * session isn't stored; toDataEvent joins a stored row with whatever session the caller passes.
 */
package com.npaw.core.consumers.persistance.db

import android.content.ContentValues
import com.npaw.core.consumers.persistance.db.DatabaseHelper.Companion.COLUMN_ACCOUNT_CODE
import com.npaw.core.consumers.persistance.db.DatabaseHelper.Companion.COLUMN_DATA
import com.npaw.core.consumers.persistance.db.DatabaseHelper.Companion.COLUMN_ID
import com.npaw.core.consumers.persistance.db.DatabaseHelper.Companion.COLUMN_NAME
import com.npaw.core.consumers.persistance.db.DatabaseHelper.Companion.COLUMN_UNIX_TIME
import com.npaw.core.consumers.persistance.db.DatabaseHelper.Companion.TABLE_EVENTS
import com.npaw.core.data.DataEvent
import com.npaw.shared.core.sessions.Session
import org.json.JSONObject

/**
 * Stores events in the offline store and reads them back, oldest first.
 */
class DataEventDatabaseRepository(private val dbHelper: DatabaseHelper) {

    /** A stored event and its row id. */
    class StoredEvent(val id: Long, val accountCode: String, val name: String, val data: Map<String, String>, val unixTime: Long)

    /**
     * Returns the new row id, or -1 when SQLite's insert fails, since insert reports errors by
     * value instead of throwing.
     */
    @Synchronized
    fun insert(event: DataEvent): Long = dbHelper.writableDatabase.insert(TABLE_EVENTS, null, ContentValues().apply {
        put(COLUMN_ACCOUNT_CODE, event.accountCode)
        put(COLUMN_NAME, event.name)
        put(COLUMN_DATA, JSONObject(event.data).toString())
        put(COLUMN_UNIX_TIME, event.unixTime)
    })

    /**
     * Rows of one account only, oldest id first and at most [limit] of them, passed as SQLite's
     * LIMIT text.
     */
    @Synchronized
    fun getAll(accountCode: String, limit: Int): List<StoredEvent> = dbHelper.readableDatabase.query(
        TABLE_EVENTS, null, "$COLUMN_ACCOUNT_CODE = ?", arrayOf(accountCode), null, null, "$COLUMN_ID ASC", limit.toString()
    ).use { cursor ->
        val events = mutableListOf<StoredEvent>()
        while (cursor.moveToNext()) {
            // The params were written as a JSON object of strings, so reading each key with
            // getString gives back the same map.
            val json = JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA)))
            events += StoredEvent(
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ACCOUNT_CODE)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)),
                json.keys().asSequence().associateWith { json.getString(it) },
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UNIX_TIME))
            )
        }
        events
    }

    /**
     * A count query always returns one row, so the 0 fallback only guards an empty cursor.
     */
    @Synchronized
    fun count(accountCode: String): Int = dbHelper.readableDatabase.rawQuery(
        "SELECT COUNT(*) FROM $TABLE_EVENTS WHERE $COLUMN_ACCOUNT_CODE = ?", arrayOf(accountCode)
    ).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    @Synchronized
    fun delete(ids: List<Long>) {
        val db = dbHelper.writableDatabase
        // One DELETE per id: an id not in the table deletes nothing, and an empty list does no
        // work.
        ids.forEach { db.delete(TABLE_EVENTS, "$COLUMN_ID = ?", arrayOf(it.toString())) }
    }

    fun toDataEvent(stored: StoredEvent, session: Session) =
        DataEvent(stored.accountCode, stored.name, stored.data, session, stored.unixTime)
}
