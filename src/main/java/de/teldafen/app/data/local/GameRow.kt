/*
 * One row of the games table. status and completedAt share an index, and updatedAt has its own
 * index, which matches the updatedAt ordering used when games are listed.
 */
package de.teldafen.app.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import de.teldafen.app.domain.model.RuleSet

@Entity(tableName = "games", indices = [Index("status", "completedAt"), Index("updatedAt")])
data class GameRow(
    @PrimaryKey val id: String,
    val createdAt: Long,
    val updatedAt: Long,
    val completedAt: Long?,
    val status: String,
    val ruleSet: RuleSet,
    val ruleVersion: Int,
    val revision: Long
)
