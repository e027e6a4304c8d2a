/*
 * Game state whose turn count drives finished status, current round and active player.
 */
package de.teldafen.app.domain.model

data class Game(val id: String, val rules: RuleSet, val players: List<Player>, val turns: List<Turn>, val createdAt: Long, val updatedAt: Long, val completedAt: Long?, val revision: Long = 0) {
    val finished: Boolean get() = turns.size == players.size * Category.entries.size
    /**
     * With three players and seven turns: 7 / 3 + 1 = round 3, capped at 13.
     */
    val round: Int get() = (turns.size / players.size + 1).coerceAtMost(13)
    val active: Player? get() = if (finished) null else players[turns.size % players.size]
    fun turnsOf(player: Player) = turns.filter { it.move.playerId == player.id }
}
