package de.teldafen.app.ui.game

import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move

/**
 * A negative [fromTurn] records [move] as a new turn; otherwise it corrects the turn at that index.
 */
internal suspend fun recordOrCorrectMove(fromTurn: Int, repository: GameRepository, game: Game, revision: Long, move: Move): Game =
    if (fromTurn < 0) repository.record(game.id, revision, move)
    else repository.correct(game.id, revision, fromTurn, move)
