/*
 * Implements EventInfoDao on Room's connection API: count and deleteOldest run through
 * performBlocking on the calling thread, the others through performSuspending. Writes run in a
 * transaction, reads read-only outside one.
 */
package cloud.garrinia.analytics.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.model.EventRecord
import kotlin.reflect.KClass

/**
 * Written by hand in the shape Room generates (room-compiler does not run in this build).
 */
@Suppress("LocalVariableName", "ClassName")
class EventInfoDao_Impl(private val __db: RoomDatabase) : EventInfoDao {
  /**
   * OR IGNORE skips a conflicting row instead of throwing, and nullif lets an id of 0 take a new
   * _id.
   */
  private val __insertAdapterOfEventRecord: EntityInsertAdapter<EventRecord> =
      object : EntityInsertAdapter<EventRecord>() {
    override fun createQuery(): String =
        "INSERT OR IGNORE INTO `events` (`_id`,`event_syn`,`data`,`created_at`) VALUES (nullif(?, 0),?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: EventRecord) {
      statement.bindLong(1, entity.id)
      val _tmpEventSyn = entity.eventSyn
      // A null eventSyn is stored as SQL NULL.
      if (_tmpEventSyn == null) statement.bindNull(2) else statement.bindText(2, _tmpEventSyn)
      statement.bindText(3, entity.data)
      statement.bindLong(4, entity.createdAt)
    }
  }

  override suspend fun insert(event: EventRecord): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEventRecord.insertAndReturnId(_connection, event)
  }

  /**
   * Blocks the calling thread until the count is read.
   */
  override fun count(): Int = performBlocking(__db, true, false) { _connection ->
    _connection.prepare("SELECT COUNT(*) FROM events").use { _stmt ->
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    }
  }

  override fun deleteOldest(limit: Int) {
    // In SQLite a negative LIMIT sets no bound, so a negative limit empties the table.
    val _sql = "DELETE FROM events WHERE _id IN (SELECT _id FROM events ORDER BY _id ASC LIMIT ?)"
    performBlocking(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, limit.toLong())
        _stmt.step()
      }
    }
  }

  override suspend fun deleteAll() {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM events").use { it.step() }
    }
  }

  override suspend fun delete(eventSyns: List<String>): Int {
    // One placeholder per syn: "?,?,?" for three.
    val _sql = "DELETE FROM events WHERE event_syn IN (" + eventSyns.joinToString(",") { "?" } + ")"
    // Binds each syn in list order to placeholders 1 to n.
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        eventSyns.forEachIndexed { _index, _syn -> _stmt.bindText(_index + 1, _syn) }
        _stmt.step()
      }
      // Reads the changes made on this connection by the last statement, so it must run here right
      // after step; example: three syns of which two are stored give 2.
      getTotalChangedRows(_connection)
    }
  }

  override suspend fun getEvents(limit: Int): List<String> {
    val _sql = "SELECT data FROM events ORDER BY _id ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, limit.toLong())
        val _result = mutableListOf<String>()
        // Steps until no rows are left; an empty table gives an empty list.
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      }
    }
  }

  companion object {
    /**
     * These DAOs use no type converters.
     */
    fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
