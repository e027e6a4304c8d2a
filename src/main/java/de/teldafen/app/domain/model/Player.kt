package de.teldafen.app.domain.model

/**
 * A seat at the table; the id keeps a player's turns apart from a namesake's.
 */
data class Player(val id: String, val name: String)
