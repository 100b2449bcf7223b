/*
 * Checks the last-seen video DAO on an in-memory Room database. Rows are listed newest first, at
 * most ten, one row per video, and a row can be deleted by id.
 */
package com.galneria.live.data.sqlite

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastSeenVideoDaoTest {

    /**
     * Row for video n: url and title are built from n, position is 1000·n ms and the seen time is
     * as given.
     */
    private fun video(n: Int, time: Long) = LastSeenVideoEntity(
        "https://videos/$n.m3u8", 1000L * n, "video $n", null, null, time,
        "screen", "tipo", "seccion", null, null, null, "video $n", null, null
    )

    @Test
    fun keepsTheTenNewestVideosOneRowEachAndDeletesById() {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LastSeenDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.lastSeenVideoDao()
        (1..12).forEach { dao.insert(video(it, time = it.toLong())) }
        // Seen again later: its row is replaced, not added.
        dao.insert(video(3, time = 100))

        val all = dao.getAll()
        // Ordered by time, newest first: video 3 (time 100), then 12 down to 4. Videos 1 and 2
        // fall outside the ten.
        assertEquals(listOf(3, 12, 11, 10, 9, 8, 7, 6, 5, 4), all.map { it.title!!.removePrefix("video ").toInt() })
        // 3000 is 1000 × 3, video 3's position.
        assertEquals(3000L, all.first().position)

        dao.deleteById(all.first().id)
        // After deleting video 3's row by its id, video 12 is the newest.
        assertEquals(12, dao.getAll().first().title!!.removePrefix("video ").toInt())
        db.close()
    }
}
