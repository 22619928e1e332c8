/*
 * Supplies AnalyticsDB's runtime side to Room: an open delegate that creates, drops and validates
 * the events and configs tables, an invalidation tracker over those two tables, and DAO
 * implementations bound to this database. Room calls createOpenDelegate when it opens the file.
 * createAllTables runs for a new file, onValidateSchema checks an existing file against the
 * expected columns and indices, and onOpen starts change tracking. Each DAO is built on its first
 * request and reused after that.
 */
package cloud.garrinia.analytics.data.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.ForeignKey
import androidx.room.util.TableInfo.Index
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import cloud.garrinia.analytics.data.room.dao.ConfigsDao
import cloud.garrinia.analytics.data.room.dao.ConfigsDao_Impl
import cloud.garrinia.analytics.data.room.dao.EventInfoDao
import cloud.garrinia.analytics.data.room.dao.EventInfoDao_Impl
import kotlin.reflect.KClass

@Suppress("unused", "LocalVariableName", "ClassName")
class AnalyticsDB_Impl : AnalyticsDB() {
  /**
   * Kotlin's default lazy mode is synchronized, so concurrent first calls share a single
   * EventInfoDao_Impl.
   */
  private val _eventInfoDao: Lazy<EventInfoDao> = lazy {
    ((EventInfoDao_Impl(this)))
  }

  private val _configsDao: Lazy<ConfigsDao> = lazy {
    ((ConfigsDao_Impl(this)))
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // The 2 is the schema version, the same as in @Database. The first string is also the identity
    // value that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "9c4b662c22d516204858892322f9aad0", "eef61671c6f0e1d133bf3ecc6e8ce31b") {
      override fun createAllTables(connection: SQLiteConnection) {
        // event_syn is nullable but gets a unique index next, so two events with the same non-null
        // syn cannot both be stored, while SQLite still allows several NULLs. EventCache reads a
        // row id of -1 as such a duplicate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `events` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_syn` TEXT, `data` TEXT NOT NULL, `created_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_events_event_syn` ON `events` (`event_syn`)")
        // name has no unique constraint, which is why EventCache.upsertConfig counts matching rows
        // before choosing between update and insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `configs` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id keeps the table at one row, since INSERT OR REPLACE overwrites that row
        // instead of adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c4b662c22d516204858892322f9aad0')")
      }

      // Only the two data tables are dropped; room_master_table stays.
      override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `events`")
        connection.execSQL("DROP TABLE IF EXISTS `configs`")
      }

      override fun onCreate(connection: SQLiteConnection) {
      }

      override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so that the tracker from createInvalidationTracker can observe writes
        // to events and configs.
        internalInitInvalidationTracker(connection)
      }

      override fun onPreMigrate(connection: SQLiteConnection) {
        // Neither table is created as FTS, so this normally finds no triggers to remove.
        dropFtsSyncTriggers(connection)
      }

      override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds in
      // the file. events is checked first, and the first mismatch returns a failed result whose
      // message shows both shapes.
      override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // After the type come notNull, the column's position in the primary key (0 when it is not
        // a key column) and the default value. _id is the only key column, at position 1.
        _columnsEvents.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("event_syn", TableInfo.Column("event_syn", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("data", TableInfo.Column("data", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvents: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesEvents: MutableSet<Index> = mutableSetOf()
        // true marks the index as unique, matching the CREATE UNIQUE INDEX statement.
        _indicesEvents.add(Index("index_events_event_syn", true, listOf("event_syn"),
            listOf("ASC")))
        val _infoEvents: TableInfo = TableInfo("events", _columnsEvents, _foreignKeysEvents,
            _indicesEvents)
        val _existingEvents: TableInfo = TableInfo.read(connection, "events")
        if (!_infoEvents.equals(_existingEvents)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |events(cloud.garrinia.analytics.data.room.bean.Events).
              | Expected:
              |""".trimMargin() + _infoEvents + """
              |
              | Found:
              |""".trimMargin() + _existingEvents)
        }
        val _columnsConfigs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConfigs.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsConfigs.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsConfigs.put("value", TableInfo.Column("value", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConfigs: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesConfigs: MutableSet<Index> = mutableSetOf()
        // The empty index set matches the configs CREATE TABLE statement, which declares no index.
        val _infoConfigs: TableInfo = TableInfo("configs", _columnsConfigs, _foreignKeysConfigs,
            _indicesConfigs)
        val _existingConfigs: TableInfo = TableInfo.read(connection, "configs")
        if (!_infoConfigs.equals(_existingConfigs)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |configs(cloud.garrinia.analytics.data.room.bean.Configs).
              | Expected:
              |""".trimMargin() + _infoConfigs + """
              |
              | Found:
              |""".trimMargin() + _existingConfigs)
        }
        // Reached only when both tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Both tables are tracked. There are no FTS shadow tables or views, so both maps stay empty.
    return InvalidationTracker(this, shadowTablesMap, _viewTables, "events", "configs")
  }

  override fun clearAllTables() {
    // false tells performClear that there are no foreign keys, which agrees with the empty
    // foreign-key sets in validation.
    super.performClear(false, "events", "configs")
  }

  override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO reports the converter classes it needs, and Room checks them against the converters
    // it was given.
    _typeConvertersMap.put(EventInfoDao::class, EventInfoDao_Impl.Companion.getRequiredConverters())
    _typeConvertersMap.put(ConfigsDao::class, ConfigsDao_Impl.Companion.getRequiredConverters())
    return _typeConvertersMap
  }

  override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migrations or specs are declared, so both methods return empty collections.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built instance.
   */
  public override fun eventInfoDao(): EventInfoDao = _eventInfoDao.value

  public override fun configsDao(): ConfigsDao = _configsDao.value
}
