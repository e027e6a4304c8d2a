/*
 * Stored form of one player, linked to its game and ordered by seatIndex.
 */
package de.teldafen.app.data.local

data class PlayerRow(val id: String, val gameId: String, val name: String, val seatIndex: Int)
