package de.teldafen.app.domain.usecase

/** Correcting a turn would invalidate a later turn. */
class ReplayConflict(val index: Int, reason: String) :
    IllegalArgumentException("Konflikt bei Zug ${index + 1}: $reason")
