/*
 * Deletes a game through the repository, passing only its id.
 */
package de.teldafen.app.ui.game

import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.domain.model.Game

internal suspend fun deleteGame(repository: GameRepository, game: Game) {
    repository.delete(game.id)
}
