/*
 * Implements GameDatabase for Room. It creates the three tables with their indices and foreign
 * keys, and on open it checks an existing file against the same definitions. It hands out one
 * lazily built GameDao. Room calls createOpenDelegate when opening the file: createAllTables runs
 * on a new file, onOpen turns on foreign-key enforcement for each connection, and onValidateSchema
 * fails on the first table that differs. The invalidation tracker watches games, players and
 * turns, so the DAO's Flow queries emit again after writes to those tables.
 */
package de.teldafen.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class GameDatabase_Impl : GameDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so even concurrent first calls to games() build a
   * single GameDao_Impl, which every later call then reuses.
   */
  private val _gameDao: Lazy<GameDao> = lazy {
    GameDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database version, and the second argument is the same value that
    // createAllTables stores in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "f6c780db045ffe53587da1e9cbead3ef", "30abfae3521ea9fc14e77559506faa21") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // completedAt is the only nullable column in games; id is the text primary key that
        // players and turns reference.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `games` (`id` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `completedAt` INTEGER, `status` TEXT NOT NULL, `ruleSet` TEXT NOT NULL, `ruleVersion` INTEGER NOT NULL, `revision` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_games_status_completedAt` ON `games` (`status`, `completedAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_games_updatedAt` ON `games` (`updatedAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `players` (`id` TEXT NOT NULL, `gameId` TEXT NOT NULL, `name` TEXT NOT NULL, `seatIndex` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`gameId`) REFERENCES `games`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // At most one player per seat in a game, so an aborting insert of a second player at the
        // same seatIndex throws.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_players_gameId_seatIndex` ON `players` (`gameId`, `seatIndex`)")
        // SQLite requires the parent columns of a foreign key to be unique, and the composite key
        // from turns points at (gameId, id), so this index must exist even though id alone is
        // already the primary key.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_players_gameId_id` ON `players` (`gameId`, `id`)")
        // A turn is deleted when either its game or its player is deleted. dice is nullable and
        // holds the single integer produced by DiceConverter.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `turns` (`id` TEXT NOT NULL, `gameId` TEXT NOT NULL, `playerId` TEXT NOT NULL, `turnIndex` INTEGER NOT NULL, `category` TEXT NOT NULL, `entryType` TEXT NOT NULL, `dice` INTEGER, `basePoints` INTEGER NOT NULL, `extraPoints` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`gameId`) REFERENCES `games`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`gameId`, `playerId`) REFERENCES `players`(`gameId`, `id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // One turn per turnIndex in each game, so re-inserting from an index first needs truncate
        // to clear it and every later index.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_turns_gameId_turnIndex` ON `turns` (`gameId`, `turnIndex`)")
        // Each player can fill each category at most once per game.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_turns_gameId_playerId_category` ON `turns` (`gameId`, `playerId`, `category`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps this table at one row, even if the statement runs
        // again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f6c780db045ffe53587da1e9cbead3ef')")
      }

      // Drops only the three entity tables; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `games`")
        connection.execSQL("DROP TABLE IF EXISTS `players`")
        connection.execSQL("DROP TABLE IF EXISTS `turns`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite leaves foreign keys off on each new connection. Without this line, GameDao.delete
        // and deleteHistory would leave orphaned players and turns rows.
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // None of the three tables declared here is an FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, in the order games, players, turns, and
      // compares it with TableInfo.read of the live file. Each Column gives its name, its type,
      // whether it is NOT NULL, its primary-key position (1 for id, 0 for the rest) and no
      // default.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsGames: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGames.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("ruleSet", TableInfo.Column("ruleSet", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("ruleVersion", TableInfo.Column("ruleVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGames: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGames: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGames.add(TableInfo.Index("index_games_status_completedAt", false, listOf("status", "completedAt"), listOf("ASC", "ASC")))
        _indicesGames.add(TableInfo.Index("index_games_updatedAt", false, listOf("updatedAt"), listOf("ASC")))
        val _infoGames: TableInfo = TableInfo("games", _columnsGames, _foreignKeysGames, _indicesGames)
        val _existingGames: TableInfo = TableInfo.read(connection, "games")
        // The first mismatch ends the check, and its message puts the expected and found layouts
        // side by side under the entity class name.
        if (!_infoGames.equals(_existingGames)) {
          return RoomOpenDelegate.ValidationResult(false, "games(de.teldafen.app.data.local.GameRow).\n" +
                  " Expected:\n" + _infoGames + "\n" +
                  " Found:\n" + _existingGames)
        }
        val _columnsPlayers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlayers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("gameId", TableInfo.Column("gameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("seatIndex", TableInfo.Column("seatIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlayers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are the parent table, the ON DELETE action, the ON UPDATE action, the
        // child columns and then the parent columns.
        _foreignKeysPlayers.add(TableInfo.ForeignKey("games", "CASCADE", "NO ACTION", listOf("gameId"), listOf("id")))
        val _indicesPlayers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPlayers.add(TableInfo.Index("index_players_gameId_seatIndex", true, listOf("gameId", "seatIndex"), listOf("ASC", "ASC")))
        _indicesPlayers.add(TableInfo.Index("index_players_gameId_id", true, listOf("gameId", "id"), listOf("ASC", "ASC")))
        val _infoPlayers: TableInfo = TableInfo("players", _columnsPlayers, _foreignKeysPlayers, _indicesPlayers)
        val _existingPlayers: TableInfo = TableInfo.read(connection, "players")
        if (!_infoPlayers.equals(_existingPlayers)) {
          return RoomOpenDelegate.ValidationResult(false, "players(de.teldafen.app.data.local.PlayerRow).\n" +
                  " Expected:\n" + _infoPlayers + "\n" +
                  " Found:\n" + _existingPlayers)
        }
        val _columnsTurns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTurns.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("gameId", TableInfo.Column("gameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("playerId", TableInfo.Column("playerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("turnIndex", TableInfo.Column("turnIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("entryType", TableInfo.Column("entryType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("dice", TableInfo.Column("dice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("basePoints", TableInfo.Column("basePoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("extraPoints", TableInfo.Column("extraPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTurns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTurns.add(TableInfo.ForeignKey("games", "CASCADE", "NO ACTION", listOf("gameId"), listOf("id")))
        // This pairs turns.gameId with players.gameId and turns.playerId with players.id, so a
        // turn can only name a player seated in the same game.
        _foreignKeysTurns.add(TableInfo.ForeignKey("players", "CASCADE", "NO ACTION", listOf("gameId", "playerId"), listOf("gameId", "id")))
        val _indicesTurns: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTurns.add(TableInfo.Index("index_turns_gameId_turnIndex", true, listOf("gameId", "turnIndex"), listOf("ASC", "ASC")))
        _indicesTurns.add(TableInfo.Index("index_turns_gameId_playerId_category", true, listOf("gameId", "playerId", "category"), listOf("ASC", "ASC", "ASC")))
        val _infoTurns: TableInfo = TableInfo("turns", _columnsTurns, _foreignKeysTurns, _indicesTurns)
        val _existingTurns: TableInfo = TableInfo.read(connection, "turns")
        if (!_infoTurns.equals(_existingTurns)) {
          return RoomOpenDelegate.ValidationResult(false, "turns(de.teldafen.app.data.local.TurnRow).\n" +
                  " Expected:\n" + _infoTurns + "\n" +
                  " Found:\n" + _existingTurns)
        }
        // Reached only when all three tables match.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no FTS shadow tables and no views, so the tracker watches exactly the three entity
   * tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "games", "players", "turns")
  }

  public override fun clearAllTables() {
    // The true argument tells Room the schema has foreign keys, so the clear must respect the
    // links between the three tables.
    super.performClear(true, "games", "players", "turns")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Lists the converter classes that GameDao_Impl needs, keyed by the DAO interface.
    _typeConvertersMap.put(GameDao::class, GameDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs or auto-migrations exist at version 1, so both methods return empty
   * collections.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun games(): GameDao = _gameDao.value
}
