/*
 * Pairs a player's totals with a rank that tied players share.
 */
package de.teldafen.app.domain.scoring

import de.teldafen.app.domain.model.Player

data class Standing(val rank: Int, val player: Player, val totals: Totals)
