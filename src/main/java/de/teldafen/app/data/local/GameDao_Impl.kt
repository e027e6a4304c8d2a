package de.teldafen.app.data.local

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.EntryType
import de.teldafen.app.domain.model.RuleSet

import javax.`annotation`.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class GameDao_Impl(
  __db: RoomDatabase,
) : GameDao {
  private val __db: RoomDatabase

  private val __diceConverter: DiceConverter = DiceConverter()

  private val __insertAdapterOfGameRow: EntityInsertAdapter<GameRow>
  private val __insertAdapterOfPlayerRow: EntityInsertAdapter<PlayerRow>
  private val __insertAdapterOfTurnRow: EntityInsertAdapter<TurnRow>
  private val __updateAdapterOfGameRow: EntityDeleteOrUpdateAdapter<GameRow>
  init {
    this.__db = __db
    this.__insertAdapterOfGameRow = object : EntityInsertAdapter<GameRow>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `games` (`id`,`createdAt`,`updatedAt`,`completedAt`,`status`,`ruleSet`,`ruleVersion`,`revision`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GameRow) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.createdAt)
        statement.bindLong(3, entity.updatedAt)
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpCompletedAt)
        }
        statement.bindText(5, entity.status)
        statement.bindText(6, __RuleSet_enumToString(entity.ruleSet))
        statement.bindLong(7, entity.ruleVersion.toLong())
        statement.bindLong(8, entity.revision)
      }
    }
    this.__insertAdapterOfPlayerRow = object : EntityInsertAdapter<PlayerRow>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `players` (`id`,`gameId`,`name`,`seatIndex`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlayerRow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.gameId)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.seatIndex.toLong())
      }
    }
    this.__insertAdapterOfTurnRow = object : EntityInsertAdapter<TurnRow>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `turns` (`id`,`gameId`,`playerId`,`turnIndex`,`category`,`entryType`,`dice`,`basePoints`,`extraPoints`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TurnRow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.gameId)
        statement.bindText(3, entity.playerId)
        statement.bindLong(4, entity.turnIndex.toLong())
        statement.bindText(5, __Category_enumToString(entity.category))
        statement.bindText(6, __EntryType_enumToString(entity.entryType))
        val _tmpDice: Int? = __diceConverter.encode(entity.dice)
        if (_tmpDice == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDice.toLong())
        }
        statement.bindLong(8, entity.basePoints.toLong())
        statement.bindLong(9, entity.extraPoints.toLong())
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
      }
    }
    this.__updateAdapterOfGameRow = object : EntityDeleteOrUpdateAdapter<GameRow>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `games` SET `id` = ?,`createdAt` = ?,`updatedAt` = ?,`completedAt` = ?,`status` = ?,`ruleSet` = ?,`ruleVersion` = ?,`revision` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GameRow) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.createdAt)
        statement.bindLong(3, entity.updatedAt)
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpCompletedAt)
        }
        statement.bindText(5, entity.status)
        statement.bindText(6, __RuleSet_enumToString(entity.ruleSet))
        statement.bindLong(7, entity.ruleVersion.toLong())
        statement.bindLong(8, entity.revision)
        statement.bindText(9, entity.id)
      }
    }
  }

  public override suspend fun insert(game: GameRow): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameRow.insert(_connection, game)
  }

  public override suspend fun insertPlayers(players: List<PlayerRow>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPlayerRow.insert(_connection, players)
  }

  public override suspend fun insertTurns(turns: List<TurnRow>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfTurnRow.insert(_connection, turns)
  }

  public override suspend fun update(game: GameRow): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGameRow.handle(_connection, game)
  }

  public override suspend fun get(id: String): GameGraph? = performSuspending(__db, true, true) { _connection ->
    val _sql: String = "SELECT * FROM games WHERE id=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfRuleSet: Int = getColumnIndexOrThrow(_stmt, "ruleSet")
      val _columnIndexOfRuleVersion: Int = getColumnIndexOrThrow(_stmt, "ruleVersion")
      val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
      val _collectionPlayers: ArrayMap<String, MutableList<PlayerRow>> = ArrayMap<String, MutableList<PlayerRow>>()
      val _collectionTurns: ArrayMap<String, MutableList<TurnRow>> = ArrayMap<String, MutableList<TurnRow>>()
      while (_stmt.step()) {
        val _key: String
        _key = _stmt.getText(_columnIndexOfId)
        if (!_collectionPlayers.containsKey(_key)) {
          _collectionPlayers.put(_key, mutableListOf<PlayerRow>())
        }
        val _key_1: String
        _key_1 = _stmt.getText(_columnIndexOfId)
        if (!_collectionTurns.containsKey(_key_1)) {
          _collectionTurns.put(_key_1, mutableListOf<TurnRow>())
        }
      }
      _stmt.reset()
      __fetchRelationshipplayersAsdeTeldafenAppDataLocalPlayerRow(_connection,
          _collectionPlayers)
      __fetchRelationshipturnsAsdeTeldafenAppDataLocalTurnRow(_connection, _collectionTurns)
      val _result: GameGraph?
      if (_stmt.step()) {
        val _tmpGame: GameRow
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpCompletedAt: Long?
        if (_stmt.isNull(_columnIndexOfCompletedAt)) {
          _tmpCompletedAt = null
        } else {
          _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
        }
        val _tmpStatus: String
        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
        val _tmpRuleSet: RuleSet
        _tmpRuleSet = __RuleSet_stringToEnum(_stmt.getText(_columnIndexOfRuleSet))
        val _tmpRuleVersion: Int
        _tmpRuleVersion = _stmt.getLong(_columnIndexOfRuleVersion).toInt()
        val _tmpRevision: Long
        _tmpRevision = _stmt.getLong(_columnIndexOfRevision)
        _tmpGame = GameRow(_tmpId,_tmpCreatedAt,_tmpUpdatedAt,_tmpCompletedAt,_tmpStatus,_tmpRuleSet,_tmpRuleVersion,_tmpRevision)
        val _tmpPlayers: List<PlayerRow>
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfId)
        _tmpPlayers = _collectionPlayers.getValue(_tmpKey)
        val _tmpTurns: List<TurnRow>
        val _tmpKey_1: String
        _tmpKey_1 = _stmt.getText(_columnIndexOfId)
        _tmpTurns = _collectionTurns.getValue(_tmpKey_1)
        _result = GameGraph(_tmpGame,_tmpPlayers,_tmpTurns)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override fun watch(id: String): Flow<GameGraph?> {
    val _sql: String = "SELECT * FROM games WHERE id=?"
    return createFlow(__db, true, arrayOf("players", "turns", "games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRuleSet: Int = getColumnIndexOrThrow(_stmt, "ruleSet")
        val _columnIndexOfRuleVersion: Int = getColumnIndexOrThrow(_stmt, "ruleVersion")
        val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
        val _collectionPlayers: ArrayMap<String, MutableList<PlayerRow>> = ArrayMap<String, MutableList<PlayerRow>>()
        val _collectionTurns: ArrayMap<String, MutableList<TurnRow>> = ArrayMap<String, MutableList<TurnRow>>()
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfId)
          if (!_collectionPlayers.containsKey(_key)) {
            _collectionPlayers.put(_key, mutableListOf<PlayerRow>())
          }
          val _key_1: String
          _key_1 = _stmt.getText(_columnIndexOfId)
          if (!_collectionTurns.containsKey(_key_1)) {
            _collectionTurns.put(_key_1, mutableListOf<TurnRow>())
          }
        }
        _stmt.reset()
        __fetchRelationshipplayersAsdeTeldafenAppDataLocalPlayerRow(_connection,
            _collectionPlayers)
        __fetchRelationshipturnsAsdeTeldafenAppDataLocalTurnRow(_connection, _collectionTurns)
        val _result: GameGraph?
        if (_stmt.step()) {
          val _tmpGame: GameRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRuleSet: RuleSet
          _tmpRuleSet = __RuleSet_stringToEnum(_stmt.getText(_columnIndexOfRuleSet))
          val _tmpRuleVersion: Int
          _tmpRuleVersion = _stmt.getLong(_columnIndexOfRuleVersion).toInt()
          val _tmpRevision: Long
          _tmpRevision = _stmt.getLong(_columnIndexOfRevision)
          _tmpGame = GameRow(_tmpId,_tmpCreatedAt,_tmpUpdatedAt,_tmpCompletedAt,_tmpStatus,_tmpRuleSet,_tmpRuleVersion,_tmpRevision)
          val _tmpPlayers: List<PlayerRow>
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          _tmpPlayers = _collectionPlayers.getValue(_tmpKey)
          val _tmpTurns: List<TurnRow>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpTurns = _collectionTurns.getValue(_tmpKey_1)
          _result = GameGraph(_tmpGame,_tmpPlayers,_tmpTurns)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun list(status: String, limit: Int): Flow<List<GameGraph>> {
    val _sql: String = """
        |SELECT * FROM games WHERE status=?
        |        ORDER BY CASE WHEN status='COMPLETED' THEN completedAt ELSE updatedAt END DESC, id LIMIT ?
        """.trimMargin()
    return createFlow(__db, true, arrayOf("players", "turns", "games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRuleSet: Int = getColumnIndexOrThrow(_stmt, "ruleSet")
        val _columnIndexOfRuleVersion: Int = getColumnIndexOrThrow(_stmt, "ruleVersion")
        val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
        val _collectionPlayers: ArrayMap<String, MutableList<PlayerRow>> = ArrayMap<String, MutableList<PlayerRow>>()
        val _collectionTurns: ArrayMap<String, MutableList<TurnRow>> = ArrayMap<String, MutableList<TurnRow>>()
        while (_stmt.step()) {
          val _key: String
          _key = _stmt.getText(_columnIndexOfId)
          if (!_collectionPlayers.containsKey(_key)) {
            _collectionPlayers.put(_key, mutableListOf<PlayerRow>())
          }
          val _key_1: String
          _key_1 = _stmt.getText(_columnIndexOfId)
          if (!_collectionTurns.containsKey(_key_1)) {
            _collectionTurns.put(_key_1, mutableListOf<TurnRow>())
          }
        }
        _stmt.reset()
        __fetchRelationshipplayersAsdeTeldafenAppDataLocalPlayerRow(_connection,
            _collectionPlayers)
        __fetchRelationshipturnsAsdeTeldafenAppDataLocalTurnRow(_connection, _collectionTurns)
        val _result: MutableList<GameGraph> = mutableListOf<GameGraph>()
        while (_stmt.step()) {
          val _item: GameGraph
          val _tmpGame: GameRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRuleSet: RuleSet
          _tmpRuleSet = __RuleSet_stringToEnum(_stmt.getText(_columnIndexOfRuleSet))
          val _tmpRuleVersion: Int
          _tmpRuleVersion = _stmt.getLong(_columnIndexOfRuleVersion).toInt()
          val _tmpRevision: Long
          _tmpRevision = _stmt.getLong(_columnIndexOfRevision)
          _tmpGame = GameRow(_tmpId,_tmpCreatedAt,_tmpUpdatedAt,_tmpCompletedAt,_tmpStatus,_tmpRuleSet,_tmpRuleVersion,_tmpRevision)
          val _tmpPlayers: List<PlayerRow>
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          _tmpPlayers = _collectionPlayers.getValue(_tmpKey)
          val _tmpTurns: List<TurnRow>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpTurns = _collectionTurns.getValue(_tmpKey_1)
          _item = GameGraph(_tmpGame,_tmpPlayers,_tmpTurns)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun truncate(id: String, index: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM turns WHERE gameId=? AND turnIndex>=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindLong(_argIndex, index.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM games WHERE id=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteHistory(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM games WHERE status='COMPLETED'"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __RuleSet_enumToString(_value: RuleSet): String = when (_value) {
    RuleSet.CLASSIC_CURRENT_V1 -> "CLASSIC_CURRENT_V1"
    RuleSet.CHAMPIONSHIP_V1 -> "CHAMPIONSHIP_V1"
  }

  private fun __Category_enumToString(_value: Category): String = when (_value) {
    Category.ONES -> "ONES"
    Category.TWOS -> "TWOS"
    Category.THREES -> "THREES"
    Category.FOURS -> "FOURS"
    Category.FIVES -> "FIVES"
    Category.SIXES -> "SIXES"
    Category.THREE_OF_A_KIND -> "THREE_OF_A_KIND"
    Category.FOUR_OF_A_KIND -> "FOUR_OF_A_KIND"
    Category.FULL_HOUSE -> "FULL_HOUSE"
    Category.SMALL_STRAIGHT -> "SMALL_STRAIGHT"
    Category.LARGE_STRAIGHT -> "LARGE_STRAIGHT"
    Category.KNIFFEL -> "KNIFFEL"
    Category.CHANCE -> "CHANCE"
  }

  private fun __EntryType_enumToString(_value: EntryType): String = when (_value) {
    EntryType.REGULAR -> "REGULAR"
    EntryType.JOKER -> "JOKER"
    EntryType.CROSSED_OUT -> "CROSSED_OUT"
  }

  private fun __fetchRelationshipplayersAsdeTeldafenAppDataLocalPlayerRow(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<PlayerRow>>) {
    val _keySet: Set<String> = _map.keys
    if (_keySet.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipplayersAsdeTeldafenAppDataLocalPlayerRow(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`gameId`,`name`,`seatIndex` FROM `players` WHERE `gameId` IN (")
    appendPlaceholders(_stringBuilder, _keySet.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in _keySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "gameId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfGameId: Int = 1
      val _columnIndexOfName: Int = 2
      val _columnIndexOfSeatIndex: Int = 3
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        val _tmpRelation: MutableList<PlayerRow>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: PlayerRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSeatIndex: Int
          _tmpSeatIndex = _stmt.getLong(_columnIndexOfSeatIndex).toInt()
          _item_1 = PlayerRow(_tmpId,_tmpGameId,_tmpName,_tmpSeatIndex)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  private fun __Category_stringToEnum(_value: String): Category = when(_value) {
    "ONES" -> Category.ONES
    "TWOS" -> Category.TWOS
    "THREES" -> Category.THREES
    "FOURS" -> Category.FOURS
    "FIVES" -> Category.FIVES
    "SIXES" -> Category.SIXES
    "THREE_OF_A_KIND" -> Category.THREE_OF_A_KIND
    "FOUR_OF_A_KIND" -> Category.FOUR_OF_A_KIND
    "FULL_HOUSE" -> Category.FULL_HOUSE
    "SMALL_STRAIGHT" -> Category.SMALL_STRAIGHT
    "LARGE_STRAIGHT" -> Category.LARGE_STRAIGHT
    "KNIFFEL" -> Category.KNIFFEL
    "CHANCE" -> Category.CHANCE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  private fun __EntryType_stringToEnum(_value: String): EntryType = when(_value) {
    "REGULAR" -> EntryType.REGULAR
    "JOKER" -> EntryType.JOKER
    "CROSSED_OUT" -> EntryType.CROSSED_OUT
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  private fun __fetchRelationshipturnsAsdeTeldafenAppDataLocalTurnRow(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<TurnRow>>) {
    val _keySet: Set<String> = _map.keys
    if (_keySet.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipturnsAsdeTeldafenAppDataLocalTurnRow(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`gameId`,`playerId`,`turnIndex`,`category`,`entryType`,`dice`,`basePoints`,`extraPoints`,`createdAt`,`updatedAt` FROM `turns` WHERE `gameId` IN (")
    appendPlaceholders(_stringBuilder, _keySet.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in _keySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "gameId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfGameId: Int = 1
      val _columnIndexOfPlayerId: Int = 2
      val _columnIndexOfTurnIndex: Int = 3
      val _columnIndexOfCategory: Int = 4
      val _columnIndexOfEntryType: Int = 5
      val _columnIndexOfDice: Int = 6
      val _columnIndexOfBasePoints: Int = 7
      val _columnIndexOfExtraPoints: Int = 8
      val _columnIndexOfCreatedAt: Int = 9
      val _columnIndexOfUpdatedAt: Int = 10
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        val _tmpRelation: MutableList<TurnRow>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: TurnRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpPlayerId: String
          _tmpPlayerId = _stmt.getText(_columnIndexOfPlayerId)
          val _tmpTurnIndex: Int
          _tmpTurnIndex = _stmt.getLong(_columnIndexOfTurnIndex).toInt()
          val _tmpCategory: Category
          _tmpCategory = __Category_stringToEnum(_stmt.getText(_columnIndexOfCategory))
          val _tmpEntryType: EntryType
          _tmpEntryType = __EntryType_stringToEnum(_stmt.getText(_columnIndexOfEntryType))
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfDice)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfDice).toInt()
          }
          val _tmpDice: DiceRoll? = __diceConverter.decode(_tmp)
          val _tmpBasePoints: Int
          _tmpBasePoints = _stmt.getLong(_columnIndexOfBasePoints).toInt()
          val _tmpExtraPoints: Int
          _tmpExtraPoints = _stmt.getLong(_columnIndexOfExtraPoints).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item_1 = TurnRow(_tmpId,_tmpGameId,_tmpPlayerId,_tmpTurnIndex,_tmpCategory,_tmpEntryType,_tmpDice,_tmpBasePoints,_tmpExtraPoints,_tmpCreatedAt,_tmpUpdatedAt)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  private fun __RuleSet_stringToEnum(_value: String): RuleSet {
    when (_value) {
      "CLASSIC_CURRENT_V1" -> return RuleSet.CLASSIC_CURRENT_V1
      "CHAMPIONSHIP_V1" -> return RuleSet.CHAMPIONSHIP_V1
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
