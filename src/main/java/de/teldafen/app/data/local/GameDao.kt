/*
 * Declares the Room reads and writes for a game with its players and turns. Inserts abort and
 * throw on any clash of primary key or unique index. The three GameGraph reads run in a
 * transaction, so a game and its child rows come from one consistent read. The delete queries
 * touch only the games table and rely on cascading foreign keys to remove the children.
 */
package de.teldafen.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface GameDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(game: GameRow)

    @Update
    suspend fun update(game: GameRow)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertPlayers(players: List<PlayerRow>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTurns(turns: List<TurnRow>)

    @Transaction
    @Query("SELECT * FROM games WHERE status IN (:status) ORDER BY updatedAt DESC LIMIT :limit")
    fun list(status: String, limit: Int): Flow<List<GameGraph>>

    @Transaction
    @Query("SELECT * FROM games WHERE id = :id")
    fun watch(id: String): Flow<GameGraph?>

    @Transaction
    @Query("SELECT * FROM games WHERE id = :id")
    suspend fun get(id: String): GameGraph?

    @Query("DELETE FROM games WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM games WHERE status IN ('COMPLETED', 'ABORTED')")
    suspend fun deleteHistory()

    /**
     * Removes the turn at index and every later turn of that game, which frees those turnIndex
     * values for new inserts; earlier turns stay.
     */
    @Query("DELETE FROM turns WHERE gameId = :id AND turnIndex >= :index")
    suspend fun truncate(id: String, index: Int)
}
