package com.galneria.live.data.sqlite

/** The last-seen videos; LastSeenVideoDao_Impl is its implementation (Room style). */
interface LastSeenVideoDao {
    /** Writes the video, replacing the row of the same id; returns its row id. */
    fun insert(video: LastSeenVideoEntity): Long?

    fun deleteById(id: Int)

    /** The ten most recently seen videos, newest first. */
    fun getAll(): List<LastSeenVideoEntity>
}
