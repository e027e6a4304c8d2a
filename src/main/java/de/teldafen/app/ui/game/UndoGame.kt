/*
 * Undoes a game by passing the whole Game, not just its id, to the repository.
 */
package de.teldafen.app.ui.game

import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.domain.model.Game

internal suspend fun undoGame(repository: GameRepository, game: Game): Game =
    repository.undo(game)
