/*
 * Implements ConfigsDao on Room's connection API: each method runs its SQL through
 * performSuspending, with reads read-only and outside a transaction and writes inside one, and use
 * closes each prepared statement.
 */
package cloud.garrinia.analytics.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.model.Config
import kotlin.reflect.KClass

/**
 * Written by hand in the shape Room generates (room-compiler does not run in this build).
 */
@Suppress("LocalVariableName", "ClassName")
class ConfigsDao_Impl(private val __db: RoomDatabase) : ConfigsDao {
  /**
   * nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new _id; OR ABORT makes a
   * constraint clash fail the insert with an exception.
   */
  private val __insertAdapterOfConfig: EntityInsertAdapter<Config> = object : EntityInsertAdapter<Config>() {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `configs` (`_id`,`name`,`value`) VALUES (nullif(?, 0),?,?)"

    override fun bind(statement: SQLiteStatement, entity: Config) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      val _tmpValue = entity.value
      // A null value is stored as SQL NULL.
      if (_tmpValue == null) statement.bindNull(3) else statement.bindText(3, _tmpValue)
    }
  }

  override suspend fun count(name: String): Int = performSuspending(__db, true, false) { _connection ->
    _connection.prepare("SELECT COUNT(*) FROM configs WHERE name = ?").use { _stmt ->
      _stmt.bindText(1, name)
      // Gives 0 when the statement yields no row.
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    }
  }

  /**
   * When no row has the name, nothing changes and no error is raised.
   */
  override suspend fun setValue(name: String, value: String?) {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("UPDATE configs SET value = ? WHERE name = ?").use { _stmt ->
        if (value == null) _stmt.bindNull(1) else _stmt.bindText(1, value)
        _stmt.bindText(2, name)
        _stmt.step()
      }
    }
  }

  /**
   * insertAndReturnId gives the new row's _id.
   */
  override suspend fun insert(config: Config): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConfig.insertAndReturnId(_connection, config)
  }

  override suspend fun getValue(name: String): String? = performSuspending(__db, true, false) { _connection ->
    _connection.prepare("SELECT value FROM configs WHERE name = ? LIMIT 1").use { _stmt ->
      _stmt.bindText(1, name)
      // Gives null both when no row has the name and when its value is NULL.
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
    }
  }

  companion object {
    /**
     * These DAOs use no type converters.
     */
    fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
