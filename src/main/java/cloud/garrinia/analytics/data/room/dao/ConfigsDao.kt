/*
 * Declares the Room queries on the configs table; setValue changes only existing rows, so a name
 * without a row needs insert, and count tells the two cases apart.
 */
package cloud.garrinia.analytics.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.model.Config

/**
 * The configs table: one value per name.
 */
@Dao
interface ConfigsDao {
    @Query("SELECT COUNT(*) FROM configs WHERE name = :name")
    suspend fun count(name: String): Int

    @Query("UPDATE configs SET value = :value WHERE name = :name")
    suspend fun setValue(name: String, value: String?)

    @Insert
    suspend fun insert(config: Config): Long

    @Query("SELECT value FROM configs WHERE name = :name LIMIT 1")
    suspend fun getValue(name: String): String?
}
