/*
 * Room database at schema version 1 with three tables (games, players and turns), storing dice
 * rolls through DiceConverter.
 */
package de.teldafen.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [GameRow::class, PlayerRow::class, TurnRow::class], version = 1, exportSchema = true)
@TypeConverters(DiceConverter::class)
abstract class GameDatabase : RoomDatabase() {
    abstract fun games(): GameDao
}
