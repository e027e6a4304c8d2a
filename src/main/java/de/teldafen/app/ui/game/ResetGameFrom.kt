/*
 * Resets a game from a turn through the repository, passing its id and revision, and returns the
 * resulting Game.
 */
package de.teldafen.app.ui.game

import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.domain.model.Game

internal suspend fun resetGameFrom(repository: GameRepository, game: Game, revision: Long, turn: Int): Game =
    repository.resetFrom(game.id, revision, turn)
