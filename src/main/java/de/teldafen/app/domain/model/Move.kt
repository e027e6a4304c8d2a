/*
 * A player's choice of category, with optional dice and cross flag.
 */
package de.teldafen.app.domain.model

data class Move(val playerId: String, val category: Category, val dice: DiceRoll?, val cross: Boolean = false)
