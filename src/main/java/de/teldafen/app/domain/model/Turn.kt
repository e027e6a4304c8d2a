/*
 * Pairs a recorded move with the award it earned and its timestamps.
 */
package de.teldafen.app.domain.model

data class Turn(val id: String, val move: Move, val award: Award, val createdAt: Long, val updatedAt: Long)
