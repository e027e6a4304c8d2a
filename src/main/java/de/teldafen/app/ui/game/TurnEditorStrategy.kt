/*
 * Derives a game's StrategyTable from its rules alone; callers need a coroutine.
 */
package de.teldafen.app.ui.game

import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.usecase.StrategyTable

internal suspend fun strategyTable(game: Game): StrategyTable = StrategyTable.forRules(game.rules)
