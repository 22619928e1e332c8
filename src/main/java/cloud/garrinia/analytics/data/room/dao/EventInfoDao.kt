/*
 * Declares the Room queries on the events table, where ascending _id means oldest first: getEvents
 * reads the oldest data strings, delete removes rows by event_syn, and deleteOldest trims from the
 * oldest end.
 */
package cloud.garrinia.analytics.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.model.EventRecord

/**
 * The events table. [count] and [deleteOldest] block, the rest suspend.
 */
@Dao
interface EventInfoDao {
    /**
     * @return the new row id, or -1 when an event with the same event_syn is stored already
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(event: EventRecord): Long

    @Query("SELECT COUNT(*) FROM events")
    fun count(): Int

    /**
     * Example: a limit of 10 on 25 rows leaves the 15 newest.
     */
    @Query("DELETE FROM events WHERE _id IN (SELECT _id FROM events ORDER BY _id ASC LIMIT :limit)")
    fun deleteOldest(limit: Int)

    @Query("DELETE FROM events")
    suspend fun deleteAll()

    /**
     * @return the number of rows deleted
     */
    @Query("DELETE FROM events WHERE event_syn IN (:eventSyns)")
    suspend fun delete(eventSyns: List<String>): Int

    /**
     * The data column of the oldest [limit] events.
     */
    @Query("SELECT data FROM events ORDER BY _id ASC LIMIT :limit")
    suspend fun getEvents(limit: Int): List<String>
}
